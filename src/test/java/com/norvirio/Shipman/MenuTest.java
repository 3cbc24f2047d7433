/*
 * Drives the main menu, settings and levels screens with taps in screen units and the back key,
 * then reads the game's private fields by reflection and its save after each step. Each test first
 * puts the game on its screen without a fade, so taps reach the input processor at once. The exit
 * test ends the game's thread, so the next Harness.game() call starts a new game.
 */
package com.norvirio.Shipman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.Test;

class MenuTest {

    /**
     * Taps the hit sprite of board i where the game last placed it; in the test below, 0 leads to
     * levels, 1 to settings and 2 closes the game.
     */
    @SuppressWarnings("unchecked")
    private static void tapBoard(int i) throws Exception {
        Harness.tap(((Array<Sprite>) Harness.get("menuHitSprites")).get(i));
    }

    /** A tap drops the three boards; Play and Settings fade to their screens, Exit closes the game. */
    @Test
    void mainMenuBoardsLeadOnAndExitCloses() throws Exception {
        Harness.game();
        Harness.show("MAINMENU");
        // Clearing started brings back the Tap to Start state, so the tap below is the one that
        // drops the boards.
        Harness.run(() -> Harness.set("started", false));
        Harness.tap(0, -.7f);
        // 150 frames, two and a half seconds at the launcher's 60 a second, give the physics
        // bodies time to fall.
        Harness.frames(150);
        @SuppressWarnings("unchecked")
        Array<Body> bodies = (Array<Body>) Harness.get("bodies");
        assertTrue(Harness.call(() -> bodies.get(3).getPosition().y < bodies.get(1).getPosition().y - .4f), "the boards hang down");

        tapBoard(0);
        Harness.awaitScreen(10, "LEVELS");
        // DEL acts as the back key here; from levels it goes to the main menu with nothing to wait
        // for, since the state is checked straight after.
        Harness.key(Keys.DEL);
        assertEquals("MAINMENU", Harness.state());
        tapBoard(1);
        Harness.awaitScreen(10, "SETTINGS");
        Harness.tap("nextSprite");
        Harness.awaitScreen(10, "MAINMENU");
        // Exit can stop the game's thread before the frame after the tap runs, and then call
        // throws IllegalStateException; either way the thread must end within 10 seconds.
        try {
            tapBoard(2);
        } catch (IllegalStateException closed) {
            // the game closed before the frame after the tap
        }
        Harness.awaitClosed();
    }

    /** Sound and music switch on and off, are saved, and show dimmed when off. */
    @Test
    void settingsSwitchSoundAndMusic() throws Exception {
        SailorQuest game = Harness.game();
        Harness.show("SETTINGS");
        // Each switch is tapped twice: off, with the save, the field and the sprite alpha at 0.5,
        // then on again at alpha 1, so the test leaves both on.
        for (String name : new String[] {"sound", "music"}) {
            Sprite sprite = (Sprite) Harness.get(name + "Sprite");
            Harness.tap(sprite);
            assertFalse(game.save.getBoolean(name));
            assertFalse((Boolean) Harness.get(name));
            assertEquals(.5f, Harness.call(() -> sprite.getColor().a));
            Harness.tap(sprite);
            assertTrue(game.save.getBoolean(name));
            assertTrue((Boolean) Harness.get(name));
            assertEquals(1f, Harness.call(() -> sprite.getColor().a));
        }
        Harness.tap("nextSprite");
        Harness.awaitScreen(10, "MAINMENU");
    }

    /** Reset asks first; NO keeps the data, YES wipes it and starts over at the main menu. */
    @Test
    void resetGameDataAsksFirst() throws Exception {
        SailorQuest game = Harness.game();
        Harness.show("SETTINGS");
        Harness.run(() -> {
            // Values away from the defaults make the effect of the reset visible.
            game.save.putInteger("levels unlocked", 5);
            game.save.putInteger("coins0", 3);
            game.save.putInteger("lives", 4);
        });
        // Both switches are turned off first, so the reset must turn them back on.
        Harness.tap("soundSprite");
        Harness.tap("musicSprite");
        Harness.tap("resetSprite");
        assertEquals("RESET", Harness.state());
        // Right of centre answers NO and keeps the data; the tap to the left further down answers
        // YES.
        Harness.tap(.3f, 0);
        assertEquals("SETTINGS", Harness.state());
        assertEquals(5, game.save.getInteger("levels unlocked"));

        Harness.tap("resetSprite");
        Harness.tap(-.3f, 0);
        Harness.awaitScreen(10, "MAINMENU");
        assertEquals(1, game.save.getInteger("levels unlocked"));
        assertEquals(0, game.save.getInteger("coins0"));
        assertEquals(15, game.getLives());
        assertTrue(game.save.getBoolean("sound") && game.save.getBoolean("music"));
        assertTrue(game.sound && game.music, "the sound and music fields follow the reset settings");
    }

    /**
     * The levels screen turns pages, keeps locked slots shut, tells of the next version
     * and of no lives left, brings lives back while open, and its arrow leads to the main menu.
     */
    @Test
    void levelsScreen() throws Exception {
        SailorQuest game = Harness.game();
        Harness.run(game::clearSave);
        Harness.show("LEVELS");
        // ar is height over width and delta how much taller the window is than 4:3; in the
        // launcher's 480 x 800 window ar is 1.6667, delta 0.3333, and arrowY comes to -0.8333 -
        // 0.03 + 0.0556 + 0.1 = about -0.708.
        float ar = Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth(), delta = ar - 1.3333334f;
        float arrowY = -ar / 2 - .03f + delta / 6f + .1f;

        // The right arrow moves to page 2 and the left one back to page 1.
        Harness.tap(.28f, arrowY);
        assertEquals(2, Harness.get("page"));
        Harness.tap(-.28f, arrowY);
        assertEquals(1, Harness.get("page"));

        // After clearSave only the slot at -0.4, 0.4 is open, so this second slot queues nothing
        // and levelToLoad stays -1.
        Harness.tap(-.2f, .4f);
        assertEquals(-1, Harness.get("levelToLoad"), "level 2 is locked");

        // With 16 unlocked, the slot at 0, 0.2 is open but shows the next-version notice instead
        // of loading.
        Harness.run(() -> game.save.putInteger("levels unlocked", 16));
        Harness.tap(0, .2f);
        assertEquals("\n\nAvailable in next Version", Harness.get("notification"));
        assertEquals(-1, Harness.get("levelToLoad"));

        // With no lives, the open first slot is refused with a notification and a screen shake.
        Harness.run(() -> {
            game.save.putInteger("lives", 0);
            game.saveTime();
        });
        Harness.tap(-.4f, .4f);
        assertEquals("\n\n\nNo more Lives!", Harness.get("notification"));
        assertTrue((Float) Harness.get("cameraShake") > 0, "the screen shakes");
        assertEquals(-1, Harness.get("levelToLoad"));

        // 21 minutes is one whole period, so 14 becomes 15 within two frames: the levels screen
        // runs the refill itself.
        Harness.run(() -> {
            game.save.putInteger("lives", 14);
            game.save.putLong("prevTime", System.currentTimeMillis() - 21 * 60000);
        });
        Harness.frames(2);
        assertEquals(15, game.getLives(), "a life comes back while the screen is open");

        // The back arrow sits near the top right, moved by the same aspect term; in a 480 x 800
        // window y is 0.8333 - 0.18 - 0.0556 + 0.1 = about 0.698.
        Harness.tap(.38f, ar / 2 - .18f - delta / 6f + .1f);
        Harness.awaitScreen(10, "MAINMENU");
    }
}
