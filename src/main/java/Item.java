/*
 * Models one pickup that rests on the ground until the player touches it. It then arcs up and
 * lands back, and can be collected while the player sits on it. born picks the sprite and
 * position, and update runs once per frame. Each frame, changeState moves through the states 0, 1,
 * 2 and 3, then draw renders the sprite. A collected item is neither updated nor drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Item {

    static Image img;
    static int imgw;

    static {
        // The static initializer loads the image once, so every Item shares one sprite sheet.
        img = mainCanvas.createImg("/item.png");
        imgw = img.getWidth();
    }
    int x;
    int y;
    int landY;
    int btype;//0:元 1:裂 2:踩 3:闪 4:宝
    int itype;
    int w;
    int h;
    //0:出生状态、1：跳飞中  2：落地中  3：被捡走
    int state;
    int counter;

    int nowType;
    //0:head 1：鞋 2：肚 3：头 4：宝
    int clipX;
    int clipY;
    int clipW;
    int clipH;
    /**
     * Each row is {x, y, width, height} of one sprite in the sheet, indexed by btype, so btype
     * must be 0 to 4.
     */
    final short[][] itemInfo = {
        {
            0, 0, 18, 25
        },
        {
            18, 0, 25, 16
        },
        {
            18, 16, 25, 12
        },
        {
            18, 28, 25, 22
        },
        {
            0, 25, 16, 25
        }
    };

    public void born(int sx, int sy, int btype, int itype) {

        this.btype = btype;
        this.itype = itype;
        nowType = btype;

        clipX = itemInfo[btype][0];
        clipY = itemInfo[btype][1];
        clipW = itemInfo[btype][2];
        clipH = itemInfo[btype][3];
        setWAndH();

        x = sx;
        landY = sy;
        // y is the top edge, so the sprite's bottom sits on landY.
        y = landY - clipH;
        state = 0;
    }

    boolean isRamWithPlayer() {
        // Compares horizontal reference points; with w=18 and x=100, the item's point is 109.
        int dx = Math.abs(getDisWithPlayer(x, w, true));
        int dy = y - playersDog.y;
        // The item's top must be 0 to 5 px below the player's y, so a touch from above or the side
        // does not count.
        if (dx < w && dy < 6 && dy >= 0) {
            return true;
        }
        return false;
    }

    int getDisWithPlayer(int bx, int bw, boolean isArriveBox) {
        int xx, bxx;
        if (isArriveBox) {
            bxx = bx + (bw >> 1);
        } else {
            bxx = bx - (bw >> 1);
        }
        // The player's reference point is its right or left half-width edge, depending on facing.
        if (playersDog.bRight) {
            xx = playersDog.x + (playersDog.w >> 1);
        } else {
            xx = playersDog.x - (playersDog.w >> 1);
        }
        return xx - bxx;//距离
    }

    void changeState() {
        if (state == 3) {
            return;
        }
        if (state == 0) {
            if (isRamWithPlayer()) {
                if (playersDog.state == playersDog.FLY
                        || playersDog.state == playersDog.JUMP_ATTACK) {
                    state = 1;//进入飞翔状态
                }
            }


        } else if (state == 1) {//飞起 32 px 再落回 landY，进入落地状态
            counter++;
            // counter 1 to 4 moves up 8 px each (32 px), and later frames move down 8 px until y
            // returns to landY - clipH.
            y += counter < 5 ? -8 : 8;
            if (y >= landY - clipH) {
                y = landY - clipH;
                state = 2;
            }
        } else if (state == 2) {//落地状态，允许被捡
            if (isRamWithPlayer()) {
                if (playersDog.state == playersDog.SIT) {
                    state = 3;
                    // Only itype 4 heals: 20 life, clamped to a maximum of 60.
                    if (itype == 4) {
                        mainCanvas.players_dog.life += 20;
                        if (mainCanvas.players_dog.life > 60) {
                            mainCanvas.players_dog.life = 60;
                        }
                    }

                }


            }
        }
    }

    public static boolean checkCollision(int r1x, int r1y, int r1w, int r1h, int r2x, int r2y, int r2w, int r2h) {
        // The inequalities are strict, so rectangles that only share an edge (r1x=0, r1w=10,
        // r2x=10) do not collide.
        if (r1x + r1w > r2x
                && r1x < r2x + r2w
                && r1y < r2y + r2h
                && r1y + r1h > r2y) {
            return true;
        }
        return false;
    }

    //用于实时物品与玩家碰撞检测
    public boolean hitTest(int px, int py, int pw, int ph) {
        // Tests the item's lower half against a 6 px strip just above py, across the middle half
        // of the player's width.
        if (checkCollision(x, y + h * 2 / 4, w, h * 2 / 4,
                px + pw * 1 / 4, py - 6, pw * 2 / 4, 6)) {
            return true;
        }
        return false;
    }

    void draw(Graphics g) {
        mainCanvas.drawClip(g, x, y, img,
                clipX, clipY, clipW, clipH, Graphics.TOP | Graphics.LEFT);
    }
    //初始化

    void setWAndH() {
        w = clipW;
        h = clipH;
    }

    //  ======== 循环步骤 =========
    void update(Graphics g) {
        if (state == 3) {
            return;
        }
        changeState();
        draw(g);
    }
}
