/* Stand-in for the analytics report: logs each report. */
package com.valrera.android.sdk.manager;

import android.util.Log;

public class TrackingIOHelper {
    public static void report(String source, String type, String adSourceId) {
        Log.i("TrackingIO", "report " + source + " " + type + " " + adSourceId);
    }
}
