/*
 * Lets the user edit one profile field (sex, university or degree), picked by the "type" intent
 * extra. init shows the current value from the matching intent extra and, for university, starts
 * loading the school list into universityList. Tapping the content text opens a bottom dialog for
 * that type, and a pick writes its text back into tv_choiceinfo_contnt. Submitting sends that text
 * through setData into the request params and posts it. On a "200" code the value is saved to
 * preferences and the screen closes. Each dialog calls Utility.setWindowBackground with 0.5f when
 * shown and 1.0f when closed by a pick, its cancel button or an outside touch.
 */
package com.zalritor.xiaogu.common.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the click listener for the back icon, the submit row and the content text, and tells
 * them apart by view id in onClick.
 */
public class ChoiceInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_choiceinfo_back)
    private ImageView iv_choiceinfo_back;//返回
    @ViewInject(R.id.rl_choiceinfo_subsim)
    private RelativeLayout rl_choiceinfo_subsim;//提交
    @ViewInject(R.id.tv_choiceinfo_contnt)
    private TextView tv_choiceinfo_contnt;//内容
    /**
     * A new Dialog is built each time one is shown. These fields hold the latest one so that the
     * option listeners created with it can dismiss it.
     */
    private Dialog choiceDialog;
    private Dialog degreeDialog;
    private Dialog universityDialog;
    /**
     * Read once from the intent. It must be non-null because it is used in String switches, which
     * throw NullPointerException on null. Only "sex", "university" and "degree" have any effect;
     * other values leave the screen without title or content, and taps on the content do nothing.
     */
    private String type;
    /**
     * Holds the trimmed content text as it was right after setData prefilled it.
     */
    private String buffer;
    private Intent cIntent;
    /**
     * Filled by getSchoolList and passed directly to the university dialog's adapter. An empty
     * list means the school names have not arrived yet.
     */
    private List<String> universityList;
    @ViewInject(R.id.tv_choiceinfo_hint)
    private TextView tv_choiceinfo_hint;//提示一行字
    @ViewInject(R.id.tv_choiceinfo_title)
    private TextView tv_choiceinfo_title;//标题

    @Override
    public int getLayoutId() {
        return R.layout.activity_choiceinfo;
    }

    @Override
    public void init() {
        // Stored before setData runs, because display mode reads the current value from this
        // intent's extras.
        cIntent = getIntent();
        type = cIntent.getStringExtra("type");
        universityList = new ArrayList<>();
        // A null params selects display mode, which fills the title and content instead of
        // building a request.
        setData(type, null, null);
        // Read after setData so it captures the prefilled value, not the layout's default text.
        buffer = tv_choiceinfo_contnt.getText().toString().trim();
        iv_choiceinfo_back.setOnClickListener(this);
        rl_choiceinfo_subsim.setOnClickListener(this);
        tv_choiceinfo_contnt.setOnClickListener(this);
    }

    /**
     * Maps type to index 0, 1 or 2, then acts in one of two modes. With params, it puts content
     * under a key equal to type; for example, type "degree" gives params.put("degree", content).
     * Without params, it copies the intent extra of that name into the content view and sets the
     * title. An unmatched type leaves index at -1, so neither inner switch does anything.
     */
    public void setData(String type, RequestParams params, String content) {
        int index = -1;
        if (params != null) {
            switch (type) {
                case "sex":
                    index = 0;
                    break;
                case "university":
                    index = 1;
                    break;
                case "degree":
                    index = 2;
                    break;
            }
            switch (index) {
                case 0:
                    params.put("sex", content);
                    break;
                case 1:
                    params.put("university", content);
                    break;
                case 2:
                    params.put("degree", content);
                    break;
            }
        } else {
            switch (type) {
                case "sex":
                    index = 0;
                    break;
                case "university":
                    index = 1;
                    break;
                case "degree":
                    index = 2;
                    break;
            }
            switch (index) {
                case 0:
                    String sex = cIntent.getStringExtra("sex");
                    tv_choiceinfo_contnt.setText(sex);
                    tv_choiceinfo_title.setText("选择性别");
                    break;
                case 1:
                    String university = cIntent.getStringExtra("university");
                    tv_choiceinfo_contnt.setText(university);
                    tv_choiceinfo_title.setText("学校名称");
                    // Starts the fetch as soon as the university screen opens, so the list may
                    // already be filled by the time the user taps the content.
                    getSchoolList();
                    break;
                case 2:
                    String degree = cIntent.getStringExtra("degree");
                    tv_choiceinfo_contnt.setText(degree);
                    tv_choiceinfo_title.setText("学位");
                    break;
            }
        }
    }

    /**
     * Posts only an api_token and fills universityList asynchronously. The result is used only
     * when "code" is "200". "data" is then parsed as a JSON array whose elements are objects, and
     * each element's "university" value is appended in order. For example,
     * [{"university":"A"},{"university":"B"}] appends A, then B. Any other code adds nothing and
     * shows no message.
     */
    private void getSchoolList() {
        String url = "https://api.service.example/index.php/user/alluniversity";
        String api_token = TokenUtils.getToken("useralluniversity");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学校列表" + result);
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            // getString(i) returns the element's JSON text, which GsonUtils.getStr
                            // then reads for the "university" field.
                            String university = GsonUtils.getStr(array.getString(i), "university");
                            universityList.add(university);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("操作异常，请稍后重试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On network failure the list stays as it was, so the next tap on the content
                // retries through onClick.
                ToastUtil.showToast("连接网络失败，请检查网络...");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_choiceinfo_back:
                finish();
                break;
            // Submit ignores text that is empty after trimming and shows a toast instead of
            // calling addInfo.
            case R.id.rl_choiceinfo_subsim:
                String content = tv_choiceinfo_contnt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请选择内容");
                    return;
                }
                addInfo(content);
                break;
            case R.id.tv_choiceinfo_contnt:
                switch (type) {
                    case "sex":
                        showSexChoiceDialog();
                        break;
                    case "university":
                        // If the list is still empty because the first fetch failed, is still
                        // running or returned no names, this refetches and returns without opening
                        // a dialog. The user must tap again once names arrive.
                        if (universityList.size() == 0) {
                            getSchoolList();
                            return;
                        }
                        showUniversityDialog();
                        break;
                    case "degree":
                        showDegreeChoiceDialig();
                        break;
                }
                break;
        }

    }

    /**
     * Builds the school picker each time it is called. Views are wired by initUniversityView
     * before the window is sized, and the window is anchored bottom-left.
     */
    private void showUniversityDialog() {
        universityDialog = new Dialog(this, R.style.dialog);
        View selectView = View.inflate(this, R.layout.select_school_dialog, null);
        universityDialog.setContentView(selectView);

        initUniversityView(selectView);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = universityDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialogWindow.setWindowAnimations(R.style.countrystyle);
        // Sets the dialog width to the full display width so the sheet spans the screen.
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);
        // An outside touch cancels the dialog, which triggers onCancel below. The option and
        // cancel-button handlers call dismiss(), which does not trigger an OnCancelListener, so
        // they restore the background themselves.
        universityDialog.setCanceledOnTouchOutside(true);
        Utility.setWindowBackground(this, 0.5f);
        universityDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
        universityDialog.show();
    }

    /**
     * Binds the cancel text and the school ListView inside the inflated dialog layout.
     */
    private void initUniversityView(View selectView) {
        ListView lv_class_content = (ListView) selectView.findViewById(R.id.lv_class_content);
        TextView tv_class_cancle = (TextView) selectView.findViewById(R.id.tv_class_cancle);
        tv_class_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                universityDialog.dismiss();
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
        // The adapter reads universityList directly, so a row's position is the same index in that
        // list.
        lv_class_content.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dialog, R.id.tv, universityList));
        lv_class_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen name only updates the content view; nothing is sent until the user
                // presses submit.
                tv_choiceinfo_contnt.setText(universityList.get(position));
                universityDialog.dismiss();
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
    }

    /**
     * Uses the same window setup as the school picker, but with the degree layout.
     */
    private void showDegreeChoiceDialig() {
        degreeDialog = new Dialog(this, R.style.dialog);
        View selectView = View.inflate(this, R.layout.select_degree_dialog, null);
        degreeDialog.setContentView(selectView);

        initDegreeView(selectView);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = degreeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialogWindow.setWindowAnimations(R.style.countrystyle);
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);
        degreeDialog.setCanceledOnTouchOutside(true);
        Utility.setWindowBackground(this, 0.5f);
        degreeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
        degreeDialog.show();
    }

    /**
     * Three fixed options, each of which copies its own layout label into the content view. The
     * label text is what gets submitted.
     */
    private void initDegreeView(View selectView) {
        final TextView tv_degree_middom = (TextView) selectView.findViewById(R.id.tv_degree_middom);
        final TextView tv_degree_big = (TextView) selectView.findViewById(R.id.tv_degree_big);
        final TextView tv_degree_bachler = (TextView) selectView.findViewById(R.id.tv_degree_bachler);
        TextView tv_degree_cancle = (TextView) selectView.findViewById(R.id.tv_degree_cancle);
        tv_degree_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                degreeDialog.dismiss();
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
        tv_degree_middom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads getText() at click time, so the submitted value is whatever the layout or
                // resources display.
                tv_choiceinfo_contnt.setText(tv_degree_middom.getText());
                degreeDialog.dismiss();
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
        tv_degree_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_choiceinfo_contnt.setText(tv_degree_big.getText());
                degreeDialog.dismiss();
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
        tv_degree_bachler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_choiceinfo_contnt.setText(tv_degree_bachler.getText());
                degreeDialog.dismiss();
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
    }

    /**
     * Uses the same window setup as the other pickers, with the sex layout.
     */
    private void showSexChoiceDialog() {
        choiceDialog = new Dialog(this, R.style.dialog);
        View selectView = View.inflate(this, R.layout.select_sex_dialog, null);
        choiceDialog.setContentView(selectView);

        initChoiceView(selectView);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = choiceDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialogWindow.setWindowAnimations(R.style.countrystyle);
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);
        choiceDialog.setCanceledOnTouchOutside(true);
        Utility.setWindowBackground(this, 0.5f);
        choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
        choiceDialog.show();

    }

    /**
     * Two options and a cancel. Unlike the degree picker, the options write fixed strings rather
     * than their own label text.
     */
    private void initChoiceView(View selectView) {
        final TextView tv_sex_male = (TextView) selectView.findViewById(R.id.tv_sex_male);
        final TextView tv_sex_famale = (TextView) selectView.findViewById(R.id.tv_sex_famale);
        TextView tv_sex_cancle = (TextView) selectView.findViewById(R.id.tv_sex_cancle);
        tv_sex_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceDialog.dismiss();
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
        tv_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This literal is submitted whatever tv_sex_male displays.
                tv_choiceinfo_contnt.setText("男");
                choiceDialog.dismiss();
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
        tv_sex_famale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_choiceinfo_contnt.setText("女");
                choiceDialog.dismiss();
                Utility.setWindowBackground(ChoiceInfoActivity.this, 1.0f);
            }
        });
    }

    /**
     * Builds params from the api token, the stored user id and the content under the type key,
     * then posts them. On code "200" it shows a toast, saves content under a preference key equal
     * to type, and finishes. Any other code shows the server's "msg", and the screen stays open so
     * the user can try again.
     */
    private void addInfo(final String content) {
        String url = "https://api.service.example/index.php/user/wsui/";
        String api_token = TokenUtils.getToken("userwsui");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("userId", SPreference.getId(this));
        // params is non-null here, so setData only adds the field and leaves the views unchanged.
        setData(type,params,content);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        ToastUtil.showToast("修改成功");
                        // The key written matches the key sent in params. If type does not match
                        // any case, nothing is saved, but the screen still finishes.
                        switch (type) {
                            case "sex":
                                SPreference.setPreference(getBaseContext(),"sex",content);
                                break;
                            case "university":
                                SPreference.setPreference(getBaseContext(),"university",content);
                                break;
                            case "degree":
                                SPreference.setPreference(getBaseContext(),"degree",content);
                                break;
                        }
                        // Closes only after a successful save; the error paths below keep the
                        // screen open.
                        finish();
                    } else {
                        ToastUtil.showToast(GsonUtils.getStr(result, "msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("操作异常，请稍后重试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A network failure shows a toast, saves nothing and keeps the screen open for
                // another submit.
                ToastUtil.showToast("连接网络失败，请检查网络...");
            }
        });
    }
}
