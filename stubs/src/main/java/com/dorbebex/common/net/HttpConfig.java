/* Replacement for the platform's common library: the headers sent with a request. */
package com.dorbebex.common.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpConfig {
    final Map<String, String> headers = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
