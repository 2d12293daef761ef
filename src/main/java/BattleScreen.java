/*
 * Runs the in-game side of a side-scrolling shooter on a 176x208 screen. paint dispatches on the
 * inherited state to one routine per screen, and each routine both advances and draws its screen,
 * so one paint call is one game tick. During play, drawPlaying first runs updateAll (bullets,
 * enemies, player, pickups) and then draws the layers, enemies, player, shots, pickups, an
 * optional front layer and the HUD. Screens follow each other through setState and
 * startTransition: loading, stage intro, play, then another intro, or the win or game-over screen.
 * The static pools enemies, enemyShots, bullets and pickups each pair with a live counter that the
 * loops use to stop early.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends GameScreen {

	/**
	 * The sprites and images below are created step by step in loadSprites, then reused for every
	 * stage.
	 */
	public AnimatedSprite girlSprite;
	public AnimatedSprite superGirlSprite;
	/**
	 * Indexed by Enemy.kind, so kinds run from 0 to 13; steps 1 to 3 of loadSprites fill all 14
	 * slots.
	 */
	public AnimatedSprite[] enemySprites = new AnimatedSprite[14];
	public AnimatedSprite treeSprite;
	/**
	 * Indexed by a player bullet's kind minus 10 in drawBullets, so bullet kinds 10 to 12 map to
	 * slots 0 to 2.
	 */
	public AnimatedSprite[] effectSprites = new AnimatedSprite[3];
	/**
	 * Indexed by a pickup's type in drawItems.
	 */
	public AnimatedSprite[] itemSprites = new AnimatedSprite[7];
	public AnimatedSprite bulletSprite;
	public AnimatedSprite blackBallSprite;
	public Image hpFrameImage;
	public Image lifeImage;
	public AnimatedSprite burstSprite;
	public Image bombImage;
	public Image hurtImage;
	
	/**
	 * Back, middle and front layers. Each row of layerScroll holds {current x offset, y, scroll
	 * speed per frame}, and loadLayers fills it.
	 */
	public Image[] layerImages = new Image[3];
	public int[][] layerScroll = new int[3][3];
	public boolean frontLayerFlag = false;
	/**
	 * Frames to wait before the current wave starts spawning, taken from row 0 of the wave's data.
	 */
	public short spawnDelay = 0;
	/**
	 * Reaches levelData.length once every wave is cleared, and that value marks the stage as
	 * finished for the exit logic, the end text and drawBullets.
	 */
	public byte waveIndex = 0;
	public boolean spawning = true;
	/**
	 * One row per data row of a wave: {frames until the next spawn, spawn interval, enemies
	 * spawned so far}. Row 0 is never used, because row 0 of a wave holds its start delay.
	 */
	public byte[][] spawnTimers = null;
	public byte spawnedCount = 0;
	public byte totalSpawn = 0;
	public byte waveRows = 0;
	/**
	 * Frames between clearing the last wave and the player walking off. loadStage sets it to 40,
	 * and while it is nonzero, player state 5 means the entry walk.
	 */
	public byte exitDelay = 30;
	public Image cutsceneImage;

	public BattleScreen(GameMIDlet midlet) {
		super(midlet);
	}

	/**
	 * Each case both updates and draws its screen. Any exception ends this frame's drawing
	 * silently, and pressedKeys is cleared in finally, so a key press is seen by one paint only.
	 */
	public final void paint(Graphics g) {
		try
		{
		g.setClip(0, 0, 176, 208);
		g.setFont(font);
		switch (state) {
		case 2:
			drawLoading(g);
			break;
		case 3:
			drawLogo(g);
			break;
		case 4:
			drawMenu(g);
			g.setClip(0, 0, 176, 208);
			if (feeImage != null)
				g.drawImage(feeImage, 176 - feeImage.getWidth(), 208 - feeImage.getHeight() - 5,
						Graphics.TOP | Graphics.LEFT);
			break;
		case 5:
			drawPlaying(g);
			break;
		case 6:
			drawBackground(g);
			break;
		case 7:
			drawStageIntro(g);
			break;
		case 8:
			// State 8 draws nothing itself; it only calls showRankMenu.
			showRankMenu();
			break;
		case 9:
			drawOptions(g);
			break;
		case 11:
			drawTitle(g);
			break;
		case 12:
			drawWin(g);
			break;
		case 13:
			drawTransition(g);
			break;
		case 14:
			drawRanking(g);
			break;
		case 15:
			drawNameEntry(g);
			break;
		case 16:
			drawGameOver(g);
			break;
		case 17:
			drawPauseMenu(g);
			break;
		case 18:
			drawHelp(g);
			break;
		}
		}
		catch(Exception e)
		{
		}
		finally
		{
			pressedKeys = 0;
		}
	}

	private void drawLoading(Graphics g) {
		// Once every step has run, a new game starts and the stage intro follows with its
		// countdown at 15.
		if (spritesLoaded) {
			stepCounter = 0;
			newGame();
			countdown = 15;
			startTransition((byte) 7);
			return;
		}
		// Loading is spread over frames: stepCounter selects one loadSprites step per frame (0 to 7,
		// then 12), so no single frame loads every image.
		loadSprites();
		stepCounter++;
		g.drawImage(backImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		// The bar grows 10 px per step up to 100 px. Example: after step 3 stepCounter is 4,
		// giving 40 px. Steps 8 to 11 load nothing, so the bar fills before step 12 sets
		// spritesLoaded.
		g.fillRect(38, 100, (stepCounter > 10 ? 10 : stepCounter) * 10, 5);
		releaseImages();
	}

	private void drawBackground(Graphics g) {
		drawLayers(g);
	}

	private void drawPauseMenu(Graphics g) {
		// Key 17 leaves for the menu with item 1 selected, and key 18 resumes play. Keys are
		// cleared afterwards, so other presses during the pause are dropped.
		if (consumeKey((byte) 17)) {
			setState((byte) 4);
			menuIndex = 1;
		} else if (consumeKey((byte) 18))
			setState((byte) 5);
		clearKeys();
		g.setColor(0xFFFFFF);
		g.fillRect(50, 60, 76, 25);
		g.fillRect(0, 189, 176, 1);
		g.setColor(0xBBBBBB);
		g.fillRect(0, 190, 176, 18);
		g.setColor(0);
		// The pause text blinks, drawn only on even frameCounter values.
		if (frameCounter % 2 == 0)
			g.drawString("暂停中", 88, 66, Graphics.HCENTER | Graphics.TOP);
		g.drawString("退出", 0, 206, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("继续", 176, 206, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void drawGameOver(Graphics g) {
		// The result screen is drawn in full only on the first frame, while countdown is still
		// 15. Later frames draw nothing more, only the prompt.
		if (countdown == 15) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(loadImage("/gameover.png"), 0, 20, Graphics.TOP | Graphics.LEFT);
			// Only a score above rankScores[4] counts as a ranking entry, and this same test later
			// chooses name entry (state 15) over the menu.
			if (score > rankScores[4]) {
				g.setColor(0x00FF00);
				g.drawString("您的成绩进入了排行榜", 88, 150, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.setColor(0xFFFF00);
				g.drawString("您的成绩未能进入排行榜", 88, 150, Graphics.HCENTER | Graphics.TOP);
			}
		}
		// countdown counts 15 frames down to 0 before a key is accepted, and the prompt is
		// drawn once, at 1.
		if (countdown > 0)
			countdown--;
		if (countdown == 0 && pressedKeys != 0) {
			// stage returns to 0, so the next game's intro takes the first-stage branch.
			stage = 0;
			if (score > rankScores[4]) {
				setState((byte) 15);
			} else
				setState((byte) 4);
			menuIndex = 0;
			// countdown is restored to 15 for the next screen that uses it.
			countdown = 15;
		} else if (countdown == 1) {
			g.setColor(0xFF0000);
			g.drawString(GameData.getText(6), 88, 190, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private void drawStageIntro(Graphics g) {
		// stage 0 means a new game: only the cover for stage 1 is shown. Later stages first show
		// the cutscene for the stage just finished.
		if (stage <= 0) {
			if (countdown == 15) {
				releaseLayers();
				g.setColor(0);
				g.fillRect(0, 0, 176, 208);
				coverImage = loadImage("/stage" + (stage + 1) + ".png");
				g.drawImage(coverImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
				
				// The cover is drawn once, on the first frame, and its reference is dropped right
				// away; later frames leave it on screen without redrawing.
				coverImage = null;
				System.gc();
			}
			if (countdown != 0) {
				countdown--;
				return;
			}
			if (pressedKeys != 0) {
				// stage is incremented before loadStage, because loadLayers indexes stageLayers
				// with stage - 1.
				stage++;
				// loadStage reads stage for both the level data and the layer images, so it must
				// run after the increment.
				loadStage();
				startTransition((byte) 5);
				countdown = 15;
			}
		} else {
			// countdown stays at 15 while the cutscene waits for a key. The image loads once into
			// cutsceneImage and is redrawn every frame.
			if (countdown == 15) {
				releaseLayers();
				g.setClip(0, 0, 176, 208);
				if (cutsceneImage == null)
					cutsceneImage = loadImage("/img_mm_" + stage + ".png");
				g.drawImage(cutsceneImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
				if (pressedKeys != 0) {
					// After the cutscene for stage 3, the win screen follows instead of another
					// stage.
					if (stage >= 3) {
						cutsceneImage = null;
						System.gc();
						startTransition((byte) 12);
						return;
					} else {
						// Moving countdown to 14 switches to the cover branch, which then
						// counts down before accepting a key.
						countdown--;
						coverImage = loadImage("/stage" + (stage + 1) + ".png");
						return;
					}
				}
			} else if (countdown != 15) {
				// The cutscene is released here, on the first cover frame after the key press.
				cutsceneImage = null;
				System.gc();
				g.setClip(0, 0, 176, 208);
				g.drawImage(coverImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
				// As in the first-stage branch, a key is accepted only once countdown has reached
				// 0.
				if (countdown == 0) {
					if (pressedKeys != 0) {
						coverImage = null;
						System.gc();
						stage++;
						loadStage();
						startTransition((byte) 5);
						countdown = 15;
					}
				} else
					countdown--;
			}
		}
	}

	private void releaseLayers() {
		// Layer images are dropped so memory is free for the intro images; loadLayers loads them
		// again for the next stage.
		layerImages[2] = layerImages[1] = layerImages[0] = null;
	}

	/**
	 * Follows the same flow as drawGameOver, with the win image and the ranking text lower down at
	 * y 170.
	 */
	private void drawWin(Graphics g) {
		if (countdown == 15) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(loadImage("/win.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			if (score > rankScores[4]) {
				g.setColor(0x00FF00);
				g.drawString("您的成绩进入了排行榜", 88, 170, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.setColor(0xFFFF00);
				g.drawString("您的成绩未能进入排行榜", 88, 170, Graphics.HCENTER | Graphics.TOP);
			}
		}
		if (countdown > 0)
			countdown--;
		if (countdown == 0 && pressedKeys != 0) {
			stage = 0;
			if (score > rankScores[4])
				setState((byte) 15);
			else
				setState((byte) 4);
			menuIndex = 0;
			countdown = 15;
		} else if (countdown == 1) {
			g.setColor(0xFF0000);
			g.drawString(GameData.getText(6), 88, 190, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private void newGame() {
		continueEnabled = true;
		// The player is an Enemy object that starts off the left edge at (-20, 80).
		player = new Enemy(-20, 80);
		// The HUD shows one life less, so a new game shows 2.
		lives = 3;
		score = 0;
		stage = 0;
	}

	/**
	 * Resets the pools, their counters and the player for the stage in stage, then loads its waves
	 * and layers. The player starts in state 5, so updatePlayer walks it in from x -20 until x
	 * passes 60 and then gives control. flashTimer 40 makes the two player sprites alternate
	 * during that time.
	 */
	private void loadStage() {
		bossMode = false;
		player.flashTimer = 40;
		player.posX = -20;
		player.posY = 80;
		autoFire = false;
		pickupCount = 0;
		enemyCount = 0;
		enemyShotCount = 0;
		bulletCount = 0;
		waveIndex = 0;
		exitDelay = 40;
		player.state = 5;
		bombTimer = 0;
		// The pools are cleared together with their counters set to 0 above, because the
		// early-exit loops need each counter to match its non-null slots.
		for (int i = 0; i < enemies.length; i++)
			enemies[i] = null;
		for (int i = 0; i < enemyShots.length; i++)
			enemyShots[i] = null;
		for (int i = 0; i < bullets.length; i++)
			bullets[i] = null;
		for (int i = 0; i < pickups.length; i++)
			pickups[i] = null;
		levelData = GameData.getLevelData(stage);
		// spawnTimers is sized to the longest wave, so initWave can use any row index. Example:
		// waves of 3 and 5 rows give a 5x3 array.
		byte maxCount = 0;
		for (int i = 0; i < levelData.length; i++) {
			if (levelData[i].length > maxCount)
				maxCount = (byte) levelData[i].length;
		}
		spawnTimers = new byte[maxCount][3];
		initWave(waveIndex);
		loadLayers();
	}

	private void loadLayers() {
		// stageLayers[stage - 1] holds the front-layer flag, then y and scroll speed for the back,
		// middle and front layers. A flag of 1 draws the front layer over the sprites.
		frontLayerFlag = GameData.stageLayers[stage - 1][0] == 1;
		layerImages[0] = GameScreen.loadImage("/back" + stage + ".png");
		// Every layer starts at x offset 0, its left edge, on each new stage.
		layerScroll[0][0] = 0;
		layerScroll[0][1] = GameData.stageLayers[stage - 1][1];
		layerScroll[0][2] = GameData.stageLayers[stage - 1][2];

		layerImages[1] = GameScreen.loadImage("/middle" + stage + ".png");
		layerScroll[1][0] = 0;
		layerScroll[1][1] = GameData.stageLayers[stage - 1][3];
		layerScroll[1][2] = GameData.stageLayers[stage - 1][4];

		layerImages[2] = GameScreen.loadImage("/front" + stage + ".png");
		layerScroll[2][0] = 0;
		layerScroll[2][1] = GameData.stageLayers[stage - 1][5];
		layerScroll[2][2] = GameData.stageLayers[stage - 1][6];
	}

	/**
	 * The parameter has the same name as the field; callers pass the field's own value.
	 */
	private void initWave(byte waveIndex) {
		spawning = true;
		spawnedCount = 0;
		waveRows = (byte) levelData[waveIndex].length;
		totalSpawn = 0;
		// totalSpawn sums the count column (index 1) of rows 1 and up. Example: counts 3 and 4
		// give 7, and spawning stops when spawnedCount reaches 7.
		for (int i = 1; i < waveRows; i++) {
			totalSpawn += levelData[waveIndex][i][1];
		}
		spawnDelay = levelData[waveIndex][0][0];
		for (int i = 1; i < waveRows; i++) {
			// An optional fourth column sets a first delay in tens of frames. Example: 2 gives 20
			// frames before that row first spawns.
			if (levelData[waveIndex][i].length == 4)
				spawnTimers[i][0] = (byte) (levelData[waveIndex][i][3] * 10);
			else
				spawnTimers[i][0] = 0;
			// The interval between spawns of a row comes from getEnemySize on column 2, the same
			// value later passed to addEnemy.
			spawnTimers[i][1] = getEnemySize(levelData[waveIndex][i][2]);
			spawnTimers[i][2] = 0;
		}
	}

	private void loadSprites() {
		// Runs one case per call, chosen by drawLoading's stepCounter. Steps 8 to 11 match no
		// case, and step 12 only sets the flag that ends loading.
		switch (stepCounter) {
		case 0:
			girlSprite = new AnimatedSprite("/girl.png", 2, 25, 16);
			superGirlSprite = new AnimatedSprite("/supergirl.png", 2, 25, 16);
			itemSprites[0] = new AnimatedSprite("/bighp.png", 2, 7, 12);
			itemSprites[1] = new AnimatedSprite("/smallhp.png", 2, 5, 9);
			itemSprites[2] = new AnimatedSprite("/addshot.png", 2, 8, 8);
			itemSprites[3] = new AnimatedSprite("/addfire.png", 2, 8, 8);
			itemSprites[4] = new AnimatedSprite("/score.png", 3, 4, 5);
			itemSprites[5] = new AnimatedSprite("/addspeed.png", 2, 12, 6);
			itemSprites[6] = new AnimatedSprite("/addbomb.png", 2, 11, 9);
			break;
		case 1:
			enemySprites[0] = new AnimatedSprite("/enemy0.png", 2, 5, 6);
			enemySprites[1] = new AnimatedSprite("/enemy1.png", 2, 8, 8);
			enemySprites[2] = new AnimatedSprite("/enemy2.png", 2, 8, 8);
			enemySprites[3] = new AnimatedSprite("/enemy3.png", 2, 13, 15);
			enemySprites[4] = new AnimatedSprite("/enemy4.png", 2, 13, 10);
			break;
		case 2:
			enemySprites[5] = new AnimatedSprite("/enemy5.png", 2, 15, 13);
			enemySprites[6] = new AnimatedSprite("/enemy6.png", 2, 13, 16);
			enemySprites[7] = new AnimatedSprite("/enemy7.png", 2, 15, 16);
			enemySprites[8] = new AnimatedSprite("/enemy8.png", 2, 17, 15);
			enemySprites[9] = new AnimatedSprite("/enemy9.png", 4, 21, 44);
			break;
		case 3:
			enemySprites[10] = new AnimatedSprite("/enemy10.png", 5, 36, 17);
			enemySprites[11] = new AnimatedSprite("/enemy11.png", 2, 8, 8);
			enemySprites[12] = new AnimatedSprite("/enemy12.png", 4, 19, 20);
			enemySprites[13] = new AnimatedSprite("/enemy13.png", 4, 35, 35);
			break;
		case 4:
			effectSprites[0] = new AnimatedSprite("/star.png", 2, 6, 6, 12, 12);
			effectSprites[1] = new AnimatedSprite("/fire1.png", 2, 15, 3);
			effectSprites[2] = new AnimatedSprite("/fire2.png", 2, 15, 3);
			bulletSprite = new AnimatedSprite("/bullet10.png", 1, 3, 3);
			blackBallSprite = new AnimatedSprite("/blackball.png", 4, 12, 12);
			hpFrameImage = loadImage("/hpframe.png");
			lifeImage = loadImage("/life.png");
			break;
		case 5:
			burstSprite = new AnimatedSprite("/burst.png", 4, 23, 21);
			hurtImage = loadImage("/hurt.png");
			bombImage = loadImage("/havebomb.png");
			break;
		case 6:
			treeSprite = new AnimatedSprite("/tree.png", 1, 81, 0);
			break;
		case 7 :
			// Step 7 loads no images; it only calls initMusic.
			initMusic();
			break;
		case 12:
			spritesLoaded = true;
			break;
		}
	}
	
	private void drawPlaying(Graphics g) {
		// Key 17 leaves for the menu with item 1 selected, key 18 pauses (state 17), and only when
		// neither is pressed does the game advance and draw a frame.
		if (consumeKey((byte) 17)) {
			setState((byte) 4);
			menuIndex = 1;
		} else if (consumeKey((byte) 18))
			setState((byte) 17);
		else {
			if (soundOn)
				playMusic();
			updateAll();
			drawLayers(g);
			drawEnemies(g);
			drawPlayer(g);
			drawBullets(g);
			drawItems(g);
			// With the flag set, the front layer is drawn here over the sprites instead of inside
			// drawLayers.
			if (frontLayerFlag) {
				g.setClip(0, 0, 176, 208);
				drawLayer(g, 2);
			}
			drawHud(g);
			// The end-of-stage text appears only after the last wave is cleared, while exitDelay
			// still counts down. Stages other than 1 to 3 show none.
			if (waveIndex != levelData.length || exitDelay == 0)
				return;
			g.setClip(0, 0, 176, 208);
			g.setColor(0xFFFF00);
			switch (stage) {
			case 1:
				g.drawString("没想到你这么轻易", 88, 64, Graphics.HCENTER | Graphics.TOP);
				g.drawString("的就打败了我，不", 88, 84, Graphics.HCENTER | Graphics.TOP);
				g.drawString("过森林的奇迹还不", 88, 104, Graphics.HCENTER | Graphics.TOP);
				g.drawString("只我一个呢。", 88, 124, Graphics.HCENTER | Graphics.TOP);
				return;
			case 2:
				g.drawString("谢谢你拯救了我的", 88, 84, Graphics.HCENTER | Graphics.TOP);
				g.drawString("灵魂，愿森林女神", 88, 104, Graphics.HCENTER | Graphics.TOP);
				g.drawString("保佑你.......", 88, 124, Graphics.HCENTER | Graphics.TOP);
				return;
			case 3:
				g.drawString("冲破重重艰险，我", 88, 64, Graphics.HCENTER | Graphics.TOP);
				g.drawString("们的小女巫已经成", 88, 84, Graphics.HCENTER | Graphics.TOP);
				g.drawString("长了。等待她的可", 88, 104, Graphics.HCENTER | Graphics.TOP);
				g.drawString("能是更加艰难的考", 88, 124, Graphics.HCENTER | Graphics.TOP);
				g.drawString("验。", 88, 144, Graphics.HCENTER | Graphics.TOP);
				return;
			}
		}
	}

	private void updateAll() {
		// Shots move before enemies update, then the player acts, then pickups update.
		updateBullets();
		updateEnemies();
		updatePlayer();
		updateItems();
	}

	private void updatePlayer() {
		if (player.fireTimer > 0)
			player.fireTimer--;
		if (player.flashTimer > 0)
			player.flashTimer--;
		// States used here: 0 dying, 4 under key control, 5 walking right on its own, 6 exploding
		// (drawn by drawEffect); other states do nothing.
		switch (player.state) {
		// Death countdown: when deathDelay reaches 0 a life is lost, and with no lives left the
		// game-over screen follows. The case then falls through to the break.
		case 0:
			player.deathDelay--;
			if (player.deathDelay == 0) {
				lives--;
				if (lives == 0) {
					startTransition((byte) 16);
					menuIndex = 0;
				} else {
					// A fresh Enemy at the entry position replaces the dead player.
					player = new Enemy(-20, 80);
				}
			}
		case 1:
		case 2:
		case 3:
		default:
			break;
		case 4:
			// Keys 11 and 13 move along y, and 10 and 12 along x, by speedX. The bound is checked
			// before each step, so the player can pass it by up to speedX - 1. Example: posY 31
			// with speedX 4 gives 27.
			if (consumeKey((byte) 11))
				if (player.posY > 30)
					player.posY -= player.speedX;
			if (consumeKey((byte) 13))
				if (player.posY < 183)
					player.posY += player.speedX;
			if (consumeKey((byte) 10))
				if (player.posX > 10)
					player.posX -= player.speedX;
			if (consumeKey((byte) 12))
				if (player.posX < 166)
					player.posX += player.speedX;
			// fireTimer is the auto-fire countdown: a shot resets it to fireInterval, and it counts down
			// each frame.
			if (autoFire && player.fireTimer == 0) {
				player.spawnProjectiles();
				player.fireTimer = player.fireInterval;
				
			}
			// A bomb runs through bombBlast only while the player is in state 4.
			if (bombTimer > 0) {
				bombBlast();
			}
			break;
		case 5:
			// In state 5 bombBlast is not called, so an active bomb just counts down.
			if (bombTimer > 0)
				bombTimer--;
			autoFire = false;
			player.posX += player.speedX;
			// A nonzero exitDelay means the stage is starting: control begins past x 60. At 0 the
			// stage is over, and once the player is off the right edge plus its diameter, the
			// stage intro or cutscene screen follows.
			if (exitDelay != 0) {
				if (player.posX > 60)
					player.state = 4;
				return;
			} else {
				if (player.posX > 176 + player.radius * 2)
					startTransition((byte) 7);
			}
			return;
		case 6:
			return;
		}
	}

	private static void updateItems() {
		byte cnt = 0;
		for (int i = 0; i < pickups.length; i++) {
			if (pickups[i] != null) {
				pickups[i].update();
				// alive 0 marks a pickup for removal; the counter is decremented with it so the
				// early exit stays correct.
				if (pickups[i].alive == 0) {
					pickups[i] = null;
					pickupCount--;
				} else
					cnt++;
			}
			// The scan stops once pickupCount live entries have been seen. This holds only
			// while each counter equals the number of non-null slots, and it applies to every pool
			// loop here.
			if (cnt >= pickupCount)
				return;
		}
	}

	private void updateEnemies() {
		byte cnt = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].update();
				// State 0 marks an enemy for removal. When the last live enemy of a wave that has
				// finished spawning goes, the next wave starts, unless this was the last wave.
				if (enemies[i].state == 0) {
					enemies[i] = null;
					enemyCount--;
					if (enemyCount == 0 && !spawning) {
						waveIndex++;
						if (waveIndex < levelData.length)
							initWave(waveIndex);
					}
				} else
					cnt++;
			}
			if (cnt >= enemyCount)
				break;
		}
		// Each data row keeps its own countdown. At 0, if the row has enemies left, one spawns and
		// the countdown restarts at the interval. Example: interval 5 and count 3 spawn on frames
		// 0, 6 and 12, since the countdown needs 5 frames to reach 0 and a sixth to spawn.
		if (spawning) {
			if (spawnDelay == 0) {
				for (int i = 1; i < waveRows; i++) {
					if (spawnTimers[i][0] == 0) {
						if (spawnTimers[i][2] < levelData[waveIndex][i][1]) {
							spawnTimers[i][0] = spawnTimers[i][1];
							spawnTimers[i][2]++;
							spawnedCount++;
							addEnemy(levelData[waveIndex][i][0], levelData[waveIndex][i][2]);
						}
					} else
						spawnTimers[i][0]--;
				}
				if (spawnedCount >= totalSpawn)
					spawning = false;
			} else
				spawnDelay--;

		}
		// After the last wave, exitDelay counts down and then switches a player in state 4 to
		// state 5, which walks it off the screen.
		if (waveIndex == levelData.length) {
			if (exitDelay == 0) {
				if (player.state == 4)
					player.state = 5;
			} else
				exitDelay--;
		}
	}

	private void drawLayers(Graphics g) {
		drawLayer(g, 0);
		drawLayer(g, 1);
		if (!frontLayerFlag)
			drawLayer(g, 2);
	}

	// Scrolls a layer horizontally and draws a second copy to cover the wrap-around gap
	private void drawLayer(Graphics g, int index) {
		// A speed of 0 draws the layer fixed and skips the wrap logic.
		if (layerScroll[index][2] == 0) {
			g.drawImage(layerImages[index], layerScroll[index][0], layerScroll[index][1], Graphics.TOP | Graphics.LEFT);
			return;
		}
		// Example: a layer 200 px wide at speed 2 moves left 2 px per frame and resets to 0 at x
		// -200. Once x is below 176 - 200 = -24, a second copy at x + 200 fills the right edge.
		layerScroll[index][0] -= layerScroll[index][2];
		if (layerScroll[index][0] <= -layerImages[index].getWidth())
			layerScroll[index][0] = 0;
		g.drawImage(layerImages[index], layerScroll[index][0], layerScroll[index][1], Graphics.TOP | Graphics.LEFT);

		if (layerScroll[index][0] < 176 - layerImages[index].getWidth())
			g.drawImage(layerImages[index], layerScroll[index][0] + layerImages[index].getWidth(),
					layerScroll[index][1], Graphics.TOP | Graphics.LEFT);
	}

	private void drawEnemies(Graphics g) {
		byte cnt = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				// State 6 enemies play their destruction animation instead of being drawn
				// normally.
				if (enemies[i].state == 6) {
					drawEffect(g, enemies[i]);
				} else {
					switch (enemies[i].kind) {
					// Kind 10 also draws the tree sprite at y 0 behind the enemy.
					case 10:
						treeSprite.draw(g, enemies[i].posX, 0);
						break;
					}
					enemies[i].render(g, enemySprites[enemies[i].kind]);
					if (enemies[i].flashTimer > 0)
						drawHitEffect(g, enemies[i]);
				}
				cnt++;
			}
			if (cnt >= enemyCount)
				return;
		}
	}

	private void drawPlayer(Graphics g) {
		if (bombTimer > 0) {
			// A bomb flashes the whole screen yellow on even bombTimer values.
			if (bombTimer % 2 == 0) {
				g.setClip(0, 0, 176, 208);
				g.setColor(0xFFFF00);
				g.fillRect(0, 0, 176, 208);
			}
		}
		// A dead player (state 0) is hidden while deathDelay runs.
		if (player.state == 0)
			return;
		if (player.flashTimer == 0) {
			if (player.state == 6) {
				drawEffect(g, player);
			} else
				player.render(g, girlSprite);
		} else {
			// While flashTimer is above 0 the two sprites alternate every frame.
			if (player.flashTimer % 2 == 0)
				player.render(g, girlSprite);
			else
				player.render(g, superGirlSprite);
		}
	}

	private void drawBullets(Graphics g) {
		byte cnt = 0;
		for (int i = 0; i < bullets.length; i++) {
			// Once every wave is cleared no shots are drawn, though the loop still visits each
			// slot.
			if (bullets[i] != null && waveIndex != levelData.length) {
				bullets[i].draw(g, effectSprites[bullets[i].kind - 10]);
				cnt++;
			}
			if (cnt >= bulletCount)
				break;
		}
		cnt = 0;
		for (int i = 0; i < enemyShots.length; i++) {
			if (enemyShots[i] != null && waveIndex != levelData.length) {
				// Enemy shots of kind 0 use the bullet sprite and kind 1 the black ball. Any other
				// kind is counted but not drawn.
				switch (enemyShots[i].kind) {
				case 0:
					enemyShots[i].draw(g, bulletSprite);
					break;
				case 1:
					enemyShots[i].draw(g, blackBallSprite);
					break;
				}
				cnt++;
			}
			if (cnt >= enemyShotCount)
				return;
		}
	}

	private void drawItems(Graphics g) {
		byte cnt = 0;
		for (int i = 0; i < pickups.length; i++) {
			if (pickups[i] != null) {
				pickups[i].draw(g, itemSprites[pickups[i].type]);
				cnt++;
			}
			if (cnt >= pickupCount)
				return;
		}
	}

	private void drawHud(Graphics g) {
		// Health is drawn at 3 px per point. Example: points 10 gives 30 px, and an hpTrail of 36
		// adds a 6 px dark segment at x = 67 that shrinks 1 px per frame.
		int cur = player.points*3;
		g.setClip(0, 0, 176, 208);
		g.setColor(0xFFA1AF);
		g.fillRect(37, 8, cur, 2);
		g.setColor(0xFF0027);
		g.fillRect(37, 10, cur, 3);
		g.setColor(0xC50825);
		g.fillRect(37, 13, cur, 2);
		if(hpTrail > player.points * 3)
		{
			g.setColor(0xB3061A);
			g.fillRect(37+cur, 8, hpTrail-cur, 2);
			g.setColor(0x84080A);
			g.fillRect(37+cur, 10, hpTrail-cur, 3);
			g.setColor(0x5F0000);
			g.fillRect(37+cur, 13, hpTrail-cur, 2);
			hpTrail--;
		}
		g.drawImage(hpFrameImage, 33, 5, Graphics.TOP | Graphics.LEFT);
		g.drawImage(lifeImage, 3, 5, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		// The life count is shown one lower, never below 0.
		g.drawString("" + (lives > 0 ? lives - 1 : 0), 25, 5, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + score, 166, 5, Graphics.TOP | Graphics.RIGHT);
		// Bomb icons sit 18 px apart, and the loop stops after index 8, so at most 9 are drawn.
		// Example: bombCount 12 shows 9.
		for (int i = 0; i < bombCount; i++) {
			g.drawImage(bombImage, 5 + i * 18, 205, Graphics.BOTTOM | Graphics.LEFT);
			if (i >= 8)
				return;
		}
	}

	private void drawEffect(Graphics g, Enemy actor) {
		// spin counts frames of the animation, and each burst shows frame spin % 4. Bursts checked
		// against spin - 1, spin - 2 or spin - 3 start one, two or three frames later, so they run
		// out of step. Example: at spin 5 the bursts show frames 1, 0 and 3.
		int frame = actor.spin % 4;
		switch (actor.kind) {
		case 9:
			// Kind 9 falls by speedX per frame and is removed once posY passes 258. spin wraps
			// from 100 back to 10, so the staggered bursts keep running until then.
			actor.posY += actor.speedX;
			if (actor.posY - 208 > 50)
				actor.state = 0;
			// Kinds 9, 12 and 13 draw the sprite under their bursts only on even frames, so it
			// flickers; kind 10 does the same with the tree.
			if (frameCounter % 2 == 0)
				actor.render(g, enemySprites[actor.kind]);
			burstSprite.drawFrame(frame, g, actor.posX - 10, actor.posY - 15);
			if (actor.spin > 0) {
				int drawid2 = (actor.spin - 1) % 4;
				burstSprite.drawFrame(drawid2, g, actor.posX + 5, actor.posY);
			}
			if (actor.spin > 1) {
				int drawid3 = (actor.spin - 2) % 4;
				burstSprite.drawFrame(drawid3, g, actor.posX - 2, actor.posY + 12);
			}
			actor.spin++;
			if (actor.spin == 100)
				actor.spin = 10;
			return;
		case 10:
			if (frameCounter % 2 == 0)
				treeSprite.draw(g, actor.posX, 0);
			burstSprite.drawFrame(frame, g, actor.posX - 20, 20);
			burstSprite.drawFrame(frame, g, actor.posX + 4, 95);
			if (actor.spin > 0) {
				int drawid = (actor.spin - 1) % 4;
				burstSprite.drawFrame(drawid, g, actor.posX - 40, 15);
				burstSprite.drawFrame(drawid, g, actor.posX + 10, 30);
				burstSprite.drawFrame(drawid, g, actor.posX, 113);
			}
			if (actor.spin > 1) {
				int drawid1 = (actor.spin - 2) % 4;
				burstSprite.drawFrame(drawid1, g, actor.posX - 8, 60);
				burstSprite.drawFrame(drawid1, g, actor.posX + 30, 18);
				burstSprite.drawFrame(drawid1, g, actor.posX - 5, 124);
			}
			if (actor.spin > 2) {
				int drawid2 = (actor.spin - 3) % 4;
				burstSprite.drawFrame(drawid2, g, actor.posX, 48);
				burstSprite.drawFrame(drawid2, g, actor.posX + 5, 80);
				burstSprite.drawFrame(drawid2, g, actor.posX + 1, 143);
			}
			actor.spin++;
			// Kinds 10, 12 and 13 are removed after 50 frames.
			if (actor.spin == 50)
				actor.state = 0;
			return;
		case 13:
			if (frameCounter % 2 == 0)
				actor.render(g, enemySprites[actor.kind]);
			burstSprite.drawFrame(frame, g, actor.posX - 17, actor.posY - 15);
			if (actor.spin > 0) {
				int drawid4 = (actor.spin - 1) % 4;
				burstSprite.drawFrame(drawid4, g, actor.posX + 8, actor.posY + 25);
			}
			if (actor.spin > 1) {
				int drawid5 = (actor.spin - 2) % 4;
				burstSprite.drawFrame(drawid5, g, actor.posX - 12, actor.posY + 18);
			}
			if (actor.spin > 2) {
				int drawid6 = (actor.spin - 3) % 4;
				burstSprite.drawFrame(drawid6, g, actor.posX + 5, actor.posY - 5);
			}
			actor.spin++;
			if (actor.spin == 50)
				actor.state = 0;
			return;
		case 12:
			if (frameCounter % 2 == 0)
				actor.render(g, enemySprites[actor.kind]);
			burstSprite.drawFrame(frame, g, actor.posX - 5, actor.posY - 5);
			if (actor.spin > 1) {
				int drawid2 = (actor.spin - 2) % 4;
				burstSprite.drawFrame(drawid2, g, actor.posX + 5, actor.posY + 5);
			}
			actor.spin++;
			if (actor.spin == 50)
				actor.state = 0;
			return;
		default:
			// Other kinds show burst frames 0 to 3 in turn and are removed after the fourth.
			burstSprite.drawFrame(actor.spin, g, actor.posX, actor.posY);
			actor.spin++;
			if (actor.spin == 4)
				actor.state = 0;
			return;
		}
	}

	private void drawHitEffect(Graphics g, Enemy actor) {
		switch (actor.kind) {
		case 9:
			// hurtImage is a column of 32x32 frames, and flashTimer - 1 picks the row as it counts
			// down.
			drawClippedImage(g, hurtImage, 0, (actor.flashTimer - 1) * 32, 32, 32, actor.posX - 30, actor.posY - 16);
			break;
		default:
			drawClippedImage(g, hurtImage, 0, (actor.flashTimer - 1) * 32, 32, 32, actor.posX - 16, actor.posY - 16);
			break;
		}
		// The overlay decrements flashTimer itself, so it shows for flashTimer frames, one row per
		// frame.
		actor.flashTimer--;
	}

	private static void bombBlast() {
		// Runs once per frame while bombTimer is above 0. Each call damages every enemy in state 1
		// by 5 and removes all enemy shots.
		bombTimer--;
		byte cnt = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				if (enemies[i].state == 1)
					damageEnemy(enemies[i], (byte) 5);
				cnt++;
			}
			if (cnt >= enemyCount)
				break;
		}
		cnt = 0;
		for (int i = 0; i < enemyShots.length; i++) {
			if (enemyShots[i] != null) {
				enemyShots[i] = null;
				cnt++;
			}
			if (cnt >= enemyShotCount)
				break;
		}
		// All enemy shot slots are now null, so the counter is set to match.
		enemyShotCount = 0;
	}

	private static void updateBullets() {
		byte cnt = 0;
		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i] != null) {
				// Player bullets move with true and enemy shots with false. Either is removed once
				// alive reaches 0.
				bullets[i].move(true);
				if (bullets[i].alive == 0) {
					bullets[i] = null;
					bulletCount--;
				} else {
					cnt++;
				}
			}
			if (cnt >= bulletCount)
				break;
		}
		cnt = 0;
		for (int i = 0; i < enemyShots.length; i++) {
			if (enemyShots[i] != null) {
				enemyShots[i].move(false);
				if (enemyShots[i].alive == 0) {
					enemyShots[i] = null;
					enemyShotCount--;
				} else {
					cnt++;
				}
			}
			if (cnt >= enemyShotCount)
				return;
		}
	}

	public final void handlePlayKeys() {
		if (player.state == 4) {
			// Keys 5 and 14 toggle auto-fire. A bomb (key 9) starts only if none is active and
			// bombCount is above 0.
			if (consumeKey((byte) 5) || consumeKey((byte) 14)) {
				autoFire = !autoFire;
				// direction is set to 1 unless it is 10.
				if (player.direction != 10)
					player.direction = 1;
			}
			if (consumeKey((byte) 9)) {
				if (bombTimer == 0 && bombCount > 0) {
					// bombTimer 8 lets bombBlast run on each of the next 8 frames in which the
					// player stays in state 4.
					bombTimer = 8;
					bombCount--;
				}
			}
		}
	}
}
