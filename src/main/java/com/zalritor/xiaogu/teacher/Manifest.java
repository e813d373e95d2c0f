/*
 * Exposes the app's own message permission name as a string constant.
 */
package com.zalritor.xiaogu.teacher;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zalritor.xiaogu.teacher.permission.JPUSH_MESSAGE";
  }
}
