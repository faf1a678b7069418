package com.onesignal;

/**
 * Stand-in for OneSignal's device state: the push user id of this device.
 */
public class OSDeviceState {
    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
