// Stand-in for the ad mediation SDK's load error (not the real SDK); toString() names the error.
package com.erasuper.mobileads;

public enum EraSuperError {
    NO_FILL
}
