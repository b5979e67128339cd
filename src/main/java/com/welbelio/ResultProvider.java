/*
 * Declares a source of ResultData that reports whether a result is present.
 */
package com.welbelio;

public interface ResultProvider {

    ResultData getResult();

    boolean hasResult();
}
