// Stand-in for the ad mediation SDK's entry class (not the real SDK): the app's event listener
// type, and the consent answer. It shows no consent dialog, so collecting is taken as allowed.
package com.erasuper.common;

import java.util.Map;

public class EraSuper {

    public interface AdsEventInterface {
        void onEvent(String event, Map params);
    }

    public static boolean canCollectPersonalInformation() {
        return true;
    }
}
