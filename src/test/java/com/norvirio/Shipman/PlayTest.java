/*
 * Plays levels with taps, back key presses and direct changes to the game's lists, then checks the
 * cannon, explosions, pause, restart, level end and ad rules. play loads a level on the levels
 * screen and taps to start; sailTo moves the ship onto an island of a type, so its collision runs
 * within the next frames. As these tests use them, type 1 is a rock that sinks the ship, 2 a coin,
 * 3 ammo, 6 a crate, 7 the goal, 8 a barrel, 9 the start island, and 12 and 13 cannons.
 */
package com.norvirio.Shipman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.Test;

class PlayTest {

    /**
     * The game's own list, so it is read and changed only inside run or call, on the game's
     * thread.
     */
    @SuppressWarnings("unchecked")
    private static Array<Island> islands() throws Exception {
        return (Array<Island>) Harness.get("islands");
    }

    private static int count(int type) throws Exception {
        // Counts on the game's thread, so a frame cannot change the list mid-count.
        return Harness.call(() -> {
            int n = 0;
            for (Island is : islands())
                n += is.getType() == type ? 1 : 0;
            return n;
        });
    }

    /** With ammo, the fire button shoots a ball ahead that blasts the crate in the way. */
    @Test
    void cannonBlastsTheCratesAhead() throws Exception {
        Harness.game();
        // Level 5 as laid out: when the first coin is picked up the ship holds 2 ammo.
        Harness.play(5);
        Harness.await(20, () -> Harness.ship().goldCoins == 1);
        assertEquals(2, Harness.ship().ammo);
        // Each shot takes one ammo and shakes the camera.
        Harness.tap("fireSprite");
        assertEquals(1, Harness.ship().ammo);
        assertTrue((Float) Harness.get("cameraShake") > 0);
        // The first ball leaves one crate; the second shot, fired once the ship is past y 1.3,
        // clears it, and the way to the goal is open.
        Harness.await(5, () -> count(6) == 1);
        Harness.await(20, () -> Harness.ship().y > 1.3f);
        Harness.tap("fireSprite");
        Harness.await(5, () -> count(6) == 0);
        Harness.awaitScreen(20, "LEVELDONE");
    }

    /**
     * The cannon's rules: what explosions remove, leave, chain and set off, and what balls do
     * in whirlpools and currents, on islands and on the ship.
     */
    @Test
    void explosionsAndCannonBalls() throws Exception {
        SailorQuest game = Harness.game();
        Harness.run(game::clearSave);
        Harness.play(0);
        Array<FireParticle> fire = (Array<FireParticle>) Harness.get("fireParticles");
        Harness.run(() -> {
            // Types 1 to 7 stand 0.1 apart from x 1.8 to 2.4, with fire placed at 2.35; five
            // frames later only the rock and types 4 and 5 are left.
            islands().clear();
            for (int type = 1; type <= 7; type++)
                islands().add(new Island(1.7f + type / 10f, 0, type));
            fire.add(new FireParticle(2.35f, 0, 1, .85f, .5f));
        });
        Harness.frames(5);
        assertEquals(3, Harness.call(() -> islands().size));
        assertEquals(1, count(1));
        assertEquals(1, count(4));
        assertEquals(1, count(5));

        // Fourth in a row of five barrels, and invulnerable, so the chain fades it but leaves it
        // in the list.
        Island keeps = new Island(2.3f, 1, 8);
        keeps.setInvulnerable(true);
        Harness.run(() -> {
            islands().clear();
            for (int i = 0; i < 5; i++)
                islands().add(i == 3 ? keeps : new Island(2 + i / 10f, 1, 8));
            // Fire at the first barrel; the others go off one after another within 60 frames.
            fire.add(new FireParticle(2.05f, 1, 1, .85f, .05f));
        });
        Harness.frames(60);
        assertEquals(1, Harness.call(() -> islands().size), "the chain sets off every barrel in the row");
        assertTrue(keeps.getCoolDown() < 1, "the invulnerable barrel stays and fades");
        // 220 more frames bring its cool-down back to 1.
        Harness.frames(220);
        assertEquals(1f, keeps.getCoolDown(), "and recharges");

        // An invulnerable type 13 cannon next to a type 12 one; fire on both makes each shoot one
        // ball, up and right, and only the invulnerable one stays.
        Island turret = new Island(2.5f, 2, 13);
        turret.setInvulnerable(true);
        Harness.run(() -> {
            islands().clear();
            islands().add(new Island(2, 2, 12));
            islands().add(turret);
            fire.add(new FireParticle(2.05f, 2, 1, .85f, .05f));
            fire.add(new FireParticle(2.55f, 2, 1, .85f, .05f));
        });
        Harness.frames(10);
        // The balls are held by the ship, not by the game.
        Array<CannonBall> balls = Harness.ship().cannonBalls;
        assertEquals(2, Harness.call(() -> balls.size), "each cannon fires once");
        assertEquals(1, Harness.call(() -> islands().size));
        assertEquals(turret, Harness.call(() -> islands().first()));
        assertTrue(Harness.call(() -> balls.get(0).getY() > 2.1f && balls.get(1).getX() > 2.6f), "up and right");

        // Four balls: on a type 4 island, on a type 5, on the start island, and just below the
        // rock; after eight frames their speeds are 0.002, 0.02 and 0.01, and the last one is
        // gone.
        CannonBall slowed = new CannonBall(3.05f, 0, 0), sped = new CannonBall(3.05f, .5f, 0),
                passes = new CannonBall(3.55f, 0, 0), hits = new CannonBall(3.05f, .9f, 0);
        Harness.run(() -> {
            islands().clear();
            islands().add(new Island(3, 0, 4));
            islands().add(new Island(3, .5f, 5));
            islands().add(new Island(3, 1, 1));
            islands().add(new Island(3.5f, 0, 9));
            balls.clear();
            balls.addAll(slowed, sped, passes, hits);
        });
        Harness.frames(8);
        assertEquals(.002f, slowed.speed, 1e-6);
        assertEquals(.02f, sped.speed, 1e-6);
        assertEquals(.01f, passes.speed, 1e-6);
        assertFalse(Harness.call(() -> balls.contains(hits, true)), "a ball that hits a rock explodes");
        assertEquals(4, Harness.call(() -> islands().size), "and the rock stays");

        int lives = game.getLives();
        // A ball placed on the ship sinks it within two frames and costs one life.
        Harness.run(() -> balls.add(new CannonBall(Harness.ship().x, Harness.ship().y, 0)));
        Harness.frames(2);
        assertEquals("GAMEOVER", Harness.state(), "a ball that hits the ship sinks it");
        assertEquals(lives - 1, game.getLives());
    }

