/*
 * Declares the app's one custom permission name as a string constant.
 */
package com.calrizo.maquillage;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.calrizo.maquillage.permission.JPUSH_MESSAGE";
  }
}
