/*
 * Static helpers for HTTP status ranges and sleeping.
 */
package com.tapdaq.sdk;

import android.util.Log;

import org.apache.http.StatusLine;

class TapdaqUtil {

    static boolean isHttpOk(StatusLine statusLine) {
        // Any 2xx counts, e.g. 204 passes and 304 fails.
        return 200 <= statusLine.getStatusCode() && statusLine.getStatusCode() <= 299;
    }

    static boolean isHavingServerIssues(StatusLine statusLine) {
        return 500 <= statusLine.getStatusCode() && statusLine.getStatusCode() <= 599;
    }

    static void wait(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Log.e("TAPDAQ", "Interrupted while waiting!", e);
        }
    }
}
