/*
 * Takes the game from stage one onward by killing every enemy of a scene with setDied between
 * paints. It checks each new scene's enemies, the next stage's background, items and start, stage
 * 3's foot-line limit, and the win after the fourth stage. A second case ends a game on the lose
 * screen and checks that the next game resets stage, lives and blood.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageTest {

    private static void kill(Npc[] enemies) {
        Phone.between(() -> {
            for (Npc enemy : enemies) {
                enemy.setDied();
            }
        });
    }

    @Test
    public void clearingTheScenesLeadsToTheNextStageAndAfterTheFourthToTheWin() {
        mainCanvas c = Phone.play();
        Phone.between(() -> {
            playersDog.x = 80;
            playersDog.y = 59;
            playersDog.landY = 78;
            for (Npc enemy : mainCanvas.npc) {
                Phone.freeze(enemy);
            }
        });
        c.keyPressed(Phone.RIGHT);
        Phone.untilFrame("the end of the first scene", () -> mainCanvas.nowX == 120);
        for (int scene = 1; scene <= 2; scene++) {
            Npc[] cleared = mainCanvas.npc;
            kill(cleared);
            // Scenes 1 and 2 each replace mainCanvas.npc with an array built from map1Npcs: type
            // from the third short, and x from the first short minus nowX.
            Phone.untilFrame("the next scene's enemies", () -> mainCanvas.npc != cleared);
            short[] table = c.map1Npcs[scene];
            assertEquals(table.length / 4, mainCanvas.npc.length);
            // nowX past 120 shows the view has moved into the next scene while RIGHT is held.
            assertTrue(mainCanvas.nowX > 120);
            for (int i = 0; i < mainCanvas.npc.length; i++) {
                assertEquals(table[i * 4 + 2], mainCanvas.npc[i].type);
                assertEquals(table[i * 4] - mainCanvas.nowX, mainCanvas.npc[i].x);
            }
        }
        // The background is kept so the test can check that stage 2 replaces it.
        Image background = mainCanvas.imgbg;
        kill(mainCanvas.npc);
        Phone.untilFrame("the last scene", () -> mainCanvas.nowScene == 3);
        c.keyReleased(Phone.RIGHT);
        Phone.untilFrame("stage 2", () -> mainCanvas.nMap == 1
                && mainCanvas.gameState == mainCanvas.STATE_play);
        // Stage 2 starts at view 0 with the dog on y 78, enemies counted from map2Npcs[0] and
        // items placed from block2.
        assertNotSame(background, mainCanvas.imgbg);
        assertEquals(0, mainCanvas.nowX);
        assertEquals(78, playersDog.y);
        assertEquals(c.map2Npcs[0].length / 4, mainCanvas.npc.length);
        assertEquals(c.block2.length / 4, mainCanvas.items.length);
        for (int i = 0; i < mainCanvas.items.length; i++) {
            assertEquals(c.block2[i * 4], mainCanvas.items[i].x);
        }

        // stage 3's band starts lower, and the dog keeps to it, where its enemies reach it
        Phone.between(() -> mainCanvas.nowScene = 3);
        kill(mainCanvas.npc);
        Phone.untilFrame("stage 3", () -> mainCanvas.nMap == 2
                && mainCanvas.gameState == mainCanvas.STATE_play);
        Phone.between(() -> {
            for (Npc enemy : mainCanvas.npc) {
                Phone.freeze(enemy);
            }
        });
        // UP is held until three frames leave landY unchanged; the stop at 85 is stage 3's limit,
        // below stage one's 76 to 78.
        c.keyPressed(Phone.UP);
        Phone.untilFrame("the top of stage 3", () -> {
            int landY = playersDog.landY;
            Phone.frames(3);
            return landY == playersDog.landY;
        });
        c.keyReleased(Phone.UP);
        assertEquals(85, playersDog.landY);

        // Jumping to the fourth stage's last scene and killing its enemies ends the game as a win.
        Phone.between(() -> {
            mainCanvas.nMap = 3;
            mainCanvas.nowScene = 3;
        });
        kill(mainCanvas.npc);
        Phone.waitFor("the win screen", () -> mainCanvas.gameState == mainCanvas.STATE_over);
        assertTrue(mainCanvas.bWin);
    }

    @Test
    public void theEndScreenReturnsToTheMenuAndANewGameStartsAtStageOne() {
        Phone.play();
        Phone.between(() -> {
            mainCanvas.nMap = 2;
            mainCanvas.nLife = 2;
            mainCanvas.life = 1;
            mainCanvas.bWin = false;
            mainCanvas.gameState = mainCanvas.STATE_over;
        });
        // The test polls until the end screen has cleared players_dog.
        Phone.waitFor("the lose screen", () -> mainCanvas.players_dog == null);
        Phone.backToTheMenu();
        // A new game must start at stage one with 4 lives and 3 blood, not with the stage 2, 2
        // lives and 1 blood placed above.
        Phone.select(0);
        Phone.waitFor("play", () -> mainCanvas.gameState == mainCanvas.STATE_play);
        assertNotNull(mainCanvas.players_dog);
        assertEquals(0, mainCanvas.nMap);
        assertEquals(4, mainCanvas.nLife);
        assertEquals(3, mainCanvas.life);
    }
}
