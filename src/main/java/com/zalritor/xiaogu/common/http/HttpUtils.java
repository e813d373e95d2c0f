package com.zalritor.xiaogu.common.http;

import android.view.View;

import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;

/**
 * Static facade over HttpRequest. Each method forwards its arguments unchanged to the HttpRequest
 * overload of the same name and argument list. Every verb (post, get, put, head, delete, patch)
 * has the same five overloads: link only; link and params; link and callback; link, params and
 * callback; link, dialog view, params and callback. Callers without a callback get no result data.
 * Calling code can switch verbs without changing its argument shape. Any added verb or overload
 * should follow the same pattern.
 */
public class HttpUtils {

    private static HttpConfig sConfig = null;

    /**
     * 隐藏类的构造方法
     */
    private HttpUtils() {

    }

    /**
     * 输入链接进行post请求,无回调数据。
     * @param pLink
     */
    public static void post(String pLink) {
        // The link-only overloads send no params and register no callback.
        HttpRequest.post(pLink);
    }


    /**
     * 输入链接进行post请求,无回调数据。
     * @param pLink
     * @param pRequestParams
     */
    public static void post(String pLink, RequestParams pRequestParams) {
        HttpRequest.post(pLink, pRequestParams);
    }

    /**
     * 输入链接进行post请求
     * @param pLink
     * @param pBaseHttpCallBack
     */
    public static void post(String pLink, BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.post(pLink, pBaseHttpCallBack);
    }


    /**
     * 输入链接进行post请求
     * @param pLink
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void post(String pLink, RequestParams pRequestParams,
                            BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.post(pLink, pRequestParams,pBaseHttpCallBack);
    }

    /**
     * 输入dialogView 链接 请求参数 进行post请求
     * @param pLink
     * @param dialogView
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void post(String pLink, View dialogView, RequestParams pRequestParams,
                            BaseHttpCallBack pBaseHttpCallBack) {
        // Only the overloads that take dialogView pass a view to HttpRequest. All other overloads
        // pass none.
        HttpRequest.post(pLink, dialogView, pRequestParams, pBaseHttpCallBack);
    }

    /**
     * 输入链接进行get请求
     * @param pLink
     */
    public static void get(String pLink) {
        HttpRequest.get(pLink);
    }

    /**
     * 输入链接进行get请求
     * @param pLink
     * @param pRequestParams
     */
    public static void get(String pLink, RequestParams pRequestParams) {
        HttpRequest.get(pLink, pRequestParams);
    }

    /**
     * 输入链接进行get请求
     * @param pLink
     * @param pBaseHttpCallBack
     */
    public static void get(String pLink, BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.get(pLink, pBaseHttpCallBack);
    }


    /**
     * 输入链接进行get请求
     * @param pLink
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void get(String pLink, RequestParams pRequestParams,
                           BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.get(pLink, pRequestParams, pBaseHttpCallBack);
    }

    /**
     * 输入dialogView 链接 请求参数 进行get请求
     * @param pLink
     * @param dialogView
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void get(String pLink, View dialogView, RequestParams pRequestParams,
                           BaseHttpCallBack pBaseHttpCallBack) {
        // Same argument order as the post variant: link, dialogView, params, callback.
        HttpRequest.get(pLink, dialogView, pRequestParams, pBaseHttpCallBack);
    }

    /**
     * 输入链接进行put请求,暂无回调数据
     * @param pLink
     */
    public static void put(String pLink) {
        HttpRequest.put(pLink);
    }


    /**
     * 输入链接进行put请求,暂无回调数据
     * @param pLink
     * @param pRequestParams
     */
    public static void put(String pLink, RequestParams pRequestParams) {
        HttpRequest.put(pLink, pRequestParams);
    }

    /**
     * 输入链接进行put请求
     * @param pLink
     * @param pBaseHttpCallBack
     */
    public static void put(String pLink, BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.put(pLink, pBaseHttpCallBack);
    }

