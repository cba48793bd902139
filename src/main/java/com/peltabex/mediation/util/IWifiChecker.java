package com.peltabex.mediation.util;

/**
 * Tells whether the device is on a wifi connection.
 */
public interface IWifiChecker {
    boolean isConnectedToWifi();
}
