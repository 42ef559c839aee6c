import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts dearDog in MicroEmulator headless, in this JVM, as the phone does, and drives the canvas
 * that dearDog sets current with the key codes the game reads. The emulator paints it on the
 * game's own loop, so results are polled for.
 */
final class Phone {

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

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
