/*
 * Holds a context, configuration and details string, and turns them into bytes of quoted key-value
 * pairs for a report.
 */
package com.welbelio;

import android.content.Context;

public class ReportPayload {
    private Context appContext;
    private SdkConfig config;
    private String details;

    public ReportPayload(Context context, SdkConfig config, String details) {
        // Holds the application context, not the caller's, avoiding a reference to a shorter-lived
        // context.
        appContext = context.getApplicationContext();
        this.config = config;
        this.details = details;
    }

    final byte[] buildPayload() {
        Context context = appContext;
        SdkConfig config = this.config;
        String details = this.details;
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("\"sdkversion\":");
            sb.append("\"");
            sb.append(config.getSdkVersion());
            sb.append("\",");
            sb.append("\"product\":");
            sb.append("\"");
            sb.append(config.getPackageName());
            sb.append("");
            sb.append(DeviceUtil.getProductSuffix(context));
            sb.append("\",");
            sb.append("\"details\":");
            // Appended without quotes, so details must already be valid JSON-style text.
            sb.append(details);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return EncodingUtil.toBytes(sb.toString());
    }
}
