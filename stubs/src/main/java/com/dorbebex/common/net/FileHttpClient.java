/* Replacement for the platform's common library: HTTP GET over HttpURLConnection. */
package com.dorbebex.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FileHttpClient {
    private static final int TIMEOUT_MS = 15000;
    private final HttpConfig config;

    public FileHttpClient(HttpConfig config) {
        this.config = config;
    }

    /** A new config each call, so headers added for one request reach no other. */
    public static HttpConfig getDefault() {
        return new HttpConfig();
    }

    public static FileHttpClient getFileHttpClient() {
        return new FileHttpClient(getDefault());
    }

    /** GET on the caller's thread; on success the body streams from the open connection. */
    public Response downloadFileSync(String url, Response response) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : config.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            response.responseCode = connection.getResponseCode();
            response.contentType = connection.getContentType();
            if (response.success()) {
                response.body = new Body(connection.getInputStream(), null, connection.getContentLengthLong());
            } else {
                response.errorMessage = "HTTP " + response.responseCode + " " + connection.getResponseMessage();
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            response.throwable = e;
            response.errorMessage = e.toString();
        }
        return response;
    }

    /** The same GET on a background thread, the body read whole before the handler hears it. */
    public void downloadFile(final String url, final ResponseHandler<Response> handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = downloadFileSync(url, new Response());
                if (response.success()) {
                    try (InputStream input = response.body.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = input.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        byte[] data = out.toByteArray();
                        response.body = new Body(null, data, data.length);
                    } catch (IOException e) {
                        response.responseCode = 0;
                        response.throwable = e;
                        response.errorMessage = e.toString();
                    }
                }
                handler.onFinish(response);
            }
        }).start();
    }
}
