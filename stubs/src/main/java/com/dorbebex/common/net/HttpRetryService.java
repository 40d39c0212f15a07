/* Replacement for the platform's common library: runs an attempt, and again on request, up to a count. */
package com.dorbebex.common.net;

import com.dorbebex.common.callback.Callback;

public class HttpRetryService {

    /** Runs the first attempt at once on the caller's thread. */
    public static void retry(int times, int delay, Callback<Retry> callback) {
        callback.onFinish(new Retry(times, delay, callback).attempt());
    }

    public static class Retry {
        private final int times;
        private final int delay;
        private final Callback<Retry> callback;
        private int attempts;

        Retry(int times, int delay, Callback<Retry> callback) {
            this.times = times;
            this.delay = delay;
            this.callback = callback;
        }

        Retry attempt() {
            attempts++;
            return this;
        }

        /** True while the last allowed attempt runs. */
        public boolean isFinish() {
            return attempts >= times;
        }

        /** Runs the callback again after the delay, on the calling thread. */
        public void retry() {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            callback.onFinish(attempt());
        }
    }
}
