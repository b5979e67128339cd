package com.welbelio;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.location.support.util.GeoUtils;

/** Whether the device is abroad, from the mobile network's country code (MCC) as the network engine tells it. */
public final class LocationRegionUtil {

    /** unknownIsAbroad: the answer when there is no mobile network to tell. */
    public static boolean isAbroad(Context context, boolean unknownIsAbroad) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephony == null ? null : telephony.getNetworkOperator();
            // The MCC is the first three digits of the operator code, so "31026" gives 310.
            if (TextUtils.isEmpty(operator) || operator.length() < 3) {
                return unknownIsAbroad;
            }
            return GeoUtils.mccOutOfCN(Integer.parseInt(operator.substring(0, 3)));
        } catch (Throwable e) {
            // Any failure, such as a code that is not numeric, gives the fallback.
            return unknownIsAbroad;
        }
    }
}
