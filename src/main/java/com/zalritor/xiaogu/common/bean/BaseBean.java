/*
 * Common empty superclass shared by most of the bean types.
 */
package com.zalritor.xiaogu.common.bean;

public class BaseBean {


    public BaseBean() {

    }

}
