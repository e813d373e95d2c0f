/*
 * Lets a teacher pick micro-course items from a concept's chapters and send them to a class as a
 * preview. init reads the concept and class ids from the intent and posts for chapter data. The
 * response fills groupArray and childArray in parallel, and setData flattens them into one list of
 * type-0 group headers and type-1 items for the ListView adapter. The adapter shares a
 * position-to-checked map with the activity, caps the selection at six, and updates the counter
 * and send button. Tapping send collects the checked rows and opens a dialog for a title and
 * content; a successful post opens the preview detail and finishes every activity in the shared
 * close list.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.activities.PreviewDetialActivity;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.ChapterInfo;
import com.zalritor.xiaogu.common.bean.ChoiceChapterBean;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.teacher.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One onClick serves the toolbar back and send buttons and the dialog's cancel and send buttons,
 * dispatching on view id.
 */
public class ChoicePreviewInnerActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_choicechapter_back)
    private ImageView iv_choicechapter_back;
    @ViewInject(R.id.tv_choicechapter_title)
    private TextView tv_choicechapter_title;
    @ViewInject(R.id.tv_choicechapter_num)
    private TextView tv_choicechapter_num;
    @ViewInject(R.id.tv_choicechapter_send)
    private TextView tv_choicechapter_send;
    @ViewInject(R.id.ll_choicechapter_chapter)
    private ListView ll_choicechapter_chapter;
    /**
     * Group titles in server order; index i here pairs with index i in childArray.
     */
    private List<String> groupArray = new ArrayList<>();
    private List<List<ChapterInfo.InnerEntity>> childArray = new ArrayList<>();

    private List<ChoiceChapterBean> chapterBeanList = new ArrayList<>();
    /**
     * Checked state keyed by flat list position, created by the MyAdapter constructor with every
     * position false. It stays null until chapter data arrives, which is why onClick checks it.
     * Header positions also get entries but stay false, since only type-1 rows bind a checkbox.
     */
    private Map<Integer, Boolean> choiced;
    /**
     * Rows picked at the last tap of send; refilled on each tap and passed to the dialog and then
     * to sendPreview.
     */
    private List<ChoiceChapterBean> choiceChapterBeanList = new ArrayList<>();
    /**
     * Replaced by a new Dialog each time showSendDialog runs.
     */
    private Dialog sendDialog;
    /**
     * These dialog views are assigned in initDialogVeiw and stay null until the dialog is first
     * shown; onClick reads them when the dialog's send button is tapped.
     */
    EditText et_preview_title;
    TextView tv_preview_contentnum;
    EditText et_preview_content;
    /**
     * Read from the intent in init and posted with the preview.
     */
    String classId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choicepreview;
    }

    @Override
    public void init() {
        // Registers in the shared list so that a successful send can finish this screen together
        // with the others in it; both back paths remove it first.
        MyApplication.getInstance().closeActivityList.add(ChoicePreviewInnerActivity.this);
        Intent intent = getIntent();
        String conceptTitle = intent.getStringExtra("conceptTitle");
        String conceptId = intent.getStringExtra("conceptId");
        classId = intent.getStringExtra("classId");
        tv_choicechapter_num.setVisibility(View.VISIBLE);
        tv_choicechapter_send.setVisibility(View.VISIBLE);
        // The request is asynchronous, so the list stays empty until the response arrives.
        getChapterData(conceptId);
        iv_choicechapter_back.setOnClickListener(this);
        tv_choicechapter_title.setText(conceptTitle);
        tv_choicechapter_send.setOnClickListener(this);
    }

    /****
     * 显示发送预习的对话框
     *
     * @param list
     */
    private void showSendDialog(List<ChoiceChapterBean> list) {
        // Builds a fresh dialog on each call, dims the activity window to half brightness, sizes
        // the dialog to 90% of the screen width and shows it. Brightness returns to 1.0 through
        // the cancel listener (touch outside or back) or through the cancel icon in onClick.
        sendDialog = new Dialog(ChoicePreviewInnerActivity.this, R.style.dialog);
        View view = View.inflate(ChoicePreviewInnerActivity.this, R.layout.dialog_sendpreview, null);
        sendDialog.setContentView(view);
        initDialogVeiw(view, list);
        sendDialog.setCanceledOnTouchOutside(true);
        Utility.setWindowBackground(ChoicePreviewInnerActivity.this, 0.5f);
        if (sendDialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is the screen width in pixels times 0.9, truncated; a 1080-pixel screen gives
            // 972, while the height wraps the content.
            sendDialog.getWindow().setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        sendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(ChoicePreviewInnerActivity.this, 1.0f);
            }
        });
        sendDialog.show();
    }

    /***
     * 初始化发送预习对话框控件
     *
     * @param view
     * @param list
     */
    private void initDialogVeiw(View view, List<ChoiceChapterBean> list) {
        // Binds the dialog views, stores the title and content fields in activity fields for
        // onClick, and routes both buttons back to the activity.
        ImageView iv_senddialog_cancle = (ImageView) view.findViewById(R.id.iv_senddialog_cancle);
        et_preview_title = (EditText) view.findViewById(R.id.et_preview_title);
        // Returns true only for a hardware Enter key event, consuming it so Enter does not reach
        // the title field; IME actions arrive with a null event, return false and keep their
        // default handling.
        et_preview_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        et_preview_content = (EditText) view.findViewById(R.id.et_preview_content);
        tv_preview_contentnum = (TextView) view.findViewById(R.id.tv_preview_contentnum);
        et_preview_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 100, e.g. 37 characters gives "37/100"; the
                // code here only displays the count.
                int length = et_preview_content.getText().toString().length();
                tv_preview_contentnum.setText(length + "/100");
            }
        });
        TextView tv_preview_num = (TextView) view.findViewById(R.id.tv_preview_num);
        // list.size() is the number of items chosen on the main screen.
        tv_preview_num.setText("本次预习总共包含了" + list.size() + "个微课程");
        Button bt_preview_send = (Button) view.findViewById(R.id.bt_preview_send);
        iv_senddialog_cancle.setOnClickListener(this);
        bt_preview_send.setOnClickListener(this);
    }

    /***
     * 请求章节目录数据
     */
    private void getChapterData(String conceptId) {
        // Posts the token and conceptId while the inherited progress dialog is shown, and
        // dismisses it in both callbacks. On code "200" each ChapterInfo title goes to groupArray
        // and its inner entries are copied into a new list in childArray at the same index, then
        // setData builds the list. Any other code only dismisses the dialog.
        final String url = "https://api.example/index.php/classes/getjie/";
        // The token is obtained for the name of this endpoint.
        String api_token = TokenUtils.getToken("classesgetjie");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("conceptId", conceptId);
        dialog.show();
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        System.out.println("data" + data);
                        List<ChapterInfo> infoList = GsonUtils.toList(data, ChapterInfo.class);

                        // Adding title and child list in the same pass keeps the two lists aligned
                        // by index, which setData relies on.
                        for (int i = 0; i < infoList.size(); i++) {
                            groupArray.add(infoList.get(i).getTitle());
                            System.out.println("groupArray" + groupArray);
                            List<ChapterInfo.InnerEntity> dataList = new ArrayList<ChapterInfo.InnerEntity>();
                            for (int j = 0; j < infoList.get(i).getInner().size(); j++) {
                                dataList.add(infoList.get(i).getInner().get(j));
                            }

                            childArray.add(dataList);
                        }
                        setData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                System.out.println("msg" + msg);
                dialog.dismiss();
            }
        });
    }

    /****
     * 设置数据展示在listview上
     */
    private void setData() {
        // Flattens groups and children into chapterBeanList. For groups A with two items and B
        // with one, positions become 0 header A, 1 and 2 items, 3 header B, 4 item. These
        // positions are the keys in choiced and the indexes onClick uses on chapterBeanList.
        int size = childArray.size();
        for (int i = 0; i < size; i++) {
            //组名
            String title = groupArray.get(i);

            //设置组
            ChoiceChapterBean chapterBean = new ChoiceChapterBean(0, title);
            chapterBeanList.add(chapterBean);
            //设置孩子
            List<ChapterInfo.InnerEntity> innerEntities = childArray.get(i);
            // A null child list returns at once, before the adapter is set.
            if (innerEntities == null) {
                return;
            }
            for (int j = 0; j < innerEntities.size(); j++) {
                ChapterInfo.InnerEntity innerEntity = innerEntities.get(j);
                // Type 1 marks an item row; it carries the display fields plus the articleId later
                // posted by sendPreview.
                ChoiceChapterBean chapterBean1 = new ChoiceChapterBean(1, innerEntity.getCommentNum(), innerEntity.getSubtitle(), innerEntity.getTitle(), innerEntity.getArticleId(), innerEntity.getMiniImgUrl());
                chapterBeanList.add(chapterBean1);
            }
        }

        // Creating the adapter resets choiced to all false for the new list.
        ll_choicechapter_chapter.setAdapter(new MyAdapter(chapterBeanList));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_choicechapter_back:
                // Removes itself from the close list before finishing so the list holds only
                // screens still open.
                MyApplication.getInstance().closeActivityList.remove(ChoicePreviewInnerActivity.this);
                finish();
                break;
            case R.id.tv_choicechapter_send:
                // Rebuilt from scratch on each tap so boxes unchecked since the last tap are
                // dropped.
                choiceChapterBeanList.clear();
                // choiced has one entry per flat position, so i indexes chapterBeanList directly;
                // with positions 1 and 4 checked, the items at 1 and 4 are collected and headers
                // are skipped as false.
                for (int i = 0; choiced != null && i < choiced.size(); i++) {
                    Boolean aBoolean = choiced.get(i);
                    if (aBoolean) {
                        ChoiceChapterBean chapterBean = chapterBeanList.get(i);
                        choiceChapterBeanList.add(chapterBean);
                    }
                }
                // With nothing checked only a toast is shown and no dialog opens.
                if (choiceChapterBeanList.size() == 0) {
                    ToastUtil.showToast("你还没有添加要预习的内容");
                } else {
                    showSendDialog(choiceChapterBeanList);
                }
                break;
            case R.id.iv_senddialog_cancle:
                // dismiss() does not fire the dialog's cancel listener, so the window brightness
                // is restored here.
                sendDialog.dismiss();
                Utility.setWindowBackground(ChoicePreviewInnerActivity.this, 1.0f);
                break;
            case R.id.bt_preview_send:
                // Title and content are both required; an empty one shows a toast and returns
                // before any request.
                String title = et_preview_title.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showToast("请输入题目");
                    return;
                }
                String content = et_preview_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请输入备选事项:)");
                    return;
                }
                // Sends the list collected at the last tap of the send text.
                sendPreview(title, classId, content, choiceChapterBeanList);
                break;
        }
    }

    /***
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only removes itself from the close list; finishing is left to the superclass key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.getInstance().closeActivityList.remove(ChoicePreviewInnerActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 发送预习
     *
     * @param title
     * @param classId
     * @param content
     * @param choiceChapterBeanList
     */
    private void sendPreview(String title, String classId, String content, List<ChoiceChapterBean> choiceChapterBeanList) {
        // Posts the user id, class id, title, content and token, plus articleInfo as a JSON array
        // of the chosen article ids, e.g. ["12","40"]. On code "200" the data field is passed as
        // previewId to the detail screen. Any other code, a JSONException or a failure callback
        // shows the same busy toast.
        String url = "https://api.example/index.php/preview/addpreview";
        String api_token = TokenUtils.getToken("previewaddpreview");
        RequestParams params = new RequestParams();
        params.put("userId", SPreference.getId(ChoicePreviewInnerActivity.this));
        params.put("classId", classId);
        params.put("previewTitle", title);
        params.put("previewContent", content);
        params.put("api_token", api_token);

        // Ids keep the order of the flat list, top to bottom.
        List<String> idList = new ArrayList<String>();
        for (int i = 0; i < choiceChapterBeanList.size(); i++) {
            idList.add(choiceChapterBeanList.get(i).getArticleId());
        }
        JSONArray array = new JSONArray(idList);
        params.put("articleInfo", array.toString());
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        Intent intent = new Intent(ChoicePreviewInnerActivity.this, PreviewDetialActivity.class);
                        intent.putExtra("previewId",data);
                        startActivity(intent);
                        // Finishes each registered screen, this one included, so the selection
                        // screens do not remain beneath the newly started detail screen.
                        for (int i = 0; i < MyApplication.getInstance().closeActivityList.size(); i++) {
                            MyApplication.getInstance().closeActivityList.get(i).finish();
                        }

                    } else {
                        ToastUtil.showToast("服务器忙，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("服务器忙，请稍后再试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("服务器忙，请稍后再试");
            }
        });
    }

    /**
     * Caches the four views of an item row so rebinding skips findViewById.
     */
    static class InnerViewHolder {
        ImageView iv_img;
        TextView tv_title;
        TextView tv_desc;
        CheckBox cb_choice;

        public InnerViewHolder(View view) {
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            cb_choice = (CheckBox) view.findViewById(R.id.cb_choice);
        }

        /**
         * Reuses the holder stored in the view's tag, creating and attaching one on first use.
         * This is sound only because the view types keep the ListView from handing a header view
         * to an item row.
         */
        static InnerViewHolder getHolder(View view) {
            InnerViewHolder holder = (InnerViewHolder) view.getTag();
            if (holder == null) {
                holder = new InnerViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Same tag-cached holder pattern for the group header row.
     */
    static class TitleViewHodle {
        TextView tv_chapter_titel;

        TitleViewHodle(View view) {
            tv_chapter_titel = (TextView) view.findViewById(R.id.tv_chapter_titel);
        }

        static TitleViewHodle getHolder(View view) {
            TitleViewHodle holder = (TitleViewHodle) view.getTag();
            if (holder == null) {
                holder = new TitleViewHodle(view);
                view.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Wraps the flat list; constructing it replaces choiced with a new map holding false for every
     * position.
     */
    class MyAdapter extends BaseAdapter {
        private List<ChoiceChapterBean> mList;

        public MyAdapter(List<ChoiceChapterBean> list) {
            this.mList = list;
            choiced = new HashMap<>();
            addData();
        }

        private void addData() {
            for (int i = 0; i < mList.size(); i++) {
                choiced.put(i, false);
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * Two layouts match the bean types 0 and 1; getItemViewType returns the bean type
         * unchanged, so each type must be 0 or 1.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mList.get(position).getType();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * choicednum is recounted from choiced on each checkbox change and reset to 0 afterwards;
         * enable turns false while exactly six items are checked.
         */
        private int choicednum = 0;
        private boolean enable = true;

        /**
         * Inflates and binds a header or an item row by type, reusing convertView of the same
         * type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case 0:
                    if (convertView == null) {
                        convertView = View.inflate(ChoicePreviewInnerActivity.this, R.layout.item_chapter_choice, null);
                    }
                    TitleViewHodle titleViewHodler = TitleViewHodle.getHolder(convertView);
                    titleViewHodler.tv_chapter_titel.setText(mList.get(position).getTitle());
                    break;
                case 1:
                    if (convertView == null) {
                        convertView = View.inflate(ChoicePreviewInnerActivity.this, R.layout.item_chapter_inner, null);
                    }
                    InnerViewHolder innerViewHolder = InnerViewHolder.getHolder(convertView);
                    ImageLoader.getInstance().displayImage(mList.get(position).getMiniImgUrl(), innerViewHolder.iv_img, ImageLoaderOptions.list_options);
                    innerViewHolder.tv_title.setText(mList.get(position).getTitle());
                    innerViewHolder.tv_desc.setText(mList.get(position).getSubtitle());
                    // The listener is replaced on every bind so it captures this position; a
                    // recycled checkbox writes to its current row's entry, not the old one.
                    innerViewHolder.cb_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                choiced.put(position, true);
                            } else {
                                choiced.put(position, false);
                            }
                            // Counts every true entry across all positions; checking a fifth item
                            // gives 5, shown as "(5/6)", and enable stays true.
                            for (int i = 0; i < mList.size(); i++) {
                                Boolean aBoolean = choiced.get(i);
                                if (aBoolean) {
                                    choicednum++;
                                }
                            }
                            // At exactly six the redraw disables every unchecked box; unchecking
                            // one drops the count to five and re-enables them all.
                            if (choicednum == 6) {
                                enable = false;
                                notifyDataSetChanged();
                            } else {
                                enable = true;
                                notifyDataSetChanged();
                            }
                            // The send text is enabled and blue while at least one item is
                            // checked, otherwise disabled and light grey.
                            if (choicednum > 0) {
                                tv_choicechapter_send.setEnabled(true);
                                tv_choicechapter_send.setTextColor(Color.rgb(74, 144, 226));
                            } else {
                                tv_choicechapter_send.setEnabled(false);
                                tv_choicechapter_send.setTextColor(Color.rgb(240, 240, 240));
                            }
                            tv_choicechapter_num.setText("(" + choicednum + "/6)");
                            // Reset so the next change counts from zero.
                            choicednum = 0;
                        }
                    });
                    // Restores the saved state for this position. The listener is already
                    // attached, so a state change on a recycled box fires it, writing the same
                    // value back and recounting.
                    innerViewHolder.cb_choice.setChecked(choiced.get(position));
                    // At the limit only checked boxes stay enabled, so the user can uncheck items
                    // but cannot add a seventh.
                    if (!enable) {
                        if (innerViewHolder.cb_choice.isChecked()) {
                            innerViewHolder.cb_choice.setEnabled(true);
                        } else {
                            innerViewHolder.cb_choice.setEnabled(false);
                        }
                    } else {
                        innerViewHolder.cb_choice.setEnabled(true);
                    }
                    break;
            }
            return convertView;
        }
    }
}
