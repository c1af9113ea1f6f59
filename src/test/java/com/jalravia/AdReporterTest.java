/*
 * Checks the report methods by catching every event through the listener and asserting its name
 * and params. Each test reads the last event of a given name, and the tests feed ad responses
 * built from a network type, unit, class name, click URL and server extras. AdReporter and
 * AdManager keep their state in static fields, so setUp resets that state before each test to keep
 * one test's loads, rule name and queue out of the next.
 */
package com.jalravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import com.erasuper.mobileads.EraSuperError;
import com.erasuper.network.AdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {
    /**
     * Both lists grow together, so an event name and its params share the same index.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Map> params = new ArrayList<>();
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Routes events to the two lists instead of the JMData log, and debug logging is turned
        // off so logLong stays silent unless a test enables it.
        AdReporter.useEventListener = true;
        AdReporter.eventListener = (event, map) -> {
            names.add(event);
            params.add(map);
        };
        AdReporter.debugEnabled = false;
        AdManager.ruleName = null;
        // The queue and the unit types are static, so without clearing them the cacheStatus of one
        // test would list units left over from another.
        AdManager.adsQueue.clear();
        AdReporter.adTypeByUnit.clear();
    }

    /**
     * Returns the params of the most recent event with this name, so a test that sends the same
     * event twice checks the second one.
     */
    private Map event(String name) {
        int i = names.lastIndexOf(name);
        assertTrue(name + " not sent, only " + names, i >= 0);
        return params.get(i);
    }

    private static AdResponse response(String networkType, String unit, String className,
                                       String url, String... extras) {
        Map<String, String> serverExtras = new HashMap<>();
        // Extras come as key/value pairs, and an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            serverExtras.put(extras[i], extras[i + 1]);
        }
        return new AdResponse(networkType, unit, className, serverExtras, url);
    }

    private static AdResponse facebook(String unit, String url) {
        return response("facebook", unit, "com.erasuper.mobileads.FacebookRewardedVideo", url,
                "placement_id", "fb-1");
    }

    @Test
    public void initReadsPackageAndStartsAdManagerOnce() {
        PackageInfo info = new PackageInfo();
        info.packageName = ctx.getPackageName();
        info.versionName = "2.5";
        info.versionCode = 25;
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(ctx.getPackageManager()).installPackage(info);
        // Clearing the flag lets init run its one-time part again, which would otherwise have run
        // already in an earlier test.
        AdReporter.initialized = false;
        AdManager.loadStartTime = 0;

        AdReporter.init(ctx, "puid-1", "custom");

        assertEquals("2.5", AdReporter.appVersionName);
        assertEquals("25", AdReporter.appVersionCode);
        assertEquals("5289df737df57326fcdd22597afb1fac", AdReporter.signatureMd5);
        assertEquals("puid-1", AdReporter.puid);
        assertEquals("custom", AdReporter.customData);
        // Only the first init starts AdManager, so loadStartTime becomes positive here.
        assertTrue(AdManager.loadStartTime > 0);

        AdManager.loadStartTime = 1;
        AdReporter.init(ctx, "", null);
        // The second init leaves loadStartTime at 1 because AdManager is not started again.
        assertEquals(1, AdManager.loadStartTime);
        // An empty puid keeps the earlier value, while a null customData replaces it.
        assertEquals("puid-1", AdReporter.puid);
        assertNull(AdReporter.customData);
    }

    @Test
    public void uidGoesInEveryEventAndPuidComesFromBase() {
        AdReporter.setUid("uid-1");
        // Neither an empty nor a null uid replaces the one already set, so events still carry
        // "uid-1".
        AdReporter.setUid("");
        AdReporter.setUid(null);
        AdReporter.reportGetConfigSucc();
        assertEquals("uid-1", event("ErasuperGetConfigSucc").get("uid"));

        String puid = AdReporter.getPuidFromBase(ctx);
        // The puid must be a real id rather than the "unknow" fallback, and it must stay the same
        // between calls.
        assertNotEquals("unknow", puid);
        assertEquals(puid, AdReporter.getPuidFromBase(ctx));
    }

    @Test
    public void initReportsSendBaseParams() {
        AdManager.ruleName = "rule-a";
        AdReporter.reportEraSuperInit();
        AdReporter.reportInitSuccess();

        assertEquals(List.of("EraSuperInit", "ErasuperInitSucc"), names);
        Map map = event("ErasuperInitSucc");
        assertEquals("rule-a", map.get("ruleName"));
        assertEquals("1.8.5", map.get("SdkVersion"));
        assertEquals("ANDROID", map.get("os"));
        // roadName is null, so the key is left out instead of being sent empty.
        assertFalse(map.containsKey("roadName"));
    }

    @Test
    public void loadReportsWaterfallErrorsAndFailure() throws Exception {
        AdReporter.reportStartLoadAd("reward", "unit-r", "load-1");
        assertEquals("load-1", event("ErasuperStartLoadAd").get("adLoadingId"));
        AdResponse response = facebook("unit-r", null);
        AdReporter.reportDeliverResponse(response);
        // Each delivered response raises the waterfall level, so two deliveries give level 2 at
        // success.
        AdReporter.reportDeliverResponse(response);
        JSONObject failure = new JSONObject().put("network", "applovin");
        AdReporter.addAdapterError("unit-r", failure);
        AdReporter.reportSuccLoadAd("reward", "unit-r", response);

        Map succ = event("ErasuperSuccLoadAd");
        assertEquals(2, succ.get("waterfallLevel"));
        assertEquals("load-1", succ.get("adLoadingId"));
        // The success value joins the network name and the placement id with a hyphen, giving
        // "facebook-fb-1".
        assertEquals("facebook-fb-1", succ.get("loadingSucc"));
        assertTrue((Long) succ.get("loadingTime") >= 0);
        // Adapter errors added for the unit are collected into a JSONArray in the success event.
        JSONArray failures = (JSONArray) succ.get("adapterFailure");
        assertEquals(1, failures.length());
        assertEquals(failure, failures.get(0));

        // a new load of the unit starts its waterfall again
        AdReporter.reportStartLoadAd("inter", "unit-r", "load-2");
        AdReporter.reportFailLoadAd("inter", "unit-r", EraSuperError.NO_FILL, 3);
        Map fail = event("ErasuperFailLoadAd");
        assertEquals("NO_FILL", fail.get("reason"));
        assertEquals(3, fail.get("errorStep"));
        assertEquals(0, fail.get("waterfallLevel"));
        assertEquals("load-2", fail.get("adLoadingId"));
        assertFalse(fail.containsKey("adapterFailure"));
    }

    @Test
    public void batchLoadFinishIsSentOnce() {
        // With the counter zeroed, the two starts below make adunitNumber 2, sent as a long.
        AdReporter.batchLoadCount = 0;
        AdReporter.reportStartLoadAd("banner", "unit-b1", "b-1");
        AdReporter.reportStartLoadAd("banner", "unit-b2", "b-2");

        AdReporter.reportBatchLoadFinish();
        assertEquals(2L, event("ErasuperBatchLoadFinish").get("adunitNumber"));

        // A second call sends nothing, so only one batch event is ever recorded.
        AdReporter.reportBatchLoadFinish();
        assertEquals(1, names.stream().filter("ErasuperBatchLoadFinish"::equals).count());
    }

    @Test
    public void playClickFinishAndCloseCarryPricesAndEntrance() {
        AdManager.adEntranceByUnit.put("unit-p", "shop");
        AdManager.placementPriceByUnit.put("unit-p", 1.5f);
        AdReporter.reportStartLoadAd("reward", "unit-p", "p-1");
        AdReporter.reportStartLoadAd("inter", "unit-i", "i-1");
        // The data query value is URL-encoded, and once %3D and %26 are decoded into = and &, it
        // yields bid, charge and ascending prices of 0.5, 0.4 and 0.3.
        String url = "https://t.example/c?data=bid_price%3D0.5%26charge_price%3D0.4%26asc_price%3D0.3%26end";
        AdResponse response = facebook("unit-p", url);
        AdReporter.reportSuccLoadAd("reward", "unit-p", response);

        AdReporter.reportStartPlayAd("reward", "unit-p", "caller-entrance", response);
        Map play = event("ErasuperStartPlayAd");
        // The entrance registered for the unit, "shop", wins over the "caller-entrance" argument.
        assertEquals("shop", play.get("AdEntrance"));
        assertEquals(1.5f, play.get("placementPrice"));
        assertEquals("0.5", play.get("bidPrice"));
        assertEquals("0.4", play.get("chargePrice"));
        assertEquals("0.3", play.get("ascPrice"));
        assertEquals("fb-1", play.get("adPlacementId"));
        Map cache = (Map) play.get("cacheStatus");
        // getCacheStatus keeps only queued units of the reported type, so unit-i, started as
        // inter, is left out of the reward play.
        assertEquals(List.of("unit-p"), new ArrayList<>(cache.keySet()));
        assertEquals("AD_STATUS_LOAD_SUCCESS", ((Map) cache.get("unit-p")).get("status"));
        assertEquals("fb-1", ((Map) cache.get("unit-p")).get("adPlacementId"));

        AdReporter.reportClickAd("inter", "unit-i", "menu", response);
        // unit-i has no registered entrance, so the caller's "menu" is used, and it has no price,
        // so getPlacementPrice throws and placementPrice is left out.
        assertEquals("menu", event("ErasuperClickAd").get("AdEntrance"));
        assertFalse(event("ErasuperClickAd").containsKey("placementPrice"));

        AdReporter.reportFinishPlayAd("reward", "unit-p", response);
        AdReporter.reportClosePlayAd("reward", "unit-p", null, response);
        // Closing after a finish report gives isFinish true and marks the unit AD_STATUS_CLOSE_ADD
        // in the queue.
        assertEquals(true, event("ErasuperClosePlayAd").get("isFinish"));
        assertEquals("AD_STATUS_CLOSE_ADD", AdManager.adsQueue.get("unit-p").get("status"));

        AdReporter.reportClosePlayAd("reward", "unit-p", null, response);
        // The finish flag is cleared by the first close, so a second close without a new finish
        // gives false.
        assertEquals(false, event("ErasuperClosePlayAd").get("isFinish"));
    }

    @Test
    public void configReports() {
        AdReporter.reportGetConfigSucc();
        AdReporter.reportGetConfigFailed("timeout", true);

        assertEquals(List.of("ErasuperGetConfigSucc", "ErasuperGetConfigFailed"), names);
        assertEquals("timeout", event("ErasuperGetConfigFailed").get("reason"));
        assertEquals(true, event("ErasuperGetConfigFailed").get("useCache"));
    }

    @Test
    public void networkRules() {
        AdResponse rewarded = response("custom_native", "u", "com.erasuper.mobileads.GooglePlayServicesRewardedVideo",
                null, "adunit", "ca-1", "adUnitID", "ca-2");
        AdResponse interstitial = response("custom_native", "u", "com.erasuper.mobileads.GooglePlayServicesInterstitial",
                null, "adunit", "ca-1", "adUnitID", "ca-2");
        AdResponse ironsource = response("ironsource", "u", "com.erasuper.mobileads.IronSourceInterstitial",
                null, "applicationKey", "key", "instanceId", "7");
        AdResponse unknown = response("somenet", "u", "com.other.SomeNetAd", null);

        assertEquals("admob", AdReporter.getNetworkName(rewarded));
        assertEquals("ca-1", AdReporter.getAdUnitId(rewarded));
        assertEquals("ca-2", AdReporter.getAdUnitId(interstitial));
        assertEquals("ironsource", AdReporter.getNetworkName(ironsource));
        // The IronSource unit id joins applicationKey and instanceId with a hyphen, giving
        // "key-7".
        assertEquals("key-7", AdReporter.getAdUnitId(ironsource));
        assertEquals("somenet", AdReporter.getNetworkName(unknown));
        // An unrecognised network falls back to its network type for the name and its class name
        // for the unit id.
        assertEquals("com.other.SomeNetAd", AdReporter.getAdUnitId(unknown));
        // A custom_native response with an empty class name is named "null_custom_native", and a
        // null response gives "adnull" for both name and unit id.
        assertEquals("null_custom_native", AdReporter.getNetworkName(response("custom_native", "u", "", null)));
        assertEquals("adnull", AdReporter.getNetworkName(null));
        assertEquals("adnull", AdReporter.getAdUnitId(null));

        assertEquals("ironsource", AdReporter.getNetworkFromClassName("com.erasuper.mobileads.IronSourceInterstitial"));
        // A class name containing Chuanshanjia maps to toutiao, and any class name that matches no
        // known network gives "unknow".
        assertEquals("toutiao", AdReporter.getNetworkFromClassName("com.bytedance.ChuanshanjiaRewardedVideo"));
        assertEquals("unknow", AdReporter.getNetworkFromClassName("com.other.SomeNetAd"));
    }

    @Test
    public void eventsGoToJMDataUnlessTheListenerIsUsed() {
        AdReporter.useEventListener = false;
        AdReporter.reportGetConfigSucc();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JMData");
        // With the listener off, the event goes through JMData.onEvent and is logged once under
        // its tag as the name followed by the params.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.startsWith("ErasuperGetConfigSucc {"));

        AdReporter.useEventListener = true;
        AdReporter.eventListener = null;
        AdReporter.reportGetConfigSucc();
        // With the flag on but no listener, the event is dropped: nothing is logged and nothing is
        // collected.
        assertEquals(1, ShadowLog.getLogsForTag("JMData").size());
        assertTrue(names.isEmpty());
    }

    @Test
    public void logLongSplitsOnlyWhenDebugEnabled() {
        String line = "a".repeat(9000);
        AdReporter.logLong(line);
        assertTrue(ShadowLog.getLogsForTag(AdReporter.TAG).isEmpty());

        AdReporter.debugEnabled = true;
        AdReporter.logLong(line);
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdReporter.TAG)) {
            assertEquals(Log.INFO, item.type);
            lengths.add(item.msg.length());
        }
        // With debug on, 9000 characters are split into 4000-character pieces, giving 4000, 4000
        // and the remaining 1000, each logged at INFO level.
        assertEquals(List.of(4000, 4000, 1000), lengths);
    }
}
