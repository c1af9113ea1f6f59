package com.jalravia;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Static state shared with AdReporter: run names, the load start time and the per-unit ads queue.
 */
public final class AdManager {

    /**
     * A null name is left out of the event params; the tests check this for roadName.
     */
    public static String ruleName = null;
    public static String roadName = null;
    public static String adModelName = null;

    //millis, when the first batch of ad loads starts
    public static long loadStartTime = 0;

    // filled by the app, in the way of AdReporter.adTypeByUnit
    public static HashMap<String,String> adEntranceByUnit = new HashMap<>();
    public static HashMap<String,Float> placementPriceByUnit = new HashMap<>();

    // the ads queue: each ad unit's status and the placement id that filled it
    static HashMap<String,HashMap<String,String>> adsQueue = new HashMap<>();

    public static void init(Context ctx) {
        // Only the first AdReporter.init reaches this, so a later init keeps the first start time.
        loadStartTime = System.currentTimeMillis();
        AdReporter.logInfo("AdManager init---loadStartTime:" + loadStartTime);
    }

    public static void modifyAdsQueue(String adUnit, AdStatus status, String adPlacementId) {
        try {
            // A fresh map per call, so maps already handed out by getCacheStatus keep the old
            // status.
            HashMap<String,String> adStatus = new HashMap<>();
            // A null status throws here; the error is logged and the queue is left unchanged.
            adStatus.put("status", status.name());
            adStatus.put("adPlacementId", adPlacementId);
            // Replaces any earlier entry: the queue holds only a unit's latest status.
            adsQueue.put(adUnit, adStatus);
        } catch (Exception e) {
            AdReporter.logError("modifyAdsQueue---Error");
        }
    }

    /**
     * The queued ad units whose type (AdReporter.adTypeByUnit) is adType, each with its
     * status and placement id.
     */
    public static Map<String,HashMap<String,String>> getCacheStatus(String adUnit, String adEntrance, String adType) {
        HashMap<String,HashMap<String,String>> cacheStatus = new HashMap<>();
        try {
            for (Map.Entry<String,HashMap<String,String>> entry : adsQueue.entrySet()) {
                // Units with no type never match. A null adType throws, which leaves the result
                // empty.
                if (adType.equals(AdReporter.adTypeByUnit.get(entry.getKey()))) {
                    cacheStatus.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            AdReporter.logError("getCacheStatus---Error");
        }
        return cacheStatus;
    }

    public static String getAdEntrance(String adUnit) {
        // Null for a unit the app never set; the caller's entrance is then reported.
        return adEntranceByUnit.get(adUnit);
    }

    /**
     * Throws for a unit with no price; every caller catches it and leaves "placementPrice" out.
     */
    public static float getPlacementPrice(String adUnit) {
        return placementPriceByUnit.get(adUnit);
    }
}
