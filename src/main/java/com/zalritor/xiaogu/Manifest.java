/*
 * Holds the push-message permission name as a string constant.
 */
package com.zalritor.xiaogu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zalritor.xiaogu.teacher.permission.JPUSH_MESSAGE";
  }
}
