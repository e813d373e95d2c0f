package com.zalritor.xiaogu.common.httpcallback;

/**
 * 网络请求回调, 两个方法都在主线程调用
 * @param <T> 结果类型 (String: 响应体原文)
 */
public abstract class BaseHttpCallBack<T> {

	/** 请求成功 (HTTP 2xx) */
	public abstract void onSuccess(T result);

	/**
	 * 请求失败
	 * @param errorCode HTTP 状态码, 或 HttpCallBack 的 ERROR_RESPONSE_* 错误码
	 * @param msg 可以直接给用户看的说明
	 */
	public abstract void onFailure(int errorCode, String msg);
}
