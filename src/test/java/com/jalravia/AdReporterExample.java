/*
 * Walks one rewarded unit through every report from load start to close, then an interstitial load
 * that fails, and prints each event with its params to standard output instead of logging it
 * through JMData. The success report carries the loading id given at load start, so the start
 * report has to come first.
 */
package com.jalravia;

import android.content.Context;

import com.erasuper.mobileads.EraSuperError;
import com.erasuper.network.AdResponse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part: run with mvn test -Dtest=AdReporterExample, it prints each event and its params.
 */
@RunWith(RobolectricTestRunner.class)
public class AdReporterExample {

    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        AdReporter.init(app, null, null);
        // With this flag set and a listener present, events reach the lambda instead of the JMData
        // log.
        AdReporter.useEventListener = true;
        AdReporter.eventListener = (event, params) -> System.out.println(event + " " + params);

        // An entrance registered here takes priority over the one passed to the play, click and
        // close reports.
        AdManager.adEntranceByUnit.put("reward-unit", "main-menu");
        Map<String, String> extras = new HashMap<>();
        extras.put("placement_id", "fb-placement");
        AdResponse response = new AdResponse("facebook", "reward-unit",
                "com.erasuper.mobileads.FacebookRewardedVideo", extras, null);

        AdReporter.reportStartLoadAd("reward", "reward-unit", "load-1");
        AdReporter.reportSuccLoadAd("reward", "reward-unit", response);
        AdReporter.reportStartPlayAd("reward", "reward-unit", "main-menu", response);
        AdReporter.reportClickAd("reward", "reward-unit", "main-menu", response);
        AdReporter.reportFinishPlayAd("reward", "reward-unit", response);
        AdReporter.reportClosePlayAd("reward", "reward-unit", "main-menu", response);

        AdReporter.reportStartLoadAd("inter", "inter-unit", "load-2");
        // No interstitial response is delivered before this, so the failure carries a waterfall
        // level of zero.
        AdReporter.reportFailLoadAd("inter", "inter-unit", EraSuperError.NO_FILL, 1);
    }
}
