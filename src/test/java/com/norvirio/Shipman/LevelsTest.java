package com.norvirio.Shipman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.Array;
import java.util.ArrayDeque;
import org.junit.jupiter.api.Test;

class LevelsTest {

    /** The rules the game's code relies on, and a way through, for every playable level. */
    @Test
    void everyPlayableLevelKeepsTheRules() {
        assertEquals(48, Levels.notifs.length);
        for (int l = 0; l < 48; l++) {
            if (l % 8 == 7)
                continue;
            Ship ship = new Ship(0, 0, 45, null);
            ship.rotationSpeed = 3;
            Array<Island> islands = Levels.getIslands(l, ship);
            assertNotSame(islands.get(0), Levels.getIslands(l, ship).get(0), "new islands on every call");
            assertNotNull(Levels.notifs[l]);
            assertEquals(0, ship.rotation);
            assertEquals(0, ship.rotationSpeed);
            Island start = islands.peek();
            assertEquals(9, start.getType(), "level " + l + " starts with its last island");
            int goals = 0, coins = 0;
            for (Island is : islands) {
                goals += is.getType() == 7 ? 1 : 0;
                coins += is.getType() == 2 ? 1 : 0;
                assertEquals(is != start, is.getType() != 9);
            }
            assertEquals(1, goals, "level " + l);
            assertEquals(3, coins, "level " + l);
            assertTrue(finishable(islands), "level " + l + " has a lane to every coin and the goal");
        }
    }

    /**
     * True when a lane at least 0.3 wide leads from the start to the goal and to every coin; where
     * it needs the cannon, ammo lies on the way before it. A cell is open when no island that sinks
     * the ship lies in it or next to it.
     */
    private static boolean finishable(Array<Island> islands) {
        int[][] map = new int[30][60];
        for (Island is : islands)
            map[x(is)][y(is)] = is.isInvulnerable() ? -is.getType() : is.getType();
        boolean[][] free = reach(map, islands.peek(), 1, 6, 8, -8), shooting = reach(map, islands.peek(), 1, -8);
        boolean ammo = false, all = true, shot = true;
        for (Island is : islands) {
            ammo |= is.getType() == 3 && free[x(is)][y(is)];
            all &= is.getType() != 2 && is.getType() != 7 || free[x(is)][y(is)];
            shot &= is.getType() != 2 && is.getType() != 7 || shooting[x(is)][y(is)];
        }
        return all || ammo && shot;
    }

    private static int x(Island is) {
        return Math.round(is.getX() * 10) + 10;
    }

    private static int y(Island is) {
        return Math.round(is.getY() * 10) + 5;
    }

    private static boolean[][] reach(int[][] map, Island start, int... sinks) {
        boolean[][] open = new boolean[30][60], seen = new boolean[30][60];
        for (int x = 1; x < 29; x++)
            for (int y = 1; y < 59; y++) {
                open[x][y] = true;
                for (int dx = -1; dx <= 1; dx++)
                    for (int dy = -1; dy <= 1; dy++)
                        for (int sink : sinks)
                            open[x][y] &= map[x + dx][y + dy] != sink;
            }
        assertTrue(open[x(start)][y(start)], "nothing that sinks the ship lies within its reach at the start");
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] {x(start), y(start)});
        while (!queue.isEmpty()) {
            int[] c = queue.poll();
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    if (open[c[0] + dx][c[1] + dy] && !seen[c[0] + dx][c[1] + dy]) {
                        seen[c[0] + dx][c[1] + dy] = true;
                        queue.add(new int[] {c[0] + dx, c[1] + dy});
                    }
        }
        return seen;
    }

    /**
     * A level chosen on the levels screen loads and plays: coins are picked up, the goal
     * ends the level, unlocks the next and keeps the best coins; a drag steers, and a rock sinks
     * the ship for a life.
     */
    @Test
    void aLevelChosenOnTheLevelsScreenPlays() throws Exception {
        SailorQuest game = Harness.game();
        Harness.run(game::clearSave);
        Harness.show("LEVELS");
        Harness.tap(-.4f, .4f);
        Harness.awaitScreen(15, "PLAYING");
        assertEquals(Levels.notifs[0], Harness.get("notification"));
        assertFalse((Boolean) Harness.get("started"));
        Harness.tap(0, 0);
        Harness.awaitScreen(30, "LEVELDONE");
        assertEquals(3, Harness.ship().goldCoins);
        assertEquals(2, game.save.getInteger("levels unlocked"));
        assertEquals(3, game.save.getInteger("coins0"));

        Harness.tap("nextSprite");
        Harness.awaitLevel(1);
        Harness.tap(0, 0);
        Harness.drag(-.3f, -.3f, .3f, -.3f);
        float rotation = Harness.call(() -> Harness.ship().rotation);
        assertTrue(rotation < -30, "dragging right turns the ship right");
        Harness.frames(10);
        assertTrue(Harness.call(() -> Harness.ship().rotation) < rotation - 10, "the flick keeps it turning");
        Harness.awaitScreen(30, "GAMEOVER");
        assertEquals(14, game.getLives());
    }

    /** After the last level, "next" skips the last slot and opens the first level. */
    @Test
    void nextAfterTheLastLevelOpensTheFirst() throws Exception {
        Harness.game();
        Harness.play(46);
        Harness.sailTo(7);
        assertEquals("LEVELDONE", Harness.state());
        Harness.tap("nextSprite");
        Harness.awaitScreen(15, "PLAYING");
        assertEquals(0, Harness.ship().currentLevel);
        assertEquals(Levels.notifs[0], Harness.get("notification"));
    }
}
