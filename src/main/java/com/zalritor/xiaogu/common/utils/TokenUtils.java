/*
 * Builds a token by passing key + GetTimeBase.getDay() + "xiaogu" through MD5.getMD5.
 */
package com.zalritor.xiaogu.common.utils;

public class TokenUtils {
    public static String getToken(String key){
        String day = GetTimeBase.getDay();
        String api_taken = key + day+"xiaogu";
        api_taken = MD5.getMD5(api_taken);
        return api_taken;
    }
}
