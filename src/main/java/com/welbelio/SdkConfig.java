/*
 * Holds an SDK's package name, app id, version, service type and package list, and marks only its
 * encoded copies and enabled flag for the DbTable mapping. The Builder collects values, and
 * build() runs a constructor that fills both the plain fields and their encoded copies. The
 * getters for package name, version, service type and package list decode the encoded copy when
 * the plain value is empty and cache the result. Equality compares package name, app id and
 * version.
 */
package com.welbelio;

import android.text.TextUtils;

/**
 * Represents a sdk configuration (name, version, etc.).
 */
@DbTable(tableName = "a")
public class SdkConfig {
    private String packageName;
    private String appId;
    private String sdkVersion;
    private String appKey;
    private String serviceType;
    private String[] sdkPackages = null;
    /**
     * Only these annotated fields carry DbField mappings; the plain String fields act as decoded
     * caches that the getters refill.
     */
    @DbField(fieldType = 2, fieldName = "a6")
    private int enabled = 1;
    @DbField(fieldType = 6, fieldName = "a4")
    private String encSdkPackages;
    @DbField(fieldType = 6, fieldName = "a5")
    private String encServiceType;
    @DbField(fieldType = 6, fieldName = "a1")
    private String encPackageName;
    @DbField(fieldType = 6, fieldName = "a2")
    private String encSdkVersion;

    private SdkConfig() {
    }

    /**
     * Stored as an int so the mapped field holds 1 for true and 0 for false; isEnabled treats any
     * value other than 1 as false.
     */
    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled ? 1 : 0;
    }

    private SdkConfig(Builder builder) {
        appId = builder.appId;
        sdkVersion = builder.sdkVersion;
        packageName = builder.packageName;
        appKey = builder.appKey;
        enabled = 1;
        // Builder has no setter for the service type, so every built config starts as standard.
        serviceType = "standard";
        sdkPackages = builder.sdkPackages;
        encSdkVersion = EncodingUtil.encode(sdkVersion);
        encPackageName = EncodingUtil.encode(packageName);
        EncodingUtil.encode(appKey);
        // The list is encoded in its joined form, e.g. {"a","b"} becomes "a;b;" before encoding.
        encSdkPackages = EncodingUtil.encode(joinPackages(sdkPackages));
        encServiceType = EncodingUtil.encode(serviceType);
    }

    /**
     * APP包名
     */
    public String getPackageName() {
        if (TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(encPackageName)) {
            packageName = EncodingUtil.decode(encPackageName);
        }
        return packageName;
    }

    /**
     * AppId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * sdk版本信息
     */
    public String getSdkVersion() {
        if (TextUtils.isEmpty(sdkVersion) && !TextUtils.isEmpty(encSdkVersion)) {
            sdkVersion = EncodingUtil.decode(encSdkVersion);
        }
        return sdkVersion;
    }

    /**
     * 服务集合，默认standard
     */
    public String getServiceType() {
        if (TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(encServiceType)) {
            serviceType = EncodingUtil.decode(encServiceType);
        }
        // Falls back to standard when neither the plain nor the decoded value is non-empty, so
        // this getter never returns null or an empty string.
        if (TextUtils.isEmpty(serviceType)) {
            serviceType = "standard";
        }

        return serviceType;
    }

    /**
     * 是否可用
     */
    public boolean isEnabled() {
        if (enabled == 1) {
            return true;
        }
        return false;
    }

    /**
     * sdk包名列表
     */
    public String[] getSdkPackages() {
        if ((sdkPackages == null || sdkPackages.length == 0) && !TextUtils.isEmpty(encSdkPackages)) {
            String f = EncodingUtil.decode(encSdkPackages);
            String[] packs = null;
            try {
                // joinPackages leaves a trailing separator, and String.split drops trailing empty
                // strings, so "a;b;" decodes back to {"a","b"}.
                packs = f.split(";");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            sdkPackages = packs;
        }

        // A copy is returned so callers cannot change the cached array; null stays null when
        // nothing is stored.
        return sdkPackages == null ? null : sdkPackages.clone();
    }

    public static class Builder {
        private String appId;
        private String sdkVersion;
        private String packageName;
        private String appKey;
        private String[] sdkPackages = null;

        public Builder(String packageName, String appId, String appKey) {
            this.appId = appId;
            // Version defaults to the app id until setSdkVersion replaces it.
            this.sdkVersion = appId;
            this.appKey = appKey;
            this.packageName = packageName;
        }

        public Builder setSdkPackages(String[] sdkPackages) {
            // A null argument is ignored and keeps any earlier list; a non-null one is copied so
            // later edits to the caller's array do not reach this builder.
            if (sdkPackages != null)
                this.sdkPackages = sdkPackages.clone();
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public SdkConfig build() throws NetworkException {
            // The package list is the only required value; build fails with NetworkException when
            // setSdkPackages was never given a non-null array.
            if (sdkPackages != null)
                return new SdkConfig(this);
            else
                throw new NetworkException("sdk packages is null");
        }
    }

    /**
     * Returns null for a null array and "" for an empty one; each element is appended followed by
     * ";", and a null element becomes the text null.
     */
    private static String joinPackages(String[] packages) {
        String result = null;
        if (packages == null)
            return result;

        try {
            StringBuilder packs = new StringBuilder();
            for (String pack : packages) {
                packs.append(pack).append(";");
            }
            result = packs.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;

    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }

        // Requires the exact class, so a subclass instance never equals an SdkConfig.
        if (SdkConfig.class != o.getClass()) {
            return false;
        }

        boolean equals;
        try {
            // Compares the plain fields directly, not through the decoding getters; a null field
            // on this instance throws inside the try and yields false.
            equals = packageName.equals(((SdkConfig) o).packageName);
            if (equals)
                equals = appId.equals(((SdkConfig) o).appId);
            else
                return equals;
            if (equals)
                equals = sdkVersion.equals(((SdkConfig) o).sdkVersion);
            else
                return equals;

        } catch (Throwable e) {
            return false;
        }
        if (equals)
            return true;
        return false;
    }
}
