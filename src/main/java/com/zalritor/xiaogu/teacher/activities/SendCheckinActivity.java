/*
 * Runs the teacher's check-in screen for one class. On this screen the teacher either picks a
 * duration, publishes a new check-in, counts it down and then fetches who checked in, or, when
 * opened with an existing sign id, sees that finished check-in's results directly. Publishing
 * posts the duration in seconds; the id the server returns is stored in signId and passed to
 * countdown. A Timer task then lowers surplusTime once a second, and at zero it calls
 * setCheckinInfo on the UI thread, which fills signInfo. The two count rows open
 * SeeCheckinNumActivity only after isfinish is set and signInfo has arrived. While time remains
 * and signId is set, leaving goes through a dialog that deletes the check-in on the server before
 * finishing with result code 100.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.SignInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.PickerView;
import com.zalritor.xiaogu.teacher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SendCheckinActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.iv_sendcheckin_back)
    private ImageView iv_sendcheckin_back;
    @ViewInject(R.id.tv_sendcheckin_title)
    private TextView tv_sendcheckin_title;
    @ViewInject(R.id.btn_sendcheckin)
    private Button btn_sendcheckin;
    @ViewInject(R.id.ll_sendcheckin_shengyu)
    private LinearLayout ll_sendcheckin_shengyu;
    @ViewInject(R.id.tv_havetime)
    private TextView tv_havetime;
    @ViewInject(R.id.tv_sendcheckin_seenum)
    private TextView tv_sendcheckin_seenum;
    @ViewInject(R.id.tv_sendcheckin_nonum)
    private TextView tv_sendcheckin_nonum;
    @ViewInject(R.id.ll_sendcheckin_seenum)
    private LinearLayout ll_sendcheckin_seenum;
    @ViewInject(R.id.ll_sendcheckin_nonum)
    private LinearLayout ll_sendcheckin_nonum;
    @ViewInject(R.id.tv_sendcheckin_state)
    private TextView tv_sendcheckin_state;
    @ViewInject(R.id.tv_sendcheckin_start)
    private TextView tv_sendcheckin_start;
    @ViewInject(R.id.tv_sendcheckin_starttime)
    private TextView tv_sendcheckin_starttime;
    @ViewInject(R.id.rl_sendcheckin_start)
    private RelativeLayout rl_sendcheckin_start;
    /**
     * Duration picker dialog; set to null after confirm or cancel, so a later showSetTimeDialog
     * builds a fresh one.
     */
    private Dialog dataDialog;
    private PickerView minute;
    private PickerView second;
    /**
     * Minute and second strings last chosen in the picker; seeded by initSelectView and updated by
     * the pickers' select listeners.
     */
    private String fen;
    private String miao;
    /**
     * Minute and second parts split from tv_havetime, used to preselect the picker.
     */
    private String[] timeArray = new String[2];
    private String classId;
    /**
     * Set only when startCheckin succeeds; the back handlers need it non-null to offer the abort
     * dialog.
     */
    private String signId;
    /**
     * Null until getCheckinfo or setCheckinInfo parses a successful response; the count rows do
     * nothing while it is null.
     */
    private SignInfo signInfo;
    private Timer timer;
    private TimerTask task;
    private String[] checkintimeArr  = new String[2];//签到时长[分，秒]
    /**
     * Written by the timer thread and read on the UI thread, hence volatile.
     */
    private volatile int surplusTime = 0;//剩余时间(秒)
    /**
     * True once the check-in has ended, either on opening with a sign id or when the countdown
     * reaches zero.
     */
    private boolean isfinish = false;
    private Dialog finishDialog;//结束签到相关的Dialog

    @Override
    public int getLayoutId() {
        return R.layout.activity_sendcheckin;
    }

    @Override
    public void init() {
        String bookname=getIntent().getStringExtra("bookname");//有可能为null
        classId = getIntent().getStringExtra("classId");
        // Held in a local variable, so the signId field checked by the back handlers is left unset
        // in this branch.
        String signId = getIntent().getStringExtra("signId");//有可能为null
        // An existing sign id means the check-in is already over: show the zero remaining time,
        // hide the start controls and load the results.
        if(signId!=null){
            tv_sendcheckin_state.setText("签到已结束");
            tv_havetime.setText("0分00秒");
            ll_sendcheckin_seenum.setEnabled(true);
            ll_sendcheckin_nonum.setEnabled(true);
            ll_sendcheckin_shengyu.setVisibility(View.VISIBLE);
            rl_sendcheckin_start.setVisibility(View.GONE);
            btn_sendcheckin.setVisibility(View.GONE);
            isfinish=true;
            getCheckinfo(signId);
        }else{
            // Only a new check-in needs the duration and start listeners.
            btn_sendcheckin.setOnClickListener(this);
            tv_sendcheckin_start.setOnClickListener(this);
        }
        tv_sendcheckin_title.setText(bookname);
        iv_sendcheckin_back.setOnClickListener(this);
        ll_sendcheckin_seenum.setOnClickListener(this);
        ll_sendcheckin_nonum.setOnClickListener(this);
    }

    /**
     * 获取签到信息
     * @param signId
     */
    private void getCheckinfo(final String signId) {
        // Posts the sign id with its token and, on code "200", parses data into signInfo and shows
        // the sizes of the checked-in and not-checked-in lists. Any other code is ignored without
        // a message.
        String url = "https://api.example/index.php/sign/selectStudentBySignId";
        String api_token = TokenUtils.getToken("signselectStudentBySignId");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("signId", signId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String code=GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data=GsonUtils.getStr(result, "data");
                        signInfo=(SignInfo)GsonUtils.jsonToBean(data, SignInfo.class);
                        ll_sendcheckin_seenum.setEnabled(true);
                        ll_sendcheckin_nonum.setEnabled(true);
                        tv_sendcheckin_seenum.setText(signInfo.getIsSign().size()+"");
                        tv_sendcheckin_nonum.setText(signInfo.getNoSign().size()+"");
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
            case R.id.iv_sendcheckin_back:// 后退
                // While a published check-in still has time left, back asks for confirmation to
                // abort it. Otherwise it returns result code 100 and closes.
                if (surplusTime>0 && signId != null) {
                    setFinishDialog(signId);
                }else{
                    setResult(100,getIntent());
                    finish();
                }
                break;
            case R.id.tv_sendcheckin_start:
                // The label holds the text written by the picker's confirm button, in the form
                // "签到时长:M分SS秒".
                String checkintime = (String) tv_sendcheckin_starttime.getText();
                if ("签到时长:0分00秒".equals(checkintime)) {
                    ToastUtil.showToast("请先设置签到时长");
                    return;
                }
                // The prefix "签到时长:" is five characters long. For "签到时长:12分05秒", "分" is at index
                // 7, so the minutes are substring(5, 7) = "12" and the seconds are substring(8,
                // 10) = "05".
                checkintimeArr[0] = checkintime.substring(5, checkintime.indexOf("分"));
                checkintimeArr[1] = checkintime.substring(checkintime.indexOf("分") + 1,
                        checkintime.length() - 1);
                int minute = Integer.parseInt(checkintimeArr[0]);
                // A leading "0" is stripped from the seconds before parsing, so "05" becomes 5 and
                // the total is 12*60+5 = 725 seconds.
                surplusTime = (minute * 60)
                        + Integer.parseInt(checkintimeArr[1].startsWith("0") ? checkintimeArr[1].substring(1)
                                : checkintimeArr[1]);
                startCheckin(surplusTime);
                break;
            case R.id.btn_sendcheckin:
                // tv_havetime holds "M分SS秒". For "0分00秒" this gives ["0", "00"], which preselects
                // the picker values.
                String time=(String) tv_havetime.getText();
                System.out.println("time"+time);
                timeArray[0] = time.substring(0, time.indexOf("分"));
                timeArray[1] = time.substring(time.indexOf("分") + 1, time.length() - 1);
                showSetTimeDialog(timeArray);
                break;
            case R.id.ll_sendcheckin_seenum:
                // 签到数据尚未返回时不处理
                if (isfinish && signInfo != null) {
                    Intent intent=new Intent(this,SeeCheckinNumActivity.class);
                    intent.putExtra("chechined",true);
                    // Each entry is stored under its index as the key ("0", "1", ...) and passed
                    // along with "size", so the receiver can read the entries back in order.
                    List<SignInfo.IsSignEntity> isSign=signInfo.getIsSign();
                    Bundle bundle=new Bundle();
                    for (int i = 0; i < isSign.size(); i++) {
                        bundle.putSerializable(i+"", isSign.get(i));
                    }
                    intent.putExtra("isSign", bundle);
                    intent.putExtra("size",isSign.size());
                    // An empty list shows a toast instead of opening the list screen.
                    if (isSign.size()==0) {
                        ToastUtil.showToast("还没有人签到");
                    }else{
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_sendcheckin_nonum:
                // Same as the checked-in row, but for the students who have not checked in. An
                // empty list shows "所有人已签到".
                if (isfinish && signInfo != null) {
                    Intent intent=new Intent(this,SeeCheckinNumActivity.class);
                    intent.putExtra("chechined",false);
                    List<SignInfo.NoSignEntity> noSign=signInfo.getNoSign();
                    Bundle bundle=new Bundle();
                    for (int i = 0; i < noSign.size(); i++) {
                        bundle.putSerializable(i+"",noSign.get(i));
                    }
                    intent.putExtra("noSign",bundle);
                    intent.putExtra("size",noSign.size());
                    if (noSign.size()==0) {
                        ToastUtil.showToast("所有人已签到");
                    }else{
                        startActivity(intent);
                    }
                }
                break;

            default:
                break;
        }
    }

    //倒计时
    private void countdown(final String signId) {
        // Swaps the start controls for the remaining-time row and disables the duration button
        // while the countdown runs.
        btn_sendcheckin.setVisibility(View.GONE);
        rl_sendcheckin_start.setVisibility(View.GONE);
        ll_sendcheckin_shengyu.setVisibility(View.VISIBLE);
        btn_sendcheckin.setEnabled(false);
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. With a delay of 0, the first run lowers the count at
                // once, so a 725-second check-in first shows 724.
                surplusTime--;
                // For surplusTime 64, fen = 1 and miao = 4, padded to "04", so the label reads
                // "1分04秒".
                final int fen=surplusTime/60;
                final int miao=surplusTime%60;
                final String s=miao<10?"0"+miao:""+miao;
                // View updates must run on the main thread, so the new values are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTextView(tv_havetime,fen+"分"+s+"秒");
                        tv_sendcheckin_seenum.setText("正在统计中...");
                        tv_sendcheckin_nonum.setText("正在统计中...");
                        // At zero the check-in has ended: enable the rows' navigation, fetch the
                        // final sign data at once, and show the ended state.
                        if (fen==0 && miao==0) {
                            isfinish=true;
                            btn_sendcheckin.setEnabled(true);
                            setCheckinInfo(signId);//立即拿去签到数据
                            tv_sendcheckin_state.setText("签到已结束");
                        }
                    }
                });
                // The Timer thread stops its own schedule after the tick that reaches zero.
                if (surplusTime==0) {
                    clear();
                }
            }
        };
        // Runs immediately and then every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 获取签到信息
     * @param signId
     */
    private void setCheckinInfo(final String signId) {
        // Posts the sign id to the update endpoint once the countdown ends. On code "200" it
        // parses data into signInfo, and if that is not null it shows the two list sizes.
        String url = "https://api.example/index.php/sign/updateSignShow";
        String api_token = TokenUtils.getToken("signupdateSignShow");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("signId", signId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String code=GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        System.out.println("签到结束"+result);
                        String data=GsonUtils.getStr(result, "data");
                        signInfo=(SignInfo)GsonUtils.jsonToBean(data, SignInfo.class);
                        if (signInfo!=null)  {
                            ll_sendcheckin_seenum.setEnabled(true);
                            ll_sendcheckin_nonum.setEnabled(true);
                            tv_sendcheckin_seenum.setText(signInfo.getIsSign().size()+"");
                            tv_sendcheckin_nonum.setText(signInfo.getNoSign().size()+"");
                        }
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



    /**
     * 开启签到
     * @param surplusTime
     */
    private void startCheckin(int surplusTime) {
        // Sends the class id and, under the key "long", the duration in seconds. On code "200",
        // data is the new sign id; it is stored in the field and the countdown starts. Any other
        // code, a parse error or a failure shows the busy toast.
        String url = "https://api.example/index.php/sign/teacherSendSign";
        String api_token = TokenUtils.getToken("signteacherSendSign");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("classId", classId);
        params.put("long", surplusTime);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code=GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        System.out.println("发布签到了"+result);
                        signId = GsonUtils.getStr(result, "data");
                        countdown(signId);
                    }else{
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

    // 选择签到时长的对话框
    private void showSetTimeDialog(String[] timearr) {
        // Builds the duration picker as a full-width dialog at the bottom of the screen. The
        // activity window is dimmed to 0.5 while it is open, and cancelling restores it to 1.0.
        dataDialog = new Dialog(this, R.style.dialog);
        View selectView = View.inflate(this, R.layout.select_checkintime_dialog, null);
        dataDialog.setContentView(selectView);
        initSelectView(selectView,timearr);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        Window dialogWindow = dataDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialogWindow.setWindowAnimations(R.style.countrystyle);
        // Sets the dialog width to the full display width.
        lp.width = d.getWidth(); // 宽度
        dialogWindow.setAttributes(lp);
        dataDialog.setCanceledOnTouchOutside(true);
        Utility.setWindowBackground(this, 0.5f);
        dataDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(SendCheckinActivity.this, 1.0f);
            }
        });
        dataDialog.show();
    }


    private void initSelectView(View selectView, String[] timearr) {
        TextView tv_pop_sure = (TextView) selectView.findViewById(R.id.tv_pop_sure);
        TextView tv_pop_cancle = (TextView) selectView.findViewById(R.id.tv_pop_cancle);
        // Seeds fen and miao from the current remaining-time text, so confirming without scrolling
        // keeps those values.
        if (timearr!=null) {
            fen=timearr[0];
            miao=timearr[1];
        }
        tv_pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定
                if (!fen.equals("") && !miao.equals("")) {
                    tv_sendcheckin_starttime.setText("签到时长:" + fen + "分" + miao + "秒");
                    tv_sendcheckin_starttime.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.showToast("未选择时间");
                }
                tv_sendcheckin_start.setEnabled(true);
                tv_sendcheckin_start.setAlpha(1.0f);
                dataDialog.dismiss();
                Utility.setWindowBackground(SendCheckinActivity.this, 1.0f);
                dataDialog = null;
            }
        });
        tv_pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                dataDialog.dismiss();
                Utility.setWindowBackground(SendCheckinActivity.this, 1.0f);
                dataDialog = null;
            }
        });
        minute = (PickerView) selectView.findViewById(R.id.minute);
        second = (PickerView) selectView.findViewById(R.id.second);
        // 分钟
        List<String> miunteList = new ArrayList<String>();
        List<String> miaoList = new ArrayList<String>();
        miunteList.clear();
        miaoList.clear();
        // The minute values run 30–59 and then 0–29, without zero padding.
        for (int i = 30; i < 60; i++) {
            if (i < 10) {
                miunteList.add( i + "");
            } else {
                miunteList.add( i + "");
            }
        }
        for (int i = 0; i < 30; i++) {
            if (i < 10) {
                miunteList.add(i + "");
            } else {
                miunteList.add(i + "");
            }
        }
        // 秒
        for (int i = 30; i < 60; i++) {
            if (i < 10) {
                miaoList.add("0" + i);
            } else {
                miaoList.add(i + "");
            }
        }
        for (int i = 0; i < 30; i++) {
            if (i < 10) {
                miaoList.add("0" + i);
            } else {
                miaoList.add(i + "");
            }
        }
        // 数据设置
        minute.setData(miunteList);
        minute.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                fen = text;
            }
        });
        // Preselects the picker on the seeded minute value. The seconds picker below does the
        // same.
        minute.setSelected(fen);
        second.setData(miaoList);
        second.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                miao = text;
            }
        });
        second.setSelected(miao);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while a published check-in still has time left and shows the abort
        // dialog instead. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (surplusTime>0 && signId != null) {
                setFinishDialog(signId);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so ticks do not keep posting UI updates after the activity is destroyed.
        clear();
        super.onDestroy();
    }

    /**
     * Nulls both references after cancelling. Calling it again, whether from the timer thread,
     * onDestroy or a successful abort, does nothing.
     */
    private void clear() {
        if (timer!=null) {
            timer.cancel();
            timer=null;
        }
        if (task!=null) {
            task.cancel();
            task=null;
        }
    }
    /**
     * Shows the abort confirmation and dims the window to 0.5. Cancelling by touching outside
     * restores it to 1.0.
     */
    private void setFinishDialog(String signId) {
        finishDialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.pop_out_user, null);
        finishDialog.setContentView(view);
        initDialogVeiw(view,signId);
        finishDialog.setCanceledOnTouchOutside(true);
        Utility.setWindowBackground(this, 0.5f);
        finishDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(SendCheckinActivity.this, 1.0f);
            }
        });
        finishDialog.show();

    }

    private void setTextView(TextView textView,String content){
        // For "1分04秒", 分 = 1 and 秒 = 4. style0 covers the digits [0,1) and [2,4), and style1
        // covers the unit characters [1,2) and [4,5). Both characters must be present for these
        // ranges to be valid.
        int 分=content.indexOf("分");
        int 秒=content.indexOf("秒");
        SpannableString styledText = new SpannableString(content);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style0), 0, 分, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style1), 分, 分+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style0), 分+1, 秒, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style1), 秒, 秒+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(styledText, TextView.BufferType.SPANNABLE);
    }
    /**
     * Confirm sends the delete request and closes the dialog right away; the activity finishes
     * only when that request later returns code "200".
     */
    protected void initDialogVeiw(View view, final String signId) {
        TextView tv_pop_sure = (TextView) view.findViewById(R.id.tv_pop_sure);
        TextView tv_pop_cancle = (TextView) view.findViewById(R.id.tv_pop_cancle);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_title.setText("请确认中止签到");
        tv_desc.setText("中止后本次签到数据将不记录，需重新发布签到");
        tv_pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 中止本次签到
                noticeNetWorkCancle(signId);
                finishDialog.dismiss();
                Utility.setWindowBackground(SendCheckinActivity.this, 1.0f);
                finishDialog = null;
            }
        });
        tv_pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishDialog.dismiss();
                Utility.setWindowBackground(SendCheckinActivity.this, 1.0f);
                finishDialog = null;
            }
        });
    }

    /**
     * 通知服务器取消签到
     */
    private void noticeNetWorkCancle(String signId) {
        // Asks the server to delete the check-in with this sign id. Any non-"200" code, parse
        // error or failure shows the retry toast and keeps the screen open.
        String url = "https://api.example/index.php/sign/teacherDelSign";
        String api_token = TokenUtils.getToken("signteacherDelSign");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("signId", signId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String code=GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        // Stops the countdown before returning result code 100 and closing.
                        clear();
                        setResult(100, getIntent());
                        finish();
                    }else{
                        ToastUtil.showToast("退出失败，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("退出失败，请稍后再试");
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("退出失败，请稍后再试");
            }
        });
    }


}
