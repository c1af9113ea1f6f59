// Stand-in for the JMData analytics SDK (not the real SDK): delivers each event to the Android
// log under the tag "JMData", its name and its params, so a run shows what would be sent.
package com.base.log;

import android.util.Log;

import java.util.Map;

public class JMData {
    public static final String TAG = "JMData";

    public static void onEvent(String event, Map params) {
        Log.i(TAG, event + " " + params);
    }
}
