package com.welbelio;

/**
 * The result a ResultProvider supplies; the code reads no member of it.
 */
public class ResultData {
}
