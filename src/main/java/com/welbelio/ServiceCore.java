/*
 * Carries an Android Service's lifecycle calls into an ApsCore built on the application context.
 * onBind copies intent string extras into AppContext, ClientParams and SdkParams and returns a
 * Messenger bound to the core's handler. onCreate records the start times and starts the core, and
 * onDestroy posts message 11 to that handler.
 */
package com.welbelio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;

import com.autonavi.aps.amapapi.utils.CoreUtil;
import com.autonavi.aps.amapapi.utils.Utils;

public class ServiceCore {
   ApsCore core = null;
   Context context = null;
   Messenger messenger = null;
   public ServiceCore(Context context) {
      // The application context is kept, not the caller's context.
      this.context = context.getApplicationContext();
      core = new ApsCore(this.context);
   }

   public IBinder onBind(Intent intent) {
      String value = intent.getStringExtra("");
      if (!TextUtils.isEmpty(value)) {
         AppContext.applyIntentValue(core.context, value);
      }
      core.intentValue = intent.getStringExtra("");
      // ClientParams receives this value even when it is empty or null, unlike the other two
      // extras.
      ClientParams.setValue(core.intentValue);
      String sdkValue = intent.getStringExtra("");
      if (!TextUtils.isEmpty(sdkValue)) {
         SdkParams.setValue(sdkValue);
      }
      // a "true" extra posts message 9 shortly after binding
      if ("true".equals(intent.getStringExtra("")) && core.handler != null) {
         core.handler.sendEmptyMessageDelayed(9, 100L);
      }
      // Messages sent by bound clients are delivered to core.handler.
      messenger = new Messenger(core.handler);
      return messenger.getBinder();
   }

   public void onCreate() {
      try {
         // The static destroyed flag is cleared before the core starts, and any failure is
         // reported rather than thrown.
         ApsCore.destroyed = false;
         core.startTimeBoot = Utils.getTimeBoot();
         core.startTime = Utils.getTime();
         core.start();
      } catch (Throwable e) {
         CoreUtil.reportError(e,"ApsServiceCore","onCreate");
      }
   }

   /**
    * Asks to be restarted after being killed only when the core's option allows self start. A null
    * core falls through to START_REDELIVER_INTENT.
    */
   public int startService() {
      if (null != core) {
         if (!core.option.isSelfStartServiceEnable()) {
            return Service.START_NOT_STICKY;
         }
      }
      return Service.START_REDELIVER_INTENT;
   }

   public void onDestroy() {
      try {
         ApsCore c = core;
         if (null != c) {
            c.handler.sendEmptyMessage(11);
         }
      } catch (Throwable e) {
         CoreUtil.reportError(e, "ApsServiceCore", "onDestroy");
      }
   }
}
