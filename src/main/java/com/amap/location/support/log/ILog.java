/*
 * Backend contract used by ALLog: each level takes a tag and text, and s also takes an options
 * string.
 */
package com.amap.location.support.log;

public interface ILog {
    void i(String str, String str2);

    void s(String str, String str2, String str3);

    void w(String str, String str2);

    void e(String str, String str2);

    void d(String str, String str2);
}
