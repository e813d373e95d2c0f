/*
 * Shows one class's detail screen for a teacher, built from the class entity passed in the
 * launching intent under "data". The list's row 0 is a header showing book title, address, times
 * and student count, and the rows after it are interaction records fetched from the server.
 * getInteractionData refills the shared list and setData installs a fresh adapter, whose getView
 * calls initHeadView for row 0 and so rebinds the header fields. Buttons open a check code dialog
 * and a bottom sheet of send options, and the screens they start report back through result codes
 * 20, 30, 40 and 100, handled in onActivityResult.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.common.activities.NoticeDetialActivity;
import com.zalritor.xiaogu.common.activities.PreviewDetialActivity;
import com.zalritor.xiaogu.common.activities.QuestionDetialActivity;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.ClassInfo;
import com.zalritor.xiaogu.common.bean.MyNotice;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.teacher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ClassDetialActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_classdetial_back)
    private ImageView iv_classdetial_back;
    @ViewInject(R.id.tv_classdetial_title)
    private TextView tv_classdetial_title;
    @ViewInject(R.id.tv_classdetial_code)
    private TextView tv_classdetial_code;
    @ViewInject(R.id.tv_classdetial_send)
    private TextView tv_classdetial_send;
    @ViewInject(R.id.lv_classdetial_interaction)
    private ListView lv_classdetial_interaction;
    /**
     * Shared by the fetch callback, the adapter and the item click handler; after a "200" reply
     * index 0 holds an empty placeholder for the header, so real records start at index 1.
     */
    private List<MyNotice> list = new ArrayList();
    /**
     * These header views and the two below are assigned only in initHeadView, each time the
     * adapter builds row 0.
     */
    private TextView tv_fragment2_classname;
    private TextView tv_fragment2_address;
    private TextView tv_fragment2_studytime;
    /**
     * Class being shown; onActivityResult updates it with edit results (40) and student counts
     * (30), and it is passed on to the edit screen.
     */
    public ClassInfo.DataEntity prodata;
    /**
     * Kept in a field so the option handlers and onActivityResult can dismiss the sheet.
     */
    private Dialog choiceDialog;
    private ImageView iv_classdetial_edit;
    private Dialog codeDialog;
    private TextView tv_itemclassdetial_num;
    /**
     * Student count returned with result code 30; when set, initHeadView prefers it to prodata's
     * count so a rebuilt header keeps the newer value.
     */
    private String num;
    private LinearLayout ll_classdetial_number;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;


    @Override
    public int getLayoutId() {
        return R.layout.activity_classdetial;
    }

    @Override
    public void init() {
        //获取对应的班级序列化的对象
        prodata = (ClassInfo.DataEntity) getIntent().getSerializableExtra("data");
        tv_classdetial_title.setText(prodata.getClassnum());
        iv_classdetial_back.setOnClickListener(this);
        //设置按钮事件监听
        tv_classdetial_send.setOnClickListener(this);
        tv_classdetial_code.setOnClickListener(this);

        // onStart also calls getInteractionData, so the records are requested again whenever the
        // screen becomes visible.
        getInteractionData(prodata.getClassId());

        lv_classdetial_interaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row and opens nothing; for other rows the record's type
                // picks the detail screen: 1 question, 2 notice, 3 sign-in, 4 preview.
                if (position != 0) {
                    Intent intent = new Intent();
                    switch (list.get(position).getType()) {
                        case 1:
                            intent.setClass(ClassDetialActivity.this, QuestionDetialActivity.class);
                            intent.putExtra("questionId", list.get(position).getQuestionId());
                            break;
                        case 2:
                            intent.setClass(ClassDetialActivity.this, NoticeDetialActivity.class);
                            intent.putExtra("notice", list.get(position));
                            break;
                        case 3:
                            intent.setClass(ClassDetialActivity.this, SendCheckinActivity.class);
                            // An existing sign-in is opened with its signId, while the send
                            // options start the same screen with a classId instead.
                            intent.putExtra("bookname", prodata.getBookTitle());
                            intent.putExtra("signId", list.get(position).getSignId());
                            break;
                        case 4:
                            intent.setClass(ClassDetialActivity.this, PreviewDetialActivity.class);
                            intent.putExtra("previewId", list.get(position).getPreviewId());
                            break;
                    }
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        getInteractionData(prodata.getClassId());
    }

    /**
     * Posts the class id with a token made for "classesnewdetail"; the reply's "code" and "data"
     * fields are read as strings, and "data" is parsed as a list of MyNotice. onFailure does
     * nothing, so the list and view keep their earlier contents.
     */
    public void getInteractionData(String classId) {
        String url = "https://api.example/index.php/classes/newdetail";
        String api_token = TokenUtils.getToken("classesnewdetail");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("classId", classId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                // Cleared before parsing, so a non-"200" code or a JSONException leaves the list
                // empty and the rebound adapter shows no header row either.
                list.clear();
                System.out.println("互动记录" + result);
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        List<MyNotice> info = GsonUtils.toList(data, MyNotice.class);
                        // Placeholder for the header row; with three records in "data" the list
                        // holds four entries, header plus three rows.
                        list.add(new MyNotice());
                        if (info != null && info.size() > 0) {
                            list.addAll(info);
                            tv_empty.setVisibility(View.GONE);
                        } else {
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("服务器忙，请稍后再试");
                } finally {
                    // Runs on every success callback, including after a parse error, so the list
                    // view always matches the list just rebuilt.
                    setData();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    private void setData() {
        // A new adapter each time rather than a data change notification, which also makes the
        // list rebuild row 0 and so rerun initHeadView.
        lv_classdetial_interaction.setAdapter(new MyAdapter(this, list));
    }

    /**
     * Called by the adapter whenever it builds row 0; it finds the header views, hooks the edit
     * and student count clicks to onClick, and fills them from prodata.
     */
    public void initHeadView(View headView) {
        tv_fragment2_classname = (TextView) headView.findViewById(R.id.tv_fragment2_classname);
        tv_fragment2_address = (TextView) headView.findViewById(R.id.tv_fragment2_address);
        tv_fragment2_studytime = (TextView) headView.findViewById(R.id.tv_fragment2_studytime);
        iv_classdetial_edit = (ImageView) headView.findViewById(R.id.iv_classdetial_edit);
        tv_itemclassdetial_num = (TextView) headView.findViewById(R.id.tv_itemclassdetial_num);
        ll_classdetial_number = (LinearLayout) headView.findViewById(R.id.ll_classdetial_number);
        ll_classdetial_number.setOnClickListener(this);
        iv_classdetial_edit.setOnClickListener(this);

        tv_fragment2_classname.setText(prodata.getBookTitle());
        tv_fragment2_address.setText(prodata.getAddress());
        List<String> timeList = prodata.getTime();
        StringBuilder builder = new StringBuilder();
        // Times are joined with a trailing space each, for example ["Mon 8:00", "Wed 10:00"] gives
        // "Mon 8:00 Wed 10:00 "; a null or empty list gives "".
        if (timeList == null || timeList.size() == 0) {

        } else {
            for (int i = 0; i < timeList.size(); i++) {
                builder.append(timeList.get(i) + " ");
            }
        }
        tv_fragment2_studytime.setText(builder.toString());

        if (num == null) {
            tv_itemclassdetial_num.setText(prodata.getStudentnum());
        } else {
            tv_itemclassdetial_num.setText(num);
        }
    }

    /**
     * Never reuses convertView for data rows: each call inflates a new view.
     */
    class MyAdapter extends BaseAdapter {
        private Activity mActivity;
        private List<MyNotice> mList;

        MyAdapter(Activity activity, List<MyNotice> list) {
            mActivity = activity;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public int getItemViewType(int position) {

            // The record's type is the view type, so getType must lie between 0 and 4 for each
            // row, since ListView requires types below getViewTypeCount; out of range positions
            // fall back to BaseAdapter's default.
            return mList != null && position < mList.size() ? mList.get(position).getType() : super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {

            return 5;
        }

        @Override
        public Object getItem(int position) {
            // The click handler reads records straight from the list, so getItem and getItemId are
            // not used there.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row 0 is always inflated anew as the header and rebinds every header field; for a
            // type outside 1 to 4 the view passed in is returned as given.
            if (position == 0) {
                convertView = View.inflate(mActivity, R.layout.item_classdetial, null);
                initHeadView(convertView);
            } else {
                int type = getItemViewType(position);
                System.out.println(type);
                switch (type) {
                    // Types 1, 2 and 4 share one layout, with the record's text in the main field
                    // and a label in the type field.
                    case 1:
                        convertView = View.inflate(mActivity, R.layout.layout_classdetial_question, null);
                        TextView tv_classdetial_question = (TextView) convertView.findViewById(R.id.tv_classdetial_question);
                        TextView typeTextView = (TextView) convertView.findViewById(R.id.tv_classdetial_type);
                        tv_classdetial_question.setText(mList.get(position).getQuestion());
                        typeTextView.setText("提问");
                        break;
                    case 2:
                        convertView = View.inflate(mActivity, R.layout.layout_classdetial_question, null);
                        TextView tv_classdetial_notice = (TextView) convertView.findViewById(R.id.tv_classdetial_question);
                        TextView typenotice = (TextView) convertView.findViewById(R.id.tv_classdetial_type);
                        tv_classdetial_notice.setText(mList.get(position).getNotice());
                        typenotice.setText("通知");
                        break;
                    case 3:
                        convertView = View.inflate(mActivity, R.layout.layout_classdetial_question, null);
                        TextView typesign = (TextView) convertView.findViewById(R.id.tv_classdetial_type);
                        // The sign-in row shows only a label, made from the "name" preference
                        // followed by fixed text, not from record data.
                        typesign.setText(SPreference.getPreference(mActivity, "name")+"发布了一个签到");
                        break;
                    case 4:
                        convertView = View.inflate(mActivity, R.layout.layout_classdetial_question, null);
                        TextView tv_classdetial_preview = (TextView) convertView.findViewById(R.id.tv_classdetial_question);
                        TextView typepreview = (TextView) convertView.findViewById(R.id.tv_classdetial_type);
                        tv_classdetial_preview.setText(mList.get(position).getPreviewtitle());
                        typepreview.setText("预习");
                        break;
                }
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; the back, code and send views are registered in init, the edit and
        // student count views in initHeadView.
        switch (v.getId()) {
            case R.id.iv_classdetial_back:
                finish();
                break;
            case R.id.tv_classdetial_code:
                //显示一个对话框

                showCodeDialog();
                break;
            case R.id.tv_classdetial_send:
                showChoiceDialog();
                break;
            case R.id.iv_classdetial_edit:
                //编辑班级详情
                Intent intentEdit = new Intent(this, AddClassTActivity.class);
                intentEdit.putExtra("data", prodata);
                // Every child screen is started with request code 10, so onActivityResult tells
                // them apart by result code alone.
                startActivityForResult(intentEdit, 10);
                break;
            case R.id.ll_classdetial_number:

                // Checks the count as displayed, which reflects a newer count from result code 30.
                if ("0".equals(tv_itemclassdetial_num.getText().toString())) {
                    ToastUtil.showToast("该班暂无学生");
                } else {
                    Intent intentNum = new Intent(this, StudentListActivity.class);
                    intentNum.putExtra("classId", prodata.getClassId());
                    startActivityForResult(intentNum, 10);
                }

                break;
        }
    }


    /**
     * The background is set to 0.5 while the dialog shows; dismiss does not fire the cancel
     * listener, so the sure button restores it itself, while the listener restores it for back or
     * outside touches.
     */
    private void showCodeDialog() {
        codeDialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_code, null);
        codeDialog.setContentView(view);
        initCodeDialog(view);
        codeDialog.setCanceledOnTouchOutside(true);
        Utility.setWindowBackground(ClassDetialActivity.this, 0.5f);
        codeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(ClassDetialActivity.this, 1f);
            }
        });
        codeDialog.show();
    }

    private void initCodeDialog(View view) {
        TextView tv_code = (TextView) view.findViewById(R.id.tv_code);
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        // Shows the class check code taken from the class entity.
        tv_code.setText(prodata.getCheckcode());
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                codeDialog.dismiss();
                Utility.setWindowBackground(ClassDetialActivity.this, 1f);
            }
        });

    }

    /**
     * Builds a sheet anchored to the bottom left and as wide as the display, with the same
     * background handling as the code dialog.
     */
    private void showChoiceDialog() {
        choiceDialog = new Dialog(this, R.style.dialog);
        View selectView = View.inflate(this, R.layout.select_style_dialog, null);
        choiceDialog.setContentView(selectView);// 加载布局
        initChoiceView(selectView);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        Window dialogWindow = choiceDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.countrystyle);
        lp.width = d.getWidth(); // 宽度为屏幕宽度
        dialogWindow.setAttributes(lp);
        choiceDialog.setCanceledOnTouchOutside(true);// 外部点击事件
        Utility.setWindowBackground(ClassDetialActivity.this, 0.5f);
        choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(ClassDetialActivity.this, 1f);
            }
        });
        choiceDialog.show();// 显示对话框

    }

    /**
     * Question, notice and sign-in are refused when the class has "0" students; preview is not
     * checked and starts without awaiting a result.
     */
    private void initChoiceView(View selectView) {
        TextView tv_style_preview = (TextView) selectView.findViewById(R.id.tv_style_preview);
        TextView tv_style_question = (TextView) selectView.findViewById(R.id.tv_style_question);
        TextView tv_style_notice = (TextView) selectView.findViewById(R.id.tv_style_notice);
        TextView tv_style_cancle = (TextView) selectView.findViewById(R.id.tv_style_cancle);
        TextView tv_style_checkin = (TextView) selectView.findViewById(R.id.tv_style_checkin);
        tv_style_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                choiceDialog.dismiss();
                Utility.setWindowBackground(ClassDetialActivity.this, 1f);
            }
        });

        tv_style_preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassDetialActivity.this, ChoicePreviewActivity.class);
                intent.putExtra("name", prodata.getBookTitle());
                intent.putExtra("bookid", prodata.getBookId());
                intent.putExtra("classId", prodata.getClassId());
                startActivity(intent);
                choiceDialog.dismiss();
                Utility.setWindowBackground(ClassDetialActivity.this, 1f);
            }
        });

        tv_style_question.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("0".equals(prodata.getStudentnum())) {
                    ToastUtil.showToast("该班暂无学生");
                } else {
                    //发布消息
                    Intent intent = new Intent(ClassDetialActivity.this, SendQuestionActivity.class);
                    // Question and notice open the same screen, told apart by the "type" extra,
                    // "1" or "2".
                    intent.putExtra("type", "1");
                    intent.putExtra("classId", prodata.getClassId());
                    startActivityForResult(intent, 10);
                    choiceDialog.dismiss();
                    Utility.setWindowBackground(ClassDetialActivity.this, 1f);
                }
            }
        });
        tv_style_notice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("0".equals(prodata.getStudentnum())) {
                    ToastUtil.showToast("该班暂无学生");
                } else {
                    Intent intent = new Intent(ClassDetialActivity.this, SendQuestionActivity.class);
                    intent.putExtra("type", "2");
                    intent.putExtra("classId", prodata.getClassId());
                    startActivityForResult(intent, 10);
                    choiceDialog.dismiss();
                    Utility.setWindowBackground(ClassDetialActivity.this, 1f);
                }
            }
        });
        tv_style_checkin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("0".equals(prodata.getStudentnum())) {
                    ToastUtil.showToast("该班暂无学生");
                } else {
                    Intent intent = new Intent(ClassDetialActivity.this, SendCheckinActivity.class);
                    intent.putExtra("bookname", prodata.getBookTitle());
                    intent.putExtra("classId", prodata.getClassId());
                    startActivityForResult(intent, 10);
                    choiceDialog.dismiss();
                    Utility.setWindowBackground(ClassDetialActivity.this, 1f);
                }
            }
        });

    }

    /**
     * Cases are checked by result code in turn: 20 closes this screen, 30 brings a new student
     * count, 40 brings edited class fields, 100 asks for the records again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //关闭选择框
        if (choiceDialog != null && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        }
        if (resultCode == 20) {
            finish();
        }

        if (resultCode == 30) {
            num = data.getStringExtra("num");
            tv_itemclassdetial_num.setText(num);
            if (num != null) {
                prodata.setStudentnum(num);
            }
        }
        //返回的是修改课程界面
        if (resultCode == 40) {
            // Only book id, title, address and time are copied from the "deta" extra; class id,
            // check code and count stay as they were.
            ClassInfo.DataEntity deta = (ClassInfo.DataEntity) data.getSerializableExtra("deta");
            prodata.setBookId(deta.getBookId());
            prodata.setBookTitle(deta.getBookTitle());
            prodata.setAddress(deta.getAddress());
            prodata.setTime(deta.getTime());
            tv_fragment2_classname.setText(deta.getBookTitle());
            tv_fragment2_address.setText(deta.getAddress());
            // Same time joining as initHeadView, so the header shows "a b " for times a and b.
            List<String> timeList = deta.getTime();
            StringBuilder builder = new StringBuilder();
            if (timeList == null || timeList.size() == 0) {

            } else {
                for (int i = 0; i < timeList.size(); i++) {
                    builder.append(timeList.get(i) + " ");
                }
            }
            tv_fragment2_studytime.setText(builder.toString());

        }

        if (resultCode == 100) {
            getInteractionData(prodata.getClassId());
        }
    }

    /**
     * getChildAt indexes visible children, so this returns the header only while the list is
     * scrolled to the top.
     */
    public View getView() {
        return lv_classdetial_interaction.getChildAt(0);
    }
}
