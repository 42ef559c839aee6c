/*
 * Models one enemy sprite run by a frame-by-frame state machine. Each update() picks the frame
 * from imgData, lets setState choose a new state from the gap to playersDog, and checks damage in
 * both directions. It then runs the current state's step through getState, moves the sprite in
 * setXY and drains pending damage in dealLife. The setX methods only record state, cycle and
 * counter. The step methods count counter up to cycle and then fall back to standing, squatting or
 * dying. Images sit in static fields shared by all instances, and born() must run before update or
 * draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// -----------敌人类---------------
public class Npc {
    /**
     * landY is the foot line (y + h) tested against MINY and MAXY. counter counts frames inside
     * the current state up to cycle. counter1 counts every update, wraps at 1000, and times frames
     * and the death flash. dy keeps y at knockdown.
     */
    int x, y, landY, w, h, dy, curAct, counter, counter1, cycle,
            attDis, moveDis, activeDis,horDis,verDis;
    /**
     * ins is rectLen / life with integer division: type 0 gives 60 / 20 = 3 pixels per life point,
     * and type 2 gives 80 / 40 = 2.
     */
    int life,rectLen, ins;// 敌人的生命、生命条的长度、生命条中每格的长度
    String name;
    /**
     * Shared by all instances and raised once per born(), so names run en1, en2 and so on.
     */
    static int nNpc;
    int force; // 攻击值
    int hurtPoint; // 受伤值
    /**
     * Holds one of the byte constants below. dealSelfHurt compares it by order: `< 50` admits
     * STAND, WALK, NORMAL_ATTACK, OUTFLANK and SURROUND, while QUICK_ATTACK and SQUAT are above
     * 50.
     */
    byte state; // 状态
    /**
     * Target set by setSurround: fy is y when circling starts, and fx is the front edge of
     * playersDog.
     */
    int fy,fx;
    int score;
    /**
     * br, bl, bd and bu are movement requests that setState sets in WALK and setXY consumes.
     */
    boolean bRight, bAttack, br, bl, bd, bu;
    /**
     * Surround phase: 0 climbs, 1 descends, 2 walks left toward fx - 35, and 3 walks right toward
     * fx + 35.
     */
    byte surState ;
    /**
     * Loaded lazily by the first born() that needs them, then reused by every enemy.
     */
    static Image img1, img2, img3,img4,img5, imghurt;// 人物、受伤的动画图片的图像对象
    // 精灵图片及帧数组
    Image img;
    /**
     * Each row is {x, y, width, height} of one frame inside img, chosen by imgindex in
     * frameSelect.
     */
    short[][] imgData;
    // 帧的序号
    byte imgindex = 0;
    // 精灵图片宽、高
    int imgw, imgh;
    /**
     * Selects stats, sprite and behaviour in born, setXY, hitTest, hurtTest and frameSelect.
     */
    byte type;//敌人的种类
    /**
     * drawArr advances the arrow 6 pixels per call in the direction given by bRightArr.
     */
    int arrx,arry,arrw,arrh;//箭的坐标，宽度，高度
    /**
     * Copied from the current imgData row each frame. setWAndH then copies clipw and cliph into w
     * and h, so the collision size follows the frame shown.
     */
    int clipx = 0, clipy = 0, clipw = 0,
            cliph = 0;
    int arrHorDis,arrVerDis;
    boolean bShowArr,bRightArr;//是否显示射的箭,箭射的方向

    boolean jumpOnLand = true; // 是否跳在地面上
    // 状态
    final byte STAND = 2, WALK = 1, NORMAL_ATTACK = 3, QUICK_ATTACK = 55,
            HURT = 51, LIE = 52, DIE = 53, DIED = 54, OUTFLANK = 9,
            SURROUND = 10, SQUAT = 56;
    /**
     * Read from mainCanvas.mxmi in born and used to bound landY during vertical moves.
     */
    int MINY, MAXY; // 最小y、最大y

    // 方向标记
    final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5;
    // 受伤标记
    boolean beHurt;

    // npc图片的数据数组
    final short[][] npc1 = {{0, 0, 21, 13}, {21, 0, 20, 13},
            {0, 13, 21, 13}, {21, 13, 20, 13}}; /*-- npc1 武士弯腰剪刀 --*/
    /**
     * For types 0 to 2, frameSelect uses rows 0 and 1 when facing left and rows 2 and 3 when
     * facing right.
     */
    final short[][] npc2 = {{0, 0, 25, 24}, {25, 0, 23, 24},
            {0, 24, 25, 24}, {25, 24, 23, 24}}; /*-- npc2 银铠甲小鬼 --*/
    final short[][] npc3 = {{0, 0, 24, 27}, {24, 0, 23, 27},
            {0, 27, 24, 27}, {24, 27, 23, 27}}; /*-- npc3 柳精铁钩 --*/
    /**
     * frameSelect never changes imgindex for type 3, so the row that imgindex holds, 0 from the
     * start, is the frame used.
     */
    final short[][] npc4 = {{0, 0, 18, 15}, {18, 0, 22, 27},
            {18, 27, 22, 27}, {40, 0, 18, 22}, {40, 32, 18, 22},}; /*-- 铜台和箭 --*/
    /**
     * Type 4 alternates rows 0 and 1 every two counts of counter1.
     */
    final short[][] npc5 = {{0, 0, 21, 16}, {21, 0, 29, 14},
            {0, 16, 21, 16}, {21, 16, 29, 14},}; /*-- 蜂，敌人种类4:飞蜂 --*/

    /**
     * Fields get their values in born(), not here.
     */
    public Npc() {
    }

    // 出生
    void born(int x, int landY, byte type) {

        // Each branch loads its shared sheet only once, then sets frame table, attack range,
        // force, life, bar length and score.
        if (type == 0) { /* 小武 */
            if (img1 == null) {
                img1 = mainCanvas.createImg("/npc1.png");
            }
            img = img1;
            imgData = npc1;
            attDis = 32;
            force = 3;
            this.type = type;
            life = 20;
            rectLen = 60;
            score = 100;
        } else if (type == 1) {/* 鬼鼓 */
            if (img2 == null) {
                img2 = mainCanvas.createImg("/npc2.png");
            }
            img = img2;
            imgData = npc2;
            attDis = 38;
            force = 5;
            life = 30;
            rectLen = 60;
            this.type = type;
            score = 200;
        } else if (type == 2) { /* 柳精 */
            if (img3 == null) {
                img3 = mainCanvas.createImg("/npc3.png");
            }
            img = img3;
            imgData = npc3;
            attDis = 38;
            force = 7;
            this.type = type;
            life = 40;
            rectLen = 80;
            score = 300;
        } else if (type == 3) {/* 铜台和箭 */
            if (img4 == null) {
                img4 = mainCanvas.createImg("/npc4.png");
            }
            img = img4;
            imgData = npc4;
            attDis = 32;
            force = 9;
            this.type = type;
            life = 50;
            rectLen = 100;
            score = 400;
        } else if (type == 4) {
            if (img5 == null) {
                img5 = mainCanvas.createImg("/npc5.png");
            }
            img = img5;
            imgData = npc5;
            attDis = 32;
            force = 9;
            this.type = type;
            life = 50;
            rectLen = 100;
            score = 400;
        }

        // 动画受伤图片
        if (imghurt == null) {
            // 动画受伤时显示的图
            imghurt = mainCanvas.createImg("/enmHurt.png");
        }
        // imgw and imgh are the size of the whole sheet, not of one frame.
        imgw = img.getWidth();
        imgh = img.getHeight();

        nNpc++;

        name = "en" + nNpc;
        moveDis = 1;
        activeDis = 190;

        // Bounds are stored in pairs per map: for nMap 2 they come from indices 4 and 5.
        MINY = mainCanvas.mxmi[mainCanvas.nMap << 1];
        MAXY = mainCanvas.mxmi[(mainCanvas.nMap << 1) + 1];
        // 敌人的出生

        this.x = x;
        this.landY = landY;
        // On a new object the clip sizes, and so h, are still 0 here, so y starts at landY. w and
        // h stay 0 until the first update's step method copies a real frame size.
        this.y = this.landY - h;
        setStand();
        setWAndH();
        // The flying type sits 50 pixels above its foot line.
        if (this.type == 4) {
            this.y = this.landY - h - 50;
        }
        // With the values above this gives 3 for type 0 and 2 for types 1 to 4.
        ins = (rectLen / life); /* 取得生命条中每一格的长度 */
    }

    // 设置宽、高度方法
    void setWAndH() {
        // Called from each step so hit boxes track the current frame's size.
        w = clipw;
        h = cliph;
    }

    // 站立状态
    void stand() {
        // Keeps no counter, so standing lasts until setState or a hit changes state.
        curAct = 4;
        setWAndH();
    }

    // 设置站立状态
    void setStand() {
        // Clearing beHurt is what lets dealSelfHurt hit this enemy again, so a hurt enemy is
        // immune until it returns to standing.
        state = STAND;
        bAttack = false;
        beHurt = false;
        cycle = 0;
        counter = 0;
    }

    // 行走状态
    void walk() {
        // With cycle 8, counters 0 to 3 give curAct 4 and 4 to 7 give curAct 5. With cycle 16 from
        // surround, curAct 5 lasts twelve frames.
        if (counter < 4) {
            curAct = 4;
        } else {
            curAct = 5;
        }
        counter++;
        if (counter >= cycle) {
            counter = 0;
        }
        setWAndH();
    }

    // 行走状态声明
    void setWalk() {
        state = WALK;
        moveDis = 1;
        cycle = 8;
        counter = 0;
    }

    // 蹲下状态
    void squat() {
        // With cycle 3 the call at counter 2 returns to standing, so a squat lasts three updates.
        curAct = 3;
        if (counter >= cycle - 1) {
            setStand();
        } else {
            setWAndH();
            counter++;
        }
    }

    // 状态声明
    void setSquat() {
        state = SQUAT;
        cycle = 3;
        counter = 0;
    }

    // 躺下状态
    void lie() {
        // With cycle 15 the call at counter 14 ends the knockdown: squat if life remains,
        // otherwise setDie, which awards the score.
        if (counter < 4) {
            curAct = 1;
        } else {
            curAct = 2;
            if (counter >= cycle - 1) {
                if (life > 0) {
                    setSquat();
                } else {
                    setDie();
                }
                return;
            }
        }
        counter++;
        setWAndH();
    }

    /**
     * hurtPoint is not subtracted here. dealLife drains it one point per update. dy keeps the
     * ground y that the bounce in setXY returns to.
     */
    void setLie(int hurtPoint) {
        state = LIE;
        cycle = 15;
        counter = 0;
        this.hurtPoint = hurtPoint;
        beHurt = true;
        dy = y;
    }

    // 普通攻击
    void norAtt() {
        // cycle is 4 for types 0 and 1 and 6 otherwise. The last call restores STAND.
        curAct = 0;
        if (counter >= cycle - 1) {
            setStand();
        } else {
            setWAndH();
            counter++;
        }
    }

    // 声明
    void setNorAtt() {
        state = NORMAL_ATTACK;
        bAttack = true;
        cycle = 4;
        // Types 2 to 4 hold the normal attack for six frames instead of four.
        if (type > 1) {
            cycle = 6;
        }
        counter = 0;
    }

    // 快速攻击
    void quickAtt() {
        // cycle 10 gives nine frames that still count as QUICK_ATTACK after this step. setXY moves
        // 6 pixels on each, a dash of up to 54 pixels.
        curAct = 0;
        if (counter >= cycle - 1) {
            setStand();
        } else {
            setWAndH();
            counter++;
        }
    }

    // 声明
    void setQuickAtt() {
        state = QUICK_ATTACK;
        bAttack = true;
        cycle = 10;
        counter = 0;
    }

    void hurt() {
        // Three updates after setHurt the enemy stands again, which also clears beHurt.
        curAct = 1;
        if (counter >= cycle - 1) {
            setStand();
        } else {
            counter++;
            setWAndH();
        }
    }

    void setHurt(int hurtPoint) {
        state = HURT;
        // hurtPoint为伤害量
        this.hurtPoint = hurtPoint;
        cycle = 3;
        // 受伤动画周期次数
        counter = 0;
        beHurt = true;
    }

    void die() {
        // setDie resets counter1 to 0, and update raises it once per frame, so this fires when
        // counter1 reaches 10, about ten updates after dying.
        if (counter1 % 11 == 10) {
            setDied();
        }
    }

    void setDie() {
        // Adds this enemy's score to mainCanvas.Score at the moment of death.
        mainCanvas.Score = mainCanvas.Score + score;
        state = DIE;
        counter1 = 0;
    }

    /**
     * update and draw return at once for DIED, so the enemy is frozen and invisible.
     */
    void setDied() {
        counter = 0;
        state = DIED;
    }

    void surround() {
        // Only the walk animation runs here; setXY drives the circling path.
        walk();
    }

    void setSurround() {
        state = SURROUND;
        // Within 15 pixels of the lower bound it climbs first, within 15 of the upper bound it
        // descends, and elsewhere getRandom(2) picks.
        if ((y>MAXY-15)){
            surState = 0;
        } else if (y<MINY+15){
            surState = 1;
        } else if (mainCanvas.getRandom(2) == 0){
            surState = 0;
        }else{
            surState = 1;
        }

        fy = y;
        // fx is the front edge of playersDog, x + w/2 when facing right and x - w/2 otherwise, as
        // in getDisWithPlayer.
        if (playersDog.bRight){
            fx = playersDog.x+(playersDog.w>>1);
        } else{
            fx = playersDog.x-(playersDog.w>>1);
        }

        moveDis = 1;
        // cycle only sets the walk animation speed; the route is the same for all types.
        if (type==0){
            cycle = 8;
        } else{
            cycle = 16;
        }

        counter = 0;
    }
    //改变坐标,设置landY
    void setXY() {
        // Types 0 to 2 move according to their state. Types 3 and 4 drift left and wander
        // vertically whatever their state.
        if (type==1||type==2||type==0){

            switch (state) {
            case WALK:
                // hitItem checks the spot this step would reach. Vertical steps also stop once
                // landY reaches MINY or MAXY.
                if (br && !hitItem((byte) 3)) {
                    x += moveDis;
                }
                if (bl && !hitItem((byte) 2)) {
                    x -= moveDis;
                }
                if (bd && (!hitItem((byte) 1)) && landY<MAXY) {
                    y += moveDis;
                }
                if (bu && (!hitItem((byte) 0)) && (landY > MINY)) {
                    y -= moveDis;
                }
                break;
                case SURROUND:
                    // Phases 0 and 1 move vertically until 10 pixels past fy, then choose a side:
                    // phase 2 if at or right of playersDog.x, else phase 3. Phases 2 and 3 walk
                    // until 35 pixels past fx and then stand. Example: fx 100 means phase 2 moves
                    // left while x > 65.
                    if (surState == 0){
                        if (y>fy-10){
                            if (!hitItem((byte)0) && landY > MINY) {
                                y -= moveDis;
                            }
                        } else{
                            if (x>=playersDog.x){
                                surState = 2;
                            }else{
                                surState = 3;
                            }
                        }

                    }else if (surState == 1){
                        if (y<fy+10){
                            if (!hitItem((byte)1) && landY < MAXY) {
                                y += moveDis;
                            }
                        } else{
                            if (x>=playersDog.x){
                                surState = 2;
                            }else{
                                surState = 3;
                            }
                        }

                    }else if (surState == 2){
                        if (x>fx-35){
                            if (!hitItem((byte) 2)) {
                                x -= moveDis;
                            }
                        } else{
                            setStand();
                        }
                    }else if (surState == 3){
                        if (x<fx+35){
                            if (!hitItem((byte) 3)) {
                                x += moveDis;
                            }
                        } else{
                            setStand();
                        }
                    }
                    break;

                case LIE:
                    // lie() has already advanced counter, so this sees counters 1 to 14. Counters
                    // 1 to 3 rise 12 pixels, 4 to 7 drop 16, 8 and 9 rise 4, and 10 and 11 drop 2
                    // each. At 11 y snaps to dy, and x slides 4 pixels per frame eleven times away
                    // from the facing side.
                    if (counter < 4)
                        y -= 4;
                    else if (counter < 8)
                        y += 4;
                    else if (counter < 10)
                        y -= 2;
                    else if (counter < 12) {
                        y += 2;
                        if (counter == 11)
                            y = dy;
                    }
                    if (counter < 12) {
                        if (bRight)
                            x -= 4;
                        else
                            x += 4;
                    }
                    // Drawn straight onto mainCanvas.g during movement, at dy, so the ground
                    // shadow stays put while y bounces.
                    mainCanvas.g.setColor(0);
                    if (bRight)
                        mainCanvas.g.fillArc(x + 2, dy - 2, w - 4, 4, 0, 360);
                    else
                        mainCanvas.g.fillArc(x - w + 2, dy - 2, w - 4, 4, 0,
                                360);
                    break;
                case QUICK_ATTACK:
                    // Dashes 6 pixels per frame in the facing direction unless an item blocks the
                    // probed spot.
                    if (!bRight) {
                        if (!hitItem((byte) 2))
                            x -= 6;
                    } else {
                        if (!hitItem((byte) 3))
                            x += 6;
                    }
                    break;
                default:
                    break;
            }
            // Recomputes the foot line after any move so later range checks and collision strips
            // use the new position.
            if ((type == 0||type==1||type==2)){
                    landY = y + h;
            }
        }
        if (type==3) {//攻击性敌人动作
            // Moves left moveDis per frame. Once x is -30 or less it re-enters at 200 plus
            // getRandom(100).
            if (x > -30) {
                x -= moveDis;
            } else {
                x = mainCanvas.getRandom(100) + 200;
            }
            // On every third counter1 a coin flip moves y and landY together by one pixel within
            // MINY and MAXY.
            if (counter1 % 3 == 0) {
                if (mainCanvas.getRandom(2) == 0) {
                    if (landY < MAXY) {
                        y++;
                        landY++;
                    }
                } else {
                    if (landY > MINY) {
                        y--;
                        landY--;
                    }
                }
            }
        }
        if (type == 4) {
            if (x > -30) {
                // Same drift as type 3 but three pixels per frame.
                x -= 3;
            } else {
                x = mainCanvas.getRandom(100) + 200;
            }
            if (counter1 % 3 == 0) {
                if (mainCanvas.getRandom(2) == 0) {
                    if (landY < MAXY) {
                        y++;
                        landY++;
                    }
                } else {
                    if (landY > MINY) {
                        y--;
                        landY--;
                    }
                }
            }
        }
    }

    // 以状态调用
    void getState() {
        // OUTFLANK and any unknown state run no step, so they stay as they are.
        switch (state) {
        case WALK:
            walk();
            break;
        case STAND:
            stand();
            break;
        case NORMAL_ATTACK:
            norAtt();
            break;
        case QUICK_ATTACK:
            quickAtt();
            break;
        case HURT:
            hurt();
            break;
        case DIE:
            die();
            break;
        case LIE:
            lie();
            break;
        case OUTFLANK:// 包抄运行
            break;
        case SURROUND:
            surround();
            break;
        case SQUAT:
            squat();
            break;
        default:
            break;
        }
    }

    // 状态声明
    void setState() {
        // horDis is the signed front-edge gap from getDisWithPlayer, which may also turn the enemy
        // toward playersDog. verDis compares the top edges.
        horDis = getDisWithPlayer(x, w, bRight);
        verDis = playersDog.y - y;
        int hd = Math.abs(horDis);
        int vd = Math.abs(verDis);

        // Beyond activeDis (190 from born) the enemy keeps its current state and flags.
        if (hd > activeDis) {
            return;
        }
        if (state == STAND) {
            // A standing enemy reconsiders on average once in twenty updates, only when
            // getRandom(20) returns 0.
            if (mainCanvas.getRandom(20) != 0)
                return;
            // When in range and vertically aligned within 1 pixel, getRandom(10) == 0 starts
            // circling. Otherwise getRandom(5) < 3 attacks, quick for type 1 and normal for the
            // rest, and the other outcomes keep standing.
            if (hd <= attDis && vd <= 1) {
                if (mainCanvas.getRandom(10) == 0) {
                    setSurround();
                    return;
                }

                if (mainCanvas.getRandom(5) < 3) {
                    if (type != 1) {
                        setNorAtt();
                    } else {
                        setQuickAtt();
                    }
                }
            } else {
                setWalk();
            }
        } else if (state == WALK) {
            // An axis whose gap is already within range stops moving. When both axes are within
            // range the walk ends in STAND.
            if (hd <= attDis) {
                br = false;
                bl = false;
            }
            if (vd <= 1) {
                bu = false;
                bd = false;
            }
            if (hd <= attDis && vd <= 1) {
                setStand();
                return;
            }
            // Inside ±attDis the horizontal flags keep the values just cleared above.
            if (horDis > attDis) {
                br = true;
                bl = false;
            } else if (horDis < -attDis) {
                br = false;
                bl = true;
            }
            // While the player is in JUMP_ATTACK, vertical tracking is skipped and bu and bd keep
            // their previous values.
            if (playersDog.state == playersDog.JUMP_ATTACK) {
                return;// 玩家处于状态5时，敌人不做上下移动
            }
            // A 1-pixel dead zone avoids jitter: verDis of -1, 0 or 1 leaves both vertical flags
            // as set above.
            if (verDis > 1) {
                bu = false;
                bd = true;
            } else if (verDis < -1) {
                bu = true;
                bd = false;
            }
        }
    }

    // 对敌人自身的伤害
    void dealSelfHurt() {
        // A hit needs frontal overlap with a 2-pixel margin, a vertical gap of at most 1,
        // playersDog.bAttack, life left and no hurt already in progress. dealHurtDir runs first so
        // the enemy is shifted and turned before the state checks.
        if (isRamWithPlayer(horDis, verDis, w, 2, 1) && playersDog.bAttack
                && life > 0 && !this.beHurt) {
            dealHurtDir(playersDog.bRight);
            // A light hit applies only from the states below 50 and only on playersDog's first
            // three attack frames outside JUMP_ATTACK.
            if (this.state < 50)
                if (playersDog.state != playersDog.JUMP_ATTACK)
                    if (playersDog.counter < 3)
                        setHurt(playersDog.force);
            // On the last frame of player state FLY or JUMP_ATTACK, an enemy that is not already
            // lying or dying is knocked down. `<= HURT` includes a hurt enemy.
            if (playersDog.state == playersDog.FLY
                    || playersDog.state == playersDog.JUMP_ATTACK)
                if (playersDog.counter == playersDog.cycle - 1)
                    if (this.state <= HURT)
                        setLie(playersDog.force);
        }
    }

    // 取得相距的距离
    int getDisWithPlayer(int px, int w, boolean dirb) {
        // Each side's front edge is x plus or minus half its width, chosen by facing. Example:
        // enemy x 100, w 20, facing right gives 110, and playersDog x 150, w 24, facing left gives
        // 138, so the result is 28 and positive means playersDog is to the right.
        int pd = 0;
        int ls;
        if (dirb) {
            ls = px + (w >> 1);
        } else {
            ls = px - (w >> 1);
        }
        int ld;
        if (playersDog.bRight) {
            ld = playersDog.x + (playersDog.w >> 1);
        } else {
            ld = playersDog.x - (playersDog.w >> 1);
        }
        pd = ld - ls;
        // Side effect: turns the enemy to face the gap. drawArr also calls this with the arrow
        // box, so an arrow wider than 16 turns the enemy too.
        if (w > 16) {
            if (pd > 0) {
                setDirection(true);
            } else {
                setDirection(false);
            }
        }
        return pd;
    }

    // 碰撞检测
    public static boolean checkCollision(int x1, int y1, int w1, int h1,
            int x2, int y2, int w2, int h2) {
        // Inequalities are strict, so boxes that only touch do not count: x1 0, w1 10 against x2
        // 10 gives false.
        if (x1 + w1 > x2 && x1 < x2 + w2 && y1 < y2 + h2 && y1 + h1 > y2) {
            return true;
        }
        return false;
    }

    // 命中测试
    public boolean hitTest() {
        int lx = playersDog.x;
        int ly = playersDog.y;
        int lw = playersDog.w;
        int lh = playersDog.h;
        int lyd = playersDog.landY;
        // Which states of playersDog escape depends on type. Types 0 to 2 miss jumping, flying,
        // hurt or falling. Type 3 hits a jump. Type 4 misses a jump but hits flying and falling.
        if (type==0||type==1||type==2){
            if (playersDog.state == playersDog.JUMP
                    || playersDog.state == playersDog.FLY
                    || playersDog.state == playersDog.HURT
                    || playersDog.state == playersDog.FALL || this.state == DIE
                    || this.state == DIED)
                return false;
        } else if (type==3){
            if (playersDog.state == playersDog.FLY||playersDog.state == playersDog.FALL
                    ||playersDog.state == playersDog.HURT||this.state == DIE
                    ||this.state == DIED){
                return false;
            }
        } else if (type==4){
            if (playersDog.state == playersDog.JUMP||playersDog.state == playersDog.HURT
                    ||this.state == DIE||this.state == DIED){
                return false;
            }
        }

        // The first test is a 6-pixel strip around both foot lines over the middle half of each
        // width, so sprites must be at the same depth. The second test is the middle half of both
        // bodies. Example: w 21 gives an offset of 21/4 = 5 and a width of 42/4 = 10.
        if (!checkCollision(this.x + (this.w * 1 / 4),
                this.landY - 3, (this.w * 2 / 4), 6, lx + (lw * 1 / 4), lyd
                        - 3, (lw * 2 / 4), 6))
            return false;
        if (!checkCollision(this.x + (this.w * 1 / 4), this.y
                + (this.h * 1 / 4), (this.w * 2 / 4), (this.h * 2 / 4), lx
                + (lw * 1 / 4), ly + (lh * 1 / 4), (lw * 2 / 4),
                (lh * 2 / 4)))
            return false;
        return true;
    }

    // 被攻击测试
    boolean hurtTest(byte attType) {
        // update passes type as attType. Types 0 to 3 need playersDog.canAttCrawl, type 4 needs
        // canAttFly, and any other value skips the flag check.
        int lx = playersDog.x;
        int ly = playersDog.y;
        int lw = playersDog.w;
        int lh = playersDog.h;
        int lyd = playersDog.landY;

        if (this.state == DIE || this.state == DIED)
            return false;
        switch (attType) {
        case 0:
            if (!playersDog.canAttCrawl)
                return false;
            break;
        case 1:
            if (!playersDog.canAttCrawl)
                return false;
            break;
        case 2:
            if (!playersDog.canAttCrawl)
                return false;
            break;
        case 3:
            if (!playersDog.canAttCrawl)
                return false;
            break;
        case 4:
            if (!playersDog.canAttFly)
                return false;
            break;
        default:
            break;
        }

        // Same two-box test as hitTest. In update a true result calls setDie directly, whatever
        // life remains.
        if (!checkCollision(this.x + (this.w * 1 / 4),
                this.landY - 3, (this.w * 2 / 4), 6, lx + (lw * 1 / 4), lyd
                        - 3, (lw * 2 / 4), 6)) {
            return false;
        }
        if (!checkCollision(this.x + (this.w * 1 / 4), this.y
                + (this.h * 1 / 4), (this.w * 2 / 4), (this.h * 2 / 4), lx
                + (lw * 1 / 4), ly + (lh * 1 / 4), (lw * 2 / 4),
                (lh * 2 / 4))) {
            return false;
        }
        return true;
    }

    // Item碰撞检测
    public boolean hitItem(byte dir) {
        // Probes the position one step ahead. Horizontal probes look five steps ahead so side
        // blocking starts earlier.
        int mx = x;// NPC的位置
        int my = y;
        // 不同方向的运动位置
        switch (dir) {
        case 0: // up
            my -= moveDis;
            break;
        case 1: // down
            my += moveDis;
            break;
        case 2: // left
            mx -= moveDis * 5;
            break;
        case 3: // right
            mx += moveDis * 5;
            break;
        default:
            break;
        }

        // Passes the probed foot line my + h with the current size, and stops at the first item
        // that reports a hit. An empty items array gives false.
        for (int i = 0; i < mainCanvas.items.length; i++) {
            if (mainCanvas.items[i].hitTest(mx, my + h, w, h))
                return true;
        }
        return false;
    }

    // 获得与PlayerDog的距离
    int getDistance() {
        int d;
        // The reference edges depend on both facings: the enemy's right edge x + w when it faces
        // right, and playersDog.x - w when playersDog faces left.
        if (bRight == true) {
            if (playersDog.bRight == true) {
                d = playersDog.x - (x + w);
            } else {
                d = playersDog.x - playersDog.w - (x + w);
            }
        } else {
            if (playersDog.bRight == true) {
                d = playersDog.x - x;
            } else {
                d = playersDog.x - playersDog.w - x;

            }
        }
        return d;
    }

    // 正面相碰
    boolean isRamWithPlayer(int pd, int ld, int w, int dpd, int dld) {
        // Overlap needs |pd| below the sum of half widths minus dpd. Example: w 20, playersDog.w
        // 24 and dpd 2 give 20, so pd 19 hits and pd 20 does not. |ld| may be at most dld.
        if (Math.abs(pd) < (w >> 1) + (playersDog.w >> 1) - dpd
                && Math.abs(ld) <= dld) {
            return true;
        }
        return false;
    }

    // 处理玩家受伤
    void dealPlayerHurt() {
        // Runs every update whatever this enemy's state, so body contact alone hurts when canHurt
        // holds and players_dog is not already hurt.
        if (hitTest() && playersDog.canHurt) {
            if (!mainCanvas.players_dog.beHurt) {
                mainCanvas.players_dog.setHurt();// 玩家受伤
            }
        }
        bAttack = false;// 防止重复攻击
    }

    // 设置人物方向
    void setDirection(boolean bRight) {
        // Turns only while standing, walking or circling, so attacks, hurt and knockdown keep
        // their facing. Turning leaves x unchanged.
        if ((state == STAND || state == WALK || state == SURROUND)
                && bRight != this.bRight) {
            if (bRight == false)
                x += 0;
            else
                x -= 0;
            this.bRight = bRight;
        }

    }

    // 处理伤害方向
    void dealHurtDir(boolean hurtDir) {
        // Only a hit from behind, when both face the same way, moves the enemy: it shifts by its
        // own width in the attacker's facing and turns round. Example: both facing right gives x
        // += w and bRight false.
        if (hurtDir == bRight) {
            if (hurtDir)
                x += w;
            else
                x -= w;
            bRight = !hurtDir;
        }
    }

    // 画图
    public void draw(Graphics g) {
        // The arrow moves and is tested here before the DIED check, so it keeps flying after the
        // enemy is gone.
        drawArr();
        if (state == DIED)
            return;
        if (state == DIE) {
            // While dying, the frame and the imghurt overlay are drawn only on even counter1,
            // which makes the sprite flash.
            if (counter1 % 2 == 0) {
                mainCanvas.drawClip(g, x, y, img, clipx, clipy, clipw, cliph,
                        Graphics.TOP | Graphics.LEFT);
                g.drawImage(imghurt, x, y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            mainCanvas.drawClip(g, x, y, img, clipx, clipy, clipw, cliph,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    // 影子
    public void shadow(Graphics g) {
        if (state == DIED)
            return;
        // The shadow is an ellipse across the middle five sevenths of the width, centred on the
        // foot line.
        if (state != DIE) {
            g.setColor(0x444444);
            g.fillArc(x + (w / 7), landY - 3, w * 5 / 7, 6, 50, 360);
        }
    }

    // 动画
    void update() {
        // Order matters. frameSelect sets the clip that the step method copies into w and h.
        // setState runs before damage checks. setXY reads the counter the step just advanced.
        // dealLife applies damage last.
        if (state == DIED)
            return;
        counter1++;
        counter1 %= 1000;
        frameSelect();
        setState();
        if (this.hurtTest(type))
            setDie();
        dealSelfHurt();
        dealPlayerHurt();
        getState();
        setXY();
        dealLife();
    }

    // 帧选择
    void frameSelect() {
        switch (type) {
        case 0:
        case 1:
        case 2:
            // Frames switch every three counts: counter1 % 6 == 0 picks the first frame of the
            // pair and == 3 the second. Other residues keep the previous imgindex.
            if (bRight) {
                switch (counter1 % 6) {
                case 0:
                    imgindex = 2;
                    break;
                case 3:
                    imgindex = 3;
                    break;
                default:
                    break;
                }
            } else {
                switch (counter1 % 6) {
                case 0:
                    imgindex = 0;
                    break;
                case 3:
                    imgindex = 1;
                    break;
                default:
                    break;
                }
            }
            break;
        case 4:
            switch (counter1 % 4) {
            case 0:
                imgindex = 0;
                break;
            case 2:
                imgindex = 1;
                break;
            default:
                break;
            }

        default:
            break;
        }
        // Copies the chosen row into the clip used by draw and setWAndH.
        clipx = imgData[imgindex][0];
        clipy = imgData[imgindex][1];
        clipw = imgData[imgindex][2];
        cliph = imgData[imgindex][3];
    }

    // 绘制生命值
    boolean drawLife() {
        if (life <= 0)
            return false;
        // The bar shows only while damage is still draining. Its filled length is life * ins: type
        // 0 at life 12 fills 36 of 60 pixels.
        if (hurtPoint > 0) {
            int life1 = life * ins; /* 所剩生命的长度 */
            mainCanvas.g.setColor(0xFF);
            mainCanvas.g.drawRect(69, 189, rectLen + 2, 8);
            mainCanvas.g.setColor(0xffff00);
            mainCanvas.g.fillRect(70, 190, life1, 6); /* 画当前裁掉相应生命后变短的生命条 */
            return true;
        }
        return false;
    }

    // 处理生命值
    void dealLife() {
        // Drains one point per update, so setHurt(5) costs five life over five frames. Reaching
        // zero knocks the enemy down with no further damage, and lie() then calls setDie.
        if (hurtPoint > 0) {
            life--;
            hurtPoint--;
            if (life <= 0 && state != LIE) {
                setLie(0);
            }
        }
    }

    //画武器-箭的方法
    void drawArr(){
        if (bShowArr) {
            arrHorDis = getDisWithPlayer(arrx, arrw, bRightArr);
            // Compares the arrow's top plus 10 with playersDog.y. A frontal overlap with no margin
            // and a vertical gap of at most 2 hides the arrow.
            arrVerDis = arry+10 - playersDog.y;
            if(isRamWithPlayer(arrHorDis, arrVerDis, arrw, 0, 2)){
                bShowArr = false;
            }
            //箭射中玩家
            if (bRightArr) {
                arrx += 6;
            } else {
                arrx -= 6;
            }
            //箭向右或者向左移动
            if (arrx>mainCanvas.sw+w||arrx<0-arrw) {
                bShowArr = false;
            }
        }
    }
}
