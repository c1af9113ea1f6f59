// Stand-in for the JMData SDK's install fingerprint (not the real SDK): this install's id, a
// random UUID made on first use and kept in the app's SharedPreferences.
package com.jdtech.jmdata.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FingerInfo {
    private static final String PREFS = "jmdata_finger_info";
    private static final String KEY_UID = "uid";

    public FingerInfo(Context ctx) {
    }

    public String getUid(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }
}
