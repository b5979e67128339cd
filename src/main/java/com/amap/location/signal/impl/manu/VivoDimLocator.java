/*
 * Tracks whether a vendor content provider lists this app's package as having selected fuzzy
 * location, on API 30 and later with bit 2 of the "dim" cloud value set. queryFuzzyPermission runs
 * the query and stores the result in a static flag, and isFuzzyAllowed reads it back. A query must
 * therefore run first, or the answer stays false. parseAccuracy separately reads an accuracy
 * string from a Bundle.
 */
package com.amap.location.signal.impl.manu;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;

public class VivoDimLocator {

	private static final Uri FUZZY_LOCATION_URI = Uri
			.parse("content://com.vivo.permissionmanager.provider.permission/fuzzy_location_apps");
	/**
	 * Created lazily on the first query from the host context registered in AmapContext.
	 */
	private static ContentResolver contentResolver = null;
	private static boolean fuzzyAllowed = false;

    /**
     * 标识当前设备是否支持
     */
    private static boolean cloudEnabled = true;

    static {
        // Bit 2 of "dim" is set in the default 15; for example, 13 (binary 1101) clears it.
        try {
            // 从云控开关
            cloudEnabled = (AmapCloudManager.getInstance().getCloud("dim", 15) & 2) == 2;
        } catch (Exception e) {
            ALLog.e("VivoDimLocator", e);
        }
    }

	public static float parseAccuracy(Bundle bundle) {
		// Returns 2000 when the bundle is null, or when "flAcc" is missing or not a number,
		// because parseFloat then throws and the exception is swallowed; "35.5" gives 35.5f.
		float accuracy = 2000f;
		try {
            if (null != bundle) {
                accuracy = Float.parseFloat(bundle.getString("flAcc"));
            }
		} catch (Exception e) {
			// ignore
		}
		return accuracy;
	}

	public static boolean isAvailable() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return false;
            }
            return cloudEnabled;
        } catch (Exception e) {
            ALLog.e("VivoDimLocator", e);
            return false;
        }
	}

	public static boolean isFuzzyAllowed() {
		return isAvailable() && fuzzyAllowed;
	}

	public static void queryFuzzyPermission() {
		if (!isAvailable()) {
			return;
		}

		boolean allowed = false;
		Cursor cursor = null;
		try {
			// AmapContext.getContext must hold an android Context by now; otherwise the cast or
			// call throws, the generic handler logs it, and the stored flag becomes false.
			if (contentResolver == null) {
				contentResolver = ((Context) AmapContext.getContext())
						.getContentResolver();
			}
			cursor = contentResolver.query(FUZZY_LOCATION_URI, new String[] {
					"package_name", "selected_fuzzy" }, "package_name=?",
					new String[] { HeaderConfig.getPackageName() }, null);
			// 任一记录选择了模糊定位即视为允许
			while (cursor != null && cursor.moveToNext()) {
                // Rows with a null package name are skipped. The first row whose selected_fuzzy
                // column is 1 sets allowed and ends the scan.
                if (cursor.getString(0) == null)
                    continue;

                if (cursor.getInt(1) == 1) {
                    allowed = true;
                    break;
                }
			}
		} catch (IllegalArgumentException e) {
			// IllegalArgumentException is only logged at debug level; other exceptions are logged
			// as errors.
			ALLog.d(e);
		} catch (Exception e) {
			ALLog.e("VivoDimLocator", e);
		} finally {
			// Assigning in finally means every query overwrites the previous result, and a failed
			// query resets it to false.
			fuzzyAllowed = allowed;
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
