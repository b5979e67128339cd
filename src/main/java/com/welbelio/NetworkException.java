package com.welbelio;

/**
 * A failed HTTP request. The status code is the server's, or -1 when no answer came (as
 * HttpResponse has it); the error code tells where it failed (HttpConnection).
 */
public class NetworkException extends Exception {

    private final int errorCode;
    private final int statusCode;

    public NetworkException(String message) {
        // Both codes are -1: no failure point and no answer, so getStatusMessage gives "no
        // answer".
        this(message, -1, -1);
    }

    public NetworkException(String message, int errorCode, int statusCode) {
        super(message);
        this.errorCode = errorCode;
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusCode < 0 ? "no answer" : "HTTP " + statusCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
