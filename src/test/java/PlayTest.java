/*
 * Plays stage one through Phone, with enemies frozen by enemiesStill so each case checks one rule
 * at a time. The cases cover the start layout, walking, the item barrier and scrolling, jumping
 * and stomping, kicked items, losing blood and lives, the pause menu, a phone pause, and
 * edge-exclusive collision. Game state is read at frame ends through Phone.frames, or placed
 * between paints through Phone.between.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest {

    /** Keeps every enemy still, the first on the player's foot line under it, the rest away. */
    private static Npc[] enemiesStill(boolean firstOnThePlayer) {
        // The array is read once and returned, so a caller keeps these Npc objects even after
        // mainCanvas.npc is replaced.
        Npc[] enemies = mainCanvas.npc;
        Phone.between(() -> {
            for (int i = 0; i < enemies.length; i++) {
                Phone.freeze(enemies[i]);
                // The enemies are spaced 40 apart from x 300, e.g. 300, 340 and 380, well right of
                // the dog at x 20.
                enemies[i].x = 300 + 40 * i;
            }
            if (firstOnThePlayer) {
                // The first enemy goes 8 pixels right of the dog, with its bottom edge on the
                // dog's landY.
                enemies[0].x = playersDog.x + 8;
                enemies[0].y = playersDog.landY - enemies[0].h;
            }
        });
        return enemies;
    }

    /** Moves the dog a step or more and waits until it stands still. */
    private static void stepOnce(int key) {
        // Both coordinates are compared, so a vertical step with UP or DOWN counts as well.
        int x = playersDog.x, y = playersDog.y;
        Phone.canvas.keyPressed(key);
        Phone.waitFor("a step", () -> playersDog.x != x || playersDog.y != y);
        Phone.canvas.keyReleased(key);
        // Waiting for one frame end after the release means the position read next is whole.
        Phone.frames(1);
    }

    @Test
    public void startGameBeginsStageOneAtScoreZero() {
        // A leftover score is set first, to show that starting a game resets it to 0.
        mainCanvas.Score = 700;
        mainCanvas c = Phone.play();
        assertEquals(0, mainCanvas.Score);
        assertEquals(0, mainCanvas.nMap);
        assertEquals(20, playersDog.x);
        assertEquals(78, playersDog.y);
        assertEquals(3, mainCanvas.npc.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(0, mainCanvas.npc[i].type);
            // An enemy's x comes from the first short of its four-short record in map1Npcs; the
            // tolerance of 4 allows it to have moved during the frame that Phone.play waits for.
            assertEquals(c.map1Npcs[0][i * 4], mainCanvas.npc[i].x, 4);
        }
        assertEquals(4, mainCanvas.items.length);
        for (int i = 0; i < 4; i++) {
            // Each item takes its x from the first short and its btype from the third short of a
            // four-short record in block1.
            assertEquals(c.block1[i * 4], mainCanvas.items[i].x);
            assertEquals(c.block1[i * 4 + 2], mainCanvas.items[i].btype);
        }
    }

    @Test
    public void theDogMovesAnItemStopsItAndTheViewScrollsInsideTheScene() {
        mainCanvas c = Phone.play();
        Npc[] enemies = enemiesStill(false);
        // left of the scene's start the view does not scroll
        c.keyPressed(Phone.LEFT);
        Phone.waitFor("a step", () -> playersDog.x != 20);
        assertEquals(16, playersDog.x);
        Phone.untilFrame("the left edge", () -> playersDog.x < 5);
        Phone.frames(3);
        assertEquals(0, mainCanvas.nowX);
        c.keyReleased(Phone.LEFT);
        // the first item stands in the dog's way on its starting line
        c.keyPressed(Phone.RIGHT);
        // The dog counts as stopped when three frames pass with x unchanged.
        Phone.untilFrame("the item stops the dog", () -> {
            int x = playersDog.x;
            Phone.frames(3);
            return x == playersDog.x;
        });
        assertTrue(playersDog.x < 80);
        assertEquals(0, mainCanvas.nowX);
        c.keyReleased(Phone.RIGHT);
        int landY = playersDog.landY;
        // Each UP step moves the foot line up 3 pixels. Holding UP until landY is 78 or less, then
        // three more frames, shows that it stops at 76 or above.
        c.keyPressed(Phone.UP);
        Phone.waitFor("a step up", () -> playersDog.landY != landY);
        assertEquals(landY - 3, playersDog.landY);
        Phone.untilFrame("the top of the stage", () -> playersDog.landY <= 78);
        Phone.frames(3);
        assertTrue(playersDog.landY >= 76);
        c.keyReleased(Phone.UP);
        // above the item the dog walks on, and past x 80 the world scrolls instead
        c.keyPressed(Phone.RIGHT);
        Phone.untilFrame("the view stops at the scene's end", () -> mainCanvas.nowX == 120);
        Phone.frames(3);
        c.keyReleased(Phone.RIGHT);
        Phone.frames(1);
        // The view stops at nowX 120 with the dog held at x 80, so items and frozen enemies sit
        // 120 left of their places; an enemy put at 300 reads 180.
        assertEquals(120, mainCanvas.nowX);
        assertEquals(80, playersDog.x);
        for (int i = 0; i < 4; i++) {
            assertEquals(c.block1[i * 4] - 120, mainCanvas.items[i].x);
        }
        for (int i = 0; i < enemies.length; i++) {
            assertEquals(300 + 40 * i - 120, enemies[i].x);
        }
    }

    @Test
    public void jumpingOnAnEnemyOrMeetingAFlyingOneKillsItForItsScore() {
        mainCanvas c = Phone.play();
        Npc[] enemies = enemiesStill(false);
        // A one-element array lets the lambda keep the smallest y seen while it polls for the
        // landing.
        int[] top = {playersDog.y};
        c.keyPressed(Canvas.KEY_NUM5);
        Phone.waitFor("a jump", () -> playersDog.state == playersDog.JUMP);
        c.keyReleased(Canvas.KEY_NUM5);
        Phone.waitFor("landing", () -> {
            top[0] = Math.min(top[0], playersDog.y);
            return playersDog.state == playersDog.STAND;
        });
        // The jump peaks 40 above the start, at y 38, and the dog lands back on y 78 with landY
        // 97.
        assertEquals(78 - 40, top[0]);
        assertEquals(78, playersDog.y);
        assertEquals(97, playersDog.landY);

        c.keyPressed(Canvas.KEY_NUM5);
        Phone.waitFor("a jump", () -> playersDog.state == playersDog.JUMP);
        // The enemy is put on the dog's foot line while the dog is in the air, so the fall lands
        // on it; the stomp is worth 100.
        enemiesStill(true);
        c.keyReleased(Canvas.KEY_NUM5);
        Phone.waitFor("the stomped enemy dies", () -> enemies[0].state == enemies[0].DIE);
        assertEquals(100, mainCanvas.Score);
        // After DIE the enemy moves to DIED. Twelve more frames show that it stays there and adds
        // no further score.
        Phone.untilFrame("it blinks out", () -> enemies[0].state == enemies[0].DIED);
        Phone.frames(12);
        assertEquals(enemies[0].DIED, enemies[0].state);
        assertEquals(100, mainCanvas.Score);

        c.keyPressed(Canvas.KEY_NUM5);
        Phone.waitFor("a jump", () -> playersDog.state == playersDog.JUMP);
        // A fresh Npc born as type 4, 20 pixels right of the jumping dog, is met in the air. The
        // score going from 100 to 500 makes it worth 400.
        Npc bee = new Npc();
        Phone.between(() -> {
            bee.born(playersDog.x + 20, playersDog.landY, (byte) 4);
            mainCanvas.npc[1] = bee;
        });
        c.keyReleased(Canvas.KEY_NUM5);
        Phone.waitFor("the flying enemy dies", () -> bee.state == bee.DIE);
        assertEquals(500, mainCanvas.Score);
    }

    @Test
    public void theTowerEnemyHasItsOwnPictureAndDriftsLeft() {
        Phone.play();
        enemiesStill(false);
        // Born as type 3 at x 100; two frames later its clip width is 18 and its x is below 100.
        Npc tower = new Npc();
        Phone.between(() -> {
            tower.born(100, playersDog.landY, (byte) 3);
            mainCanvas.npc[2] = tower;
        });
        Phone.frames(2);
        assertEquals(18, tower.clipw);
        assertTrue(tower.x < 100);
    }

    @Test
    public void aKickedItemFliesLandsAndCanBePickedUp() {
        Phone.play();
        enemiesStill(false);
        Item item = mainCanvas.items[0];
        int y = item.y;
        Phone.between(() -> {
            // The dog is put on the item in JUMP_ATTACK, which kicks it. Item state 2 marks the
            // landing, and the recorded top shows the item rose 32 pixels before returning to its
            // y.
            playersDog.x = item.x;
            playersDog.y = y;
            playersDog.state = playersDog.JUMP_ATTACK;
        });
        int[] top = {y};
        Phone.waitFor("the item lands", () -> {
            top[0] = Math.min(top[0], item.y);
            return item.state == 2;
        });
        assertEquals(y - 32, top[0]);
        assertEquals(y, item.y);
        // SIT on the landed item takes it, item state 3, after which the dog's life reads 20.
        playersDog.state = playersDog.SIT;
        Phone.waitFor("the item is picked up", () -> item.state == 3);
        assertEquals(20, mainCanvas.players_dog.life);
    }

    @Test
    public void enemiesEmptyTheBloodBarThenALifeThenTheGame() {
        Phone.play();
        // The enemy on the dog's foot line hits it, so blood drops from 3 to 2 while lives stay at
        // 4.
        enemiesStill(true);
        Phone.waitFor("a hit", () -> mainCanvas.life < 3);
        assertEquals(2, mainCanvas.life);
        assertEquals(4, mainCanvas.nLife);
        // With one blood left, the next hit costs a life: nLife goes from 4 to 3 and blood refills
        // to 3.
        mainCanvas.life = 1;
        Phone.waitFor("a life lost", () -> mainCanvas.nLife == 3);
        assertEquals(3, mainCanvas.life);
        // At two lives and one blood, the next hit ends the game on the lose screen, with bWin
        // false.
        mainCanvas.nLife = 2;
        mainCanvas.life = 1;
        Phone.waitFor("the lose screen", () -> mainCanvas.gameState == mainCanvas.STATE_over);
        assertFalse(mainCanvas.bWin);
    }

    @Test
    public void thePauseMenuResumesShowsHelpAndLeavesTheGame() {
        mainCanvas c = Phone.play();
        enemiesStill(false);
        // y is taken after a step, so the check after resuming shows the dog did not move while
        // the menu was open.
        stepOnce(Phone.DOWN);
        int y = playersDog.y;
        Phone.tap(Phone.LEFT_SOFT);
        assertEquals(1, c.GameSubState);
        // DOWN is tapped at most three times to bring the pause cursor to entry 0, which LEFT_SOFT
        // then runs to resume.
        for (int i = 0; i < 3 && c.currentSystemSelect != 0; i++) {
            Phone.tap(Phone.DOWN);
        }
        Phone.tap(Phone.LEFT_SOFT);
        assertEquals(0, c.GameSubState);
        Phone.frames(2);
        assertEquals(y, playersDog.y);

        // In the reopened pause menu, entry 1 with KEY_NUM5 opens the help, GameSubState 2, and
        // RIGHT_SOFT returns to the pause menu. The next entry down then leaves for the main menu.
        Phone.tap(Phone.LEFT_SOFT);
        Phone.tap(Phone.DOWN);
        Phone.tap(Canvas.KEY_NUM5);
        assertEquals(2, c.GameSubState);
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(1, c.GameSubState);
        Phone.tap(Phone.DOWN);
        Phone.tap(Canvas.KEY_NUM5);
        assertEquals(mainCanvas.STATE_menu, mainCanvas.gameState);
        assertEquals(0, c.GameSubState);
        // the 5 that left the game does not act in the next one
        Phone.select(0);
        Phone.waitFor("play", () -> mainCanvas.gameState == mainCanvas.STATE_play);
        Phone.frames(3);
        assertEquals(playersDog.STAND, playersDog.state);
    }

    @Test
    public void thePhonePausingAndResumingKeepsTheGame() throws Exception {
        mainCanvas c = Phone.play();
        enemiesStill(false);
        stepOnce(Phone.RIGHT);
        int x = playersDog.x;
        // pauseApp then startApp through the emulator's MIDlet access act like the phone
        // suspending and resuming the game. The same canvas must stay current, and the dog must
        // keep the x it reached.
        MIDletBridge.getMIDletAccess(dearDog.instance).pauseApp();
        MIDletBridge.getMIDletAccess(dearDog.instance).startApp();
        assertSame(c, Display.getDisplay(dearDog.instance).getCurrent());
        Phone.frames(2);
        assertEquals(mainCanvas.STATE_play, mainCanvas.gameState);
        assertEquals(x, playersDog.x);
    }

    @Test
    public void boxesThatOnlyTouchDoNotCollide() {
        // Each pair of 10-by-10 boxes only shares an edge or a corner, e.g. 0..10 against 10..20,
        // and that is no collision; an overlap of one pixel, at 9 against 0..10, is one.
        assertFalse(mainCanvas.checkCollision(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(Npc.checkCollision(0, 0, 10, 10, 0, 10, 10, 10));
        assertFalse(Item.checkCollision(0, 0, 10, 10, 10, 10, 10, 10));
        assertTrue(Npc.checkCollision(0, 0, 10, 10, 9, 9, 10, 10));
    }
}
