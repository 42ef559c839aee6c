/*
 * Drives the main menu through Phone. One case checks the cursor wrapping across the five entries;
 * the others open the ranking, help and about screens. Each screen is reached by selecting its
 * entry and left with the right soft key, which Phone.backToTheMenu checks lands on GameSubState
 * 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

    @Test
    public void upAndDownWrapAroundTheFiveEntriesAndSelectRunsOne() {
        mainCanvas c = Phone.menu();
        // KEY_NUM8 is tapped at most five times, which reaches entry 4 from any of the five start
        // positions; the loop stops as soon as the cursor is there.
        for (int i = 0; i < 5 && c.menuMainItem != 4; i++) {
            Phone.tap(Canvas.KEY_NUM8);
        }
        assertEquals(4, c.menuMainItem);
        // DOWN on the last entry wraps to 0, and KEY_NUM2 on entry 0 wraps back to 4.
        Phone.tap(Phone.DOWN);
        assertEquals(0, c.menuMainItem);
        Phone.tap(Canvas.KEY_NUM2);
        assertEquals(4, c.menuMainItem);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        assertEquals(1, c.menuMainItem);
        // LEFT_SOFT on entry 1 opens the ranking just as KEY_NUM5 would; the ranking screen is
        // GameSubState 2.
        Phone.tap(Phone.LEFT_SOFT);
        Phone.waitFor("the ranking screen", () -> mainCanvas.imgFont != null);
        assertEquals(2, c.GameSubState);
        Phone.backToTheMenu();
    }

    @Test
    public void helpTurnsItsPagesAndReturnsToTheMenu() {
        mainCanvas c = Phone.menu();
        Phone.select(2);
        Phone.waitFor("the help screen", () -> c.GameSubState == 3);
        Phone.tap(Phone.DOWN);
        assertEquals(1, c.textPage);
        Phone.tap(Phone.UP);
        assertEquals(0, c.textPage);
        // KEY_NUM5 also turns forward, and a second press on page 1 leaves textPage at 1.
        Phone.tap(Canvas.KEY_NUM5);
        assertEquals(1, c.textPage);
        Phone.tap(Canvas.KEY_NUM5);
        Phone.waitFor("the last page again", () -> c.textPage == 1);
        Phone.tap(Phone.UP);
        // UP returns to page 0, LEFT_SOFT turns forward to page 1 again, and leaving the help
        // resets textPage to 0.
        Phone.tap(Phone.LEFT_SOFT);
        assertEquals(1, c.textPage);
        Phone.backToTheMenu();
        assertEquals(0, c.textPage);
    }

    @Test
    public void aboutShowsItsTextAndReturnsToTheMenu() {
        mainCanvas c = Phone.menu();
        Phone.select(3);
        Phone.waitFor("the about screen", () -> c.GameSubState == 4);
        Phone.backToTheMenu();
    }
}
