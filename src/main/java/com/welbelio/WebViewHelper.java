package com.welbelio;

/**
 * The owner of a StringCallback (a WebView's script result); the code calls no member of it.
 */
public class WebViewHelper {
}
