/*
 * Moves and draws a player sprite and its HUD on a MIDP canvas. Each tick, update() loads the clip
 * rectangle for framIndex from dogImgInfo, advances the shared counter, and runs the handler for
 * the current state (stand, walk, jump or fall). Each handler picks the next frame and calls
 * moveCtrl, which moves x, y and landY from the key_Statuse bitmask; at the screen edges it calls
 * udbgx to scroll the background, items and npcs instead. Position, state and counter are static,
 * so every instance shares them. born() must run before update() because it sets landY and the
 * MINY/MAXY bounds.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class playersDog
 {
	static int x;//坐标
	 static int y;//坐标
	 /**
	  * Ground line for the sprite: resting y is always landY - 19. Vertical walking moves y and
	  * landY together, so jump height is measured from this line.
	  */
	 static int landY;//落脚点的坐标
	/**
	 * Overwritten by setWAndH on every update with the current clip size; hitItem and shadow read
	 * them.
	 */
	static int w = 35 , h = 19;//宽 高
	 static int oldx , oldy;//记录上次x y位置 (决定是否重绘)
	static boolean bRight = true;//是否朝右
	static boolean bAttack;//是否攻击
	static boolean bHurt;//是否受伤
	static boolean canHurt = true;
	static boolean canAttFly;//空中能否攻击
	static boolean canAttCrawl;
	boolean xr = true , xl = true , yu = true , yd = true;
	static int attValue;
	Image playersDog_img, imgHead;  // 图片定义.
	Image imgHurt;
    Image imgBlood;
	int imgw, imgh;// 部分图片宽度,高度
	int life = 0;
	int dy;
	int tp;
	int cActtp;
	int curAct;
	 int moveDis = 4;//左右移动量
	 int moveDisY = 3;//上下移动量

	 static int force;//力量象征
	 static int cycle;//循环量
	 /**
	  * update increments it each tick and wraps it to 0 past 10000; setWalk, setJump and setFall
	  * reset it to 0 so each animation counts from its own start.
	  */
	 static int counter;//计数器 
	 static int key;
	 /**
	  * Horizontal bounds for x; a step that would go beyond them scrolls the world through udbgx
	  * instead.
	  */
	 final short MINX = 5 , MAXX = 80;
           
    /**
     * getState handles only STAND, WALK, JUMP and FALL; any other value leaves the sprite frozen.
     */
    static byte state;//当前动作状态
    static final int MAXTP = 42;
    
    static final byte STAND = 0;
    static final byte WALK = 1;
    static final byte JUMP = 2;
    static final byte NORMAL_ATTACK = 3;//普通攻击
    static final byte JUMP_ATTACK = 5;//空中攻击
    static final byte HURT = 55;//受伤
    static final byte SIT = 51;//蹲下
    static final byte FALL = 52;//下落
    static final byte DIE = 53;//死亡
    static final byte DIED = 54;//死亡
    static final byte NEWLIFE = 56;//恢复新生
    
    static final byte FLY = 14;//飞翔
    
    static final byte UP = 1;//上
    static final byte DOWN = 6;//下
    static final byte LEFT = 2;//左
    static final byte RIGHT = 5;//右
    static final byte FIRE = 8;//开火
    
    static final int WIDTH_all = 43;
    static final int WIDTH_body = 28;
    static final int WIDTH_ear = 16;
    
    static final int HEIGHT_all = 35;
    static final int HEIGHT_body = 31;
    static final int HEIGHT_ear = 21 ;
    
    static final int PSTx_all = 0;
    /**
     * Offsets accumulate the widths before them: body starts at 43 and ear at 43 + 28 = 71.
     */
    static final int PSTx_body = PSTx_all + WIDTH_all;
    static final int PSTx_ear = PSTx_body + WIDTH_body;
    
    int allIndex = 0;
    static final byte aINDEX_jump1 = 0;
    static final byte aINDEX_jump2 = 1;
    static final byte aINDEX_landing1 = 2;
    static final byte aINDEX_landing2 = 0;
    static final byte aINDEX_dropt = 3;
    static final byte aINDEX_walk1 = 4;
    static final byte aINDEX_walk2 = 5;
    static final byte aINDEX_walk3 = 6;
    static final byte aINDEX_walk4 = 7;
    
    int bodyIndex = 0;
    static final byte bINDEX_standU = 0;//向上看的 站立姿势
    static final byte bINDEX_standD = 1;//向下看的 站立姿势
    static final byte bINDEX_fly = 2;//飞翔
    static final byte bINDEX_sit = 3;//蹲下
    
    //下面是决定头上那一对耳朵的offset
    byte offsetX_LEar = 0;
    byte offsetX_REar = 0;
    byte offsetY_LEar = 0;
    byte offsetY_REar = 0;
    
    int leftEarIndex = 0;
    int rightEarIndex = 0;
    static final byte eINDEX_standUL = 0;// 站立向上看的耳朵
    static final byte eINDEX_standUR = 1;
    static final byte eINDEX_standDL = 2;
    static final byte eINDEX_standDR = 3;
    static final byte eINDEX_sitUL = 4;//蹲下向上看的耳朵
    static final byte eINDEX_sitUR = 5;
    static final byte eINDEX_sitDL = 6;
    static final byte eINDEX_sitDR = 7;
    static final byte eINDEX_flyUL = 8;
    static final byte eINDEX_flyUR = 9;
    static final byte eINDEX_flyDL = 0;
    static final byte eINDEX_flyDR = 1;
    
    boolean playerType;
    static final boolean TYPE_dog = true;
    static final boolean TYPE_cat = false;
    
    
    int imgStartY = 0;
    int imgAnchor = Graphics.TOP | Graphics.LEFT;//锚点为左上
    
    /**
     * MINY and MAXY come from the mainCanvas.mxmi pair for the current map in born(); they bound
     * landY, not y.
     */
    int MINY;
    
    int MAXY;
    
    static int landX = 80;//在画面上的x
    
    /**
     * stand() compares this only with keyLEFT and keyRIGHT, so any other value leaves the facing
     * unchanged.
     */
    int currentKeyDown = 8888;
    
    /**
     * key_Statuse holds OR-ed direction bits that moveCtrl matches as exact combinations;
     * key_Action is compared with keyNUM5 to start a jump.
     */
    int key_Statuse = 0;
    int key_Action = 0;
    int key_Done = 0;
    
    /**
     * These are distinct bits, so a combination such as keyUP | keyLEFT = 0x14 can be its own
     * switch case.
     */
    public static final int keyUP = 0x10;//up
	public static final int keyDOWN = 0x20;//down
	public static final int keyLEFT = 0x04;//left
	public static final int keyRIGHT = 0x08;//right
	
	public static final byte keyLEFTBUTTON = -6;
	public static final byte keyRIGHTBUTTON = -7;
	public static final byte keyMIDDLEBUTTON = -5;
    public static final byte keyCANCLEBUTTON = -1;//取消
	
    public static final byte keyNUM5 = 53;
	public static final int KEYPOUND = 128;//#
	public static final int KEYSTAR = 512;//*
	public static final int KEYNUM0 = 256;//0
	public static final  int KEYNUM9 = 64;//9
	
	/**
	 * Hurt flash state: setHurt starts it, and draw advances and clears it.
	 */
	boolean beHurt = false;
	int hurtCounter = 0;
	
	
	/**
	 * Loads the images only; position and bounds stay unset until born() runs.
	 */
	public playersDog(boolean playerType) {
		playersDog_img = mainCanvas.createImg("/playersDog.png");
		imgHurt = mainCanvas.createImg("/plyHurt.png");
		imgHead = mainCanvas.createImg("/head.png");
        imgBlood = mainCanvas.createImg("/blood.png");
		state = STAND;
		this.playerType = playerType;
	
	}

	// 每帧的 {x, y, 宽, 高}
	static final short[][] dogImgInfo = {
		{0 , 0 , 35 , 19 } , {0 , 20 , 35 , 19 } ,
		{35 , 0 , 35 , 20 } , {35 , 20 , 35 , 20 } ,
		{70 , 0 , 34 , 20 } , { 70 , 20  , 34 , 20 } ,
		{104 , 0 , 38 , 20 } , { 104 , 20 , 38 , 20 } ,
		{142 , 0 , 40 , 17 } , { 142 , 20 , 40 , 17 }
		
	};

	void born(int x, int y)
	{
		playersDog.x = x;
		playersDog.y = y;
		oldx = playersDog.x;
		oldy = playersDog.y;
		// 19 is the standing frame height, so fall() later brings the sprite back to exactly this
		// y.
		landY = playersDog.y + 19;
	
		key_Action = 0;
		
		MINY = mainCanvas.mxmi[mainCanvas.nMap * 2 ];
		
		MAXY = mainCanvas.mxmi[mainCanvas.nMap * 2 + 1 ];
		
		currentKeyDown = 8888;
		key_Statuse = 0;
		key_Action = 0;
		
		setStand();
	}

	void getState()
	{
		switch(state)
		{
		// Any other state does nothing here.
		case STAND:
			stand();
			break;
			
		case WALK:
			walk();
			break;
			
		case JUMP:
			jump();
			break;
			
		case FALL:
			fall();
			break;
			
		default:
			break;
		}
		
	}

	void update()
	{
		// The clip is copied before getState runs, so the frame drawn is the one chosen on the
		// previous tick; the handler below sets framIndex for the next tick.
		clipX = dogImgInfo [ framIndex ][ 0 ];
		clipY = dogImgInfo [ framIndex ][ 1 ];
		clipW = dogImgInfo [ framIndex ][ 2 ];
		clipH = dogImgInfo [ framIndex ][ 3 ];
		setWAndH();
		
		counter++;
		if(counter > 10000)counter = 0;
		
		getState();
	}
	
	void setWAndH()
	{
		w = clipW;
		h = clipH;
	}
	
	void stand()
	{
		if(bRight)//左站，右站决定
		{
			framIndex = 0;
		}
		else
		{
			framIndex = 1;
		}
		
		// Any direction bit starts walking; a jump key on the same tick then overrides it below.
		if(key_Statuse != 0)
		{
			setWalk();
		}
		
		// Checked after setWalk, so a jump overrides walking on the same tick.
		if(key_Action == keyNUM5)
		{
			setJump();
		}
		
		switch(currentKeyDown)
		{
		case keyLEFT://向左
			bRight = false;
			break;
			
		case keyRIGHT://向右
			bRight = true;
			break;
		default:
			
		}
	}
	void setStand()
	{
		state = STAND;
		canHurt = true;
		canAttCrawl = false;
	}
	
	void walk()
	{
		// Frames change only on counts 0, 3, 6 and 9, and framIndex keeps its value in between, so
		// each pose lasts 3 ticks. Because update increments counter before the handler runs, the
		// first case 0 after setWalk comes at count 12.
		switch ( counter % 12 ) 
		{
		case 0:
			if ( bRight ) {
				framIndex = 4;
			} 
			else 
			{
				framIndex = 5;
			}
			break;
			
		case 3:
			if ( bRight )
			{
				framIndex = 2;
			}
			else
			{
				framIndex = 3;
			}
			break;
			
		case 6:
			if ( bRight ) 
			{
				framIndex = 4;
			} 
			else 
			{
				framIndex = 5;
			}
			break;
			
		case 9:
			if ( bRight )
			{
				framIndex = 6;
			}
			else
			{
				framIndex = 7;
			}
			break;
		default:
			break;
		}
		moveCtrl();
		
		// Movement is applied first, so the tick on which the keys are released still moves the
		// sprite.
		if(key_Statuse == 0)
		{
			setStand();
		}
		
		if(key_Action == keyNUM5)
		{
			setJump();
		}
	}

	void setWalk()
	{
		state = WALK;
		counter = 0;
		canAttCrawl = false;
	}
	
	void jump()
	{
		// After setJump, update has already raised counter to 1 when this first runs. Counts 1–5
		// each lift y by 8, for 40 px in total, with frame 0/1 and then 8/9. Count 6 hands over to
		// fall without moving y.
		if (counter < 2) { // 上升阶段 前半
			// 向上均速上升
			if (bRight) {
				framIndex = 0;
			} else {
				framIndex = 1;
			}
			y -= 8;
		} else if (counter < 6) { // 上升阶段 后半
			if (bRight) {
				framIndex = 8;
			} else {
				framIndex = 9;
			}
			y -= 8;
		}
		else if(counter == 6){
			setFall();
		}
		// Horizontal and vertical keys still apply in the air, and vertical keys also shift landY.
		moveCtrl();
		
	}

	void setJump()
	{
		canAttFly = true;
		canAttCrawl = false;
		counter = 0;
		state = JUMP;
	}
	void fall()
	{
		// Trace with ground G = landY - 19, starting at G - 40: the sprite shows frame 8/9 at
		// G-40, G-32 and G-24, then frame 0/1 at G-16 and G-8, and at G it snaps and stands.
		if ( y < landY - 19  -  20) 
		{
			if ( bRight ) 
			{
				framIndex = 8;
			} 
			else 
			{
				framIndex = 9;
			}
		} 
		else if ( y < landY - 19 ) 
		{
			if ( bRight ) 
			{
				framIndex = 0;
			} 
			else 
			{
				framIndex = 1;
			}
		}
		if ( y < landY - 19 ) 
		{
			y += 8;
		} 
		else
		{
			// The snap keeps the sprite from sinking below the ground when an 8 px step
			// overshoots.
			y = landY - 19;
			setStand();
		}
		moveCtrl();
	}
	
	void setFall()
	{
		canAttFly = false;
		canAttCrawl = true;
		counter = 0;
		state = FALL;
	}
	
	void setHurt()
	{
		beHurt = true;
		hurtCounter = 0;
		// Uses the current clip height, so with h = 19 the sprite lands at its resting y.
		y = landY - h;
		dealLife();
	}
	
	public boolean hitItem(byte dir) 
	{
		int testX = x;
		int testY = y;
		// dir is 0 up, 1 down, 2 left, 3 right. Probes move 2 * moveDis = 8 px vertically or
		// 5 * moveDis = 20 px sideways, then only a w-wide, 1 px strip at h + 3 below the probe
		// is tested.
		switch(dir)
		{
		
		case 0://up
			testY -= moveDis * 2;
			break;
		case 1://down
			testY += moveDis * 2;
			break;
		case 2://left
			testX -= moveDis * 5;
			break;
		case 3://right
			testX += moveDis * 5;
			break;
		}

		// 只检测脚下一行
		testY += h+3;
		// Returns on the first item that overlaps, so the order of items does not change the
		// result.
		for (int i = 0; i < mainCanvas.items.length; i++) 
		{
			if (mainCanvas.items[i].hitTest(testX, testY, w, 1))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Facing right, dx is negated so the world shifts left. For example, dx = 4 becomes -4: nowX
	 * rises by 4 while bg1x, bg2x, items and npcs all move by -4.
	 */
	void udbgx(int dx)
	{
		if(bRight)
		{
			dx = -dx;
		}
		if (mainCanvas.canMoveBg(-dx)) {
			mainCanvas.nowX -= dx;
			mainCanvas.bg1x += dx;
			mainCanvas.bg2x += dx;
			if(bRight)
			{
				// Two background tiles wrap around: a tile that passes -228 moves to the far side.
				// For example, bg1x = -230 with dx = -4 becomes 224.
				if (mainCanvas.bg1x < -228) {
					mainCanvas.bg1x = 228+dx;
				}
				if (mainCanvas.bg2x < -228) {
					mainCanvas.bg2x = 228+dx;
				}
			}
			else
			{
				if (mainCanvas.bg1x > 228) {
					mainCanvas.bg1x = -228+dx;
				}
				if (mainCanvas.bg2x > 228) {
					mainCanvas.bg2x = -228+dx;
				}
			}
			
			for (int i = 0; i < mainCanvas.items.length; i++) 
			{
				mainCanvas.items[i].x += dx;
			}
			
			for (int i = 0; i < mainCanvas.npc.length; i++) 
			{
				mainCanvas.npc[i].x += dx;
			}
		}
	}
	
	/**
	 * Only the exact bit combinations listed here move the sprite, so for example left plus right
	 * together does nothing. Horizontal steps are blocked by hitItem in direction 2 or 3. Vertical
	 * steps check landY against MINY/MAXY before moving 3 px, so landY can end up to 2 px past the
	 * bound.
	 */
	public void moveCtrl() 
	{
        switch (key_Statuse) 
		{
        case keyLEFT://左
        	bRight = false;
        	if (!hitItem((byte)2))
        	{
        		if(x > MINX)
        		{
        			x -= moveDis;
        		}
        		else
        		{
        			udbgx(moveDis);
        		}
  			}
            break;
        case keyRIGHT://右
        	bRight = true;
        	if (!hitItem((byte)3)) 
            {
        		if(x < MAXX)
        		{
        			x += moveDis;
        		}
        		else
        		{
        			udbgx(moveDis);
        		}
			}
            break;
        case keyUP://上
        	if (!hitItem((byte)0) &&landY > MINY) 
            {
				y -= moveDisY;
				landY -= moveDisY;
			} 
        	break;
        	
        case (keyUP | keyLEFT)://左上
        	bRight = false;
        	if (!hitItem((byte)2)) 
        	{
        		if(x > MINX)
        		{
        			x -= moveDis;
        		}
        		else
        		{
        			udbgx(moveDis);
        		}
			}
        	//双向按键 的时候 ,上下的判断放在次的地方,并在其中不要else.
        	if (!hitItem((byte)0) &&landY > MINY) 
            {
				y -= moveDisY;
				landY -= moveDisY;
			}
        	break;
        case (keyUP | keyRIGHT)://右上
        	bRight = true;
        	if (!hitItem((byte)3)) 
        	{
        		if(x < MAXX)
        		{
        			x += moveDis;
        		}
        		else
        		{
        			udbgx(moveDis);
        		}
			}
        	//双向按键 的时候 ,上下的判断放在次的地方,并在其中不要else.
        	if (!hitItem((byte)0) &&landY > MINY) 
            {
				y -= moveDisY;
				landY -= moveDisY;
			}
        	break;
        	
        case keyDOWN://下
        	if ((!hitItem((byte)1) &&landY < MAXY)) 
            {
				y += moveDisY;
				landY += moveDisY;
			} 
        	break;
        case (keyDOWN | keyLEFT)://左下
        	 bRight = false;
        	if (!hitItem((byte)2)) 
        	{
        		if(x > MINX)
        		{
        			x -= moveDis;
        		}
        		else
        		{
        			udbgx(moveDis);
        		}
			}
        	//双向按键 的时候 ,上下的判断放在次的地方,并在其中不要else.
        	if ((!hitItem((byte)1) &&landY < MAXY)) 
            {
				y += moveDisY;
				landY += moveDisY;
			}
        	break;
        case (keyDOWN | keyRIGHT)://右下
        	bRight = true;
        	if (!hitItem((byte)3)) 
        	{
        		if(x < MAXX)
        		{
        			x += moveDis;
        		}
        		else
        		{
        			udbgx(moveDis);
        		}
			}
        	//双向按键 的时候 ,上下的判断放在次的地方,并在其中不要else.
        	if ((!hitItem((byte)1) &&landY < MAXY)) 
            {
				y += moveDisY;
				landY += moveDisY;
			}
        	break;
        	
        default:
            break;
        }
    }
	
	/**
	 * Records the current x/y and returns true when either differs from the last recorded pair;
	 * otherwise returns false.
	 */
	boolean arePstChange(){
		if(oldx != x || oldy != y )
		{
			//防止更新但无变化
    		if(oldx != x || oldy != y )
    		{
    			oldx = x;
    	    	oldy = y;
    	    	return true;
    		}
		}
		
		if(oldx == x && oldy == y )
		{
			//防止不更新但确已无变化
			if(oldx != x || oldy != y )
			{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * The HUD is drawn first, then the sprite clip. After setHurt the overlay appears on odd draw
	 * counts 1, 3, …, 15, which is 8 flashes, and count 15 clears beHurt.
	 */
	public void draw(Graphics g)
	{
		drawLife(g);
		mainCanvas.drawClip(g, x, y, playersDog_img, clipX, clipY, clipW, clipH, Graphics.TOP | Graphics.LEFT);
		hurtCounter++;
		if(beHurt&&hurtCounter%2 == 1)
		{
			g.drawImage(imgHurt, x, y, Graphics.TOP | Graphics.LEFT);
			if(hurtCounter > 13)beHurt = false;
			
		}
	}																																																	
	public void shadow(Graphics g)
	{
		g.setColor(0x444444);
		// Full ellipse under the feet, inset by one seventh of the width: for w = 35 it starts at
		// x + 5 and is 25 px wide.
		g.fillArc(x + w / 7, landY - 3, w * 5 / 7,
				6, 50, 360);
	}
	
	void drawLife(Graphics g)	
	{
		
		g.drawImage(imgHead, 3, 6, 0);
		
		mainCanvas.drawClip(g, 31, 2, imgBlood, 0 , 0 , 81 , 7  , Graphics.TOP | Graphics.LEFT );
		// The fill width grows 25 px per life point, so 3 points fill 75 px of the 81 px frame
		// drawn above.
		mainCanvas.drawClip(g, 34, 4, imgBlood, 81 , 0 , mainCanvas.life * 25 , 3 , Graphics.TOP | Graphics.LEFT );

		
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("得分:"+mainCanvas.Score, 42, 9, Graphics.LEFT | Graphics.TOP);
		// Shows nLife - 1, because dealLife ends the game when nLife reaches 1.
		g.drawString("X"+(mainCanvas.nLife - 1), 22, 11, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Each hit removes one life point. At 0 points, one nLife is lost and the points refill to 3.
	 * For example, nLife 2 with life 1 goes to nLife 1 and the game ends with bWin false.
	 */
	void dealLife()
	{
		mainCanvas.life--;
		if(mainCanvas.life <= 0)
		{
			mainCanvas.nLife--;
			if(mainCanvas.nLife == 1)
			{
				mainCanvas.bWin = false;
				mainCanvas.gameState = mainCanvas.STATE_over;
			}
			mainCanvas.life = 3;
		}
	}
	
	int clipx = 0, clipy = 0 ;
	/**
	 * Row index into dogImgInfo (0–9). Every handler uses even rows when facing right and odd rows
	 * when facing left.
	 */
	byte framIndex = 0;
	int clipX,clipY,clipW,clipH;
	
}
