package com.jalravia;

/**
 * The status of an ad unit in the ads queue kept by AdManager.
 */
public enum AdStatus {
    AD_STATUS_LOAD_ING,
    AD_STATUS_LOAD_SUCCESS,
    AD_STATUS_LOAD_FAIL,
    AD_STATUS_SHOWING,
    AD_STATUS_READY_TO_CLICK_OR_CLOSE,
    /**
     * What reportClosePlayAd leaves in the queue, as the tests check.
     */
    AD_STATUS_CLOSE_ADD
}
