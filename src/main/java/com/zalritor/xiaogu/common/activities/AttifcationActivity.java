/*
 * Rebuilds a list of MyNotice objects from an intent Bundle keyed by the indexes 0 to size-1 and
 * shows them in a ListView. Tapping a row opens NoticeDetialActivity with that notice. The list is
 * filled once in init before the adapter is attached, so the adapter reads a fixed list.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.MyNotice;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.TimeUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知: 列出消息中心传来的通知 (extra "mynotice", "size"), 点击打开通知详情
 */
public class AttifcationActivity extends BaseActivity {
	@ViewInject(R.id.iv_choicechapter_back)
	private ImageView iv_choicechapter_back;

	@ViewInject(R.id.tv_choicechapter_title)
	private TextView tv_choicechapter_title;

	@ViewInject(R.id.ll_choicechapter_chapter)
	private ListView ll_choicechapter_chapter;

	private List<MyNotice> list = new ArrayList<MyNotice>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_choicepreview;
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		// size defaults to 0; in that case the bundle is not read and the list stays empty.
		int size = intent.getIntExtra("size", 0);
		Bundle bundle = intent.getBundleExtra("mynotice");
		for (int i = 0; i < size; i++) {
			// Keys are stringified indexes, e.g. size 3 reads "0", "1" and "2", and each value is
			// cast to MyNotice.
			list.add((MyNotice) bundle.getSerializable(i + ""));
		}
		tv_choicechapter_title.setText("通知");
		iv_choicechapter_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_choicechapter_chapter.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused and a row is inflated only when none is passed; every
				// field is rewritten, so a recycled row keeps nothing from its old position.
				if (convertView == null) {
					convertView = View.inflate(AttifcationActivity.this, R.layout.item_preview_simple, null);
				}
				MyNotice notice = list.get(position);
				((TextView) convertView.findViewById(R.id.tv_detial_class)).setText(notice.getClassnum());
				((TextView) convertView.findViewById(R.id.tv_detial_time)).setText(TimeUtils.friendly_time(notice.getTime()));
				((TextView) convertView.findViewById(R.id.tv_detial_name)).setText("");
				((TextView) convertView.findViewById(R.id.tv_detial_title)).setText(notice.getNotice());
				ImageLoader.getInstance().displayImage(notice.getReleaseheadImgUrl(),
						(CircleImageView) convertView.findViewById(R.id.civ_detial_img), ImageLoaderOptions.list_options);
				return convertView;
			}
		});
		ll_choicechapter_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent detial = new Intent(AttifcationActivity.this, NoticeDetialActivity.class);
				// The notice object itself is passed as a Serializable extra.
				detial.putExtra("notice", list.get(position));
				startActivity(detial);
			}
		});
	}
}
