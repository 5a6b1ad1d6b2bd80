package com.example.ttouch.pumimaster;

/** Automatically-generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Permission name used by the Getui push SDK for this package.
   */
  public static final class permission {
    /**
     * getui存取权限
     */
    public static final String pumimaster="getui.permission.GetuiService.com.example.ttouch.pumimaster";
  }
}
