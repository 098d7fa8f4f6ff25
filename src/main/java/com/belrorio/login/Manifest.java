/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.belrorio.login;

public final class Manifest 
{
  public static final class permission 
  {
    public static final String C2D_MESSAGE = "pokit.campus.ucu.permission.C2D_MESSAGE";
  }
}
