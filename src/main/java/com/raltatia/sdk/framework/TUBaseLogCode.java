/*
 * Each code carries two platform log priorities, the low one a step below the high one.
 */
package com.raltatia.sdk.framework;

import android.util.Log;

/**
 * Log codes, each with a low and a high android.util.Log priority.
 */
public enum TUBaseLogCode {
    INFO(Log.DEBUG, Log.INFO),
    WARNING(Log.INFO, Log.WARN);

    public final int low;
    public final int high;

    TUBaseLogCode(int low, int high) {
        this.low = low;
        this.high = high;
    }
}
