/*
 * Starts the game from a wiped save and checks what it first reaches: the main menu before Tap to
 * Start, a compiled water shader, loaded sounds, an ad hide request, and the default settings,
 * unlocked level and life count in the save.
 */
package com.norvirio.Shipman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.junit.jupiter.api.Test;

class LaunchTest {

    /** The first launch shows the splash, then the main menu, with the sounds loaded. */
    @Test
    void firstLaunchReachesTheMainMenu() throws Exception {
        // Only output written after this offset is searched, so a hide request from an earlier
        // launch cannot pass the check.
        int before = Harness.log().length();
        Harness.launch(true);
        // Read after launching, because launch replaces Harness.game with the new instance.
        SailorQuest game = Harness.game;
        assertEquals("MAINMENU", Harness.state());
        assertFalse((Boolean) Harness.get("started"), "Tap to Start is shown");
        assertTrue(((ShaderProgram) Harness.get("shader")).isCompiled(), "the water shader compiles");
        for (Object sound : new Object[] {SailorQuest.buttonSound, SailorQuest.coinSound, SailorQuest.explodeSound,
                SailorQuest.explodeBGSound, SailorQuest.seaGullSound})
            assertNotNull(sound);
        assertTrue(Harness.log().substring(before).contains("[Ads] hide"));
        assertTrue(game.sound && game.music, "sound and music are on, as the settings show");
        assertTrue(game.save.getBoolean("sound") && game.save.getBoolean("music"));
        assertEquals(1, game.save.getInteger("levels unlocked"));
        assertEquals(15, game.getLives());
    }
}
