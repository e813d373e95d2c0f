package com.zalritor.xiaogu.common.http;

/**
 * 网络请求配置
 */
public class HttpConfig {
	/** 系统属性: 设置后所有请求发往这个地址 (如 http://127.0.0.1:8080), 链接的路径不变 */
	public static final String API_ADDRESS = "xiaogu.api";
	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 30000;
}
