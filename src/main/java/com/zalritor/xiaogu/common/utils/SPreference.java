/*
 * Reads and writes single values in the app's default SharedPreferences under a caller-supplied
 * key. Getters fall back to a fixed default when the key is absent, and each setter or remove
 * opens its own editor and commits it at once, so every call is a separate synchronous write.
 */
package com.zalritor.xiaogu.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPreference {
    /**
     * Reads the "id" value that SaveUtils writes on save, or an empty string when none is stored.
     */
    public static String getId(Context context){
        return getPreference(context,"id");
    }

    public static String getAuth(Context context){
        return getPreference(context,"auth");
    }

    /**
     * Returns 0 for a missing key, so a stored 0 and an absent key look the same.
     */
    public static int getIntPreference(Context context,String type){
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getInt(type,0);
    }

    public static void setInt(Context context, String type, int preference) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putInt(type, preference);
        editor.commit();
    }

    /**
     * A missing key reads as an empty string, never null.
     */
    public static String getPreference(Context context, String type) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getString(type, "");
    }

    public static Boolean getBoolean(Context context, String type) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(type, false);
    }

    /**
     * The value is unboxed for putBoolean, so it must not be null.
     */
    public static void setBoolean(Context context, String type, Boolean preference) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putBoolean(type, preference);
        editor.commit();
    }

    public static void setPreference(Context context, String type,
                                     String preference) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putString(type, preference);
        editor.commit();
    }


    public static void removePreference(Context context, String type) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(type);
        editor.commit();
    }
}
