/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.zalritor.xiaogu.common.http;

public interface NetResponse {
}
