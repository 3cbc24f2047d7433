/*
 * Lets callers ask the implementer to show or hide ads through one boolean flag.
 */
package com.norvirio.Shipman;

public interface IActivityRequestHandler {
    // Ads methods
    void showAds(boolean show);
}