    /**
     * Pause by button or back key, continue, restart for a life, and back to the levels
     * for a life; a restart costs nothing with one life left and is refused with none.
     */
    @Test
    void pauseContinueRestartAndLeave() throws Exception {
        SailorQuest game = Harness.game();
        // clearSave starts the count at 15, so a restart is seen as 14 and leaving for the levels
        // as 13.
        Harness.run(game::clearSave);
        Harness.play(0);
        Harness.tap("pauseSprite");
        assertEquals("PAUSED", Harness.state());
        Harness.tap("playSprite");
        assertEquals("PLAYING", Harness.state());
        // The back key pauses a running level, which offers the same restart button as the pause
        // screen.
        Harness.key(Keys.DEL);
        Harness.tap("restartSprite");
        assertEquals(14, game.getLives());
        Harness.awaitLevel(0);
        assertFalse((Boolean) Harness.get("started"));

        Harness.tap(0, 0);
        Harness.tap("pauseSprite");
        Harness.tap("levelsSprite");
        assertEquals(13, game.getLives());
        Harness.awaitScreen(10, "LEVELS");

        Harness.play(0);
        // With one life, a restart keeps it and still queues level 0.
        Harness.run(() -> game.save.putInteger("lives", 1));
        Harness.key(Keys.DEL);
        Harness.tap("restartSprite");
        assertEquals(1, game.getLives());
        assertEquals(0, Harness.get("levelToLoad"));
        Harness.awaitLevel(0);

        // With none, the restart is refused with a notification and nothing is queued.
        Harness.run(() -> game.save.putInteger("lives", 0));
        Harness.key(Keys.DEL);
        Harness.tap("restartSprite");
        assertEquals("\n\n\nNo more Lives!", Harness.get("notification"));
        assertEquals(-1, Harness.get("levelToLoad"));
    }

