// Stand-in for the ad mediation SDK's naming helper (not the real SDK): turns the hub-neutral
// event names ("myhubInitSucc") into this hub's ("ErasuperInitSucc").
package com.erasuper.common;

public class DefaultAdapterClasses {
    private static final String NEUTRAL_PREFIX = "myhub";

    public static String RHub(String name) {
        if (name != null && name.startsWith(NEUTRAL_PREFIX)) {
            return "Erasuper" + name.substring(NEUTRAL_PREFIX.length());
        }
        return name;
    }
}
