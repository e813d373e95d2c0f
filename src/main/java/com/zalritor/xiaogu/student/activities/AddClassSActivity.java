/*
 * Lets a student join a class by choosing, in order, a course, a teacher and a class time, then
 * submitting a check code. On start it requests the school's course list. Picking a course in a
 * bottom dialog clears the teacher and time and requests that course's teachers. Picking a teacher
 * in a second dialog clears the time. The time row opens AddClassSTimeActivity, whose result
 * (resultCode 20) supplies classId. Submitting posts classId, the user id and the code, and
 * finishes on success.
 */
package com.zalritor.xiaogu.student.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.BookSimInfo;
import com.zalritor.xiaogu.common.bean.ChioceClassInfo;
import com.zalritor.xiaogu.common.bean.TeacherInfo;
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

import org.json.JSONException;

/**
 * 学生添加班级
 */
public class AddClassSActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_addclass_back)
    private ImageView iv_addclass_back;
    @ViewInject(R.id.tv_addclass_title)
    private TextView tv_addclass_title;

    @ViewInject(R.id.rl_addclass_subsim)
    private RelativeLayout rl_addclass_subsim;
    @ViewInject(R.id.tv_addclass_hint)
    private TextView tv_addclass_hint;
    @ViewInject(R.id.tv_addclass_school)
    private TextView tv_addclass_school;
    @ViewInject(R.id.rlclassname)
    private RelativeLayout rlclassname;
    @ViewInject(R.id.tvclassname)
    private TextView tvclassname;
    @ViewInject(R.id.tv_teacher)
    private TextView tv_teacher;
    @ViewInject(R.id.rlteacher)
    private RelativeLayout rlteacher;
    @ViewInject(R.id.tvtime)
    private TextView tvtime;
    @ViewInject(R.id.rltime)
    private RelativeLayout rltime;
    @ViewInject(R.id.tvcode)
    private TextView tvcode;
    @ViewInject(R.id.rlcode)
    private RelativeLayout rlcode;

    /**
     * bookId, teacherId and classId form a chain: each row refuses to open until the previous id
     * is set, and choosing an earlier item nulls the later ids, so a non-empty classId always
     * belongs to the current course and teacher.
     */
    private String bookId;
    private String teacherId;
    private String classId;
    /**
     * Null means the teachers are not loaded, are still loading or could not be read; empty means
     * the course has no teachers. The two cases give different toasts in onClick.
     */
    private List<TeacherInfo> teacherList;
    /**
     * Reused by every teacher dialog; its positions match teacherList positions, which the item
     * click handler relies on.
     */
    private List<String> teacherNameList = new ArrayList<>();
    /**
     * Same null/empty meaning as teacherList, filled once by the request started in init.
     */
    private List<BookSimInfo> booknameList;
    /**
     * Kept in fields so listeners created in initDialog and iniTeacherChoiceDialog can dismiss the
     * dialog that is currently shown.
     */
    private Dialog classDialog;//选择课程dialog
    private Dialog teacherChoiceDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_addclass_student;
    }

    @Override
    public void init() {
        // The request is asynchronous, so tapping the course row before its reply arrives finds
        // booknameList null and shows the busy toast.
        getBookList();

        iv_addclass_back.setOnClickListener(this);
        tv_addclass_title.setText("添加班级");

        rl_addclass_subsim.setOnClickListener(this);

        rlclassname.setOnClickListener(this);
        // The school name comes from the "university" preference, the same value getBookList sends
        // to the server.
        tv_addclass_school.setText(SPreference.getPreference(this, "university"));

        rlteacher.setOnClickListener(this);
        rltime.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 20 is handled, whatever the requestCode. The returned ChioceClassInfo
        // supplies both the shown time text and the classId that the submit step requires.
        if (resultCode == 20) {
            // 返回的班级id
            ChioceClassInfo classInfo = (ChioceClassInfo) data.getSerializableExtra("time");
            tvtime.setText(classInfo.getTime());
            classId = classInfo.getClassId();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_addclass_back:
                finish();
                break;
            // Checks run in order: a class must be chosen first, then a check code; a code of only
            // spaces is trimmed to empty and rejected.
            case R.id.rl_addclass_subsim:
                // 发送班级id和本地用户id和班级验证码到服务器
                if (TextUtils.isEmpty(classId)) {
                    ToastUtil.showToast("请先选择你要添加的班级");
                    return;
                }
                String checkcode = tvcode.getText().toString().trim();
                if (TextUtils.isEmpty(checkcode)) {
                    ToastUtil.showToast("请输入校验码");
                    return;
                }
                addStudentToClass(checkcode);

                break;
            case R.id.rlclassname:
                // Null (reply not yet arrived or not usable) and empty (school has no courses) get
                // different messages.
                if (booknameList == null) {
                    ToastUtil.showToast("服务器忙，请稍后再试");
                    return;
                } else if (booknameList.size() == 0) {
                    ToastUtil.showToast("抱歉,你的学校还未购买课程");
                    return;
                }
                showClassDialog(booknameList);
                break;
            case R.id.rlteacher:
                // The course must be chosen before the teacher list is checked, because that list
                // is only requested after a course is picked.
                if (TextUtils.isEmpty(bookId)) {
                    ToastUtil.showToast("请先选择课程");
                    return;
                }
                if (teacherList == null) {
                    ToastUtil.showToast("服务器忙，请稍后再试");
                    return;
                } else if (teacherList.size() == 0) {
                    ToastUtil.showToast("抱歉,该课程还未老师开班");
                    return;
                }
                showTeacherChoiceDialog(teacherList);
                break;
            case R.id.rltime:
                if (TextUtils.isEmpty(teacherId)) {
                    ToastUtil.showToast("请先选择授课教师");
                    return;
                }
                // Passes the chosen teacher and course; the picked class comes back through
                // onActivityResult.
                Intent intent = new Intent(this, AddClassSTimeActivity.class);
                intent.putExtra("teacherId", teacherId);
                intent.putExtra("bookId", bookId);
                startActivityForResult(intent, 10);
                break;
        }
    }

    /**
     * Posts the chosen classId, the stored user id and the check code. The reply's "code" picks
     * the outcome: "200" joins and closes this screen, "-120" means already joined, "-300" means a
     * wrong check code, and anything else or unparsable JSON shows the busy toast.
     */
    private void addStudentToClass(final String checkcode) {
        String url = "https://api.school.example/index.php/classes/studentaddclass";
        String api_token = TokenUtils.getToken("classesstudentaddclass");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("classId", classId);
        params.put("userId", SPreference.getId(this));
        params.put("checkcode", checkcode);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        ToastUtil.showToast("加入成功");
                        // Sets a shared flag in MyApplication before closing.
                        MyApplication.isLoad = true;
                        finish();
                    } else if ("-120".equals(code)) {
                        ToastUtil.showToast("已添加，请选择其他班级");
                    } else if ("-300".equals(code)) {
                        ToastUtil.showToast("班级验证码错误");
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
                // Shows the message supplied by the HTTP layer on a failed request.
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Builds a new dialog on each call, fills it before configuring the window, and shows it at
     * the bottom at full width and content height. The window is dimmed to 0.5 while it is open,
     * and every close path (cancel, outside touch, cancel text, item pick) sets it back to 1.0.
     */
    private void showTeacherChoiceDialog(List<TeacherInfo> list) {
        teacherChoiceDialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.select_school_dialog, null);
        teacherChoiceDialog.setContentView(view);
        iniTeacherChoiceDialog(view, list);
        teacherChoiceDialog.setCanceledOnTouchOutside(true);
        Window window = teacherChoiceDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM); // 设置对话框置底显示
        window.setWindowAnimations(R.style.countrystyle);
        attributes.width = LayoutParams.MATCH_PARENT;
        attributes.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        Utility.setWindowBackground(this, 0.5f);
        teacherChoiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(AddClassSActivity.this, 1.0f);
            }
        });
        teacherChoiceDialog.show();
    }

    private void iniTeacherChoiceDialog(View view, List<TeacherInfo> list) {
        ListView lv_class_content = (ListView) view.findViewById(R.id.lv_class_content);
        TextView tv_class_cancle = (TextView) view.findViewById(R.id.tv_class_cancle);
        tv_class_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teacherChoiceDialog.dismiss();
                Utility.setWindowBackground(AddClassSActivity.this, 1.0f);
            }
        });
        // Cleared first because the list is reused; without it the names from earlier openings
        // would stay and positions would no longer match teacherList.
        teacherNameList.clear();
        for (int i = 0; i < list.size(); i++) {
            teacherNameList.add(list.get(i).getName());
        }
        lv_class_content.setAdapter(new ArrayAdapter<String>(AddClassSActivity.this, R.layout.item_dialog, R.id.tv, teacherNameList));
        Utility.setListViewHeightBasedOnChildren(lv_class_content);
        lv_class_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_teacher.setText(teacherNameList.get(position));
                // The position indexes the teacherList field, which is the same list passed in
                // from onClick, so the name and id come from the same entry.
                teacherId = teacherList.get(position).getTeacherId();
                // The previously picked time belongs to the old teacher, so the time and classId
                // are cleared.
                tvtime.setText("");
                classId = null;
                teacherChoiceDialog.dismiss();
                Utility.setWindowBackground(AddClassSActivity.this, 1.0f);
            }
        });

    }

    /**
     * Fetches the courses for the stored university and, on code "200", replaces booknameList. If
     * the data parses to null, the list is left null. Any other code or a JSON error leaves the
     * old value in place (null at start).
     */
    private void getBookList() {
        // 联网获取普通用户拥有的所有课程
        String url = "https://api.school.example/index.php/book/all_book";
        String api_token = TokenUtils.getToken("bookall_book");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("university", SPreference.getPreference(this, "university"));


        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        List<BookSimInfo> info = GsonUtils.toList(data, BookSimInfo.class);
                        // 先清空旧数据
                        if (booknameList != null) {
                            booknameList.clear();
                            booknameList = null;
                        }
                        if (info != null) {
                            // 再判断是否为空
                            booknameList = new ArrayList<>();
                            booknameList.addAll(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The empty body leaves booknameList unchanged, so a later tap on the course row shows
            // the busy toast.
            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });

    }

    /**
     * Same window setup as the teacher dialog, but with a layout that has a confirm text and a
     * container of rows built by initDialog.
     */
    private void showClassDialog(List<BookSimInfo> list) {
        classDialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.select_dialog, null);
        classDialog.setContentView(view);
        initDialog(view, list);
        classDialog.setCanceledOnTouchOutside(true);
        Window window = classDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM); // 设置对话框置底显示
        window.setWindowAnimations(R.style.countrystyle);
        attributes.width = LayoutParams.MATCH_PARENT;
        attributes.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        Utility.setWindowBackground(this, 0.5f);

        classDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // 背景变亮
                Utility.setWindowBackground(AddClassSActivity.this, 1.0f);
            }
        });
        classDialog.show();
    }

    /**
     * Adds one row per course with its title as text and its bookId as the tag. Tapping a row
     * stores the course, clears the teacher and time, and starts the teacher request.
     */
    private void initDialog(View view, List<BookSimInfo> list) {
        TextView tv_pop_sure = (TextView) view.findViewById(R.id.tv_pop_sure);
        tv_pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classDialog.dismiss();
                // 背景变亮
                Utility.setWindowBackground(AddClassSActivity.this, 1.0f);
                // Nulled after closing; the next tap on the course row builds a fresh dialog.
                classDialog = null;
            }
        });
        LinearLayout ll_dialog_content = (LinearLayout) view.findViewById(R.id.ll_dialog_content);
        for (int i = 0; i < list.size(); i++) {
            View addView = View.inflate(getBaseContext(), R.layout.item_dialog, null);
            final TextView tv = (TextView) addView.findViewById(R.id.tv);
            tv.setText(list.get(i).getBookTitle());
            // The tag carries the course id and is read back as a String when the row is tapped.
            tv.setTag(list.get(i).getBookId());
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    tvclassname.setText(tv.getText());
                    bookId = (String) tv.getTag();
                    tv_teacher.setText("");
                    tvtime.setText("");
                    teacherId = classId = null;
                    // teacherList is nulled until setTeacherList's reply arrives, so tapping the
                    // teacher row in the meantime shows the busy toast instead of stale teachers.
                    teacherList = null;
                    classDialog.dismiss();
                    // 获取所选课程的教师列表
                    setTeacherList(bookId);
                    Utility.setWindowBackground(AddClassSActivity.this, 1.0f);

                    classDialog = null;
                }
            });
            ll_dialog_content.addView(addView);
        }
    }

    /**
     * Posts the chosen bookId and, on code "200", replaces teacherList with the parsed teachers.
     * It follows the same null and failure rules as getBookList.
     */
    private void setTeacherList(String bookId) {
        // 联网获取教师列表
        String url = "https://api.school.example/index.php/classes/get_class";
        String api_token = TokenUtils.getToken("classesget_class");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("bookId", bookId);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        List<TeacherInfo> list = GsonUtils.toList(data, TeacherInfo.class);
                        if (teacherList != null) {
                            teacherList.clear();
                            teacherList = null;
                        }
                        if (list != null) {
                            teacherList = new ArrayList<>();
                            teacherList.addAll(list);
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
}