    /**
     * Game over offers restart and levels at no further cost; level done offers next,
     * which skips a "next version" slot, restart and levels.
     */
    @Test
    void afterALevel() throws Exception {
        SailorQuest game = Harness.game();
        Harness.run(game::clearSave);
        // The rock costs a life; a restart from game over costs nothing more, so it is 14 before
        // and after.
        Harness.play(1);
        Harness.sailTo(1);
        assertEquals("GAMEOVER", Harness.state());
        assertEquals(14, game.getLives());
        Harness.tap("restartSprite");
        Harness.awaitLevel(1);
        assertEquals(14, game.getLives());
        Harness.tap(0, 0);
        Harness.sailTo(1);
        // Leaving for the levels from game over also costs nothing more: the second sinking took
        // 14 to 13.
        Harness.tap("levelsSprite");
        Harness.awaitScreen(10, "LEVELS");
        assertEquals(13, game.getLives());

        // Finishing level 6 and tapping next loads level 8, past slot 7, an eighth slot the level
        // test also skips.
        Harness.run(() -> game.save.putInteger("levels unlocked", 7));
        Harness.play(6);
        Harness.sailTo(7);
        assertEquals("LEVELDONE", Harness.state());
        Harness.tap("nextSprite");
        Harness.awaitLevel(8);
        Harness.tap(0, 0);
        Harness.sailTo(7);
        Harness.tap("restartSprite");
        Harness.awaitLevel(8);
        Harness.tap(0, 0);
        Harness.sailTo(7);
        Harness.tap("levelsSprite");
        Harness.awaitScreen(10, "LEVELS");
    }

    /** The rules after a level: what finishing a level unlocks, and the best coins kept. */
    @Test
    void finishingUnlocksAndKeepsTheBestCoins() throws Exception {
        SailorQuest game = Harness.game();
        Harness.run(game::clearSave);
        Harness.play(0);
        Ship ship = Harness.ship();
        // Calls the goal collision directly on the game's thread, setting the level and coins in
        // between, without the level-done screen.
        Harness.run(() -> {
            // Finishing level 6 with 7 unlocked sets 9, so the slot after it stays passed over.
            ship.currentLevel = 6;
            game.save.putInteger("levels unlocked", 7);
            game.handleCollision(new Island(0, 0, 7));
            assertEquals(9, game.save.getInteger("levels unlocked"), "finishing 7 unlocks 9, past the next-version slot");
            // Level 2 is already behind the unlocked count, so nothing more opens.
            ship.currentLevel = 2;
            game.handleCollision(new Island(0, 0, 7));
            assertEquals(9, game.save.getInteger("levels unlocked"), "a replay unlocks nothing");
            // A run with 2 coins, then one with 1: the saved count for level 2 stays at 2.
            ship.goldCoins = 2;
            game.handleCollision(new Island(0, 0, 7));
            ship.goldCoins = 1;
            game.handleCollision(new Island(0, 0, 7));
            assertEquals(2, game.save.getInteger("coins2"), "the best coin count is kept");
        });
    }

    /** The back key swaps paused and playing and steps back from the other screens. */
    @Test
    void backKey() throws Exception {
        Harness.game();
        Harness.play(0);
        // From a running level DEL pauses, and BACK in the pause screen resumes it.
        Harness.key(Keys.DEL);
        assertEquals("PAUSED", Harness.state());
        Harness.key(Keys.BACK);
        assertEquals("PLAYING", Harness.state());
        Harness.sailTo(7);
        // From level done and from game over DEL goes to levels, from levels to the main menu, and
        // on settings it does nothing.
        Harness.key(Keys.DEL);
        assertEquals("LEVELS", Harness.state());
        Harness.key(Keys.DEL);
        assertEquals("MAINMENU", Harness.state());
        Harness.play(0);
        Harness.sailTo(1);
        assertEquals("GAMEOVER", Harness.state());
        Harness.key(Keys.DEL);
        assertEquals("LEVELS", Harness.state());
        Harness.show("SETTINGS");
        Harness.key(Keys.DEL);
        assertEquals("SETTINGS", Harness.state());
    }

    /** Ads are hidden at start and when leaving a level, and shown when a level starts. */
    @Test
    void adRequests() throws Exception {
        SailorQuest game = Harness.game();
        // The hide request is printed at start-up, so it is in the log whichever test launched the
        // game.
        assertTrue(Harness.log().indexOf("[Ads] hide") >= 0);
        Harness.run(game::clearSave);
        Harness.show("LEVELS");
        // Only output after this offset counts, so earlier requests cannot pass the checks.
        int before = Harness.log().length();
        Harness.tap(-.4f, .4f);
        assertTrue(Harness.log().substring(before).contains("[Ads] show"));
        Harness.awaitLevel(0);
        before = Harness.log().length();
        Harness.tap(0, 0);
        // Starting the level first means the pause button is live, and leaving through it prints
        // the hide request.
        Harness.tap("pauseSprite");
        Harness.tap("levelsSprite");
        assertTrue(Harness.log().substring(before).contains("[Ads] hide"));
    }
}
