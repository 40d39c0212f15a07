/* Replacement for the platform's common library: hears an asynchronous request's response. */
package com.dorbebex.common.net;

public interface ResponseHandler<T> {
    void onFinish(T result);
}
