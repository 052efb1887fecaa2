/*
 * Holds the GCM C2D_MESSAGE permission name as a string constant.
 */
package com.fenbebex;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.fenbebex.app.fashion.gcm.permission.C2D_MESSAGE";
  }
}
