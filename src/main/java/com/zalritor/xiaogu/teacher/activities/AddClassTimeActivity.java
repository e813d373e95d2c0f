/*
 * Edits a list of weekly class times, each held as a two-element array of weekday label and
 * "HH:MM", read from and written back to the comma-separated intent extra "time". init parses the
 * extra into itemList and MyAdapter renders it. Rows are added or edited through a bottom dialog
 * with three PickerViews. They are removed by long-press or by the swipe menu's delete button. The
 * fields day, hr and min are shared by every dialog opening and hold the last picker choice.
 * Leaving through the back icon or the back key joins the list back into one string and returns it
 * with result code 30.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.part.Part_settime;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenu;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuCreator;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuItem;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuListView;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.Util;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.PickerView;
import com.zalritor.xiaogu.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：设置上课时间
 */
public class AddClassTimeActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_settime_back)
    private ImageView iv_settime_back;
    @ViewInject(R.id.lv_show)
    private SwipeMenuListView lv_show;
    @ViewInject(R.id.rl_settime_add)
    private RelativeLayout rl_settime_add;
    @ViewInject(R.id.view_line)
    private View view_line;
    private Intent intent;
    private Dialog dataDialog;
    private String[] weekArray = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private PickerView week, hour, minute;
    /**
     * Start as 周四 12:30 but are never reset, so a newly added entry opens at whatever the previous
     * dialog last selected or loaded.
     */
    private String day = "周四", hr = "12", min = "30";
    /**
     * Reused for each serialization, so it is emptied with setLength(0) before each join.
     */
    private StringBuilder builder = new StringBuilder();
    /**
     * Each element is {weekday, "HH:MM"}; list order is display order and the serialized order,
     * and positions from the ListView index straight into it.
     */
    private List<String[]> itemList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_addclasstime;
    }

    @Override
    public void init() {
        intent = this.getIntent();
        String time = intent.getStringExtra("time");

        System.out.println("time" + time);
        // A missing or empty extra skips parsing; view_line is shown only while at least one entry
        // exists.
        if (!TextUtils.isEmpty(time)) {//如果不为空，就要将各项数据在加入则显示出来
            view_line.setVisibility(View.VISIBLE);
            // For example, "周一 08:00,周三 14:30" splits on "," into two segments, and each splits on
            // " " into {"周一","08:00"} and {"周三","14:30"}.
            String[] split = time.split(",");
            for (int i = 0; i < split.length; i++) {
                String[] innerArr = split[i].split(" ");
                itemList.add(innerArr);
            }
            // The adapter is attached here only when there is data; with no data, the first
            // confirmed add attaches one.
            lv_show.setAdapter(new MyAdapter(this));
        }

        initSwipeMenulistView();//初始化可滑动菜单ListView

        lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing the existing entry and its position makes the dialog preload it and
                // replace it in place on confirm.
                showTimeSelectDialog(itemList.get(position), position);
            }
        });

        lv_show.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the row, then refreshes by attaching a fresh adapter. view_line is
                // hidden once the list is empty, and returning true keeps the long-press from also
                // firing a click.
                itemList.remove(position);
                if (itemList.size() == 0) {
                    view_line.setVisibility(View.GONE);
                }
                lv_show.setAdapter(new MyAdapter(AddClassTimeActivity.this));
                return true;
            }
        });

        iv_settime_back.setOnClickListener(this);
        rl_settime_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_settime_back:
                // Joins entries as "day HH:MM" separated by commas, with no trailing comma.
                // {"周一","08:00"},{"周三","14:30"} gives "周一 08:00,周三 14:30", and an empty list gives
                // "".
                builder.setLength(0);
                for (int i = 0; i < itemList.size(); i++) {
                    String day = itemList.get(i)[0];
                    String after = itemList.get(i)[1];
                    if (i == itemList.size() - 1) {
                        builder.append(day + " " + after);
                    } else {
                        builder.append(day + " " + after + ",");
                    }
                }
                // The result is written onto the intent that started this activity, so the caller
                // reads it back under the same "time" key it sent.
                intent.putExtra("time", builder.toString());
                setResult(30, intent);
                finish();
                break;
            case R.id.rl_settime_add:
                // A null array marks an add; the position argument is then unused.
                showTimeSelectDialog(null, 0);//添加上课时间
                break;
        }
    }

    /**
     * 初始化可滑动菜单ListView
     */
    private void initSwipeMenulistView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The only menu item, so the click listener below sees it as index 0.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());

                // The menu has one button, so its index is 0.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0xF0, 0xF0)));
                // The 70dp width is converted to pixels for the current screen density.
                deleteItem.setWidth(Util.dip2px(getBaseContext(), 70));

                deleteItem.setIcon(R.mipmap.ic_delete_center);
                menu.addMenuItem(deleteItem);
            }
        };
        lv_show.setMenuCreator(creator);

        lv_show.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0://删除
                        // Same removal and refresh path as the long-press handler.
                        itemList.remove(position);
                        if (itemList.size() == 0) {
                            view_line.setVisibility(View.GONE);
                        }
                        lv_show.setAdapter(new MyAdapter(AddClassTimeActivity.this));
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same serialization as the back icon, so both exits return identical data;
            // super.onKeyDown still runs after finish().
            builder.setLength(0);
            for (int i = 0; i < itemList.size(); i++) {
                String day = itemList.get(i)[0];
                String after = itemList.get(i)[1];
                if (i == itemList.size() - 1) {
                    builder.append(day + " " + after);
                } else {
                    builder.append(day + " " + after + ",");
                }
            }
            intent.putExtra("time", builder.toString());
            setResult(30, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the activity's itemList directly rather than a copy, so the count always follows the
     * current list. getItem and getItemId return null and 0, so click handlers work from position
     * alone.
     */
    class MyAdapter extends BaseAdapter {
        private Activity mActivity;

        MyAdapter(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public int getCount() {
            return itemList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row view on every call instead of reusing convertView, then fills it
            // from the entry array.
            Part_settime settime = new Part_settime(this.mActivity);
            View view = settime.getView();
            settime.setData(itemList.get(position));
            return view;
        }
    }

    /**
     * 显示时间选择弹框
     */
    @SuppressWarnings("deprecation")
    private void showTimeSelectDialog(String[] arr, int position) {
        // A new dialog is built on each opening; the field is set to null again when either dialog
        // button closes it.
        dataDialog = new Dialog(this, R.style.dialog);
        View selectView = View.inflate(this, R.layout.select_date_dialog, null);
        dataDialog.setContentView(selectView);

        // Buttons and pickers are bound before the window is sized and shown.
        initSelectView(selectView, arr, position);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        Window dialogWindow = dataDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialogWindow.setWindowAnimations(R.style.countrystyle);
        // The dialog spans the full screen width and is anchored to the bottom-left.
        lp.width = d.getWidth(); //宽度为屏幕宽
        dialogWindow.setAttributes(lp);
        dataDialog.setCanceledOnTouchOutside(true);
        // Dims the activity to 0.5 while the dialog is open; opacity goes back to 1 on cancel
        // (outside touch or back), on the sure button and on the cancel button.
        Utility.setWindowBackground(this, 0.5f);
        dataDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(AddClassTimeActivity.this, 1f);
            }
        });

        dataDialog.show();
    }

    private void initSelectView(View selectView, final String[] arr, final int position) {
        TextView tv_pop_sure = (TextView) selectView.findViewById(R.id.tv_pop_sure);
        TextView tv_pop_cancle = (TextView) selectView.findViewById(R.id.tv_pop_cancle);

        // When editing, the shared fields are overwritten from the entry before the pickers are
        // selected. "14:30" splits into hr "14" and min "30".
        if (arr != null) {//此方法被调用 说明是从修改其中的某项直接跳转过来的
            day = arr[0];
            String[] afterArr = arr[1].split(":");
            hr = afterArr[0];
            min = afterArr[1];
        }

        tv_pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!day.equals("") && !hr.equals("") && !min.equals("")) {
                    // For example, 周五, "09" and "05" become {"周五","09:05"}, the same form that
                    // parsing the extra produces.
                    String[] arrs = {day, hr + ":" + min};

                    // Remove then insert at the same index keeps the edited entry's place; a new
                    // entry goes to the end.
                    if (arr != null) {//删除原内容，加入新内容
                        itemList.remove(position);
                        itemList.add(position, arrs);
                    } else {//直接加入内容
                        itemList.add(arrs);
                    }
                    view_line.setVisibility(View.VISIBLE);

                    lv_show.setAdapter(new MyAdapter(AddClassTimeActivity.this));
                } else {
                    ToastUtil.showToast("未选择时间");
                }

                // Runs after either branch, so the dialog also closes when the toast is shown.
                dataDialog.dismiss();
                Utility.setWindowBackground(AddClassTimeActivity.this, 1f);
                dataDialog = null;
            }
        });

        tv_pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataDialog.dismiss();
                Utility.setWindowBackground(AddClassTimeActivity.this, 1f);
                dataDialog = null;
            }
        });

        week = (PickerView) selectView.findViewById(R.id.week);
        hour = (PickerView) selectView.findViewById(R.id.hour);
        minute = (PickerView) selectView.findViewById(R.id.minute);

        List<String> weekList = new ArrayList<>();
        List<String> hourList = new ArrayList<>();
        List<String> miunteList = new ArrayList<>();

        weekList.clear();
        hourList.clear();
        miunteList.clear();

        for (int i = 0; i < 7; i++) {
            weekList.add(weekArray[i]);
        }
        // Values are zero-padded to two digits (7 becomes "07"), matching the "HH:MM" strings so
        // that setSelected(hr) and setSelected(min) find loaded values.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourList.add("0" + i);
            } else {
                hourList.add("" + i);
            }
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                miunteList.add("0" + i);
            } else {
                miunteList.add("" + i);
            }
        }

        week.setData(weekList);
        hour.setData(hourList);
        minute.setData(miunteList);

        // Each picker listener writes its text into the shared field. setSelected is called after
        // setData with the current field value, so the dialog opens on the previous or preloaded
        // choice.
        week.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                day = text;
            }
        });
        week.setSelected(day);
        hour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hr = text;
            }
        });
        hour.setSelected(hr);
        minute.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                min = text;
            }
        });
        minute.setSelected(min);
    }

}
