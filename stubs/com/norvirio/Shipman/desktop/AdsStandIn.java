package com.norvirio.Shipman.desktop;

import com.badlogic.gdx.Gdx;
import com.norvirio.Shipman.IActivityRequestHandler;

/**
 * Stand-in for the phone's ad service, which is not rebuilt here. It shows no banner and only
 * logs each request the game makes.
 */
public class AdsStandIn implements IActivityRequestHandler {
    @Override
    public void showAds(boolean show) {
        Gdx.app.log("Ads", show ? "show" : "hide");
    }
}
