/*
 * Creates or edits a teacher's class. A ClassInfo.DataEntity passed as "data" switches to edit
 * mode: the fields are prefilled and the delete button is wired. Without it the screen starts
 * blank. The book list is fetched once at start and offered in a bottom dialog. Location and time
 * are edited in child activities and come back through onActivityResult, told apart by result
 * code. Submit posts to classes/inserts, and delete posts to classes/del. Both set
 * MyApplication.isLoad on success. An edit answered with code 220 returns the updated entity with
 * result code 40.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.BookSimInfo;
import com.zalritor.xiaogu.common.bean.ClassInfo;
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

public class AddClassTActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_addclass_back)
    private ImageView iv_addclass_back;
    @ViewInject(R.id.rlclassname)
    private RelativeLayout rlclassname;
    @ViewInject(R.id.rllocation)
    private RelativeLayout rllocation;
    @ViewInject(R.id.rltime)
    private RelativeLayout rltime;

    @ViewInject(R.id.tv_addclass_school)
    private TextView tv_addclass_school;
    @ViewInject(R.id.tv_addclass_hint)
    private TextView tv_addclass_hint;
    @ViewInject(R.id.rl_addclass_subsim)
    private RelativeLayout rl_addclass_subsim;
    @ViewInject(R.id.tv_addclass_cancle)
    private TextView tv_addclass_cancle;

    @ViewInject(R.id.tvclassname)
    private TextView tvclassname;
    @ViewInject(R.id.tvlocation)
    private TextView tvlocation;

    @ViewInject(R.id.tvtime)
    private TextView tvtime;
    private Dialog classDialog;
    private Dialog cancledialog;
    private Intent intent;
    /**
     * Null in add mode. When non-null it adds classId to the submit request and enables deletion.
     */
    private ClassInfo.DataEntity info;
    /**
     * Stays null until getBookList gets code 200 with a parsed list. onClick treats null (not
     * loaded or failed) differently from empty (no books).
     */
    private List<BookSimInfo> booknameList;
    //bookId 书籍id  school 学校
    private String bookId;
    private String university;

    @Override
    public int getLayoutId() {
        return R.layout.activity_addclass_teacher;
    }

    @Override
    public void init() {
        intent = getIntent();
        info = (ClassInfo.DataEntity) intent.getSerializableExtra("data");

        // Must be read before getBookList(), because that request sends this field as
        // "university".
        university = SPreference.getPreference(this, "university");

        // The request is asynchronous. Until it succeeds, tapping the class-name row only shows
        // the busy toast.
        getBookList();
        if (info != null) {
            bookId = info.getBookId();
        }

        tv_addclass_school.setText(university);
        if(info != null){
            tv_addclass_cancle.setVisibility(View.VISIBLE);

            tvclassname.setText(info.getBookTitle());

            List<String> timeList = info.getTime();
            System.out.println("timeList"+timeList);
            StringBuilder builder = new StringBuilder();
            // Joins the time list with commas and no trailing separator. For example,
            // ["A","B","C"] becomes "A,B,C", and a null or empty list gives "". submit() splits
            // this same format back into a list after an edit.
            if(timeList != null && timeList.size() !=0){
                    for (int i = 0; i < timeList.size(); i++) {
                        if(i==timeList.size()-1){
                            builder.append(timeList.get(i));
                        }else{
                            builder.append(timeList.get(i)+",");
                        }
                    }
            }
            System.out.println("builder"+builder);
            tvtime.setText(builder.toString());


            tvlocation.setText(info.getAddress());
            // Wired only in edit mode, because deletion needs info.getClassId().
            tv_addclass_cancle.setOnClickListener(this);
        }
        iv_addclass_back.setOnClickListener(this);
        rl_addclass_subsim.setOnClickListener(this);
        rlclassname.setOnClickListener(this);
        rllocation.setOnClickListener(this);
        rltime.setOnClickListener(this);
    }

    /**
     * Posts the token and school, then reads "code". Only "200" stores the parsed "data" list.
     * Other codes, JSON errors and onFailure leave booknameList as it was.
     */
    private void getBookList() {
        String url = "https://school-api.example/index.php/book/all_book";
        String api_token = TokenUtils.getToken("bookall_book");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("university", university);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        List<BookSimInfo> books = GsonUtils.toList(data, BookSimInfo.class);
                        if (books != null) {
                            // A new list is built on each success instead of appending to an
                            // earlier one.
                            booknameList = new ArrayList<BookSimInfo>();
                            booknameList.addAll(books);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // This local intent hides the field of the same name. It is used only to launch the child
        // screens, while submit() replies on the field.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_addclass_back:
                finish();
                break;
            case R.id.rl_addclass_subsim:
                // The button is disabled so a second tap cannot send another request. Both HTTP
                // callbacks and the empty-field check enable it again.
                rl_addclass_subsim.setClickable(false);
                submit();
                break;
            case R.id.rlclassname:
                // Null means the list has not loaded yet or the request failed. An empty list
                // means the server returned no books for this school.
                if (booknameList == null) {
                    ToastUtil.showToast("服务器忙,请稍后再试");
                } else {
                    if (booknameList.size() == 0) {
                        ToastUtil.showToast("抱歉,您所在学校还为购买课程");
                    } else {
                        showClassDialog(booknameList);
                    }
                }

                break;
            case R.id.rltime:
                intent.setClass(getBaseContext(), AddClassTimeActivity.class);
                String time = tvtime.getText().toString().trim();
                intent.putExtra("time", time);
                System.out.println(time);
                // Both child screens use request code 10. onActivityResult ignores requestCode and
                // switches on the result code instead: 20 for location, 30 for time.
                startActivityForResult(intent, 10);
                break;
            case R.id.rllocation:
                intent.setClass(getBaseContext(), AddClassT2Activity.class);
                String location = tvlocation.getText().toString().trim();
                intent.putExtra("location", location);
                startActivityForResult(intent, 10);
                break;
            case R.id.tv_addclass_cancle:
                showCanclaDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the delete confirmation while the window is dimmed to 0.5. Each way out restores 1.0:
     * an outside touch or back cancels through the listener, and the two buttons reset it
     * themselves.
     */
    private void showCanclaDialog() {
        cancledialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.pop_out_user, null);
        cancledialog.setContentView(view);
        initDialogVeiw(view);
        cancledialog.setCanceledOnTouchOutside(true);
        Utility.setWindowBackground(this, 0.5f);
        cancledialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Utility.setWindowBackground(AddClassTActivity.this, 1.0f);
            }
        });
        cancledialog.show();
    }

    protected void initDialogVeiw(View view) {
        final TextView tv_pop_sure = (TextView) view.findViewById(R.id.tv_pop_sure);
        final TextView tv_pop_cancle = (TextView) view.findViewById(R.id.tv_pop_cancle);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("删除");
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_desc.setText("确定要删除吗");
        tv_pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // info is non-null here, because this dialog can only be opened from the delete
                // button, which is wired only in edit mode.
                cancleClass(info.getClassId());
                Utility.setWindowBackground(AddClassTActivity.this, 1.0f);
                cancledialog.dismiss();
                cancledialog = null;
            }
        });
        tv_pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancledialog.dismiss();
                Utility.setWindowBackground(AddClassTActivity.this, 1.0f);
                cancledialog = null;
            }
        });
    }

    /**
     * 删除课程
     *
     * @param classId
     */
    private void cancleClass(String classId) {
        // On code 200 this sets isLoad, returns result code 20 with no data intent and closes. Any
        // other code and onFailure show a toast and keep the screen open. A JSON error only prints
        // the stack trace.
        String url = "https://school-api.example/index.php/classes/del";
        String api_token = TokenUtils.getToken("classesdel");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("classId", classId);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        ToastUtil.showToast("删除成功");
                        MyApplication.isLoad =true;
                        setResult(20);
                        finish();
                    } else {
                        ToastUtil.showToast("删除失败，稍后再试");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("删除失败，稍后再试");
            }
        });
    }

    /**
     * Only the trimmed time and address are checked. If either is empty, no request is sent and
     * the button is re-enabled. The class name and bookId are sent as they are.
     */
    private void submit() {


        String url = "https://school-api.example/index.php/classes/inserts";
        String api_token = TokenUtils.getToken("classesinserts");
        String teacherId = SPreference.getId(getBaseContext());
        final String address = tvlocation.getText().toString().trim();
        final String time = tvtime.getText().toString().trim();
        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(address)) {
            RequestParams params = new RequestParams();
            // classId is sent only in edit mode. The response toasts treat code 200 as an add and
            // 220 as a change.
            if(info != null){
                params.put("classId", info.getClassId());
            }
            params.put("api_token", api_token);
            params.put("teacherId", teacherId);
            params.put("address", address);
            params.put("time", time);
            params.put("school", university);//课程所在学校
            params.put("bookId",bookId);//课程id;
            HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    rl_addclass_subsim.setClickable(true);
                    try {
                        String code = GsonUtils.getStr(result, "code");
                        if ("200".equals(code)) {
                            ToastUtil.showToast("添加成功");
                            // An add sets isLoad but no result, so the caller gets none from this
                            // path.
                            MyApplication.isLoad = true;
                        }else if ("220".equals(code)){
                            ToastUtil.showToast("修改成功");
                            MyApplication.isLoad = true;
                            // Rebuilds the edited class from what is on screen. The comma-joined
                            // time string is split back into a list; for example "A,B" gives
                            // ["A","B"].
                            ClassInfo.DataEntity deta = new ClassInfo.DataEntity();
                            deta.setBookTitle(tvclassname.getText().toString());
                            deta.setBookId(bookId);
                            String[] sp = time.split(",");
                            List<String> arr = new ArrayList<>();
                            for (int i = 0; i < sp.length; i++) {
                                arr.add(sp[i]);
                            }
                            deta.setTime(arr);
                            deta.setAddress(address);
                            // Uses the launching intent held in the field, not the local one from
                            // onClick. The caller receives it under "deta" with result code 40.
                            intent.putExtra("deta",deta);
                            setResult(40,intent);
                        }else{
                            ToastUtil.showToast("服务器忙，请稍后再试");
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast("服务器忙，请稍后再试");
                        return;
                    }
                    // Runs for "200" and "220" only. Any other code, a JSON error and onFailure
                    // keep the screen open.
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    rl_addclass_subsim.setClickable(true);
                    ToastUtil.showToast("服务器忙，请稍后再试");
                }
            });
        } else {
            rl_addclass_subsim.setClickable(true);
            ToastUtil.showToast("请把信息添加完整");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read only inside a matching branch. A cancelled child returns neither 20 nor 30,
        // so a null data is never touched. The location screen returns 20 with "location", and the
        // time screen is expected to return 30 with "time".
        if (resultCode == 20) {
            String location = data.getStringExtra("location");
            tvlocation.setText(location);
        }
        if (resultCode == 30) {
            String time = data.getStringExtra("time");
            tvtime.setText(time);
        }
    }

    /**
     * 書籍列表
     *
     * @param list
     */
    private void showClassDialog(List<BookSimInfo> list) {
        // Builds a full-width dialog anchored to the bottom with its own animation, and dims the
        // window the same way as the delete dialog.
        classDialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.select_dialog, null);
        classDialog.setContentView(view);
        initDialog(view, list);
        classDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = classDialog.getWindow();
        //获得dialog的窗口对象
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置窗口出现的位置
        dialogWindow.setGravity(Gravity.BOTTOM);
        //设置窗口出现的动画
        dialogWindow.setWindowAnimations(R.style.countrystyle);
        //设置窗口的宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口的高度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将设置好的属性set回去
        dialogWindow.setAttributes(lp);
        Utility.setWindowBackground(this, 0.5f);
        classDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(AddClassTActivity.this, 1.0f);
            }
        });
        classDialog.show();
    }

    /**
     * 初始化书籍列表
     */
    private void initDialog(View view, List<BookSimInfo> list) {
        // This button only closes the dialog and restores the brightness, leaving the chosen book
        // unchanged.
        TextView tv_pop_sure = (TextView) view.findViewById(R.id.tv_pop_sure);
        tv_pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classDialog.dismiss();
                Utility.setWindowBackground(AddClassTActivity.this, 1.0f);
                classDialog = null;
            }
        });
        LinearLayout ll_dialog_content = (LinearLayout) view.findViewById(R.id.ll_dialog_content);
        // Inflates one row per book, with the title as its text and the book id in the tag. An
        // empty list would leave the dialog with no rows, but onClick never opens it in that case.
        for (int i = 0; i < list.size(); i++) {
            View addView = View.inflate(getBaseContext(), R.layout.item_dialog, null);
            final TextView tv = (TextView) addView.findViewById(R.id.tv);
            tv.setText(list.get(i).getBookTitle());
            tv.setTag(list.get(i).getBookId());
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tvclassname.setText(tv.getText());
                    // Reading the id from the tag lets each listener find its book without
                    // capturing the loop index. The title and id are updated together so the label
                    // and the submitted bookId stay in step.
                    bookId = (String) tv.getTag();
                    classDialog.dismiss();
                    Utility.setWindowBackground(AddClassTActivity.this, 1.0f);
                    classDialog = null;
                }
            });
            ll_dialog_content.addView(addView);
        }

    }

}
