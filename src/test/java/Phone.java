import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts dearDog in MicroEmulator headless, in this JVM, as the phone does, and drives the canvas
 * that dearDog sets current with the key codes the game reads. The emulator paints it on the
 * game's own loop, so results are polled for.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static mainCanvas canvas;

    /** Starts the MIDlet once per JVM and returns its canvas. */
    static mainCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "dearDog"});
            waitFor("the MIDlet sets its canvas current", () -> dearDog.instance != null
                    && Display.getDisplay(dearDog.instance).getCurrent() instanceof mainCanvas);
            canvas = (mainCanvas) Display.getDisplay(dearDog.instance).getCurrent();
        }
        return canvas;
    }

    /** Brings the game to its main menu with no key held, as a finished game leaves it. */
    static mainCanvas menu() {
        mainCanvas c = start();
        c.beginNeedTime = 0;
        if (mainCanvas.gameState != mainCanvas.STATE_logo) {
            between(() -> {
                for (int key : new int[] {UP, DOWN, LEFT, RIGHT, Canvas.KEY_NUM5}) {
                    c.keyReleased(key);
                }
                mainCanvas.nMap = 0;
                mainCanvas.life = 3;
                mainCanvas.nLife = 4;
                c.GameSubState = 0;
                mainCanvas.gameState = mainCanvas.STATE_menu;
            });
        }
        waitFor("the main menu", () -> mainCanvas.gameState == mainCanvas.STATE_menu
                && c.GameSubState == 0);
        return c;
    }

    /** Runs a main menu entry, as a player selects it. */
    static void select(int entry) {
        while (canvas.menuMainItem != entry) {
            tap(DOWN);
        }
        tap(Canvas.KEY_NUM5);
    }

    /** Starts a new game from the main menu and waits for the end of its first play frame. */
    static mainCanvas play() {
        mainCanvas c = menu();
        select(0);
        waitFor("play", () -> mainCanvas.gameState == mainCanvas.STATE_play);
        frames(1);
        return c;
    }

    /** Goes back with the right soft key and checks that the main menu shows. */
    static void backToTheMenu() {
        tap(RIGHT_SOFT);
        assertEquals(mainCanvas.STATE_menu, mainCanvas.gameState);
        assertEquals(0, canvas.GameSubState);
    }

    /** Places game state between two paints, so that no frame sees it half placed. */
    static void between(Runnable placing) {
        AtomicBoolean done = new AtomicBoolean();
        Display.getDisplay(dearDog.instance).callSerially(() -> {
            placing.run();
            done.set(true);
        });
        waitFor("the display runs it", done::get);
    }

    /** Presses a key, waits until the screen has taken it, and releases it. */
    static void tap(int key) {
        canvas.keyPressed(key);
        waitFor("the screen takes key " + key, () -> canvas.currentKeyDown == 8888);
        canvas.keyReleased(key);
    }

    /** Keeps an enemy where a test puts it: it no longer walks or attacks of its own. */
    static void freeze(Npc enemy) {
        enemy.activeDis = 0;
        enemy.setStand();
    }

    /** Waits for the end of a play frame, where the game's state is whole. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            int counter = mainCanvas.counter;
            waitFor("a frame", () -> mainCanvas.counter != counter);
        }
    }

    /** Checks the condition at the end of each play frame until it holds. */
    static void untilFrame(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            frames(1);
            return condition.getAsBoolean();
        });
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
