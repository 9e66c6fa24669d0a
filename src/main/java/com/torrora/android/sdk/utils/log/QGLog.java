/*
 * Wraps android.util.Log. LogException logs at error level with the stack trace, using the text
 * "null" when there is no message.
 */
package com.torrora.android.sdk.utils.log;

import android.util.Log;

public class QGLog {

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void LogException(Exception e) {
    Log.e("QGLog", String.valueOf(e.getMessage()), e);
  }
}
