/* Replacement for the platform's common library: an HTTP response, or the error that prevented one. */
package com.dorbebex.common.net;

public class Response {
    int responseCode;
    String contentType;
    String errorMessage;
    Throwable throwable;
    Body body;

    public boolean success() {
        return responseCode >= 200 && responseCode < 300;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** Set when no HTTP answer came. */
    public Throwable getThrowable() {
        return throwable;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getContentType() {
        return contentType;
    }

    public Body body() {
        return body;
    }
}
