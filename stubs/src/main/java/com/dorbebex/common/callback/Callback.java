/* Replacement for the platform's common library: a result callback. */
package com.dorbebex.common.callback;

public interface Callback<T> {
    void onFinish(T result);
}
