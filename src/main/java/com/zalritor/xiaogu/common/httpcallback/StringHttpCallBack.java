/*
 * Abstract callback that fixes the BaseHttpCallBack type argument to String.
 */
package com.zalritor.xiaogu.common.httpcallback;

public abstract class StringHttpCallBack extends BaseHttpCallBack<String> {

}
