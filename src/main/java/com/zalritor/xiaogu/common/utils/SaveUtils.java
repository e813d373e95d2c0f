/*
 * Saves a user's profile fields from a JSON string into SharedPreferences and registers the user's
 * id as the JPush alias, with separate student and teacher variants. The clear methods undo this
 * by removing the same keys, replacing the push alias with "-1" and signing out of Umeng
 * analytics. The student variant stores three extra keys (degree, professional, userNo) that the
 * teacher variant neither writes nor removes, so each save should be paired with its matching
 * clear.
 */
package com.zalritor.xiaogu.common.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.analytics.MobclickAgent;

import java.util.Set;

import org.json.JSONException;

public class SaveUtils {
    /**
     * Each field is read from data by GsonUtils.getStr and written with its own commit. If a
     * lookup throws JSONException, the fields already written stay saved, the rest are skipped,
     * and the alias request has already been sent; the error is only printed.
     */
    public static void seavStudentInfo(Context mContext,String data){
        try {
            // The alias result arrives later through the callback, which only logs JPush's code,
            // so a failed registration is neither retried nor reported to the caller.
            JPushInterface.setAliasAndTags(mContext, GsonUtils.getStr(data,"id"), null,  new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    LogUtils.d("JPush","Jpush status: "+code);
                }
            });
            SPreference.setPreference(mContext,"id", GsonUtils.getStr(data,"id"));
            SPreference.setPreference(mContext,"auth", GsonUtils.getStr(data,"auth"));
            SPreference.setPreference(mContext,"headImgUrl", GsonUtils.getStr(data,"headImgUrl"));
            SPreference.setPreference(mContext,"degree", GsonUtils.getStr(data,"degree"));
            SPreference.setPreference(mContext,"name", GsonUtils.getStr(data,"name"));
            SPreference.setPreference(mContext,"telnum", GsonUtils.getStr(data,"telnum"));
            SPreference.setPreference(mContext,"email", GsonUtils.getStr(data,"email"));
            SPreference.setPreference(mContext,"university", GsonUtils.getStr(data,"university"));
            SPreference.setPreference(mContext,"institute", GsonUtils.getStr(data,"institute"));
            SPreference.setPreference(mContext,"professional", GsonUtils.getStr(data,"professional"));
            SPreference.setPreference(mContext,"userNo", GsonUtils.getStr(data,"userNo"));
            SPreference.setPreference(mContext,"sex", GsonUtils.getStr(data,"sex"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the student variant but without degree, professional or userNo, so such values
     * left from an earlier student save are not overwritten here.
     */
    public static void seavTeacherInfo(Context mContext,String data){
        try {
            JPushInterface.setAliasAndTags(mContext, GsonUtils.getStr(data,"id"), null,  new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    LogUtils.d("JPush","Jpush status: "+code);
                }
            });
            SPreference.setPreference(mContext,"id", GsonUtils.getStr(data,"id"));
            SPreference.setPreference(mContext,"auth", GsonUtils.getStr(data,"auth"));
            SPreference.setPreference(mContext,"headImgUrl", GsonUtils.getStr(data,"headImgUrl"));
            SPreference.setPreference(mContext,"name", GsonUtils.getStr(data,"name"));
            SPreference.setPreference(mContext,"telnum", GsonUtils.getStr(data,"telnum"));
            SPreference.setPreference(mContext,"email", GsonUtils.getStr(data,"email"));
            SPreference.setPreference(mContext,"university", GsonUtils.getStr(data,"university"));
            SPreference.setPreference(mContext,"institute", GsonUtils.getStr(data,"institute"));
            SPreference.setPreference(mContext,"sex", GsonUtils.getStr(data,"sex"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes exactly the twelve keys written by seavStudentInfo; removing a key that is not there
     * has no effect, so this can run even if nothing was saved.
     */
    public static void clearStudentInfo(Context mContext){
        SPreference.removePreference(mContext,"id");
        SPreference.removePreference(mContext,"auth");
        SPreference.removePreference(mContext,"headImgUrl");
        SPreference.removePreference(mContext,"degree");
        SPreference.removePreference(mContext,"name");
        SPreference.removePreference(mContext,"telnum");
        SPreference.removePreference(mContext,"email");
        SPreference.removePreference(mContext,"university");
        SPreference.removePreference(mContext,"institute");
        SPreference.removePreference(mContext,"professional");
        SPreference.removePreference(mContext,"userNo");
        SPreference.removePreference(mContext,"sex");
        // Replaces the user id registered at save time with the alias "-1"; the result code is
        // only logged.
        JPushInterface.setAlias(mContext,"-1",new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                LogUtils.d("JPush退出帐号","Jpush status: "+code);
            }
        });
        //umeng友盟删除ID
        MobclickAgent.onProfileSignOff();
    }

    /**
     * Removes the nine teacher keys; the student-only keys are left untouched.
     */
    public static void clearTeacherInfo(Context mContext){
        SPreference.removePreference(mContext,"id");
        SPreference.removePreference(mContext,"auth");
        SPreference.removePreference(mContext,"headImgUrl");
        SPreference.removePreference(mContext,"name");
        SPreference.removePreference(mContext,"telnum");
        SPreference.removePreference(mContext,"email");
        SPreference.removePreference(mContext,"university");
        SPreference.removePreference(mContext,"institute");
        SPreference.removePreference(mContext,"sex");
        JPushInterface.setAlias(mContext,"-1",new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                LogUtils.d("JPush退出帐号","Jpush status: "+code);
            }
        });
        //umeng友盟删除ID
        MobclickAgent.onProfileSignOff();
    }
}
