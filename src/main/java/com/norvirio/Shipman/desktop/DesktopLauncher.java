package com.norvirio.Shipman.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.norvirio.Shipman.SailorQuest;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Sailor Quest");
        config.setWindowedMode(480, 800);
        // The game advances one step per frame and was made for 60 frames a second.
        config.setForegroundFPS(60);
        new Lwjgl3Application(new SailorQuest(new AdsStandIn()), config);
    }
}
