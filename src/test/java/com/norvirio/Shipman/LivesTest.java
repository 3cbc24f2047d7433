/*
 * Writes a life count and a last refill time into the save, runs updateLives on the game's thread
 * and reads the result back; the last case flushes the save and relaunches, so the refill runs at
 * start-up.
 */
package com.norvirio.Shipman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LivesTest {

    private static final long MINUTE = 60000;

    /**
     * A life comes back every 20 minutes up to 15, the leftover time counts toward the
     * next, and lives come back while the game is closed.
     */
    @Test
    void livesComeBackEveryTwentyMinutes() throws Exception {
        SailorQuest game = Harness.game();
        // 65 minutes back: three whole 20-minute periods give 10 + 3 = 13, and the saved time
        // moves on by 60 minutes, leaving 5 toward the next life.
        long start = System.currentTimeMillis() - 65 * MINUTE;
        Harness.run(() -> {
            game.save.putInteger("lives", 10);
            game.save.putLong("prevTime", start);
            game.updateLives(true);
        });
        assertEquals(13, game.getLives());
        assertEquals(start + 60 * MINUTE, game.save.getLong("prevTime"), "5 minutes already count toward the next");

        Harness.run(() -> {
            game.save.putInteger("lives", 14);
            // 45 minutes would give two lives, but 14 + 2 is held at 15.
            game.save.putLong("prevTime", System.currentTimeMillis() - 45 * MINUTE);
            game.updateLives(true);
        });
        assertEquals(15, game.getLives());
        assertTrue(System.currentTimeMillis() - game.save.getLong("prevTime") < MINUTE, "at 15 the timer restarts");

        Harness.run(() -> {
            game.save.putLong("prevTime", System.currentTimeMillis() - 100 * MINUTE);
            game.updateLives(true);
        });
        assertEquals(15, game.getLives(), "never more than 15");

        Harness.run(() -> {
            game.save.putInteger("lives", 2);
            // 41 minutes holds two whole periods, so 2 becomes 4; flush puts the values on disk
            // for the relaunch, which keeps the save.
            game.save.putLong("prevTime", System.currentTimeMillis() - 41 * MINUTE);
            game.save.flush();
        });
        Harness.launch(false);
        assertEquals(4, Harness.game.getLives(), "two lives came back while the game was closed");
    }
}
