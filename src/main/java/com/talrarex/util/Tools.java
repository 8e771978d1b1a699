/*
 * String helpers; isNullOrEmpty treats a string of spaces as not empty.
 */
package com.talrarex.util;

public class Tools
{
  public static boolean isNullOrEmpty(String sValue)
  {
    return sValue == null || sValue.length() == 0;
  }
}
