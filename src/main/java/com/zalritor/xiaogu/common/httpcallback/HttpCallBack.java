/*
 * Base for request callbacks, where a subclass binds T by extending with a concrete type and
 * getModelClazz recovers that type by reflection for parsing. onStart and onFinish default to
 * no-ops, and onSuccess delivers data. onFailure always calls error first, then one or two
 * specific no-op hooks chosen by the code.
 */
package com.zalritor.xiaogu.common.httpcallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络回调返回的结果参数类，必须继承使用
 */
public abstract class HttpCallBack<T> {
	/**
	 * 无网络的错误码
	 */
	public static final int ERROR_RESPONSE_NO_NETWORK = 1005;
	/**
	 * 网络请求超时的错误码
	 */
	public static final int ERROR_RESPONSE_TIMEOUT = 1004;
	/**
	 * 网络请求正常，但业务返回的数据为空或null的错误码
	 */
	public static final int ERROR_RESPONSE_NULL = 1001;

	/**
	 * 网络请求正常，但返回的json数据无法解析的错误码
	 */
	public static final int ERROR_RESPONSE_JSON_EXCEPTION = 1002;

	/**
	 * 未知错误的错误码
	 */
	public static final int ERROR_RESPONSE_UNKNOWN = 1003;

	public HttpCallBack() {
	}

	/**
	 * 这个方法返回的是数据解析类
	 * @return
     */
	public Class getModelClazz() {
		// Index 0 is T, the only type parameter; getGenericType falls back to Object.class when T
		// cannot be read.
		return getGenericType(0);
	}

	/**
	 * 请求开始时调用
	 */
	public void onStart() {
	}

	/**
	 * 请求结束时调用
	 */
	public void onFinish() {
	}

	/**
	 * 请求成功时回调的数据.
	 * @param data
     */
	public abstract void onSuccess(T data);

	/**
	 * 请求失败时调用，这里面处理所有错误,
	 * @param errorNo
	 * @param strMsg
     */
	public abstract void error(int errorNo, String strMsg);
	/**
	 * 请求失败时调用，这里面处理所有错误,
	 * 这里面会调用各种错误的细分方法
	 * @param errorNo
	 * @param strMsg
     */
	public final void onFailure(int errorNo, String strMsg) {
		error(errorNo, strMsg);
		switch (errorNo) {

			case ERROR_RESPONSE_NULL:
				errorNull();
				break;
			case ERROR_RESPONSE_JSON_EXCEPTION:
				errorData();
				break;
			case ERROR_RESPONSE_TIMEOUT:
				errorTimeOut();
				break;
			// No break here, so control falls into default and errorUnknown runs as well; unlisted
			// codes reach only errorUnknown.
			case ERROR_RESPONSE_NO_NETWORK:
				errorNoNetwork();
			default:
				errorUnknown();
				break;
		}
	}

	/**
	 * 无网络时调用，请根据自己的实际业务，实现方法
	 */
	public void errorNoNetwork() {
	}

	/**
	 * 请求超时时调用，请根据自己的实际业务，实现方法
	 */
	public void errorTimeOut() {
	}

	/**
	 * 返回数据无法解析时调用，请根据自己的实际业务，实现方法
	 */
	public void errorData() {

	}

	/**
	 * 返回数据null，请根据自己的实际业务，实现方法
	 */
	public void errorNull() {
	}

	/**
	 * 其他异常，请根据自己的实际业务，实现方法
	 * 无网络时在errorNoNetwork之后也会调用
	 */
	public void errorUnknown() {
	}

	/**
	 * 得到父类的class对象
	 * @return
     */
	private Class getGenericType(int index) {
		// Only the direct superclass is read, so a raw subclass or a class extending a concrete
		// subclass yields Object.class.
		Type genType = getClass().getGenericSuperclass();
		if (!(genType instanceof ParameterizedType)) {
			return Object.class;
		}
		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
		if (index >= params.length || index < 0) {
			throw new RuntimeException("Index outof bounds");
		}
		// A type argument that is itself generic (e.g. List<User>) or a type variable is not a
		// Class.
		if (!(params[index] instanceof Class)) {
			return Object.class;
		}
		return (Class) params[index];
	}
}
