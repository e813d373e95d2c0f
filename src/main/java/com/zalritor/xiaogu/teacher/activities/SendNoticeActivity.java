/*
 * Lets a teacher pick one of their classes and post a text notice to it. On start, init fires an
 * asynchronous request that fills classList with labels made of the "班级" prefix plus the class id.
 * The picker dialog shows that same list, and the chosen label lands in tv_sendnotice_class. On
 * send, the label is read back from that TextView and stripped of its prefix to recover the
 * classId that is posted. The label format is therefore the only link between the fetched classes
 * and the posted id, and a "200" response closes the screen.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.ClassSimInfo;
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

/**
 * One onClick switch on view id serves the back icon, the class picker row and the send button.
 */
public class SendNoticeActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.iv_sendnotice_back)
    private ImageView iv_sendnotice_back;
    @ViewInject(R.id.et_sendnotice_content)
    private EditText et_sendnotice_content;
    @ViewInject(R.id.tv_sendnotice_num)
    private TextView tv_sendnotice_num;
    @ViewInject(R.id.tv_sendnotice_send)
    private TextView tv_sendnotice_send;
    @ViewInject(R.id.tv_sendnotice_class)
    private TextView tv_sendnotice_class;
    @ViewInject(R.id.ll_sendnotice_choice)
    private LinearLayout ll_sendnotice_choice;

    /**
     * A new dialog is built on every showChoiceDialog call, and the picker's listeners dismiss
     * whichever instance is current.
     */
    private Dialog choiceDialog;
    /**
     * The fetch callback, the empty check in onClick and the dialog adapter all share this list,
     * and the adapter wraps it directly. It starts empty and only fills after the class request
     * succeeds.
     */
    private List<String> classList = new ArrayList<String>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_sendnotice;
    }

    @Override
    public void init() {
        // The class request is asynchronous, so classList may still be empty when the user first
        // taps the picker.
        getAllClass();
        iv_sendnotice_back.setOnClickListener(this);
        tv_sendnotice_send.setOnClickListener(this);
        ll_sendnotice_choice.setOnClickListener(this);
        et_sendnotice_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is based on the trimmed text, so surrounding spaces are not counted:
                // typing "  hello " shows 5/250.
                String content = et_sendnotice_content.getText().toString()
                        .trim();
                tv_sendnotice_num.setText(content.length() + "/" + 250);
                // When the trimmed count reaches 250, Utility.hintKbTwo is called on every further
                // text change.
                if (content.length() >= 250) {
                    Utility.hintKbTwo(SendNoticeActivity.this);
                }
            }
        });

    }

    /**
     * Loads the teacher's classes into classList. Only a "200" code adds entries. A failure or a
     * parse error leaves the list unchanged; a failure tells the user the server is busy. Entries
     * are appended, never cleared.
     */
    private void getAllClass() {
        String url = "https://api.example/index.php/classes/allclass";
        String api_token = TokenUtils.getToken("classesallclass");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("userId", SPreference.getId(this));
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("所有班级" + result);
                try {
                    String code = GsonUtils.getStr(result, "code");
                    // Any code other than "200" is ignored without a toast, so the list stays as
                    // it was.
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        List<ClassSimInfo> list = GsonUtils.toList(data,
                                ClassSimInfo.class);
                        System.out.println("list" + list);
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                // This builds the label the picker shows and that sendNotice later
                                // reverses: a class with id 7 becomes "班级7".
                                classList.add("班级" + list.get(i).getId());
                            }
                        }
                        System.out.println("classList" + classList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("服务器忙，请稍后再试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sendnotice_back:
                finish();
                break;
            case R.id.ll_sendnotice_choice:
                // An empty list covers both a teacher with no classes and a tap before the class
                // request has answered.
                if (classList.size() == 0) {
                    ToastUtil.showToast("暂无班级，请先添加班级");
                    return;
                }
                showChoiceDialog();
                break;
            case R.id.tv_sendnotice_send:
                String classname = tv_sendnotice_class.getText().toString()
                        .trim();
                // In this code the TextView is only set by a picker selection, so empty text means
                // no class was chosen yet.
                if (TextUtils.isEmpty(classname)) {
                    ToastUtil.showToast("请选择发通知的班级");
                    return;
                }
                String content = et_sendnotice_content.getText().toString()
                        .trim();
                // The check runs after trimming, so content made only of whitespace is rejected.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("通知内容不能为空");
                    return;
                }
                sendNotice(classname, content);
                break;

            default:
                break;
        }
    }

    private void sendNotice(String classname, String content) {

        // Every occurrence of the prefix is removed to get the id back: "班级7" becomes "7". This
        // round-trip works only because getAllClass built the label as prefix plus id.
        String classId = classname.replace("班级", "");
        String url = "https://api.example/index.php/classes/release_notice";
        String api_token = TokenUtils.getToken("classesrelease_notice");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("classId", classId);
        params.put("userId", SPreference.getId(this));
        params.put("noticeContent", content);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    // Only code "200" closes the screen. Any other code, a parse error or a failed
                    // request shows a toast and keeps the typed text, so the user can send again.
                    if ("200".equals(code)) {
                        ToastUtil.showToast("发布成功");
                        finish();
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

    private void showChoiceDialog() {
        // The dialog is rebuilt on each open, so its list reflects classList at that moment.
        choiceDialog = new Dialog(this, R.style.dialog);
        View selectView = View.inflate(this, R.layout.select_class_dialog, null);
        choiceDialog.setContentView(selectView);

        initChoiceView(selectView);

        WindowManager m = this.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        Window dialogWindow = choiceDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchoring to the bottom-left, together with the full display width set below, places the
        // picker along the bottom edge of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialogWindow.setWindowAnimations(R.style.countrystyle);
        lp.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(lp);
        choiceDialog.setCanceledOnTouchOutside(true);
        // This dims the activity while the picker is open, so every way of closing it must restore
        // 1.0f. A touch outside cancels the dialog and is handled by the OnCancelListener. The
        // cancel text and a list tap call dismiss, which does not invoke OnCancelListener, so they
        // restore the background themselves.
        Utility.setWindowBackground(SendNoticeActivity.this, 0.5f);
        choiceDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(SendNoticeActivity.this, 1.0f);
            }
        });
        choiceDialog.show();
    }

    private void initChoiceView(View selectView) {

        ListView listView = (ListView) selectView.findViewById(R.id.lv_class_content);
        TextView tv_class_cancle = (TextView) selectView.findViewById(R.id.tv_class_cancle);
        tv_class_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceDialog.dismiss();
                Utility.setWindowBackground(SendNoticeActivity.this, 1.0f);
            }
        });
        // The adapter is backed by classList itself, so list positions match indexes into
        // classList.
        listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.item_dialog, R.id.tv,
                classList));
        // This runs after setAdapter, so the list already has its items when the height utility is
        // applied.
        Utility.setListViewHeightBasedOnChildren(listView);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes classList directly because the adapter wraps that same
                // list.
                tv_sendnotice_class.setText(classList.get(position));
                choiceDialog.dismiss();
                Utility.setWindowBackground(SendNoticeActivity.this, 1.0f);
            }

        });
    }

}
