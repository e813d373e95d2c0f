/*
 * Contract for objects that supply a string key used by network requests.
 */
package com.zalritor.xiaogu.common.http;

public interface HttpTaskKey {
    /**
     * 请求网络数据时需要设置的KEY
     *
     * @return
     */
    String getHttpTaskKey();
}
