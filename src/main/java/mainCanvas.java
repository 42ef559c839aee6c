/*
 * Runs a side-scrolling game on a full-screen canvas. A background thread calls repaint about
 * every 80 ms, and paint dispatches on gameState to the logo, menu, level-setup, play and
 * game-over screens; each of these both draws and advances the state by reading currentKeyDown.
 * Key events become bit masks in the static key_Statuse, key_Action and key_Done fields, which are
 * copied to the player object while playing. Levels come from per-map tables of scene bounds, npc
 * spawn records and block records: next() builds npcs and items from them, and canMoveBg limits
 * scrolling, unlocking the next scene once every npc is DIED. High scores are kept as five
 * descending slots, loaded from a record store and written back to it.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * State machine driven from paint: gameState picks the screen and GameSubState picks a step inside
 * it, and most screen changes set GameSubState back to 0 so the new screen starts at its first
 * step.
 */
public class mainCanvas extends FullCanvas implements Runnable {
    public static Image imgbg;
    public static Image imgLogo;
    public static Image imgPauseMenu;
    public static Image imgFont;
    public static Image imgGo;
    /**
     * x origins of the two background strips passed to drawBack; next() resets them to 0 and 228
     * for each level.
     */
    static int bg1x = 0;
    static int bg2x = 228;
    /**
     * Set by canMoveBg when the view reaches the last scene of the map; while true, canMoveScene
     * returns false and drawBg does not treat a dead npc set as the end of the level.
     */
    static boolean bHitBoss;
    /**
     * life and nLife are set to 3 and 4 at construction, on every game-over frame and on leaving
     * through the pause menu.
     */
    static int life;
    static int nLife;
    private boolean isRun = true;
    int GameSubState = 0;
    static Graphics g;
    static Random random;
    Thread thread;
    static playersDog players_dog;
    static Npc[] npc;
    static Item[] items;
    /**
     * Selected per map by getBlockData; every four shorts become one Item in next().
     */
    short[] blockData;
    /**
     * All layout assumes a 128 by 128 screen; setClip calls use these to restore the full screen.
     */
    static int sw = 128;
    static int sh = 128;
    /**
     * Frame counter that update() wraps from 99 back to 0; drawBg uses it to blink the go image.
     */
    static int counter = 0;
    static int gameState = 0;
    public int oldstate;
    /**
     * Passed to the playersDog constructor the first time next() creates the player.
     */
    boolean playerType = true;
    /**
     * Deadline for the first logo; the second logo runs until 3000 ms after it.
     */
    long beginNeedTime;
    String[] mainMenuString = { "开始游戏", " 排行榜", "游戏帮助", "关于游戏", "退出游戏" };
    String[] settingString = { "继续", "帮助", "返回" };
    String stringMaxScore = "\n" + "        排行榜";
    String stringHelp = "\n" + "       [游戏简介]\n游戏是一款横板过关类\n游戏,该游戏需要玩家\n控制猎豹来踩或顶死敌\n人、绕开障碍物,最终\n到达每关终点。\n\n\n\n\n\n注意:猎豹在地面上时\n会被敌人碰伤\n" + "     [操作说明]\n方向键或2、4、6、8键\n控制猎豹上下左右移动\n,按5键猎豹跳起";
    String stringAbout = "示例游戏软件开发\n有限公司\n客服电话：000－00000000\n公司免费客服热线：0000000000\n客服邮箱：support@studio.example\n公司网址：www.studio.example";
    /**
     * 8888 is the "no key pending" value; every handler writes it back after acting, so one press
     * triggers one action per frame.
     */
    int currentKeyDown = 8888;
    /**
     * 20 is Graphics.TOP | Graphics.LEFT (16 | 4).
     */
    public static final byte NORMALPOSITION = 20;
    /**
     * paint has cases only for logo, menu, play, next and over; for the other state values it sets
     * the clip and draws nothing.
     */
    static final int STATE_logo = 0;
    static final int STATE_menu = 1;
    static final int STATE_play = 2;
    static final int STATE_help = 3;
    static final int STATE_exit = 4;
    static final int STATE_over = 5;
    static final int STATE_next = 6;
    static final int STATE_playMenu = 7;
    static final int STATE_hero = 8;
    static final int STATE_select = 9;
    long lastTime;
    long sleepTime = 0;
    /**
     * Main menu selection 0 to 4; menu() maps it to GameSubState 1 to 5.
     */
    byte menuMainItem = 0;
    static boolean bWin;
    /**
     * Makes handleSave run once per game-over screen; next() sets it back to true for the
     * following game.
     */
    boolean canSave = true;
    /**
     * Pause menu selection 0 to 2, indexing settingString.
     */
    byte currentSystemSelect = 0;
    String[] systemMenuString = { "返回游戏", "回主菜单" };

    /**
     * The repaint thread is started here, so frames can run while the fields below and the score
     * table are still being set.
     */
    public mainCanvas() {
        life = 3;
        nLife = 4;
        isRun = true;
        random = new Random();
        thread = new Thread(this);
        thread.start();
        gameState = STATE_logo;
        beginNeedTime = System.currentTimeMillis() + 3000;
        createRecordList();
    }

