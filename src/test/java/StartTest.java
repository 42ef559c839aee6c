/*
 * Starts the MIDlet, checks that its canvas is current, then waits for the second logo,
 * GameSubState 1, and then for the main menu.
 */
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheLogosThenTheMenu() {
        mainCanvas canvas = Phone.start();
        assertSame(canvas, Display.getDisplay(dearDog.instance).getCurrent());
        Phone.waitFor("the second logo", () -> canvas.GameSubState == 1);
        Phone.waitFor("the menu", () -> mainCanvas.gameState == mainCanvas.STATE_menu);
    }
}