    /**
     * 输入链接进行put请求
     * @param pLink
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void put(String pLink, RequestParams pRequestParams,
                           BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.put(pLink, pRequestParams, pBaseHttpCallBack);
    }

    /**
     * 输入dialogView 链接 请求参数 进行put请求
     * @param pLink
     * @param dialogView
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void put(String pLink, View dialogView, RequestParams pRequestParams,
                           BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.put(pLink, dialogView, pRequestParams, pBaseHttpCallBack);
    }

    /**
     * 输入链接进行head请求,暂无回调数据。
     * @param pLink
     */
    public static void head(String pLink) {
        HttpRequest.head(pLink);
    }

    /**
     * 输入链接进行head请求,暂无回调数据。
     * @param pLink
     * @param pRequestParams
     */
    public static void head(String pLink, RequestParams pRequestParams) {
        HttpRequest.head(pLink, pRequestParams);
    }

    /**
     * 输入链接进行head请求
     * @param pLink
     * @param pBaseHttpCallBack
     */
    public static void head(String pLink, BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.head(pLink, pBaseHttpCallBack);
    }

    /**
     * 输入链接进行head请求
     * @param pLink
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void head(String pLink, RequestParams pRequestParams,
                            BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.head(pLink, pRequestParams, pBaseHttpCallBack);
    }

    /**
     * 输入dialogView 链接 请求参数 进行head请求
     * @param pLink
     * @param dialogView
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void head(String pLink, View dialogView, RequestParams pRequestParams,
                            BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.head(pLink, dialogView, pRequestParams, pBaseHttpCallBack);
    }

    /**
     * 输入链接进行delete请求,暂无回调数据。
     * @param pLink
     */
    public static void delete(String pLink) {
        HttpRequest.delete(pLink);
    }


    /**
     * 输入链接进行delete请求,暂无回调数据。
     * @param pLink
     * @param pRequestParams
     */
    public static void delete(String pLink, RequestParams pRequestParams) {
        HttpRequest.delete(pLink, pRequestParams);
    }

    /**
     * 输入链接进行delete请求
     * @param pLink
     * @param pBaseHttpCallBack
     */
    public static void delete(String pLink, BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.delete(pLink, pBaseHttpCallBack);
    }

    /**
     * 输入链接进行delete请求.
     * @param pLink
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void delete(String pLink, RequestParams pRequestParams,
                              BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.delete(pLink, pRequestParams, pBaseHttpCallBack);
    }

    /**
     * 输入dialogView 链接 请求参数 进行delete请求.
     * @param pLink
     * @param dialogView
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void delete(String pLink, View dialogView, RequestParams pRequestParams,
                              BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.delete(pLink, dialogView, pRequestParams, pBaseHttpCallBack);
    }

    /**
     * 输入链接进行patch请求,暂无回调数据。
     * @param pLink
     */
    public static void patch(String pLink) {
        HttpRequest.patch(pLink);
    }


    /**
     * 输入链接进行patch请求,暂无回调数据。
     * @param pLink
     * @param pRequestParams
     */
    public static void patch(String pLink, RequestParams pRequestParams) {
        HttpRequest.patch(pLink, pRequestParams);
    }

    /**
     * 输入链接进行patch请求.
     * @param pLink
     * @param pBaseHttpCallBack
     */
    public static void patch(String pLink, BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.patch(pLink, pBaseHttpCallBack);
    }

    /**
     * 输入链接进行patch请求.
     * @param pLink
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void patch(String pLink, RequestParams pRequestParams,
                             BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.patch(pLink, pRequestParams, pBaseHttpCallBack);
    }

    /**
     * 输入dialogView 链接 请求参数 进行patch请求.
     * @param pLink
     * @param dialogView
     * @param pRequestParams
     * @param pBaseHttpCallBack
     */
    public static void patch(String pLink, View dialogView, RequestParams pRequestParams,
                             BaseHttpCallBack pBaseHttpCallBack) {
        HttpRequest.patch(pLink, dialogView, pRequestParams, pBaseHttpCallBack);
    }

}
