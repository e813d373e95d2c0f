/*
 * Shows the students of one class in a grid and lets the teacher remove them. The list comes from
 * the studentCount endpoint, using the classId passed in the launching intent. An edit toggle
 * shows a remove icon on each cell, and confirming the dialog for that icon posts to the giveup
 * endpoint and reloads the list on a 200 code. Tapping a photo opens StudyTimeForTActivity for
 * that student. The latest count is kept in num and returned with result code 30 on the back icon,
 * on the back key, or when a reload comes back empty.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.StudentInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.zalritor.xiaogu.teacher.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StudentListActivity extends BaseActivity {

    @ViewInject(R.id.iv_studentlist_back)
    private ImageView iv_studentlist_back;
    @ViewInject(R.id.tv_edit)
    private TextView tv_edit;
    @ViewInject(R.id.ll_studentlist_all)
    private GridView ll_studentlist_all;

    /**
     * Backing list for the grid. The adapter receives this same instance, so clearing and
     * refilling it in getStudentsData also changes what the adapter and the remove-icon listeners
     * index into.
     */
    private List<StudentInfo> infos = new ArrayList<>();

    private String classId;

    /**
     * Launching intent, reused as the result intent so the "num" extra goes back with result code
     * 30.
     */
    private Intent intent;

    /**
     * Student count as a decimal string, for example "12" for twelve students. It is set after
     * each successful load and stays null until then, so leaving before the first load returns a
     * null extra.
     */
    private String num;

    @Override
    public int getLayoutId() {
        return R.layout.activity_studentlist;
    }

    @Override
    public void init() {
        intent = getIntent();

        classId = getIntent().getStringExtra("classId");
        // The load is asynchronous, so the listeners below are attached before any data arrives.
        getStudentsData(classId);

        iv_studentlist_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent.putExtra("num", num);
                setResult(30, intent);
                finish();

            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The label text is the edit-mode flag: 编辑 means not editing and 完成 means editing.
                // The cast assumes getText returns a String.
                String text = (String) tv_edit.getText();
                // Only cells currently attached as grid children are updated here. Cells created
                // later read the same label in getView and match the mode.
                int childCount = ll_studentlist_all.getChildCount();
                if (text.equals("编辑")) {
                    for (int i = 0; i < childCount; i++) {
                        View childAt = ll_studentlist_all.getChildAt(i);
                        childAt.findViewById(R.id.iv_cancle).setVisibility(View.VISIBLE);
                        tv_edit.setText("完成");
                        // Disabling the photo keeps a tap from opening the study-time screen while
                        // the remove icon is showing.
                        childAt.findViewById(R.id.civ_image).setEnabled(false);
                    }


                } else {
                    for (int i = 0; i < childCount; i++) {
                        View childAt = ll_studentlist_all.getChildAt(i);
                        childAt.findViewById(R.id.iv_cancle).setVisibility(View.INVISIBLE);
                        tv_edit.setText("编辑");
                        childAt.findViewById(R.id.civ_image).setEnabled(true);
                    }
                }
            }

        });
    }

    private void setStudentList(List<StudentInfo> list) {

        // Each load sets a new adapter instead of notifying the old one.
        ll_studentlist_all.setAdapter(new MyAdapter(this, list));

    }

    class MyAdapter extends BaseAdapter {

        private Activity mActivity;
        private List<StudentInfo> mList;

        MyAdapter(Activity activity, List<StudentInfo> list) {
            mActivity = activity;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            // Recycled cells are reused as they are. getHolder caches the child lookups in the
            // view tag.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_studentlist_one, null);
            }
            ViewHolder holder = ViewHolder.getHolder(convertView);

            final StudentInfo studentInfo = mList.get(position);
            ImageLoader.getInstance().displayImage(studentInfo.getHeadImgUrl(), holder.civ_image, ImageLoaderOptions.list_options);
            holder.tv_name.setText(studentInfo.getName());
            // Edit mode is derived from the button label, so new or recycled cells match the state
            // the toggle gave to visible cells.
            boolean editing = "完成".equals(tv_edit.getText().toString());
            holder.iv_cancle.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
            holder.civ_image.setEnabled(!editing);
            // Final copy so the anonymous listener can capture this cell.
            final View finalConvertView = convertView;
            holder.iv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The student is looked up by position in infos, which is the same list this
                    // adapter was built with.
                    showSrueDialog(infos.get(position).getStudentId(), finalConvertView);
                }
            });

            holder.civ_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both ids are passed, and StudyTimeForTActivity sends them as its request
                    // parameters.
                    Intent intent = new Intent(StudentListActivity.this, StudyTimeForTActivity.class);
                    intent.putExtra("classId", classId);
                    intent.putExtra("studentId", studentInfo.getStudentId());
                    startActivity(intent);


                }
            });
            return convertView;
        }
    }

    /**
     * Caches the three child views of one grid cell. getHolder stores the holder in the view's tag
     * on first use and returns the cached one afterwards.
     */
    static class ViewHolder

    {
        CircleImageView civ_image;
        ImageView iv_cancle;
        TextView tv_name;

        ViewHolder(View view) {
            civ_image = (CircleImageView) view.findViewById(R.id.civ_image);
            iv_cancle = (ImageView) view.findViewById(R.id.iv_cancle);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }

        static ViewHolder getHolder(View view) {

            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }


    /**
     * Current confirmation dialog. It is replaced on every showSrueDialog call and set to null
     * after either button closes it.
     */
    private Dialog cancleDialog;

    /**
     * Dims the activity window to 0.5 while the dialog is open. Every exit path restores it to 1:
     * an outside tap or back press through the cancel listener, and both buttons.
     */
    public void showSrueDialog(final String studentId, final View preView) {
        cancleDialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.pop_out_user, null);
        cancleDialog.setContentView(view);
        initDialogVeiw(view, studentId, preView);
        cancleDialog.setCanceledOnTouchOutside(true);
        Utility.setWindowBackground(this, 0.5f);
        cancleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(StudentListActivity.this, 1f);

            }
        });
        cancleDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result before the default back handling finishes the activity, matching the
        // back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intent.putExtra("num", num);
            setResult(30, intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void initDialogVeiw(View iview, final String studentId, final View preView) {
        TextView tv_title = (TextView) iview.findViewById(R.id.tv_title);
        tv_title.setText("开除学生");
        TextView tv_desc = (TextView) iview.findViewById(R.id.tv_desc);
        tv_desc.setText("确定要开除该学生吗?");
        TextView tv_pop_sure = (TextView) iview.findViewById(R.id.tv_pop_sure);
        TextView tv_pop_cancle = (TextView) iview.findViewById(R.id.tv_pop_cancle);
        tv_pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request starts before the dialog closes, and the list refresh happens later
                // in the callback.
                cancleStudent(studentId);

                cancleDialog.dismiss();
                Utility.setWindowBackground(StudentListActivity.this, 1f);
                cancleDialog = null;
            }

        });

        tv_pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancleDialog.dismiss();
                Utility.setWindowBackground(StudentListActivity.this, 1f);
                cancleDialog = null;
            }
        });
    }

    /**
     * 开除学生
     */
    private void cancleStudent(String studentId) {
        // Posts api_token, studentId and classId. A 200 code sets the shared MyApplication.isLoad
        // flag and reloads the grid. Any other code, a JSON parse error or a transport failure
        // shows the same busy-server toast.
        String url = "https://api.example/index.php/classes/giveup";
        String api_token = TokenUtils.getToken("classesgiveup");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("studentId", studentId);
        params.put("classId", classId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        MyApplication.isLoad = true;
                        getStudentsData(classId);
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
     * 学生列表gridview数据
     */
    private void getStudentsData(String classId) {
        String url = "https://api.example/index.php/classes/studentCount";
        String api_token = TokenUtils.getToken("classesstudentCount");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        // Shows the progress dialog from the base class. Both callbacks dismiss it, and the
        // success path does so before parsing.
        dialog.show();
        params.put("classId", classId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生列表" + result);
                try {
                    dialog.dismiss();
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        List<StudentInfo> info = GsonUtils.toList(data, StudentInfo.class);
                        // A null parse result leaves the current data and grid untouched, as does
                        // any non-200 code.
                        if (info != null) {
                            infos.clear();
                            infos.addAll(info);
                            num = "" + infos.size();
                            // An empty class closes the screen at once with num "0", for example
                            // after the last student is removed.
                            if (infos.size() == 0) {
                                intent.putExtra("num", num);
                                setResult(30, intent);
                                finish();
                            } else {
                                setStudentList(infos);
                                // Reloading resets the label to 编辑, so the new cells start outside
                                // edit mode.
                                tv_edit.setText("编辑");
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dialog.dismiss();
            }
        });
    }


}