    /**
     * Aims for one frame every 80 ms measured from the previous wake-up. Example: 30 ms after the
     * last wake-up it sleeps 50 ms; 90 ms after, the difference is negative, so it sleeps 15 ms.
     * On the first pass lastTime is 0, so it also sleeps 15 ms. Exceptions are printed and the
     * loop goes on.
     */
    public void run() {
        while (isRun) {
            try {
                repaint();
                sleepTime = 80 - (System.currentTimeMillis() - lastTime);
                if (sleepTime <= 0)
                    sleepTime = 15;
                Thread.sleep(sleepTime);
                lastTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void paint(Graphics g) {
        // Helper methods leave narrow clips behind, so each frame starts from the full screen.
        g.setClip(0, 0, sw, sh);
        switch (gameState) {
        case STATE_logo:
            logo(g);
            break;
        case STATE_menu:
            menu(g);
            break;
        case STATE_play:
            play(g);
            break;
        case STATE_next:
            next(g);
            break;
        case STATE_over:
            over(g);
            break;
        }
    }

    /**
     * Step 0 shows the first logo until beginNeedTime, step 1 shows the second for 3 more seconds,
     * and step 2 hands over to the menu without drawing.
     */
    private void logo(Graphics g) {
        switch (GameSubState) {
        case 0:
            if (System.currentTimeMillis() < beginNeedTime) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, sw, sh);
                // imgLogo is shared by the logo, menu and game-over screens, and each loads its
                // own image only when the field is null, so every hand-over must null it first.
                if (imgLogo == null) {
                    imgLogo = createImg("/logo1.png");
                }
                g.drawImage(imgLogo, (sw - imgLogo.getWidth()) >> 1, (sh -
                        imgLogo.getHeight()) >> 1, NORMALPOSITION);
            } else {
                imgLogo = null;
                System.gc();
                GameSubState++;
            }
            break;
        case 1:
            if (System.currentTimeMillis() < (beginNeedTime + 3000)) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, sw, sh);
                imgLogo = createImg("/logo2.png");
                g.drawImage(imgLogo, (sw - imgLogo.getWidth()) >> 1, (sh -
                        imgLogo.getHeight()) >> 1, NORMALPOSITION);
            } else {
                imgLogo = null;
                System.gc();
                GameSubState++;
            }
            break;
        case 2:
            imgLogo = null;
            System.gc();
            GameSubState = 0;
            gameState = STATE_menu;
            g.setColor(0X000000);
            GameSubState = 0;
            menuMainItem = 0;
            break;
        }
    }

    /**
     * Step 0 draws the list and reads keys; confirming sets GameSubState to menuMainItem + 1, so
     * the next frame runs step 1 (new game), 2 (ranking), 3 (help), 4 (about) or 5 (exit).
     */
    private void menu(Graphics g) {
        switch (GameSubState) {
        case 0:
            g.setClip(0, 0, sw, sh);
            if (imgLogo == null) {
                imgLogo = createImg("/menu.png");
            }
            g.drawImage(imgLogo, 0, 0, NORMALPOSITION);

            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                    Font.SIZE_SMALL));
            g.setColor(0, 0, 0);
            g.setClip(64, 70, 90, 94);
            for (int i = 0; i <= (mainMenuString.length - 1); i++) {
                // Items are 16 pixels apart from y 28, giving rows at 28, 44, 60, 76 and 92,
                // centred on x 66 by the HCENTER anchor in the draw helpers.
                int idheight = 28 + (i * 16);
                if (i == menuMainItem) {
                    drawColorString1(g, mainMenuString[i], 66, idheight);
                } else {
                    drawColorString(g, mainMenuString[i], 66, idheight);
                }
            }
            switch (currentKeyDown) {
            case keyLEFTBUTTON:
            case keyMIDDLEBUTTON:
            case keyNUM5:
                // Left soft key, middle key and 5 all confirm; they arrive as raw codes because
                // keyConvert keeps unmapped codes in currentKeyDown.
                GameSubState = menuMainItem + 1;
                currentKeyDown = 8888;
                break;
            case keyUP:
                if (menuMainItem > 0)
                    menuMainItem--;
                else
                    menuMainItem = 4;
                currentKeyDown = 8888;
                break;
            case keyDOWN:
                if (menuMainItem < 4)
                    menuMainItem++;
                else
                    menuMainItem = 0;
                currentKeyDown = 8888;
                break;
            }
            break;
        case 1:
            // Starting a game clears Score; GameSubState stays 1 here, and next() resets it to 0
            // when it switches to play.
            Score = 0;
            gameState = STATE_next;
            imgLogo = null;
            System.gc();
            break;
        case 2:
            hero_phb(g);
            break;
        case 3:
            help(g);
            break;
        case 4:
            about(g);
            break;
        case 5:
            imgLogo = null;
            System.gc();
            exit(g);
            break;
        }
    }

    public void help(Graphics g) {
        // drawFullScreenSentence returns non-zero only when the right soft key leaves the text.
        if (drawFullScreenSentence(g, stringHelp) != 0) {
            gameState = STATE_menu;
            GameSubState = 0;
        }
    }

    public void about(Graphics g) {
        if (drawFullScreenSentence(g, stringAbout) != 0) {
            gameState = STATE_menu;
            GameSubState = 0;
        }
    }

    public void exit(Graphics g) {
        dearDog.quitApp();
    }

    public void over(Graphics g) {
        // Level objects are dropped on the first game-over frame only, since afterwards they are
        // null; with players_dog null, next() builds a fresh player for the following game.
        if (players_dog != null || npc != null) {
            players_dog = null;
            npc = null;
            items=null;
            System.gc();

        }
        // Loading the menu image here leaves imgLogo ready for the menu, which loads it only when
        // the field is null.
        if (imgLogo == null) {
            imgLogo = createImg("/menu.png");
        }
        g.setClip(0, 0, sw, sh);
        g.setColor(240, 229, 209);
        g.fillRect(0, 0, sw, sh);
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));

        if (!bWin) {
            g.drawString("失败!", sw >> 1, (sh >> 1) + 10,
                    Graphics.HCENTER | Graphics.BASELINE);
        } else {
            g.drawString("恭喜您，过关!", sw >> 1, (sh >> 1) + 10,
                    Graphics.HCENTER | Graphics.BASELINE);
        }
        // The score is ranked and saved once, even though this method runs every frame until the
        // screen is left.
        if (canSave) {
            handleSave();
            canSave = false;
        }
        // Progress is reset on every frame of this screen, so any later start from the menu begins
        // at map 0.
        nMap = 0;
        life = 3;
        nLife = 4;
        switch (currentKeyDown) {
        case keyRIGHTBUTTON:
            gameState = STATE_menu;
            GameSubState = 0;
            currentKeyDown = 8888;
            break;
        }
        g.setColor(240, 229, 209);
        g.setColor(0);
        g.drawString("返回", 97, 111, Graphics.LEFT | Graphics.TOP);

    }

    /**
     * Builds the level for nMap and switches to play in the same call, so the level banner drawn
     * at the end shows for one frame.
     */
    public void next(Graphics g) {
        counter = 0;
        bg1x = 0;
        bg2x = 228;
        canSave = true;
        imgbg = null;
        npc = null;
        items=null;
        System.gc();
        // Background file names follow the map index, e.g. nMap 2 loads "/bg2.png".
        imgbg = createImg("/bg" + nMap + ".png");

        // The player object is kept across levels; only its position, stand pose, hurt state and
        // the map's walking band are reset.
        if (players_dog == null) {
            players_dog = new playersDog(playerType);
            players_dog.born(20, 78);
        }
        players_dog.setStand();
        players_dog.x = 20;
        players_dog.y = 78;
        // With y 78 this gives landY 97; MINY and MAXY come from the map's pair in mxmi.
        players_dog.landY = players_dog.y + 19;
        players_dog.MINY = mxmi[nMap * 2];
        players_dog.MAXY = mxmi[nMap * 2 + 1];
        players_dog.beHurt = false;
        players_dog.hurtCounter = 0;

        nowScene = 0;
        getMapData();
        nowX = 0;
        // mapData holds (start x, width) pairs, so mapData1 with 8 shorts gives 4 scenes; the
        // first window is scene 0, from 0 and 250 wide.
        nScene = (mapData.length) >> 1;
        sceneX = mapData[nowScene * 2];
        sceneW = mapData[nowScene * 2 + 1];
        // Four shorts per npc: x, y and style go to born, and the fourth is not read here.
        // Example: map1Npcs[0] has 12 shorts, so 3 npcs.
        npc = new Npc[(mapNpcs[nowScene].length) >> 2];
        for (int i = 0; i < npc.length; i++) {
            npc[i] = new Npc();
            npc[i].born(mapNpcs[nowScene][i << 2],
                    mapNpcs[nowScene][(i << 2) + 1],
                    (byte) mapNpcs[nowScene][(i << 2) + 2]);
        }

        getBlockData();
        // Four shorts per item, passed in order to Item.born; block1 has 16 shorts, so 4 items.
        items = new Item[blockData.length >> 2];
        for (int i = 0; i < items.length; i++) {
            int index = i << 2;
            items[i] = new Item();
            items[i].born(blockData[index], blockData[index + 1],
                    blockData[index + 2], blockData[index + 3]);
        }
        gameState = STATE_play;
        GameSubState = 0;
        g.setColor(0X000000);
        g.fillRect(0, 0, sw, sh);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));

        g.drawString("第   " + (nMap + 1) + "   关", sw >> 1, (sh >> 1) + 10,
                Graphics.HCENTER | Graphics.BASELINE);
        // Clearing every key mask keeps a key held during the change of level from carrying into
        // the new level.
        key_Statuse = 0;
        key_Action = 0;
        currentKeyDown = 8888;
        players_dog.key_Statuse = 0;
        players_dog.key_Action = 0;
    }

    /**
     * Pause menu: entry 0 resumes (GameSubState 0), entry 1 shows help (GameSubState 2, which play
     * draws and returns from to 1), entry 2 saves the score, resets progress and returns to the
     * main menu. The right soft key also resumes.
     */
    private void drawGameSystemMenu(Graphics g) {
        g.setClip(0, 0, sw, sh);
        if (imgPauseMenu == null) {
            imgPauseMenu = createImg("/pausemenu.png");
        }
        g.drawImage(imgPauseMenu, 35, 35, NORMALPOSITION);
        g.setColor(0, 0, 0);
        g.setClip(64, 70, 90, 94);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        for (int i = 0; i <= (settingString.length - 1); i++) {
            int idheight = 48 + (i * 16);
            if (i == currentSystemSelect) {
                drawColorString1(g, settingString[i], 65, idheight);
            } else {
                drawColorString(g, settingString[i], 65, idheight);
            }
        }
        switch (currentKeyDown) {
        case keyLEFTBUTTON:
        case keyMIDDLEBUTTON:
        case keyNUM5:
            switch (currentSystemSelect) {
            case 0:
                imgPauseMenu = null;
                System.gc();
                GameSubState = 0;
                currentKeyDown = 8888;
                break;
            case 1:
                GameSubState = 2;
                currentKeyDown = 8888;
                break;
            case 2:
                imgPauseMenu = null;
                handleSave();
                System.gc();
                gameState = STATE_menu;
                GameSubState = 0;
                nMap = 0;
                life = 3;
                nLife = 4;
                currentKeyDown = 8888;
                break;
            default:
                currentKeyDown = 8888;
            }
            break;
        case keyRIGHTBUTTON:
            GameSubState = 0;
            break;
        case keyUP:
            // The selection wraps modulo 3; up from 0 gives (-1 + 3) % 3 = 2.
            currentSystemSelect = (byte) (((--currentSystemSelect) + settingString.length) % settingString.length);
            currentKeyDown = 8888;
            break;
        case keyDOWN:
            currentSystemSelect = (byte) ((++currentSystemSelect) % settingString.length);
            currentKeyDown = 8888;
            break;
        }
        // Any key that no case consumed is discarded at the end of the frame.
        currentKeyDown = 8888;
    }

    /**
     * Ranking screen: each row is the rank, five spaces and the slot value, drawn with the bitmap
     * font at y 20, 40, 60, 80 and 100.
     */
    public void hero_phb(Graphics g) {
        if (imgFont == null) {
            imgFont = createImg("/Font.png");
        }

        g.setClip(0, 0, sw, sh);
        g.setColor(240, 229, 209);
        g.fillRect(0, 0, sw, sh);
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));

        g.drawString("排行榜", 40, 3, Graphics.LEFT | Graphics.TOP);
        g.drawString("返回", 97, 111, Graphics.LEFT | Graphics.TOP);

        for (int i = 0; i <= 4; i++) {
            fontdrawString(g, 0, (i + 1) + "     " + Scores[i], 15, 20 + i *
                    20);

        }
        switch (currentKeyDown) {
        case keyRIGHTBUTTON:
            gameState = STATE_menu;
            GameSubState = 0;
            currentKeyDown = 8888;
            // The font image is released when leaving, so it is reloaded on the next visit.
            imgFont = null;
            System.gc();
            break;
        }
    }

    public void play(Graphics g) {
        // Step 0 is a game frame, step 1 the pause menu and step 2 help text reached from the
        // pause menu.
        switch (GameSubState) {
        case 0:
            drawBg(g);
            update(g);
            switch (currentKeyDown) {
            case keyLEFTBUTTON:
                GameSubState = 1;
                currentKeyDown = 8888;
                break;
            }
            break;
        case 1:
            drawGameSystemMenu(g);
            break;
        case 2:
            // Leaving help goes back to the pause menu, and the white fill covers the text for
            // that frame.
            if (drawFullScreenSentence(g, stringHelp) != 0) {
                GameSubState = 1;
                cleanScreen(g, 0xFFFFFF);
            }
            break;
        }
    }

    private void cleanScreen(Graphics g, int color) {
        g.setClip(0, 0, sw, sh);
        g.setColor(color);
        g.fillRect(0, 0, sw, sh);
    }

    /**
     * Computed in drawBg; true when every npc of the current array is DIED.
     */
    static boolean bNpcAllDie;

    public void drawBg(Graphics g) {
        drawBack(bg1x, g);
        drawBack(bg2x, g);
        if (npc != null) {
            bNpcAllDie = true;
            for (int i = 0; i < npc.length; i++) {
                if (npc[i].state != npc[i].DIED) {
                    bNpcAllDie = false;
                    break;
                }
            }
        }
        // bNpcAllDie is recomputed only while npc is non-null; otherwise the previous value
        // stands. DIED is the only state that counts here.
        if (bNpcAllDie && !bHitBoss) {
            // When all npcs are dead and the scene index is 3 or more, the map ends: nMap moves
            // on, and past map 3 the game is won and the game-over screen shows the win text.
            if (nowScene >= 3) {
                nMap++;
                if (nMap > 3) {
                    bWin = true;
                    key_Action = 0;
                    gameState = STATE_over;
                    return;
                } else {
                    gameState = STATE_next;
                }
            }
            // The go image shows on 5 of every 10 frames, making it blink.
            if (counter % 10 < 5) {
                if (imgGo == null) {
                    imgGo = createImg("/go.png");
                }
                g.drawImage(imgGo, 100, 47, 0);
            }
            // With the scene cleared, npc images are released so System.gc() can reclaim them.
            for (int i = 0; i < npc.length; i++) {
                npc[i].img = null;
            }
            Npc.img1 = null;
            Npc.img2 = null;
            Npc.img3 = null;
            Npc.img4 = null;
            Npc.img5 = null;
            System.gc();
        } else {
            imgGo = null;
        }
    }

    /**
     * Draws three copies of the background side by side starting at x; e.g. with x 228 and a
     * 100-pixel-wide image they land at 228, 328 and 428.
     */
    public void drawBack(int x, Graphics g) {
        for (int i = 0; i < 3; i++) {
            g.drawImage(imgbg, (x + i * imgbg.getWidth()), 0, 0);
        }
    }

    /**
     * Updates every npc and then the player before drawing anything, so all drawing uses this
     * frame's positions. Shadows and items go first; then npcs whose landY is at or above the
     * player's are drawn behind it and the rest in front. Example: with player landY 97, an npc at
     * 90 is drawn before the player and one at 100 after it.
     */
    public void update(Graphics g) {
        for (int i = 0; i < npc.length; i++) {
            npc[i].update();
        }
        players_dog.update();
        for (int i = 0; i < npc.length; i++) {
            npc[i].shadow(g);
        }
        players_dog.shadow(g);
        for (int i = 0; i < items.length; i++) {
            items[i].update(g);
        }
        for (int i = 0; i < npc.length; i++) {
            if (npc[i].landY <= players_dog.landY) {
                npc[i].draw(g);
            }
        }
        players_dog.draw(g);
        for (int i = 0; i < npc.length; i++) {
            if (npc[i].landY > players_dog.landY) {
                npc[i].draw(g);
            }
        }
        counter = (++counter) % 100;
    }

    /**
     * Edges that only touch do not collide: x1 0, w1 10 and x2 10 gives 10 > 10, which is false.
     */
    public static boolean checkCollision(int x1, int y1, int w1, int h1, int x2, int y2,
            int w2, int h2) {
        return (x1 + w1 > x2) && (x1 < x2 + w2) && (y1 < y2 + h2) && (y1 + h1 > y2);
    }

    static void clearClip() {
    }

    /**
     * Result lies in 0 to range - 1 when range is positive; range 0 throws ArithmeticException.
     */
    static int getRandom(int range) {
        return Math.abs(random.nextInt()) % range;
    }

    /**
     * Returns null when the resource cannot be read; callers keep the result in static fields and
     * use null to mean "not loaded yet".
     */
    static Image createImg(String sFileName) {
        try {
            return Image.createImage(sFileName);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Shows the width by height region of img that starts at (clipX, clipY), placed against (x, y)
     * by align. Only the nine TOP/VCENTER/BOTTOM with LEFT/HCENTER/RIGHT combinations draw.
     * Example: TOP | HCENTER with x 64 and width 20 clips 54 to 74 and shifts the image so clipX
     * lands on 54. The caller's clip is restored afterwards.
     */
    public static void drawClip(Graphics g, int x, int y, Image img, int clipX,
            int clipY, int width, int height, int align) {
        int[] clip = { g.getClipX(), g.getClipY(), g.getClipWidth(),
                g.getClipHeight() };
        switch (align) {
        case Graphics.TOP | Graphics.LEFT:
            g.setClip(x, y, width, height);
            g.drawImage(img, x - clipX, y - clipY, NORMALPOSITION);
            break;
        case Graphics.TOP | Graphics.HCENTER:
            g.setClip(x - width / 2, y, width, height);
            g.drawImage(img, x - clipX - width / 2, y - clipY, NORMALPOSITION);
            break;
        case Graphics.TOP | Graphics.RIGHT:
            g.setClip(x - width, y, width, height);
            g.drawImage(img, x - clipX - width, y - clipY, NORMALPOSITION);
            break;
        case Graphics.VCENTER | Graphics.LEFT:
            g.setClip(x, y - height / 2, width, height);
            g.drawImage(img, x - clipX, y - clipY - height / 2, NORMALPOSITION);
            break;
        case Graphics.VCENTER | Graphics.HCENTER:
            g.setClip(x - width / 2, y - height / 2, width, height);
            g.drawImage(img, x - clipX - width / 2, y - clipY - height / 2,
                    NORMALPOSITION);
            break;
        case Graphics.VCENTER | Graphics.RIGHT:
            g.setClip(x - width, y - height / 2, width, height);
            g.drawImage(img, x - clipX - width, y - clipY - height / 2,
                    NORMALPOSITION);
            break;
        case Graphics.BOTTOM | Graphics.LEFT:
            g.setClip(x, y - height, width, height);
            g.drawImage(img, x - clipX, y - clipY - height, NORMALPOSITION);
            break;
        case Graphics.BOTTOM | Graphics.HCENTER:
            g.setClip(x - width / 2, y - height, width, height);
            g.drawImage(img, x - clipX - width / 2, y - clipY - height,
                    NORMALPOSITION);
            break;
        case Graphics.BOTTOM | Graphics.RIGHT:
            g.setClip(x - width, y - height, width, height);
            g.drawImage(img, x - clipX - width, y - clipY - height,
                    NORMALPOSITION);
            break;
        }
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private void drawStringToScreen(Graphics g, String sentence, int drawX,
            int drawY, int initPos, int end, int lineChars) {
        int line = 0;
        int w = 0;
        String s = "";
        for (int pos = initPos; (pos < sentence.length()) && (line < end); pos++) {
            if (sentence.charAt(pos) != '\n') {
                s += sentence.charAt(pos);
            }
            w++;
            if (w >= lineChars || sentence.charAt(pos) == '\n' || pos >= sentence.length() -
                    1) {
                g.drawString(s, drawX, drawY + (line << 4) + 2, 0);
                line++;
                w = 0;
                s = "";
            }
        }
    }

    /**
     * Current page of whichever text screen is showing.
     */
    int textPage = 0;

    /**
     * Draws one page of up to pageLines (12) lines and returns 1 only when the right soft key
     * leaves the screen. textPage counts pages, is shared by every text screen, and is reset to 0
     * on exit.
     */
    private byte drawFullScreenSentence(Graphics g, String sentence) {
        int pageLines = 12;
        int spaceY = 2;
        int spaceX = 4;
        g.setClip(0, 0, sw, sh);
        g.setColor(240, 229, 209);
        g.fillRect(0, 0, sw, sh);
        g.setColor(0);
        g.setClip(0, 0, sw, sh);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        int x = 0;
        int y = 0;
        int i = 0;
        // skip the lines already scrolled past
        for (i = 0; i < sentence.length(); i++) {
            // Skips characters until 12 * textPage newlines have passed. With textPage 0 it stops
            // at once, at the start of the text.
            if (y / pageLines >= textPage)
                break;
            x++;
            if (sentence.charAt(i) == '\n') {
                y++;
                x = 0;
            }
        }

        // When the skip loop ran off the end, the page is past the text, so textPage steps back
        // and the next frame draws the last page.
        if (i < sentence.length()) {
            // A lineChars of 1000 means only newlines break lines.
            drawStringToScreen(g, sentence, spaceX, spaceY, i, pageLines, 1000);
        } else {
            textPage--;
        }
        switch (currentKeyDown) {
        // Forward keys turn the page only while text remains after this page; up goes back but not
        // below page 0.
        case keyLEFTBUTTON:
        case keyDOWN:
        case keyNUM5:
            if (i < sentence.length())
                textPage++;
            break;
        case keyUP:
            if (textPage > 0)
                textPage--;
            break;
        case keyRIGHTBUTTON:
            currentKeyDown = 8888;
            textPage = 0;
            return 1;
        }
        currentKeyDown = 8888;
        g.setColor(0);
        g.drawString("返回", 97, 111, Graphics.LEFT | Graphics.TOP);
        return 0;
    }

    /**
     * Draws from imgFont, treated as a strip of 8-pixel-wide glyphs. The glyph index is the char
     * code minus 48, so '0' is at x 0 and '9' at x 72. Only mode 0 draws; the caller's clip is
     * restored at the end.
     */
    public static void fontdrawString(Graphics g, int mode, String sMessage, int x,
            int y) {
        Image image = null;
        // These locals hide the screen-size fields inside this method.
        int sw = 0;
        int sh = 0;
        int clip_x, clip_y, clip_w, clip_h;
        clip_x = g.getClipX();
        clip_y = g.getClipY();
        clip_w = g.getClipWidth();
        clip_h = g.getClipHeight();
        for (int i = 0; i < sMessage.length(); i++) {
            int ch = sMessage.charAt(i);
            int dx = i * 8 + x;
            int dy = y;
            ch -= 32;
            if (mode == 0) {
                image = imgFont;
                sw = 8;
                sh = image.getHeight();
                g.setClip(dx, dy, sw, sh);
                // Each glyph gets its own 8-pixel clip. Example: '3' is code 51, so the strip is
                // drawn 24 pixels left of dx and the clip shows its fourth glyph.
                g.drawImage(image, dx - (ch - 16) * sw, dy, NORMALPOSITION);
            }
        }
        g.setClip(clip_x, clip_y, clip_w, clip_h);
    }

    /**
     * Draws the same text three times under three stacked clips (y to y+6, y+5 to y+10, y+10 to
     * y+16), each in a slightly different red, for a vertical gradient; it ends with a full-screen
     * clip whatever the caller had set.
     */
    public void drawColorString(Graphics g, String message, int x, int y) {
        g.setClip(0, y, sw, 6);
        g.setColor(255, 5, 5);
        g.drawString(message, x, y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, y + 5, sw, 5);
        g.setColor(255, 10, 10);
        g.drawString(message, x, y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, y + 10, sw, 6);
        g.setColor(255, 20, 20);
        g.drawString(message, x, y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, sw, sh);
    }

    /**
     * Green version of drawColorString, used for the selected menu entry.
     */
    public void drawColorString1(Graphics g, String message, int x, int y) {
        g.setClip(0, y, sw, 6);
        g.setColor(10, 255, 10);
        g.drawString(message, x, y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, y + 5, sw, 5);
        g.setColor(20, 255, 20);
        g.drawString(message, x, y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, y + 10, sw, 6);
        g.setColor(30, 255, 30);
        g.drawString(message, x, y, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, sw, sh);
    }

    /**
     * Record store holding one record per score slot, each as decimal text.
     */
    static final String RS_NAME = "maxScore";
    /**
     * Record ids in the order they were enumerated or added; doSave treats an index into this list
     * as slot i.
     */
    private Vector idVect = new Vector();
    /**
     * Five score slots, highest first after createRecordList sorts them.
     */
    int[] Scores = new int[5];

    /**
     * Reads every record, parses the first five into Scores and keeps every id in idVect; a
     * RecordStoreException stops the reading, leaving whatever was read.
     */
    private void createRecordList() {
        int flag = 0;
        RecordStore rs = null;
        try {
            idVect.removeAllElements();
            rs = RecordStore.openRecordStore(RS_NAME, true);
            RecordEnumeration enumeration = rs.enumerateRecords(null, null, true);
            while (enumeration.hasNextElement()) {
                int id = enumeration.nextRecordId();
                String micScoreRecord = new String(rs.getRecord(id));
                if (flag <= 4) {
                    // Records beyond the fifth are not parsed but their ids are still kept.
                    Scores[flag++] = Integer.parseInt(micScoreRecord);
                }
                idVect.addElement(new Integer(id));
            }
        } catch (RecordStoreException rsex) {
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreException rsex) {
            }
        }
        int nn = 0;
        // Bubble sort into descending order; e.g. {10, 30, 20, 0, 0} becomes {30, 20, 10, 0, 0}.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4 - i; j++) {
                if (Scores[j] < Scores[j + 1]) {
                    nn = Scores[j];
                    Scores[j] = Scores[j + 1];
                    Scores[j + 1] = nn;

                }
            }
        }
    }

    /**
     * id is an index into idVect, not a record id; -1 means append. Empty data deletes the record
     * at that index. Returns false only when an append does not fit in the available space.
     */
    private boolean doSave(int id, String data) {
        RecordStore rs = null;
        boolean rlt = true;

        try {
            rs = RecordStore.openRecordStore(RS_NAME, true);
            if (id >= 0) {
                // Requires id to be below idVect.size(); handleSave checks this before passing an
                // index.
                int micScoreID = ((Integer) idVect.elementAt(id)).intValue();
                if (data.length() > 0) {
                    byte[] rec = data.getBytes();
                    rs.setRecord(micScoreID, rec, 0, rec.length);
                } else {
                    rs.deleteRecord(micScoreID);
                }
            } else {
                int storesize = rs.getSizeAvailable();

                byte[] rec = data.getBytes();
                // Appends only when the available store size can hold the bytes.
                if (storesize >= rec.length) {
                    int rid = rs.addRecord(rec, 0, rec.length);
                    idVect.addElement(new Integer(rid));
                } else {
                    rlt = false;
                }
            }
        } catch (RecordStoreException rsex) {
            // A store error still yields true.
            rlt = true;
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreException rsex) {
            }
        }
        return rlt;
    }

    /**
     * Inserts Score at the first of the five descending slots it beats, shifting lower ones down
     * and dropping the fifth. Example: {50,40,30,20,10} with 35 becomes {50,40,35,30,20}. A score
     * equal to a slot does not enter. Each insertion rewrites the records the store has and appends
     * only the missing ones, so the store holds exactly the five slots.
     */
    private void handleSave() {
        int flg = 0;
        for (flg = 0; flg <= 4 && Score != Scores[flg]; flg++) {
            if (Score > Scores[flg]) {
                for (int i = 4; i > flg; i--) {
                    Scores[i] = Scores[i - 1];
                }
                this.Scores[flg] = Score;
                for (int i = 0; i <= 4; i++) {
                    doSave(i < idVect.size() ? i : -1, Scores[i] + "");
                }
                break;
            }
        }
    }

    /**
     * Direction masks are single bits (4, 8, 16, 32) held in key_Statuse and also written to
     * currentKeyDown.
     */
    public static final int keyUP = 16;
    public static final int keyDOWN = 32;
    public static final int keyLEFT = 4;
    public static final int keyRIGHT = 8;
    /**
     * Soft and middle keys are raw device codes; screens compare currentKeyDown against them
     * directly.
     */
    public static final byte keyLEFTBUTTON = -6;
    public static final byte keyRIGHTBUTTON = -7;
    public static final byte keyMIDDLEBUTTON = -5;
    public static final byte keyCANCLEBUTTON = -1;
    /**
     * keyNUM5 is the raw code 53, not one bit; in key_Action it shares no bit with KEYPOUND (128),
     * so the two stay distinguishable.
     */
    public static final byte keyNUM5 = Canvas.KEY_NUM5;
    public static final int KEYPOUND = (1 << 7);
    public static final int KEYSTAR = (1 << 9);
    public static final int KEYNUM0 = (1 << 8);
    public static final int KEYNUM9 = (1 << 6);
    protected static int key_Statuse = 0;
    protected static int key_Action = 0;
    protected static int key_Done = 0;

    /**
     * Stores the raw code in currentKeyDown, then returns the mask it maps to, or 0 for an
     * unlisted code. Example: pressing 8 stores 56 and returns keyDOWN (32); setkeystate then
     * replaces 56 with 32, so menus see keyDOWN.
     */
    private int keyConvert(int cd) {
        currentKeyDown = cd;
        switch (cd) {
        case -1:
        case Canvas.KEY_NUM2:
            return keyUP;
        case -2:
        case Canvas.KEY_NUM8:
            return keyDOWN;
        case -3:
        case Canvas.KEY_NUM4:
            return keyLEFT;
        case -4:
        case Canvas.KEY_NUM6:
            return keyRIGHT;
        case Canvas.KEY_NUM5:
            return keyNUM5;
        case Canvas.KEY_STAR:
            return KEYSTAR;
        case Canvas.KEY_POUND:
            return KEYPOUND;
        case Canvas.KEY_NUM0:
            return KEYNUM0;
        case Canvas.KEY_NUM9:
            return KEYNUM9;
        default:
            return 0;
        }
    }

    /**
     * Sets or clears the key's bit in the mask for its group; a 0 from keyConvert touches no mask,
     * so a soft key press leaves its raw code in currentKeyDown.
     */
    private void setkeystate(int key, boolean pressed) {
        if (pressed) {
            if (key == keyUP || key == keyDOWN || key == keyLEFT || key == keyRIGHT) {
                key_Statuse |= key;
                currentKeyDown = key;
            }
            if (key == keyNUM5 || key == KEYPOUND) {

                key_Action |= key;

            }
            if (key == KEYNUM0 || key == KEYSTAR) {

                key_Done |= key;
            }
        } else {
            if (key == keyUP || key == keyDOWN || key == keyLEFT || key == keyRIGHT) {

                key_Statuse &= ~key;
            }
            if (key == keyNUM5 || key == KEYPOUND) {
                key_Action &= ~key;
            }
            if (key == KEYNUM0 || key == KEYSTAR) {
                key_Done &= ~key;
            }
            // Any release resets currentKeyDown, so a press released before the next frame has
            // nothing left for the menus to see.
            currentKeyDown = 8888;

        }

    }

    public void keyPressed(int keyCode) {
        setkeystate(keyConvert(keyCode), true);
        // While playing, the masks are copied into the player, which reads its own copies; next()
        // has made players_dog non-null before this state is set.
        if (gameState == STATE_play) {
            players_dog.currentKeyDown = currentKeyDown;
            players_dog.key_Statuse = key_Statuse;
            players_dog.key_Action = key_Action;
            players_dog.key_Done = key_Done;
        }
    }

    public void keyReleased(int keyCode) {
        setkeystate(keyConvert(keyCode), false);
        if (gameState == STATE_play) {
            players_dog.currentKeyDown = currentKeyDown;
            players_dog.key_Statuse = key_Statuse;
            players_dog.key_Action = key_Action;
            players_dog.key_Done = key_Done;
        }
    }

    public int getCurrentKeyDown() {
        return this.currentKeyDown;
    }


    static boolean bBgXIn;
    /**
     * nowScene is the current scene index, sceneX and sceneW the scroll window, and nowX the
     * view's offset into the map.
     */
    static int nowScene;
    static int sceneX;
    static int sceneW;
    static int nowX;
    static short[] mapData;
    /**
     * One row per scene, four shorts per npc.
     */
    static short[][] mapNpcs;
    static int nMap = 0;
    /**
     * True only while the npc array exists, bHitBoss is false, and every npc is DIED.
     */
    static boolean canMoveScene() {
        if (!bHitBoss) {
            if (npc != null) {
                for (int i = 0; i < npc.length; i++) {
                    if (npc[i].state != npc[i].DIED) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Moving the view by range is allowed only if it stays inside the active window [sceneX,
     * sceneX + sceneW]. Once every npc of the current scene is DIED, the window is widened
     * by the next scene's width so scrolling can continue into it.
     */
    static boolean canMoveBg(int range) {
        if (canMoveScene()) {
            if (nowScene < nScene - 1) {
                nowScene++;
                sceneW += mapData[nowScene * 2 + 1];
                // New npcs are spawned only when the new scene is not the last one; on reaching
                // the last scene the previous, all-dead array stays.
                if (nowScene < nScene - 1) {
                    npc = null;
                    npc = new Npc[(mapNpcs[nowScene].length) >> 2];
                    for (int i = 0; i < npc.length; i++) {
                        // Subtracting nowX turns the map x into a screen x for the current view.
                        int x = mapNpcs[nowScene][i << 2] - nowX;
                        short y = mapNpcs[nowScene][(i << 2) + 1];
                        byte style = (byte) mapNpcs[nowScene][(i << 2) + 2];
                        npc[i] = new Npc();
                        npc[i].born(x, y, style);
                    }
                }
            }
        }
        // Unless the view has reached the current scene's start, the window begins at nowX, so a
        // negative range fails the check below.
        sceneX = nowX;
        if (nowX >= mapData[nowScene * 2]) {
            if (!bHitBoss) {
                sceneX = mapData[nowScene * 2];
                sceneW = mapData[nowScene * 2 + 1];
                // Reaching the last scene's start sets bHitBoss, which ends the snapping above and
                // the scene unlocking.
                if (nowScene == nScene - 1) {
                    bHitBoss = true;
                }
            }
        }
        // Example, map 0: the window is 0 to 250, so at nowX 100 a step of 10 passes (110 + 128 =
        // 238 <= 250), while at nowX 122 it fails (260 > 250). Once scene 0 is cleared, sceneW
        // becomes 500 with sceneX 122, and at nowX 250 the window snaps to 250 to 500.
        int tobex = nowX + range;
        return tobex >= sceneX && tobex + sw <= sceneX + sceneW;
    }

    /**
     * nMap 0 to 3 picks the tables; any other value leaves the previous ones in place.
     */
    public void getMapData() {
        switch (nMap) {
        case 0:
            mapData = mapData1;
            mapNpcs = map1Npcs;
            break;
        case 1:
            mapData = mapData2;
            mapNpcs = map2Npcs;
            break;
        case 2:
            mapData = mapData3;
            mapNpcs = map3Npcs;
            break;
        case 3:
            mapData = mapData4;
            mapNpcs = map4Npcs;
            break;
        }
    }

    /**
     * In every map there is one row fewer than scenes, matching the scenes for which next() and
     * canMoveBg spawn npcs.
     */
    final short[][] map1Npcs = {
        { 200, 78, 0, 0, 230, 88, 0, 0, 270, 98, 0, 0 },
        { 220, 78, 1, 0, 270, 98, 1, 0, 310, 78, 1, 0 },
        { 300, 98, 2, 0, 260, 88, 2, 0, 210, 78, 2, 0 }};
    final short[][] map2Npcs = {
        { 100, 108, 0, 1, 200, 88, 0, 0, 230, 98, 0, 0 },
        { 250, 103, 1, 1, 350, 83, 1, 0, 370, 95, 1, 0, 420, 78, 1, 0 },
        { 500, 108, 2, 1, 550, 83, 2, 1, 650, 78, 2, 0, 670, 93, 2, 0,
         700, 109, 2, 0 }};
    final short[][] map3Npcs = {
        { 0, 103, 1, 1, 150, 88, 1, 0, 280, 95, 1, 0, 210, 85, 1, 0,
         230, 88, 1, 0 },
        { 270, 88, 0, 1, 300, 95, 0, 0, 350, 85, 0, 0, 400, 83, 0, 0,
         450, 105, 0, 0 },
        { 500, 105, 4, 0, 550, 85, 4, 0, 450, 81, 4, 0, 540, 98, 4, 0,
         650, 110, 4, 0 },
        { 650, 103, 2, 1, 670, 95, 2, 0, 750, 85, 2, 0, 700, 82, 2, 1,
         800, 117, 2, 1, 850, 88, 2, 1 }};
    final short[][] map4Npcs = {
        { 0, 82, 1, 1, 60, 97, 1, 1, 210, 105, 1, 0, 250, 115, 1, 0,
         200, 113, 1, 0 },
        { 300, 78, 2, 1, 200, 95, 2, 0, 280, 85, 2, 0, 400, 96, 2, 1,
         410, 104, 2, 0 },
        { 500, 98, 0, 1, 650, 78, 0, 0, 680, 113, 0, 0, 710, 108, 0, 0,
         740, 93, 0, 0 },
        { 750, 78, 2, 1, 760, 93, 2, 1, 780, 83, 2, 1, 950, 88, 2, 0,
         950, 98, 2, 0, 1000, 78, 2, 0 }};
    static int nScene = 0;

    /**
     * (start x, width) pairs: mapData1 has scenes at 0, 250, 500 and 750, each 250 wide; maps 3
     * and 4 add a fifth at 1000.
     */
    static final short[] mapData1 = { 0, 250, 250, 250, 500, 250, 750, 250 };
    static final short[] mapData2 = { 0, 250, 250, 250, 500, 250, 750, 250 };
    static final short[] mapData3 = { 0, 250, 250, 250, 500, 250, 750, 250, 1000, 250 };
    static final short[] mapData4 = { 0, 250, 250, 250, 500, 250, 750, 250, 1000, 250 };

    /**
     * Four shorts per item, passed in order to Item.born.
     */
    short[] block1 = { 120, 108, 3, 4, 300, 118, 2, 6, 500, 98, 0, 5, 700, 93,
            1, 4 };

    short[] block2 = { 200, 118, 1, 6, 300, 88, 0, 5, 400, 93, 4, 4, 500, 98,
            1, 5, 600, 103, 3, 5, 700, 93, 2, 4, };

    short[] block3 = { 150, 88, 2, 4, 110, 118, 4, 6, 350, 115, 2, 5, 450, 103,
            1, 5, 550, 108, 4, 4, 700, 98, 1, 5, 800, 113, 3, 5, 900, 93, 0, 4 };
    short[] block4 = { 120, 93, 2, 4, 200, 98, 4, 6, 350, 118, 2, 5, 450, 103, 1, 5, 550, 113,
            4, 4, 700, 193, 0, 5, 800, 108, 3, 5, 900, 93, 1, 4};

    static final short[][] hzImgInfo = { { 0, 0, 37, 15 }, { 0, 16, 37, 15 }, { 0, 32, 37, 15 },
            { 0, 48, 37, 15 }, { 0, 64, 37, 15 }, { 0, 80, 37, 15 }, { 37, 0, 65, 16 },
            { 102, 0, 63, 16 }, { 102, 16, 63, 16 }, { 102, 32, 63, 16 }, { 102, 48, 63, 16 },
            { 102, 65, 63, 16 }, { 165, 0, 63, 16 }, { 165, 16, 63, 16 }, { 165, 32, 63, 16 },
            { 165, 48, 63, 16 }, { 165, 64, 63, 16 }, { 190, 102, 34, 12 }, { 36, 16, 65, 16 },
            { 36, 32, 65, 16 }, { 36, 48, 65, 16 }, { 36, 64, 65, 16 }, { 36, 81, 65, 16 },
            { 58, 98, 63, 16 }, { 103, 82, 62, 16 }, { 121, 98, 63, 16 }, { 165, 82, 63, 16 },
            { 229, 0, 37, 14 }, { 229, 16, 37, 14 }, { 229, 32, 37, 14 }, { 229, 48, 37, 14 },
            { 229, 64, 37, 14 }, { 229, 80, 37, 14 }, { 227, 101, 37, 14 }, { 0, 97, 47, 22 } };

    /**
     * One (MINY, MAXY) pair per map, read by next(); e.g. map index 2 gives 87 and 124.
     */
    static final short[] mxmi = { 78, 124, 76, 124, 87, 124, 80, 124 };

    /**
     * Cleared when a new game starts from the menu; handleSave ranks it against Scores.
     */
    static int Score = 0;

	/**
	 * Same map index rule as getMapData: a value outside 0 to 3 keeps the previous blockData.
	 */
	public void getBlockData() {
		switch (nMap) {
		case 0:
			blockData = block1;
			break;
		case 1:
			blockData = block2;
			break;
		case 2:
			blockData = block3;
			break;
		case 3:
			blockData = block4;
			break;
		}
	}
}
