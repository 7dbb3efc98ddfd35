/*
 * Declares a single custom permission name as a string constant.
 */
package com.yt.lottery;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.baidu.ssqzs.permission.JPUSH_MESSAGE";
  }
}
