/*
 * Replacement for the platform's common library: a response body, either streaming from the open
 * connection or read whole into data.
 */
package com.dorbebex.common.net;

import java.io.InputStream;

public class Body {
    private final InputStream inputStream;
    private final byte[] data;
    private final long contentLength;

    Body(InputStream inputStream, byte[] data, long contentLength) {
        this.inputStream = inputStream;
        this.data = data;
        this.contentLength = contentLength;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public byte[] data() {
        return data;
    }

    /** The byte count of a body read whole; for a streaming body the Content-Length header, or -1. */
    public long getContentLength() {
        return contentLength;
    }
}
