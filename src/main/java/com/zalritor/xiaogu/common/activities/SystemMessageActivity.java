/*
 * Shows a read-only list of MyMessage items handed over in the intent, both for this screen and
 * for subclasses that override getListKey and getTitleText. init reads size, pulls the entries
 * keyed "0" to size-1 from the Bundle stored under getListKey, sets the title and binds a plain
 * ListView adapter. Rows have no click action.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.MyMessage;
import com.zalritor.xiaogu.common.utils.TimeUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息: 列出消息中心传来的消息 (extra "systemmessage": 以序号为键的 Bundle, "size": 条数)
 */
public class SystemMessageActivity extends BaseActivity {
	@ViewInject(R.id.iv_choicechapter_back)
	private ImageView iv_choicechapter_back;

	@ViewInject(R.id.tv_choicechapter_title)
	private TextView tv_choicechapter_title;

	@ViewInject(R.id.ll_choicechapter_chapter)
	private ListView ll_choicechapter_chapter;

	private List<MyMessage> list = new ArrayList<MyMessage>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_choicepreview;
	}

	/** 消息所在的 extra */
	protected String getListKey() {
		// Subclasses return their own key; the "size" extra name is shared by all of them.
		return "systemmessage";
	}

	/**
	 * Overridden by subclasses to retitle the same screen.
	 */
	protected String getTitleText() {
		return "系统消息";
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		int size = intent.getIntExtra("size", 0);
		// With size 0 the bundle is not read; entries beyond size are ignored even if present.
		Bundle bundle = intent.getBundleExtra(getListKey());
		for (int i = 0; i < size; i++) {
			// Each entry is cast to MyMessage, so a subclass's bundle must hold MyMessage values.
			list.add((MyMessage) bundle.getSerializable(i + ""));
		}
		tv_choicechapter_title.setText(getTitleText());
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
				// Recycled rows are reused; all three text fields are rewritten, so no stale text
				// carries over.
				if (convertView == null) {
					convertView = View.inflate(SystemMessageActivity.this, R.layout.item_message, null);
				}
				MyMessage message = list.get(position);
				((TextView) convertView.findViewById(R.id.tv_message_title)).setText(message.getTitle());
				((TextView) convertView.findViewById(R.id.tv_message_content)).setText(message.getContent());
				((TextView) convertView.findViewById(R.id.tv_message_time)).setText(TimeUtils.friendly_time(message.getTime()));
				return convertView;
			}
		});
	}
}
