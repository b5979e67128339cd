/*
 * Carries one location-status notice as an immutable set of type, event, message, extra message
 * and display mode, all fixed by the constructor. The nested constant classes give the int values
 * used for the type, event and display-mode fields.
 */
package com.amap.location.type.status;

public class LocationStatus {
    private int mType;
    private int mEvent;
    private String mMessage;
    private String mMessageExt;
    private int mDisplayMode;

    public int getType() {
        return mType;
    }

    public int getEvent() {
        return mEvent;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMessageExt() {
        return mMessageExt;
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    /**
     * Accepts any ints and strings without checks, so null messages or codes outside the constant
     * classes pass through unchanged.
     */
    public LocationStatus(int type, int event, String message, String ext, int displayMode) {
        this.mType = type;
        this.mEvent = event;
        this.mMessage = message;
        this.mMessageExt = ext;
        this.mDisplayMode = displayMode;
    }

    /**
     * Values for mType; an event code is only meaningful together with one of these types.
     */
    public static final class TYPE {
        public static final int CORNERMARK = 4;
        public static final int LOCTIPS = 10;
    }

    /**
     * LOCTIPS codes are grouped by hundreds: 0 is the default, the 100s are switch and permission
     * prompts, 200 is a normal notice, and the 300s are weak-location notices.
     */
    public static final class EVENT {
        public static final int LOCTIPS_DEFAULT = 0;
        public static final int LOCTIPS_PROMOTE_BLUETOOTH_SWITCH = 100;
        public static final int LOCTIPS_PROMOTE_BLUETOOTH_PERMISSION = 101;
        public static final int LOCTIPS_PROMOTE_WIFI_SWITCH = 102;
        public static final int LOCTIPS_NOTICE_LOCATION_NORMAL = 200;
        public static final int LOCTIPS_NOTICE_LOCATION_WEAK_SYSTEM_UNKNOW = 300;
        public static final int LOCTIPS_NOTICE_LOCATION_WEAK_ENV_OVERHEAD = 301;
        public static final int LOCTIPS_NOTICE_LOCATION_WEAK_ENV_LINK = 302;
        public static final int LOCTIPS_NOTICE_LOCATION_WEAK_ENV_UNDERPARK = 303;
        public static final int LOCTIPS_NOTICE_LOCATION_WEAK_ENV_INDOOR = 304;
        public static final int LOCTIPS_NOTICE_LOCATION_WEAK_DISTURB_AREA = 305;
        public static final int LOCTIPS_NOTICE_LOCATION_WEAK_DISTURB_METAL = 306;


        /**
         * CORNERMARK codes 0..7 overlap numerically with LOCTIPS_DEFAULT, so an event value of 0
         * can only be told apart by checking the type first.
         */
        public static final int CORNERMARK_WEAK = 0;
        public static final int CORNERMARK_NORMAL = 1;
        public static final int CORNERMARK_SMARTLOC = 2;
        public static final int CORNERMARK_INDOOR = 3;
        public static final int CORNERMARK_PARKING_LOT = 4;
        public static final int CORNERMARK_TUNNEL = 5;
        public static final int CORNERMARK_SERVICE_AREA = 6;
        public static final int CORNERMARK_PARKING_LOCATION = 7;
    }

    /**
     * Values for mDisplayMode; the class itself never reads them.
     */
    public static final class DISPLAY {
        public static final int SILENT = 0;
        public static final int SHOW = 1;
        public static final int GUIDE = 2;
    }
}
