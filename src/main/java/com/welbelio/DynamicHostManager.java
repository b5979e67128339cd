/*
 * Loads a table of integer keys to host strings from a bundled asset file and serves lookups from
 * a static map shared by all instances. getInstance creates the singleton, whose constructor fills
 * the map under a class lock while initialized is still false. AppInfoUtil's region flags choose
 * which asset file is read. getHost answers only from the map, so it returns null until loading
 * has put entries in it.
 */
package com.welbelio;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicHostManager {
    public static DynamicHostManager instance;
    private static final ConcurrentHashMap<Integer, String> hostCache = new ConcurrentHashMap();
    private static volatile boolean initialized = false;

    public static DynamicHostManager getInstance(Context context) {
    	if(instance == null)
    		instance = new DynamicHostManager(context);
    	return instance;
    }

    private DynamicHostManager(Context context) {
    	if(!initialized){
    		synchronized (DynamicHostManager.class) {
                // Clearing first means a load never mixes new entries with ones left from an
                // earlier attempt.
                hostCache.clear();
                try {
                    preloadConfigData(context);
                    initialized = true;
                } catch (Exception e) {
                    ErrorLogger.log(e, "DynamicHostManager", "Init error)");
                }
            }
    	}
    }

    private static void preloadConfigData(Context context) {
        if (context == null) return;
        try {
        	String file_name = "Localizable/servers/Localizable.url";;
			// Oversea plus the de flag picks the de file, oversea alone picks the oversea file,
			// and otherwise the default file is used.
			if (AppInfoUtil.isOversea()) {
				if (AppInfoUtil.isDe()) {
					file_name = "Localizable/servers/oversea/de/Localizable.url";
				} else {
					file_name = "Localizable/servers/oversea/Localizable.url";
				}
			}

            String content = null;

			try {
				InputStream in = context.getAssets().open(file_name);

				int length = in.available();

				byte[] buffer = new byte[length];

				in.read(buffer);

				content = new String(buffer, "UTF-8");
			} catch (Exception e) {
				// A failed read leaves content null, so the split below throws and the outer catch
				// logs it, leaving the map empty.
				ErrorLogger.log(e, "DynamicHostManager", "readAssetsFile error)");
			}

            // 每项格式为 "key"="value";
            String[] parts = content.split("\";");
            for(String part: parts){
            	if(part.length()>0) {
					// For the part "1"="a.com the quote is at 0 and the "=" marker at 2, giving
					// key "1" and value "a.com"; leading newlines are skipped because the search
					// starts at the first quote.
					int first = part.indexOf("\"");
					int l2 = part.indexOf("\"=\"");
					if (first >= 0 && l2 >= 0) {
						String key = part.substring(first + 1, l2);
						String value = part.substring(l2 + 3);
						if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
							// A key that is not a decimal integer throws here, and the outer catch
							// ends parsing, so entries after it are not loaded.
							int keyNum = Integer.parseInt(key);
							hostCache.put(keyNum, value);
						}
					}
				}
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "DynamicHostManager", "preloadConfigData error)");
        }
    }
    
    /**
     * Returns null when nothing was loaded or the key is absent.
     */
    public String getHost(int key) {
        if (hostCache.isEmpty()) return null;
        return hostCache.get(key);
    }
}
