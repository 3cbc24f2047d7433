package com.norvirio.Shipman;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.norvirio.Shipman.desktop.DesktopLauncher;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Starts the game the way the launcher does, once for all tests, and drives it from the test
 * thread: code runs on the game's thread between two frames, input goes to the game's input
 * processor in screen pixels. The preferences live under user.home, which the pom points into
 * target/.
 */
final class Harness {
    /** Everything the game printed, the ad requests among it. */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static SailorQuest game;
    private static Thread thread;

    interface Step {
        void run() throws Exception;
    }

    /** The running game, started when there is none. */
    static SailorQuest game() throws Exception {
        if (thread == null || !thread.isAlive())
            launch(thread == null);
        return game;
    }

    /** Closes the running game, if any, and starts it again, with no saved data when wipe is set. */
    static void launch(boolean wipe) throws Exception {
        if (thread == null) {
            PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    console.write(b);
                    synchronized (log) {
                        log.write(b);
                    }
                }
            }, true));
        } else if (thread.isAlive()) {
            run(() -> Gdx.app.exit());
            thread.join(20000);
        }
        if (wipe)
            Files.deleteIfExists(Paths.get(System.getProperty("user.home"), ".prefs", "my-preferences"));
        SailorQuest old = game;
        thread = new Thread(() -> DesktopLauncher.main(new String[0]));
        thread.setDaemon(true);
        thread.start();
        long end = System.currentTimeMillis() + 20000;
        while (game == old) {
            if (System.currentTimeMillis() > end || !thread.isAlive())
                fail("the game did not start");
            Thread.sleep(50);
            try {
                game = (SailorQuest) Gdx.app.getApplicationListener();
            } catch (RuntimeException notYet) {
                // no window yet
            }
        }
        await(30, () -> state().equals("MAINMENU"));
    }

    static void awaitClosed() throws InterruptedException {
        thread.join(10000);
        assertFalse(thread.isAlive(), "the game closed");
    }

    /** Runs c on the game's thread after the next frame and returns its result. */
    static <T> T call(Callable<T> c) throws Exception {
        if (Thread.currentThread() == thread)
            return c.call();
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(c.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        for (int i = 0; i < 200; i++) {
            try {
                return result.get(100, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (!thread.isAlive())
                    throw new IllegalStateException("the game stopped");
            }
        }
        throw new TimeoutException("no frame for 20 s");
    }

    static void run(Step step) throws Exception {
        call(() -> {
            step.run();
            return null;
        });
    }

    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++)
            run(() -> { });
    }

    /** Waits, a frame at a time, until the condition holds. */
    static void await(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!call(condition))
            if (System.currentTimeMillis() > end)
                fail("timed out in state " + state());
    }

    /** Waits until the game shows the screen with its fade finished. */
    static void awaitScreen(int seconds, String screen) throws Exception {
        await(seconds, () -> state().equals(screen) && (Float) get("fadeCounter") > 1);
    }

    /** Waits until level l has loaded and its fade finished. */
    static void awaitLevel(int l) throws Exception {
        await(15, () -> state().equals("PLAYING") && ship().currentLevel == l && (Float) get("fadeCounter") > 1);
    }

    static String state() throws Exception {
        return call(() -> String.valueOf(game.gameState));
    }

    static String log() {
        synchronized (log) {
            return log.toString();
        }
    }

    static Object get(String field) throws Exception {
        Field f = SailorQuest.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(game);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void set(String field, Object value) throws Exception {
        Field f = SailorQuest.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(game, f.getType().isEnum() ? Enum.valueOf((Class) f.getType(), (String) value) : value);
    }

    static Ship ship() throws Exception {
        return (Ship) get("ship");
    }

    /** Puts the game on a screen without a fade, as test set-up. */
    static void show(String state) throws Exception {
        run(() -> {
            set("gameState", state);
            set("tempState", state);
            set("fadeCounter", 2f);
            set("levelToLoad", -1);
            set("cameraShake", 0f);
            Gdx.input.setInputProcessor(game);
        });
        frames(2);
    }

    /** Loads level l the way the levels screen does once the screen is black, then taps to start. */
    static void play(int l) throws Exception {
        show("LEVELS");
        run(() -> game.loadLevel(l));
        frames(2);
        tap(0, 0);
    }

    /** Moves the ship onto the first island of the type. */
    static void sailTo(int type) throws Exception {
        run(() -> {
            for (Object o : (Iterable<?>) get("islands")) {
                Island is = (Island) o;
                if (is.getType() == type) {
                    ship().x = is.getX() + .05f;
                    ship().y = is.getY();
                    return;
                }
            }
            fail("no island of type " + type);
        });
        frames(2);
    }

    /** A tap at x, y in screen units: 0, 0 the centre, one unit the width, y up. */
    static void tap(float x, float y) throws Exception {
        drag(x, y, x, y);
    }

    /** A finger put down at the first point and lifted at the second, in one frame. */
    static void drag(float x, float y, float x2, float y2) throws Exception {
        run(() -> {
            float w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
            InputProcessor in = Gdx.input.getInputProcessor();
            if (in == null)
                return;
            in.touchDown(Math.round((x + .5f) * w), Math.round(h / 2 - y * w), 0, 0);
            if (x2 != x || y2 != y)
                in.touchDragged(Math.round((x2 + .5f) * w), Math.round(h / 2 - y2 * w), 0);
            in.touchUp(Math.round((x2 + .5f) * w), Math.round(h / 2 - y2 * w), 0, 0);
        });
        frames(1);
    }

    /** A tap at the centre of a sprite as the game last placed it. */
    static void tap(Sprite s) throws Exception {
        Rectangle r = call(() -> new Rectangle(s.getBoundingRectangle()));
        tap(r.x + r.width / 2, r.y + r.height / 2);
    }

    static void tap(String sprite) throws Exception {
        tap((Sprite) get(sprite));
    }

    static void key(int keycode) throws Exception {
        run(() -> Gdx.input.getInputProcessor().keyDown(keycode));
        frames(1);
    }
}
