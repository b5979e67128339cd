/*
 * Asks a vendor content provider for the current fuzzy-location state and receives the answer
 * asynchronously through a Binder callback. queryLocationState passes a Bundle holding the
 * callback binder to ContentResolver.call. A Message delivered to that callback updates the static
 * dimActive and accuracy fields, which isDimActive and getAccuracy then read. Support needs a
 * system UI version code of at least 11 and bit 1 of the "dim" cloud value, both read once at
 * class load.
 */
package com.amap.location.signal.impl.manu;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.log.ALLog;

import java.lang.reflect.Method;

public class XiaomiDimLocator {
	private static final Uri AUTO_START_URI = Uri
			.parse("content://com.lbe.security.miui.autostartmgr");
	private static ContentResolver contentResolver = null;
	private static Bundle callbackBundle = null;
	private static boolean dimActive = false;
	private static final boolean miuiDimSupported;
	/**
	 * Starts at 10000 and is replaced by each callback; it becomes -1 when the message carries no
	 * "key_accuracy".
	 */
	private static double accuracy = 10000.0D;

    private static boolean cloudEnabled = true;

    static {
        // If reflection fails, version stays 0, so support is false. The cloud read sits in the
        // same try, so a reflection failure also skips it and cloudEnabled stays true.
        int version = 0;
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getDeclaredMethod("getInt",
                    new Class[]{String.class, int.class});
            version = (Integer) method.invoke(systemPropertiesClass, new Object[]{"ro.miui.ui.version.code", 0});

            // 从云控开关
            cloudEnabled = (AmapCloudManager.getInstance().getCloud("dim", 15) & 1) == 1;
        } catch (Exception e) {
            ALLog.d(e);
        }
        miuiDimSupported = version >= 11;
    }

	/**
	 * Invoked from Stub.onTransact when the provider calls back. An arg1 of 1 marks the state
	 * active; any other value marks it inactive.
	 */
	private static IMessenger messenger = new IMessenger.Stub() {
		public void handleMessage(Message message) {
			dimActive = message.arg1 == 1;
			accuracy = message.getData().getInt("key_accuracy", -1);
		}
	};

	public static boolean isSupported() {
		try {
			return miuiDimSupported && cloudEnabled;
		} catch (Exception e) {
			ALLog.e("XiaomiDimLocator", e);
			return false;
		}
	}

	public static void queryLocationState() {
		if (!isSupported()) {
			return;
		}
		if (contentResolver == null) {
			contentResolver = ((Context) AmapContext.getContext())
					.getContentResolver();
		}
		// The bundle and binder are built once and reused, so every query hands the provider the
		// same callback object.
		if (callbackBundle == null) {
			callbackBundle = new Bundle();
			callbackBundle.putBinder("callback", messenger.asBinder());
		}
		// The call's return value is ignored, and state changes only when the callback arrives, so
		// isDimActive just after this may still show the previous value.
		try {
			contentResolver.call(AUTO_START_URI, "queryLocationState", null,
					callbackBundle);
		} catch (IllegalArgumentException e) {
			ALLog.d(e);
		} catch (Exception e) {
			ALLog.e("XiaomiDimLocator", e);
		}
	}

	public static boolean isDimActive() {
		return isSupported() && dimActive;
	}

	public static float getAccuracy() {
		// Unsupported devices get a fixed 10000; supported ones get the last callback value, which
		// may be -1.
		return isSupported() ? (float) accuracy : 10000.0F;
	}

	/**
	 * A hand-written Binder interface using the descriptor "com.android.internal.app.IMessenger",
	 * so a remote caller using that descriptor can send Message objects to this process.
	 */
	private abstract interface IMessenger extends IInterface {
		public abstract void handleMessage(Message msg) throws RemoteException;

		public static abstract class Stub extends Binder implements
				IMessenger {
			private static final int TRANSACTION_handleMessage = IBinder.FIRST_CALL_TRANSACTION;

			public Stub() {
				this.attachInterface(this,
						"com.android.internal.app.IMessenger");
			}

			public IBinder asBinder() {
				return this;
			}

			public boolean onTransact(int code, Parcel data, Parcel reply,
					int flags) throws RemoteException {
				// INTERFACE_TRANSACTION answers with the descriptor. The first call transaction
				// reads a marker int, then a parcelled Message if the marker is non-zero or null
				// if it is 0, and passes the result to handleMessage. Other codes go to Binder's
				// default handling.
				switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString("com.android.internal.app.IMessenger");
					return true;
				case TRANSACTION_handleMessage:
					data.enforceInterface("com.android.internal.app.IMessenger");
					Message arg0;
					if (data.readInt() != 0) {
						arg0 = Message.CREATOR.createFromParcel(data);
					} else {
						arg0 = null;
					}

					this.handleMessage(arg0);
					return true;
				}
				return super.onTransact(code, data, reply, flags);
			}

		}
	}
}
