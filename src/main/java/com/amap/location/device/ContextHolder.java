/*
 * Keeps one process-wide application context; setContext ignores null and keeps any context stored
 * earlier.
 */
package com.amap.location.device;

import android.content.Context;

public class ContextHolder {
  private static volatile Context context;
  public static void setContext(Context context) {
    if(context != null ) { 
      ContextHolder.context = context.getApplicationContext();  
      }
  }
  public static Context getContext() {
    return context;
  }
}
