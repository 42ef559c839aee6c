/*
 * Fills the five-slot score table through both ways a game ends: leaving from the pause menu and
 * losing. It checks the order, that ties and low scores are left out, that a win enters, and that
 * a new mainCanvas reads the saved table back. Scores are offset from the current best, Scores[0],
 * so earlier games in the same JVM cannot spoil the order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RankingTest {

    /** Plays a game to the given score and leaves it through the pause menu's 返回. */
    private static void leaveGame(int score) {
        mainCanvas c = Phone.play();
        mainCanvas.Score = score;
        Phone.tap(Phone.LEFT_SOFT);
        // UP is tapped at most three times to bring the pause cursor to entry 2, which LEFT_SOFT
        // then runs.
        for (int i = 0; i < 3 && c.currentSystemSelect != 2; i++) {
            Phone.tap(Phone.UP);
        }
        Phone.tap(Phone.LEFT_SOFT);
        assertEquals(mainCanvas.STATE_menu, mainCanvas.gameState);
    }

    /** Plays a game to the given score and loses it. */
    private static void loseGame(int score) {
        mainCanvas c = Phone.play();
        Phone.between(() -> {
            mainCanvas.Score = score;
            mainCanvas.bWin = false;
            mainCanvas.gameState = mainCanvas.STATE_over;
        });
        // The test waits until canSave clears before RIGHT_SOFT leaves the lose screen, so that
        // screen's save has run first.
        Phone.waitFor("the lose screen saves", () -> !c.canSave);
        Phone.tap(Phone.RIGHT_SOFT);
    }

    @Test
    public void theRankingShowsTheFiveBestInOrderAndARestartReadsThemBack() {
        mainCanvas c = Phone.menu();
        int base = c.Scores[0];
        int[] games = {300, 100, 600, 200, 500, 400};
        for (int i = 0; i < games.length; i++) {
            // Even-numbered games are left and odd ones are lost, so both paths save. Six games
            // fill five slots, so base + 100 is pushed out.
            if (i % 2 == 0) {
                leaveGame(base + games[i]);
            } else {
                loseGame(base + games[i]);
            }
        }
        Phone.menu();
        Phone.select(1);
        Phone.waitFor("the ranking screen", () -> c.GameSubState == 2);
        int[] best = {base + 600, base + 500, base + 400, base + 300, base + 200};
        assertArrayEquals(best, c.Scores);
        Phone.tap(Phone.RIGHT_SOFT);

        // A freshly built canvas must read back the same five bests that the running one stored.
        mainCanvas restarted = new mainCanvas();
        assertArrayEquals(best, restarted.Scores);
    }

    @Test
    public void aWonGameTakesOneSlot() {
        mainCanvas c = Phone.play();
        int score = c.Scores[0] + 1000;
        Phone.between(() -> {
            mainCanvas.Score = score;
            // Setting the last stage and scene, then killing every enemy, ends the game as a win.
            mainCanvas.nMap = 3;
            mainCanvas.nowScene = 3;
            for (Npc enemy : mainCanvas.npc) {
                enemy.setDied();
            }
        });
        Phone.waitFor("the win screen saves", () -> mainCanvas.bWin && !c.canSave);
        assertEquals(score, c.Scores[0]);
        assertTrue(c.Scores[1] < score);
        Phone.tap(Phone.RIGHT_SOFT);
    }

    @Test
    public void aScoreEqualToASlotOrBelowTheFifthDoesNotEnter() {
        mainCanvas c = Phone.menu();
        // Scores[4] of 0 is taken as an empty slot, and games scoring above the best are added
        // until all five slots hold a score.
        while (c.Scores[4] == 0) {
            leaveGame(c.Scores[0] + 10);
        }
        int[] before = c.Scores.clone();
        // A score equal to slot 2, and then one just below slot 4, both leave the table unchanged.
        leaveGame(before[2]);
        assertArrayEquals(before, c.Scores);
        loseGame(before[4] - 1);
        assertArrayEquals(before, c.Scores);
    }
}
