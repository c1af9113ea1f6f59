/*
 * Builds ad lifecycle analytics events (init, config, load, show, finish, click, close) and keeps
 * per-ad-unit tracking state in static maps between those callbacks. Each report method starts
 * from a fresh map made by buildBaseParams, which holds app version, signature MD5, emulator
 * flags, ids and AdManager rule fields. It then adds fields read from the AdResponse, updates the
 * AdManager ads queue status, and passes the map to sendEvent, which hands it to a registered
 * listener or to JMData. For a given unit, reportStartLoadAd must run before the success or fail
 * report, because it records the start time and loading id and resets the waterfall counter that
 * reportDeliverResponse increments. Run init first so events carry real app values instead of
 * defaults; every report method catches its own exceptions.
 */
package com.jalravia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.base.log.JMData;
import com.erasuper.common.ClientMetadata;
import com.erasuper.common.DefaultAdapterClasses;
import com.erasuper.common.EraSuper;
import com.erasuper.mobileads.EraSuperError;
import com.erasuper.network.AdResponse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdReporter {
    /**
     * Used by most log calls here; a few calls pass the same "LManager" string directly.
     */
    public static String TAG = "LManager";

    /**
     * These defaults go out in every event until init replaces them from the package info and the
     * signing certificate; signatureMd5 becomes "error" if hashing fails.
     */
    public static String appVersionName = "1";
    public static String appVersionCode = "1";
    public static String signatureMd5 = "unknow";
    public static String emulatorName = "unknow";

    /**
     * Sent as the "isemu" field next to emulatorName; neither value is assigned anywhere in this
     * class.
     */
    public static int isEmulator = 0;
    /**
     * Guards init so AdManager.init runs at most once, even when init is called again with a new
     * context or puid.
     */
    public static Boolean initialized = false;
    public static Class adapterClass = null;
    public static Method ruleName = null;
    static boolean googleActive = false;
    static String googleClientVersion = "0";


    /**
     * Holds the ad type last passed to reportStartLoadAd for each ad unit; a later load of the
     * same unit overwrites it.
     */
    public  static HashMap<String,String> adTypeByUnit = new HashMap<>();
    /**
     * puid changes only through init with a non-empty value or through setPuid; uid is sent as
     * "uid" only when non-empty.
     */
    public static String puid = "";
    public static String  uid = "";


    public static String customData = null;
    public static String sdkVersion = "1.8.5";
    public static String packageName = null;
    public static Context context = null;
    /**
     * When true, sendEvent delivers only to eventListener and skips JMData, even if no listener is
     * set.
     */
    public static boolean useEventListener = false;
    public static EraSuper.AdsEventInterface eventListener = null;

    /**
     * Incremented once per reportStartLoadAd and sent as "adunitNumber" by reportBatchLoadFinish;
     * nothing here resets it.
     */
    public static long batchLoadCount = 0;
    /**
     * Set after the first batch report, so reportBatchLoadFinish sends at most one event.
     */
    private static boolean batchLoadFinished = false;
    /**
     * Loading id of the most recent load for each ad unit; the success, fail and addAdapterError
     * paths read it to tie results to that load.
     */
    static HashMap<String,String> uuidByUnit = new HashMap<>();
    /**
     * System.currentTimeMillis recorded at the last load start for each unit, the base for
     * loadingTime.
     */
    static HashMap<String,Long> loadStartTimeByUnit= new HashMap<>();//millis
    /**
     * True from a finish-play report until the next close report or load start for that unit.
     */
    static HashMap<String,Boolean> playFinishByUnit= new HashMap<>();
    /**
     * Number of responses delivered since the unit's last load start; reportStartLoadAd removes
     * the entry and reportDeliverResponse increments it.
     */
    static HashMap<String,Integer> waterfallCountByUnit= new HashMap<>();
    /**
     * Keyed by loading id (see addAdapterError), so errors from two loads of the same unit stay in
     * separate arrays.
     */
    public static HashMap<String,JSONArray> adapterErrorsByUnit = new HashMap<>();

    /**
     * Gates logError, logInfo and logLong only; the direct Log calls elsewhere write regardless of
     * this flag.
     */
    public static boolean debugEnabled = false;

    /**
     * Any exception thrown while logging is swallowed, so logging never fails the caller.
     */
    public static void logError(String message) {
        try {
            if (debugEnabled){
                Log.e(TAG, message);
            }
        }catch (Exception e){

        }
    }
    public static void logInfo(String message) {
        try {
            if (debugEnabled){
                Log.i(TAG, message);
            }
        }catch (Exception e){

        }

    }
    /**
     * Splits the message so each logged piece holds at most 4000 characters and no newline; output
     * still appears only when debugEnabled is set.
     */
    public static void logLong(String message) {

        try{
            int p = 0, l = message.length(), max = 4000;
            // Each pass finds the next newline (or the end), logs chunks of up to max characters
            // up to it, then ++p steps over the newline. Example: a 9000-character line logs 4000,
            // 4000 and 1000 characters, and "a\nb" logs "a" then "b".
            while (p < l) {
                int i = message.indexOf('\n', p);
                if (i == -1) {
                    i = l;
                }
                do {
                    int nextp = Math.min(i, p + max);
                    logInfo(message.substring(p, nextp));
                    p = nextp;
                } while (p < i);
                ++p;
            }
        }catch (Exception e){

        }

    }

    /**
     * Returns the integer versionCode as a string, or "1" when the package lookup fails.
     */
    public static String getVersionCode(Context ctx){
        String verCode = "1";
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            verCode = ""+info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;

    }
    /**
     * Builds a new map on every call, so each report can add its own keys without touching other
     * events. The AdManager fields and uid are added only when present, so a missing value becomes
     * a missing key rather than a null entry.
     */
    private static Map buildBaseParams(){
        Map map = new HashMap();
        map.put("SdkVersion", sdkVersion);
        map.put("os", "ANDROID");
        map.put("emu", emulatorName);
        map.put("isemu", isEmulator);
        map.put("version", appVersionName);
        map.put("sn", signatureMd5);
        map.put("googleActive",googleActive);
        map.put("googleClientVersion",googleClientVersion);
        if (AdManager.ruleName !=null)
        map.put("ruleName", AdManager.ruleName);
        if (AdManager.roadName != null)
        map.put("roadName", AdManager.roadName);
        if (AdManager.adModelName != null)
            map.put("adModelName", AdManager.adModelName);
        if (uid != null   && uid.length() != 0){
            map.put("uid",uid);
        }

        return map;
    }
    /**
     * Hashes the first signing certificate with MD5 and hex-encodes the digest, also storing the
     * result in signatureMd5. Any failure ends in "error", including getSignatures returning null,
     * which makes the array access throw.
     */
    private static String loadSignatureMd5(Context ctx) {
        try {
            Signature[] signatures = getSignatures(ctx, ctx.getPackageName());
            byte[] cert = signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(cert);
            byte[] raw = md.digest();
            String hash = null;
            if (raw != null) {
                StringBuilder hex = new StringBuilder(2 * raw.length);
                for (int i = 0; i < raw.length; i++) {
                    // Each byte is masked to 0-255 and padded to two hex digits, so the 16-byte
                    // digest always yields 32 characters; byte 0x0A becomes "a", then "0a".
                    String s = Integer.toString((raw[i] & 0xFF), 16);
                    if (s.length() == 1) {
                        s = "0" + s;
                    }
                    hex.append(s);
                }
                hash = hex.toString();
            }
            signatureMd5 = hash;
        } catch (Exception ex) {
            signatureMd5 = "error";
        }
        return signatureMd5;
    }
    /**
     * Returns null for a null or empty package name, an unknown package, or missing package info.
     */
    private static Signature[] getSignatures(final Context ctx, String thePackageName) {
        if (thePackageName == null || thePackageName.length() == 0) {
            return null;
        }
        PackageManager manager = ctx.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = manager.getPackageInfo(thePackageName, PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (packageInfo != null) {
            return packageInfo.signatures;
        }
        return null;
    }
    /**
     * Adds adUnitId and adType on top of the base fields, each only when non-empty.
     */
    private static Map buildAdParams(String adUnitId, String adType){
        Map map = buildBaseParams();
        //过滤adUnitId为空
        if (adUnitId != null && adUnitId.length()>0){
            map.put("adUnitId", adUnitId);
        }
        //过滤adType为空
        if (adType != null && adType.length() > 0){
            map.put("adType", adType);
        }
        return map;
    }

    public static String getSdkVersion(){
        return sdkVersion;
    }

    /**
     * Ignores null or empty ids, so this method cannot clear a uid that is already set.
     */
    public static void setUid(String _uid){
        if (_uid != null && _uid.length() > 0)
        uid = _uid;
    }

    /**
     * Fills the static app fields, stores the context, customData and puid, then runs
     * AdManager.init once. customData is replaced even with null, while an empty puid keeps the
     * previous value.
     */
    public static void init(Context ctx, String _puid, String customData) {
        Log.i("LManager","setUpLogger");

        try {
            appVersionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            signatureMd5 = loadSignatureMd5(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appVersionCode = getVersionCode(ctx);
        Log.i(TAG,"setUpBaseParams-puid:" + _puid);
        if (ctx == null) {
            Log.e(TAG,"setUpBaseParams-mContext:is null");
        }
        else {
            context = ctx;
            Log.i(TAG,"setUpBaseParams-mContext:not null");
        }
        AdReporter.customData = customData;
        if (_puid != null && _puid.length()>0){
            puid = _puid;
        }
        packageName = ctx.getPackageName();
        // The flag is set before AdManager.init runs, so an init that throws is not retried on
        // later calls.
        if (!initialized) {
            initialized = true;
            try {
                AdManager.init(ctx);
            }catch (Exception e){
                logError("classJDAdManager init error");
                e.printStackTrace();
            }
        }
    }
    /**
     * Loads a fingerprint class by name through reflection, constructs it with the context and
     * calls its getUid(Context). Any failure, such as the class being absent, returns "unknow";
     * the result is not stored in puid.
     */
    public static String getPuidFromBase(Context ctx){
        String result = "";
        try {
            Class fingerInfoClass = Class.forName("com.jdtech.jmdata.common.model.FingerInfo");
            Constructor constructor = fingerInfoClass.getConstructor(Context.class);
            Object fingerInfo = constructor.newInstance(ctx);
            Method getUid = fingerInfoClass.getMethod("getUid",Context.class);
            result = (String) getUid.invoke(fingerInfo, ctx);
            Log.e("LManager", "getPuid From base:" + result);
            return result;

        }catch (Exception e){
            Log.e("LManager", "getPuid--ERROR");
        }
        return "unknow";
    }
    /**
     * Unlike init, stores the value exactly as given, null or empty included.
     */
    public static void setPuid(String idfa){
        puid = idfa;
    }


    ///发送erasuper初始化完成
    public static void reportEraSuperInit() {
        // Sends only the base parameters under a fixed event name; the advertising id is fetched
        // only for the log line.
        try {
            Log.i(TAG, "OnEraSuperInit===idfa:" + getIdfa());

            sendEvent("EraSuperInit",buildBaseParams());

        } catch (Exception e) {
            Log.i(TAG, "EraSuperInit===ERR");
        }
    }
    ///发送广告源初始化成功
    public static void reportInitSuccess() {
        // Ad-source events pass their name through DefaultAdapterClasses.RHub before sending, as
        // do all the ad events below; init and config events use fixed names.
        try {
            Log.i(TAG, "ErasuperInitSucc===idfa:" + getIdfa());

            sendEvent(DefaultAdapterClasses.RHub("myhubInitSucc"),buildBaseParams());

        } catch (Exception e) {
            Log.i(TAG, "ErasuperInitSucc===ERR");
        }
    }

    /**
     * Skips null or empty values so the event leaves the field out instead of sending an empty
     * string; a null key would throw.
     */
    private static void putIfValid(String key, String value, Map map){
        if (value!= null && key.length() > 0 && value.length()>0 ){
            map.put(key,value);
        }
    }

    ///发送开始播放广告事件
    public static void reportStartPlayAd(String adType, String adUnit,String adEntrance, AdResponse response) {
        // Show event: for reward ads the entrance comes from AdManager.getAdEntrance instead of
        // the argument, and network, placement and prices are read from the response.
        try {

            String entrance = adEntrance;
            if (adType.equals("reward")){
                entrance = AdManager.getAdEntrance(adUnit);
            }

            String adSourceName;

            // Prices come from the click-tracking URL through extractClickParam and are left out
            // when not found.
            Map map = buildAdParams(adUnit, adType);

            //过滤adSource为空
            adSourceName = getNetworkName(response);
            String adPlacementId = getAdUnitId(response);
            String bidPrice = extractClickParam(response, "bid_price");
            String chargePrice = extractClickParam(response, "charge_price");
            String ascPrice = extractClickParam(response, "asc_price");
            putIfValid("adSource",adSourceName,map);
            putIfValid("adPlacementId",adPlacementId,map);
            putIfValid("bidPrice",bidPrice,map);
            putIfValid("chargePrice",chargePrice,map);
            putIfValid("ascPrice",ascPrice,map);
            putIfValid("AdEntrance",entrance,map);

            // placementPrice is optional; any failure leaves it out without logging.
            try {
                float placementPrice = AdManager.getPlacementPrice(adUnit);
                map.put("placementPrice", placementPrice);
            }catch (Exception e){

            }
            try {
                Map adsCacheMap = AdManager.getCacheStatus(adUnit, adEntrance, adType);
                map.put("cacheStatus", adsCacheMap);
            }catch (Exception e){
                Log.e(TAG,"ErasuperStartPlayAd---ERROR");
                e.printStackTrace();
            }

            // Marks the unit's queue entry as showing; if this fails it is only logged and the
            // event is still sent.
            try {
                AdManager.modifyAdsQueue(adUnit, AdStatus.AD_STATUS_SHOWING, getAdUnitId(response));
            } catch (Exception e) {
                logError("onRewardedVideoStarted---err---video");
            }

            sendEvent(DefaultAdapterClasses.RHub("myhubStartPlayAd"),map);

            Log.i(TAG, "ErasuperStartPlayAd-------AdEntrance=="+entrance+"===adType:"+adType+"===adUnit:" + adUnit+"===adSource:"+getNetworkName(response)
                    +"======adPlacementId:"+getAdUnitId(response)+"===chargePrice:"+chargePrice);

        } catch (Exception e) {
            Log.i(TAG, "ErasuperStartPlayAd===ERR");
        }
    }

    /**
     * Routes every event: to eventListener when useEventListener is set, where it is dropped if no
     * listener is registered, and to JMData.onEvent otherwise. Delivery errors are logged and
     * swallowed.
     */
    private static void sendEvent(String event,Map map){
        try {
            if (useEventListener) {
                if (eventListener != null) {
                    eventListener.onEvent(event, map);
                }
            } else {
                JMData.onEvent(event, map);
            }
        }catch (Exception e){
            logError("LManager sendEvent Error");
            e.printStackTrace();
        }
    }

    ///发送播放完成事件
    public  static void reportFinishPlayAd(String adType, String adUnit,AdResponse response) {
        // Updates the queue to ready-to-click-or-close, then sets the unit's play-finish flag that
        // reportClosePlayAd later sends as isFinish. Non-reward ads send no AdEntrance.
        try {
            String adEntrance = null;
            if (adType.equals("reward")){
                adEntrance = AdManager.getAdEntrance(adUnit);
            }
            try {
                AdManager.modifyAdsQueue(adUnit, AdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, getAdUnitId(response));
            } catch (Exception ex) {
                logError("ModifyAdsQueue---Error---onRewardedVideoCompleted");
            }

            // Must be set here, before any close report for this show reads it.
            setPlayFinish(adUnit,true);

            Map map = buildAdParams(adUnit, adType);

            String adSourceName = "";
            String adPlacementId = "";
            String bidPrice = "";
            String chargePrice = "";
            String ascPrice = "";
            adSourceName = getNetworkName(response);
            adPlacementId = getAdUnitId(response);
            bidPrice = extractClickParam(response, "bid_price");
            chargePrice = extractClickParam(response, "charge_price");
            ascPrice = extractClickParam(response, "asc_price");
            putIfValid("bidPrice",bidPrice,map);
            putIfValid("chargePrice",chargePrice,map);
            putIfValid("ascPrice",ascPrice,map);
            putIfValid("adSource",adSourceName,map);
            putIfValid("adPlacementId",adPlacementId,map);
            putIfValid("MpPrice",null,map);
            putIfValid("AdEntrance",adEntrance,map);

            try {
                float placementPrice = AdManager.getPlacementPrice(adUnit);
                map.put("placementPrice", placementPrice);
            }catch (Exception e){
                logError( "EraSuperFinishPlayAd--get place error");
            }


            sendEvent(DefaultAdapterClasses.RHub("myhubFinishPlayAd"), map);


            Log.i(TAG, "EraSuperFinishPlayAd-------AdEntrance==" + adEntrance + "===adType:" + adType + "===adUnit:" + adUnit+"===adSource:" + getNetworkName(response)+"===chargePrice:"+chargePrice+"===adPlacementId:"+getAdUnitId(response));

        } catch (Exception e) {
            Log.i(TAG, "EraSuperFinishPlayAd===ERR");
        }
    }

    //关闭广告
    public  static void reportClosePlayAd(String adType, String adUnit, String adEntrance,AdResponse response) {
        // Close event: same response-derived fields as the other show events, plus isFinish taken
        // from the play-finish flag. The flag is read before sending and cleared after, so the
        // next show starts unfinished.
        try {
            if (adType.equals("reward")){
                adEntrance = AdManager.getAdEntrance(adUnit);
            }

            try {
                AdManager.modifyAdsQueue(adUnit, AdStatus.AD_STATUS_CLOSE_ADD, getAdUnitId(response));
            } catch (Exception ex) {
                logError("ModifyAdsQueue---err---video");
            }

            Map map = buildAdParams(adUnit, adType);

            String adSourceName = "";
            String adPlacementId = "";
            String bidPrice = "";
            String chargePrice = "";
            String ascPrice = "";
            adSourceName = getNetworkName(response);
            adPlacementId = getAdUnitId(response);
            // Gives false for a show with no finish report since the last load start, and null if
            // the unit has no entry at all.
            Boolean isfinish = isPlayFinish(adUnit);
            bidPrice = extractClickParam(response, "bid_price");
            chargePrice = extractClickParam(response, "charge_price");
            ascPrice = extractClickParam(response, "asc_price");
            putIfValid("bidPrice",bidPrice,map);
            putIfValid("chargePrice",chargePrice,map);
            putIfValid("ascPrice",ascPrice,map);
            putIfValid("adSource",adSourceName,map);
            putIfValid("adPlacementId",adPlacementId,map);
            putIfValid("AdEntrance",adEntrance,map);
            putIfValid("MpPrice",null,map);
            map.put("isFinish",isfinish);

            try {
                float placementPrice = AdManager.getPlacementPrice(adUnit);
                map.put("placementPrice", placementPrice);
            }catch (Exception e){
                logError( "closePlayAd--get place error");
            }

            sendEvent(DefaultAdapterClasses.RHub("myhubClosePlayAd"),map);


            Log.i(TAG, "EraSuperclosePlayAd-------AdEntrance==" + adEntrance + "===adType:" + adType + "===adUnit:" + adUnit+"===adSource:" + getNetworkName(response)+"===chargePrice:"+chargePrice+"===adPlacementId:"+getAdUnitId(response)+"===PlayFinish:"+isfinish);

            // Cleared only after the event has gone out, so the value sent above reflects this
            // show.
            setPlayFinish(adUnit,false);
        } catch (Exception e) {
            Log.i(TAG, "closePlayAd===ERR");
        }
    }

    //点击广告
    public static void reportClickAd(String adType, String adUnit,String adEntrance, AdResponse response) {
        // Click leaves the queue at the ready-to-click-or-close status, the same status the finish
        // report sets.
        try {
            if (adType.equals("reward")){
                adEntrance = AdManager.getAdEntrance(adUnit);
            }

            try {
                AdManager.modifyAdsQueue(adUnit, AdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, getAdUnitId(response));
            } catch (Exception ex) {
                logError("ErasuperClickAd---err---video");
            }
            Map map = buildAdParams(adUnit, adType);
            String adSourceName = "";
            String adPlacementId = "";
            String bidPrice = "";
            String chargePrice = "";
            String ascPrice = "";
            adSourceName = getNetworkName(response);
            adPlacementId = getAdUnitId(response);

            bidPrice = extractClickParam(response, "bid_price");
            chargePrice = extractClickParam(response, "charge_price");
            ascPrice = extractClickParam(response, "asc_price");
            putIfValid("bidPrice",bidPrice,map);
            putIfValid("chargePrice",chargePrice,map);
            putIfValid("ascPrice",ascPrice,map);
            putIfValid("adSource",adSourceName,map);
            putIfValid("MpPrice",null,map);
            putIfValid("adPlacementId",adPlacementId,map);
            putIfValid("AdEntrance",adEntrance,map);

            try {
                float placementPrice = AdManager.getPlacementPrice(adUnit);
                map.put("placementPrice", placementPrice);
            }catch (Exception e){
                logError( "ErasuperClickAd--get place error");
            }

            sendEvent(DefaultAdapterClasses.RHub("myhubClickAd"),map);

            Log.i(TAG, "ErasuperClickAd-------AdEntrance=="+adEntrance+"===adType:"+adType+"===adUnit:" + adUnit +"===adSource:"+getNetworkName(response)+"===chargePrice:"+chargePrice+"===adPlacementId:"+getAdUnitId(response));


        } catch (Exception e) {
            Log.i(TAG, "ErasuperClickAd===ERR");
        }
    }


    //开始加载广告
    public  static void reportStartLoadAd(String adType, String adUnit,String adLoadingId) {
        // Starts tracking a load for the unit: records its type, start time, an empty waterfall
        // count, an unfinished play flag and the loading id. Maps found null are recreated. Each
        // step overwrites the previous load's state for that unit, so only the latest load per
        // unit is tracked.
        try {
            try {
                AdManager.modifyAdsQueue(adUnit, AdStatus.AD_STATUS_LOAD_ING, "");
            }catch (Exception e){
                logError("ErasuperStartLoadAd---ModifyAdsQueue---err---video");
            }



            if (adTypeByUnit == null) {
                adTypeByUnit = new HashMap<>();
            }
            adTypeByUnit.put(adUnit, adType);

            if (loadStartTimeByUnit == null) {
                loadStartTimeByUnit= new HashMap<>();
            }
            loadStartTimeByUnit.put(adUnit,System.currentTimeMillis());

            // Removing the entry restarts the waterfall level at 0 for this load.
            try {
                if (waterfallCountByUnit != null) {
                    waterfallCountByUnit.remove(adUnit);//清空value
                }
            }catch (Exception e){
                Log.i(TAG, "Err-get_count_in_map_water_fall");
            }
            setPlayFinish(adUnit,false);

            if (uuidByUnit == null) {
                uuidByUnit= new HashMap<>();
            }
            uuidByUnit.put(adUnit,adLoadingId);


            Map map = buildAdParams(adUnit,adType);
            putIfValid("adLoadingId",adLoadingId,map);
            // Counted for the "adunitNumber" field of reportBatchLoadFinish.
            batchLoadCount += 1;

            sendEvent(DefaultAdapterClasses.RHub("myhubStartLoadAd"),map);

            Log.i(TAG, String.format("ErasuperStartLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:",adType,adUnit,adLoadingId));

        } catch (Exception e) {
            Log.i(TAG, "ErasuperStartLoadAd===ERR");
        }
    }

    //广告加载成功
    public static void reportSuccLoadAd(String adType, String adUnit, AdResponse response) {
        // Success event: loadingTime is measured from the load start, waterfallLevel is the number
        // of delivered responses since then, and adapterFailure holds the errors under the loading
        // id. Example: a start at 1000 ms and success at 3500 ms give loadingTime 2500; two
        // delivered responses give waterfallLevel 2.
        try {
            if (response != null){
                try {
                    AdManager.modifyAdsQueue(adUnit, AdStatus.AD_STATUS_LOAD_SUCCESS, getAdUnitId(response));
                } catch (Exception ex) {
                    logError( "ErasuperSuccLoadAd---ModifyAdsQueue---err---video");
                }
                Long loadingTime = getLoadingTime(adUnit);
                int waterfallLevel = getWaterfallCount(adUnit);

                // For example, network "facebook" and placement "123" give "facebook-123".
                String loadingSucc = getNetworkName(response) + "-" + getAdUnitId(response);

                String adLoadingId = getCurrentUuid(adUnit);


                //每次请求广告的UUID
                Map map = buildAdParams(adUnit,adType);
                putIfValid("adLoadingId",adLoadingId,map);


                map.put("networkType", getNetworkName(response));
                // Unlike putIfValid above, this put keeps the key even when the id is null or
                // empty.
                map.put("adLoadingId", adLoadingId);
                map.put("loadingTime", loadingTime);
                map.put("waterfallLevel", waterfallLevel);
                map.put("loadingSucc",loadingSucc);


                try {
                    float placementPrice = AdManager.getPlacementPrice(adUnit);
                    map.put("placementPrice", placementPrice);
                }catch (Exception e){

                }

                try {
                    // getAdapterErrors returns an empty array when no errors were recorded for
                    // this loading id.
                    JSONArray jsonArray = getAdapterErrors(adLoadingId);
                    map.put("adapterFailure", jsonArray);
                }catch (Exception e){

                }

                try {
                    if (adType.equals("reward")) {

                        JSONArray jsonArray = getAdapterErrors(adLoadingId);
                        map.put("adapterFailure", jsonArray);
                    }
                }catch (Exception e){

                }

                sendEvent(DefaultAdapterClasses.RHub("myhubSuccLoadAd"),map);

                Log.i(TAG, String.format("ErasuperSuccLoadAd adType:%-15s networkType:%-15s adUnitId:%-15s adLoadingId%-25s:",adType,getNetworkName(response),adUnit,adLoadingId));
            }else{
                // A null response is recorded as a failed load in the queue when the unit is
                // known; no event is sent in this case.
                Log.e(TAG, "ErasuperSuccLoadAd------------adUnit:"+adUnit+"----mAdResponse is null");
                if (adUnit != null && adUnit.length() != 0){
                    AdManager.modifyAdsQueue(adUnit, AdStatus.AD_STATUS_LOAD_FAIL, "");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ErasuperSuccLoadAd===ERR");
        }
    }

    //广告加载失败
    public static void reportFailLoadAd(String adType, String adUnit, EraSuperError reason,int nullResponseType) {
        // Fail event: marks the queue failed and sends loadingTime, waterfallLevel and loading id
        // as the success report does, plus reason and errorStep (the nullResponseType argument). A
        // null reason leaves out "reason" because its toString throws inside its own try.
        try {
            try {
                AdManager.modifyAdsQueue(adUnit, AdStatus.AD_STATUS_LOAD_FAIL, "");
            } catch (Exception ex) {
                logError( "ModifyAdsQueue---err---video");
            }

            Long loadingTime = getLoadingTime(adUnit);
            int waterfallLevel = getWaterfallCount(adUnit);
            String adLoadingId = getCurrentUuid(adUnit);
            Map map = buildAdParams(adUnit,adType);
            putIfValid("adLoadingId",adLoadingId,map);
            map.put("adLoadingId", adLoadingId);
            map.put("loadingTime", loadingTime);
            map.put("waterfallLevel", waterfallLevel);
            try {
                map.put("reason", reason.toString());
            }catch (Exception e){

            }
            try {
                map.put("errorStep", nullResponseType);
            }catch (Exception e){

            }

            try {
                // On failure, adapter errors are attached only for reward ads, while the success
                // path attaches them for every type.
                if (adType.equals("reward")) {
                    JSONArray jsonArray = getAdapterErrors(adLoadingId);
                    map.put("adapterFailure", jsonArray);
                }
            }catch (Exception e){

            }

            sendEvent(DefaultAdapterClasses.RHub("myhubFailLoadAd"),map);

            Log.i(TAG, String.format("ErasuperFailLoadAd adType:%-15s adUnitId:%-15s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s",adType,adUnit,adLoadingId,loadingTime,reason.toString()));

        } catch (Exception e) {
            Log.i(TAG, "ErasuperFailLoadAd===ERR");
        }
    }


    // reports once how long the first batch of ad loads took
    public static void reportBatchLoadFinish(){
        // Sends at most one event, measuring time from AdManager.loadStartTime rather than from
        // any single unit. Example: loadStartTime 10000 and now 14000 give loadingTime 4000, sent
        // together with the current batchLoadCount.
        try {
            if (batchLoadFinished){
                return;
            }


            long now = System.currentTimeMillis();

            Map map = buildBaseParams();

            long loadingTime = now -  AdManager.loadStartTime;

            map.put("loadingTime", loadingTime);
            map.put("adunitNumber", batchLoadCount);

            sendEvent(DefaultAdapterClasses.RHub("myhubBatchLoadFinish"),map);

            // sendEvent catches its own errors, so the flag is set whenever the map was built,
            // even if delivery failed.
            batchLoadFinished = true;

            Log.e(TAG, "ErasuperBatchLoadFinish----------totalLoad:"+batchLoadCount+"-----loadingTime:"+loadingTime);

        } catch (Exception e) {
            Log.i(TAG, "ErasuperBatchLoadFinish===ERR");
        }
    }

    /**
     * Sends the reason and whether cached configuration is in use, under a fixed event name.
     */
    public static void reportGetConfigFailed(String reason,boolean useCache){
        try {
            Map map = buildBaseParams();
            map.put("reason", reason);
            map.put("useCache", useCache);
            sendEvent("ErasuperGetConfigFailed",map);

        } catch (Exception e) {
            Log.e(TAG, "ErasuperGetConfigFailed===ERR");
        }
    }

    public static void reportGetConfigSucc(){
        try {
            sendEvent("ErasuperGetConfigSucc",buildBaseParams());
        } catch (Exception e) {
            Log.e(TAG, "ErasuperGetConfigFailed===ERR");
        }
    }

    // counts delivered responses per ad unit as the waterfall level
    public  static void reportDeliverResponse(AdResponse response) {
        // Runs only when debugEnabled is set; this first try also absorbs a null response.
        try {
            logError(  "deliverResponse:" + response.getNetworkType() + "__adunit id:" + response.getAdUnitId());
        }catch (Exception e){

        }

        // Increments the delivered-response count for the response's ad unit; this count becomes
        // waterfallLevel. Example: three responses for one unit after its load start give 3. A
        // null response throws on getAdUnitId and nothing is counted.
        try {
            String adUnit = response.getAdUnitId();
            try {
                if (waterfallCountByUnit == null) {
                    waterfallCountByUnit= new HashMap<>();
                }
                Integer value = waterfallCountByUnit.get(adUnit);
                if (value == null){
                    value =0;
                }
                value = value + 1;
                waterfallCountByUnit.put(adUnit,value);
            }catch (Exception e){
                Log.i(TAG, "Err-add_count_to_map_water_fall");
            }
        }catch (Exception e){
            Log.i(TAG, "deliverResponse===ERR");
        }
    }

    /**
     * Appends the failure to the array stored under the unit's current loading id, creating the
     * array on first use. It is ignored when no loading id was stored for the unit. The array is
     * stored back under the same id, so later success or fail reports see every failure since that
     * load began.
     */
    public static void addAdapterError(String adUnit,JSONObject adapterFailure){
        try {
            logError(  "deliverAdapterError___adunitId:" + adUnit + "___adapterFailure:" + adapterFailure);
        }catch (Exception e){

        }

        try {
            String uuid = getCurrentUuid(adUnit);
            if (uuid != null && uuid.length()>0) {
                try {
                    if (adapterErrorsByUnit == null) {
                        adapterErrorsByUnit = new HashMap<String, JSONArray>();
                    }
                    JSONArray adapterErrors;
                    if (adapterErrorsByUnit.containsKey(uuid)) {
                        adapterErrors = adapterErrorsByUnit.get(uuid);
                    } else {
                        adapterErrors = new JSONArray();
                    }
                    adapterErrors.put(adapterFailure);
                    adapterErrorsByUnit.put(uuid, adapterErrors);
                } catch (Exception e) {
                    Log.e(TAG, "addAdapterError---Error");
                }
            } else {
                Log.i(TAG, "deliverResponse===ERR---2,null uuid");
            }
        }catch (Exception e){
            Log.i(TAG, "deliverResponse===ERR");
        }
    }




    /**
     * Builds a network-specific placement id from the server extras, chosen by getNetworkName.
     * Returns "adnull" for a null response, "error" on any exception, "unknow" for an admob class
     * that matches no branch, and the custom event class name for unlisted networks. Missing
     * extras appear as "null" through string concatenation, so vungle with appId "a" and no pid
     * gives "a-null".
     */
    public static String getAdUnitId(AdResponse response){
        String adUnit = "unknow";
        if (response == null){
            return "adnull";
        }
        try {
            String network = getNetworkName(response);
            if (network.equals("admob")){
                if (response.getCustomEventClassName().contains("GooglePlayServicesRewardedVideo") ||
                        response.getCustomEventClassName().contains("GooglePlayServicesNative") ){
                    adUnit = response.getServerExtras().get("adunit");
                }else if(response.getCustomEventClassName().contains("GooglePlayServicesInterstitial") ||
                        response.getCustomEventClassName().contains("GooglePlayServicesBanner")){
                    adUnit = response.getServerExtras().get("adUnitID");
                }
            }else if(network.equals("toutiao")){
                adUnit = response.getServerExtras().get("codeid");
            }else if(network.equals("ironsource")){
                String instanceId = response.getServerExtras().get("instanceId");
                String appKey = response.getServerExtras().get("applicationKey");
                adUnit = appKey +"-"+instanceId;
            }else if(network.equals("facebook")){
                adUnit = response.getServerExtras().get("placement_id");
            }else if(network.equals("applovin")){
                adUnit = response.getServerExtras().get("zone_id");
            }else if(network.equals("adcolony")){
                String appId = response.getServerExtras().get("appId");
                String zoneId = response.getServerExtras().get("zoneId");
                adUnit = appId +"-"+zoneId;
            }else if(network.equals("vungle")){
                String appId = response.getServerExtras().get("appId");
                String pid = response.getServerExtras().get("pid");
                adUnit = appId +"-"+pid;
            }else if(network.equals("unity")){
                String gameId = response.getServerExtras().get("gameId");
                String zoneId = response.getServerExtras().get("zoneId");
                adUnit = gameId +"-"+zoneId;
            }else if(network.equals("xiaomi")){
                String adunit = response.getServerExtras().get("codeid");
                String appId = response.getServerExtras().get("appid");
                adUnit = adunit +"-"+appId;
            }else if(network.equals("mtg")) {

                // Field order differs between networks: mtg and fyber put appid first, while
                // xiaomi, gdt and baidu put codeid first; codeid "c" with appid "a" gives "a-c"
                // for mtg and "c-a" for gdt.
                String codeId = response.getServerExtras().get("codeid");
                String appId = response.getServerExtras().get("appid");
                adUnit = appId + "-" +codeId;
            }else if(network.equals("gdt")) {
                String adunit = response.getServerExtras().get("codeid");
                String appId = response.getServerExtras().get("appid");
                adUnit = adunit +"-"+appId;
            }else if(network.equals("baidu")) {
                String codeId = response.getServerExtras().get("codeid");
                String appId = response.getServerExtras().get("appid");
                adUnit = codeId +"-"+appId;
            }else if(network.equals("tiktok")) {
                adUnit = response.getServerExtras().get("codeid");
            }
            else if(network.equals("fyber")) {
                String spotid = response.getServerExtras().get("spotid");
                String appId = response.getServerExtras().get("appid");
                adUnit = appId + "-" +spotid;
            }
            else{
                adUnit =  response.getCustomEventClassName();
            }
        }catch (Exception e){
            adUnit = "error";
        }
                return adUnit;
    }

    /**
     * Case-insensitive substring checks in a fixed order, where the first match wins; a name
     * containing both "ironsource" and "facebook" maps to "ironsource". No match gives "unknow",
     * and a null className throws NullPointerException.
     */
    public static String getNetworkFromClassName(String className){
        String lowerClassName = className.toLowerCase();
        int index = lowerClassName.indexOf("ironsource");
        if (index >= 0){
            return "ironsource";
        }
         index = lowerClassName.indexOf("facebook");
        if (index >= 0){
            return "facebook";
        }
        index = lowerClassName.indexOf("googleplayservices");
        if (index >= 0){
            return "admob";
        }
        index = lowerClassName.indexOf("vungle");
        if (index >= 0){
            return "vungle";
        }
        index = lowerClassName.indexOf("applovin");
        if (index >= 0){
            return "applovin";
        }
        index = lowerClassName.indexOf("adcolony");
        if (index >= 0){
            return "adcolony";
        }
        index = lowerClassName.indexOf("chuanshanjia");
        if (index >= 0){
            return "toutiao";
        }

        index = lowerClassName.indexOf("unity");
        if (index >= 0){
            return "unity";
        }
        index = lowerClassName.indexOf("mintegral");
        if (index >= 0){
            return "mtg";
        }
        index = lowerClassName.indexOf("xiaomi");
        if (index >= 0){
            return "xiaomi";
        }
        index = lowerClassName.indexOf("gdt");
        if (index >= 0){
            return "gdt";
        }
        index = lowerClassName.indexOf("baidu");
        if (index >= 0){
            return "baidu";
        }
        index = lowerClassName.indexOf("tiktok");
        if (index >= 0){
            return "tiktok";
        }
        index = lowerClassName.indexOf("fyber");
        if (index >= 0){
            return "fyber";
        }
        return "unknow";
    }

    //获取广告准确的配置信息
    public static String getNetworkName(AdResponse response){
        // Maps getNetworkType to the short names used in events. For custom_native, the class name
        // decides: a GooglePlayServices class gives admob, two exact class names give toutiao, any
        // other keeps the full class name, and an empty one gives "null_custom_native". Unlisted
        // types pass through unchanged, and a null type becomes "error" through the caught
        // exception.
        if (response == null){
            return "adnull";
        }
        String networkName;
        try {
            networkName = response.getNetworkType();

            if (networkName.equals("custom_native")){
                networkName = response.getCustomEventClassName();
                if (networkName != null && networkName.length() >0){
                    if(networkName.contains("mobileads.GooglePlayServices")){
                        networkName = "admob";
                    }else if(networkName.equals("com.bytedance.ChuanshanjiaInterstitial") ||
                            networkName.equals("com.bytedance.ChuanshanjiaRewardedVideo")){
                        networkName = "toutiao";
                    }

                }else{
                    networkName = "null_custom_native";
                }


            }else if(networkName.equals("admob_native")){
                networkName = "admob";
            }else if(networkName.equals("adcolony")){
                networkName = "adcolony";
            }else if(networkName.equals("vungle")){
                networkName = "vungle";
            }else if(networkName.equals("unity")){
                networkName = "unity";
            }else if(networkName.equals("applovin_sdk")){
                networkName = "applovin";
            }else if(networkName.equals("ironsource")){
                networkName = "ironsource";
            }else if(networkName.equals("facebook")){
                networkName = "facebook";
            }else if(networkName.equals("marketplace")){
                networkName = "marketplace";
            }else if(networkName.equals("xiaomi")){
                networkName = "xiaomi";
            }else if(networkName.equals("mtg")){
                networkName = "mtg";
            }else if(networkName.equals("gdt")){
                networkName = "gdt";
            }else if(networkName.equals("baidu")){
                networkName = "baidu";
            }else if(networkName.equals("tiktok")){
                networkName = "tiktok";
            }else if(networkName.equals("fyber")){
                networkName = "fyber";
            }else{
                networkName = response.getNetworkType();
            }
        }catch (Exception e){
            networkName = "error";
        }
        return networkName;
    }

    /**
     * Returns null, not the initial "", when the unit has no stored loading id, because the result
     * of get replaces it.
     */
    private static String getCurrentUuid(String adUnit){
        String uuid = "";
        try {
            if (uuidByUnit == null){
                uuidByUnit = new HashMap<>();
            }
            uuid =  uuidByUnit.get(adUnit);
        }catch (Exception e){
            Log.e(TAG, "getCurrentNetworkRequestUUid--Error");
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Gives the current time minus the stored start time; with no start recorded, unboxing the
     * null start throws and 0 is returned.
     */
    private static Long getLoadingTime(String adUnit){
        try {
            Long now = System.currentTimeMillis();
            Long start_time = loadStartTimeByUnit.get(adUnit);
            return now - start_time;
        }catch (Exception e){
            return 0L;
        }
    }
    private static void setPlayFinish(String adUnit, Boolean isFinished){
        if (playFinishByUnit== null){
            playFinishByUnit = new HashMap<>();
        }
        playFinishByUnit.put(adUnit,isFinished);
    }
    /**
     * Returns null, not false, when the unit has no entry, because the result of get replaces the
     * default.
     */
    private static Boolean isPlayFinish(String adUnit){
        Boolean isFinish = false;
        try {
            isFinish = playFinishByUnit.get(adUnit);
        }catch (Exception e){

        }
        return isFinish;
    }
    /**
     * Returns the stored array instance for the loading id, or a new empty array when none exists
     * or lookup fails.
     */
    private static JSONArray getAdapterErrors(String adLoadingId) {
        try {

            if (adapterErrorsByUnit != null) {
                if (adapterErrorsByUnit.containsKey(adLoadingId)) {
                    return adapterErrorsByUnit.get(adLoadingId);
                } else {
                    return new JSONArray();
                }
            } else {
                return new JSONArray();
            }
        }catch (Exception e){
            Log.e(TAG,"getAdapterErrString---ERROR");
            e.printStackTrace();

            return new JSONArray();
        }
    }

    /**
     * Returns 0 when the unit has no delivered responses counted or the map is null.
     */
    private static int getWaterfallCount(String adUnit){
        int count = 0;
        try {
            if (waterfallCountByUnit!= null){
                Integer value = waterfallCountByUnit.get(adUnit);
                if (value == null){
                    count = 0;
                }else {
                    count = value;
                }
            }else {
                Log.i(TAG, "Err-get_count_in_map_water_fall===is null");
            }
        }catch (Exception e){
            Log.i(TAG, "Err-get_count_in_map_water_fall");
        }
        return count;

    }

    /**
     * Advertising id, fetched subject to EraSuper.canCollectPersonalInformation(); it is null when
     * metadata is missing or any call fails, and is used only in log lines.
     */
    private static String getIdfa(){
        try {
            ClientMetadata clientMetadata = ClientMetadata.getInstance();
            if (clientMetadata == null) {
                return null;
            }
            return clientMetadata.getEraSuperIdentifier().getAdvertisingInfo().getIdentifier(EraSuper.canCollectPersonalInformation());
        }catch (Exception e){
            return  null;
        }
    }



    /**
     * Reads a value that appears URL-encoded in the click-tracking URL as key%3D value %26, the
     * encodings of "=" and "&", taking the shortest match. Returns null when there is no URL, no
     * match (including a value at the end with no trailing %26) or any error.
     */
    private static String extractClickParam(AdResponse response, String key) {
        try {
            String urlString = response.getClickTrackingUrl();
            if (urlString == null || urlString.length() <= 0){
                return null;
            }
            String result = null;
            String reg = key + "%3D(.*?)%26";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(urlString);

            if (matcher.find()) {
                result = matcher.group(0);
                // Skips the key and "%3D" and drops the trailing "%26"; for key "bid_price" (9
                // characters), the match "bid_price%3D1.25%26" becomes substring(12, length - 3),
                // which is "1.25".
                result = result.substring(key.length() + 3,result.length()-3);
            }
            return result;
        }catch (Exception e){
            return null;
        }

    }

}
