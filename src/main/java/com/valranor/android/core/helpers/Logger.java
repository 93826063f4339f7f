/*
 * Forwards debug, error, info and warning messages to android.util.Log while the DEBUG switch is
 * on. Null messages are dropped, so callers need no null check.
 */
package com.valranor.android.core.helpers;

import android.util.Log;

public class Logger {
  /**
   * Setting this to false turns every method here into a no-op.
   */
  private static final boolean DEBUG = true;

  public static void d(String tag, String logString) {
    if (logString != null && DEBUG) {
      Log.d(tag, logString);
    }
  }

  public static void e(String tag, String logString) {
    if (logString != null && DEBUG) {
      Log.e(tag, logString);
    }
  }

  public static void e(String tag, String logString, Exception e) {
    if (logString != null && DEBUG) {
      Log.e(tag, logString, e);
    }
  }

  public static void i(String tag, String logString) {
    if (logString != null && DEBUG) {
      Log.i(tag, logString);
    }
  }

  public static void w(String tag, String logString) {
    if (logString != null && DEBUG){
      Log.w(tag, logString);
    }
  }
}
