/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.renvedor.hiband_v3;

public final class Manifest
{
   public static final class permission {
    public static final String C2D_MESSAGE="com.renvedor.hiband_v3.permission.C2D_MESSAGE";
  }
}
