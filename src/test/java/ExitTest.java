/*
 * Checks that the fifth main menu entry ends the game: the test polls until dearDog's instance is
 * cleared, then until the emulator's current MIDlet is its launcher.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest {

    @Test
    public void exitDestroysTheMidletAndTellsTheEmulator() {
        Phone.menu();
        Phone.select(4);
        Phone.waitFor("the MIDlet is destroyed", () -> dearDog.instance == null);
        // after notifyDestroyed MicroEmulator ends the MIDlet and shows its launcher
        Phone.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertTrue(MIDletBridge.getMIDletContext().isLauncher());
    }
}
