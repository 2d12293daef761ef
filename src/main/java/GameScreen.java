/*
 * Runs a full-screen game canvas on the 176 by 208 screen. It keeps the battle's shared state in
 * statics (the player, fixed pools of enemies, shots and pickups with their live counts, score and
 * bombs) and each screen's own state in fields. A frame thread repaints about every 66 ms. Key
 * events set bits in pressedKeys, and the draw methods read them with consumeKey, so a press acts
 * once on a later frame; in state 5 keys also go straight to handlePlayKeys. The draw methods
 * handle input first and change state with setState or startTransition, and most return without
 * drawing when they leave. The ranking is read from a record in the constructor and written back
 * after each name entry.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The base of BattleScreen: the frame thread, the keys, the shared pools of the battle and the
 * screens around it (logo, title, menu, settings, help and ranking).
 */
public abstract class GameScreen extends Canvas implements Runnable {

	// Frames an enemy shows the hurt flash, one 32 px row of hurt.png each.
	public static final byte HURT_FRAMES = 4;

	/**
	 * The player is an Enemy too; damagePlayer lowers its points and sets state 6 when they run
	 * out.
	 */
	public static Enemy player;
	/**
	 * Fixed pool with enemyCount: addEnemy fills the first null slot.
	 */
	public static Enemy[] enemies = new Enemy[20];
	// Player shots, live count bulletCount.
	public static Missile[] bullets = new Missile[20];
	// Enemy shots, live count enemyShotCount.
	public static Missile[] enemyShots = new Missile[60];
	// Pickups, live count pickupCount.
	public static Bullet[] pickups = new Bullet[10];
	public static byte bulletCount;
	public static byte enemyShotCount;
	public static byte pickupCount;
	public static byte enemyCount;
	public static int score;
	public static byte bombCount;
	public static byte hudPower;
	public static byte maxPlayerPoints;
	public static boolean bossMode;
	public static byte bombTimer;
	/**
	 * Cycles 0 to 3, one step per frame of run; drawTitle shows its prompt on the first two.
	 */
	public static byte frameCounter;
	/**
	 * Three times the player's points from before the last hit, set by damagePlayer.
	 */
	public static int hpTrail;

	private static Random random = new Random();

	public GameMIDlet midlet;
	public byte state;
	public byte countdown;
	public byte stage;
	public byte stepCounter;
	public byte lives;
	public byte menuIndex;
	public boolean spritesLoaded;
	public boolean continueEnabled;
	public boolean autoFire;
	public boolean soundOn = true;
	/**
	 * One bit per key since it was last consumed: 0 to 9 the digits; 10, 11, 12 and 13 left, up,
	 * right and down; 14 fire; 17 and 18 the left and right soft keys.
	 */
	public int pressedKeys;
	public int[] rankScores = new int[5];
	public String[] rankNames = { "", "", "", "", "" };
	public byte[][][] levelData;
	public Font font;
	public Image backImage;
	public Image coverImage;
	public Image feeImage;
	// The help text on show, wrapped to the screen; null while the topics are listed.
	public String[] helpLines;
	public StringBuffer entryName;
	public Player music;

	private Thread thread;
	private Image logoImage;
	private Image titleImage;
	private byte transitionState;
	private byte transitionFrame;

	public GameScreen(GameMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		backImage = loadImage("/back.png");
		// The ranking is read once here; with no record the five empty names and zero scores stay.
		loadRanking();
		state = 3;
	}

	public abstract void handlePlayKeys();

	/**
	 * A missing or unreadable resource gives null rather than an exception.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			return null;
		}
	}

	public static int nextRandom() {
		// The unsigned shift drops the sign bit, so the result is 0 or more and callers' modulo
		// never goes negative.
		return random.nextInt() >>> 1;
	}

	public static int randomBetween(int lo, int hi) {
		// Both ends are included: randomBetween(2, 4) gives 2 + r % 3, so 2, 3 or 4. hi must be at
		// least lo, since hi = lo - 1 makes the divisor zero.
		return lo + nextRandom() % (hi - lo + 1);
	}

	public static int sqrt(int value) {
		return (int) Math.sqrt(value);
	}

	public static void drawClippedImage(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y) {
		// The clip is the target rectangle, and the whole image is shifted so its point (sx, sy)
		// lands at (x, y); only that w by h part shows, and the clip stays set for later drawing.
		g.setClip(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
	}

	public void startThread() {
		// The new thread replaces the field, so any earlier one finds it is no longer current and
		// leaves its loop.
		thread = new Thread(this);
		thread.start();
	}

	public void stopThread() {
		// Clearing the field ends run after its current frame; the thread is not interrupted.
		thread = null;
	}

	public void run() {
		// Loops only while it is the thread in the field. Each pass advances frameCounter, paints
		// at once with serviceRepaints and sleeps 66 ms, about 15 frames a second.
		while (thread == Thread.currentThread()) {
			frameCounter = (byte) ((frameCounter + 1) % 4);
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(66);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void keyPressed(int keyCode) {
		// A digit sets its own bit 0 to 9. 2, 4, 6 and 8 also set the arrow bits below, so they
		// steer as well.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			pressedKeys |= 1 << (keyCode - KEY_NUM0);
		switch (keyCode) {
		case KEY_NUM2:
			pressedKeys |= 1 << 11;
			break;
		case KEY_NUM4:
			pressedKeys |= 1 << 10;
			break;
		case KEY_NUM6:
			pressedKeys |= 1 << 12;
			break;
		case KEY_NUM8:
			pressedKeys |= 1 << 13;
			break;
		// The soft keys are matched by their raw codes -6 and -7.
		case -6:
			pressedKeys |= 1 << 17;
			break;
		case -7:
			pressedKeys |= 1 << 18;
			break;
		// Only keys not matched above are read by game action.
		default:
			switch (getGameAction(keyCode)) {
			case LEFT:
				pressedKeys |= 1 << 10;
				break;
			case UP:
				pressedKeys |= 1 << 11;
				break;
			case RIGHT:
				pressedKeys |= 1 << 12;
				break;
			case DOWN:
				pressedKeys |= 1 << 13;
				break;
			case FIRE:
				pressedKeys |= 1 << 14;
				break;
			}
		}
		// In state 5 the play keys are handled at once in the key event, not on the next frame.
		if (state == 5)
			handlePlayKeys();
	}

	protected void keyRepeated(int keyCode) {
		// A held key repeats as fresh presses.
		keyPressed(keyCode);
	}

	public boolean consumeKey(byte id) {
		// Reads and clears one bit, so a press acts once however many frames pass before it is
		// read.
		boolean pressed = (pressedKeys & 1 << id) != 0;
		pressedKeys &= ~(1 << id);
		return pressed;
	}

	public void clearKeys() {
		pressedKeys = 0;
	}

	private boolean consumeSelect() {
		// The non-short-circuit | makes all three calls run, so fire, 5 and the left soft key are
		// all cleared even when the first is set.
		return consumeKey((byte) 14) | consumeKey((byte) 5) | consumeKey((byte) 17);
	}

	public void setState(byte newState) {
		state = newState;
	}

	public void startTransition(byte next) {
		// The target is kept until drawTransition has run its four frames in state 13.
		transitionState = next;
		transitionFrame = 0;
		setState((byte) 13);
	}

	// A curtain closes from the top and the bottom over four frames.
	protected void drawTransition(Graphics g) {
		// Counted up before drawing: the first frame covers 26 px at each edge and the fourth 104,
		// and 104 + 104 = 208 fills the height just before the switch.
		transitionFrame++;
		g.setColor(0);
		g.fillRect(0, 0, 176, transitionFrame * 26);
		g.fillRect(0, 208 - transitionFrame * 26, 176, transitionFrame * 26);
		if (transitionFrame >= 4)
			setState(transitionState);
	}

	protected void drawLogo(Graphics g) {
		// Loaded on first use and kept until releaseImages.
		if (logoImage == null)
			logoImage = loadImage("/logo.png");
		g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// About two seconds at 15 frames a second.
		if (++stepCounter >= 30)
			setState((byte) 11);
	}

	protected void drawTitle(Graphics g) {
		if (titleImage == null)
			titleImage = loadImage("/title.png");
		g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Drawn on frameCounter 0 and 1 only, so the prompt blinks over each four-frame cycle.
		if (frameCounter < 2) {
			g.setColor(0xFFFFFF);
			g.drawString(GameData.getText(6), 88, 180, Graphics.HCENTER | Graphics.TOP);
		}
		// Any key bit moves on to the menu; the bits are left set here.
		if (pressedKeys != 0)
			setState((byte) 4);
	}

	public void releaseImages() {
		logoImage = titleImage = null;
	}

	// Moves menuIndex over count rows with up and down, wrapping round.
	private void moveIndex(int count) {
		if (consumeKey((byte) 11))
			menuIndex = (byte) ((menuIndex + count - 1) % count);
		if (consumeKey((byte) 13))
			menuIndex = (byte) ((menuIndex + 1) % count);
	}

	private void drawList(Graphics g, String[] items, int y) {
		g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < items.length; i++) {
			// Rows are 26 px apart from y, and the row at menuIndex is yellow.
			g.setColor(i == menuIndex ? 0xFFFF00 : 0xFFFFFF);
			g.drawString(items[i], 88, y + i * 26, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private void drawSoftKeys(Graphics g, int left, int right) {
		g.setColor(0xFFFFFF);
		// A negative text id leaves that corner blank.
		if (left >= 0)
			g.drawString(GameData.getText(left), 2, 206, Graphics.BOTTOM | Graphics.LEFT);
		if (right >= 0)
			g.drawString(GameData.getText(right), 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
	}

	protected void drawMenu(Graphics g) {
		String[] items = GameData.getTexts(GameData.menuTextIds);
		moveIndex(items.length);
		// Rows that change screens return before the menu is drawn.
		if (consumeSelect()) {
			switch (menuIndex) {
			case 0:
				stepCounter = 0;
				setState((byte) 2);
				return;
			case 1:
				// Continue works only once continueEnabled is set and a stage has begun; either
				// way the menu is still drawn this frame.
				if (continueEnabled && stage > 0)
					setState((byte) 5);
				break;
			case 2:
				setState((byte) 8);
				return;
			case 3:
				menuIndex = 0;
				setState((byte) 9);
				return;
			case 4:
				midlet.exitApp();
				return;
			}
		}
		drawList(g, items, 50);
		drawSoftKeys(g, 19, -1);
	}

	protected void drawOptions(Graphics g) {
		moveIndex(2);
		if (consumeSelect()) {
			// Row 0 flips the sound; turning it off stops the music, while turning it on does not
			// start it.
			if (menuIndex == 0) {
				soundOn = !soundOn;
				if (!soundOn)
					stopMusic();
			} else {
				menuIndex = 0;
				setState((byte) 18);
				return;
			}
		} else if (consumeKey((byte) 18)) {
			// The cursor goes back to menu row 3, the row that opens these settings.
			menuIndex = 3;
			setState((byte) 4);
			return;
		}
		drawList(g, new String[] { GameData.getText(17) + " " + GameData.getText(soundOn ? 25 : 26),
				GameData.getText(4) }, 70);
		drawSoftKeys(g, 19, 16);
	}

	protected void drawHelp(Graphics g) {
		// With helpLines null the topic list shows; a selection fills it and falls through, so the
		// text shows in the same frame.
		if (helpLines == null) {
			moveIndex(GameData.helpTopicIds.length);
			if (consumeSelect()) {
				helpLines = wrapText(GameData.getText(GameData.helpTextIds[menuIndex]), 170);
			} else if (consumeKey((byte) 18)) {
				// Back returns to the settings screen with row 1, the one that opens help,
				// selected.
				menuIndex = 1;
				setState((byte) 9);
				return;
			} else {
				drawList(g, GameData.getTexts(GameData.helpTopicIds), 60);
				drawSoftKeys(g, 19, 16);
				return;
			}
		}
		// Back from the text returns to the list, with the cursor still on the same topic.
		if (consumeKey((byte) 18)) {
			helpLines = null;
			return;
		}
		g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < helpLines.length; i++)
			g.drawString(helpLines[i], 3, 3 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		drawSoftKeys(g, -1, 16);
	}

	// Breaks text into lines no wider than width, and also at each '\n'.
	private String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			// A newline ends the line and is dropped.
			if (text.charAt(i) == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (font.substringWidth(text, start, i + 1 - start) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		// The remainder is always added, so empty text gives one empty line and a trailing newline
		// gives an empty last line.
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// The ranking is one record: five names and scores, best first.
	private void loadRanking() {
		byte[] data = GameData.accessRecord(true, null, "ranking");
		if (data == null)
			return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Read in the order saveRanking writes: a UTF name and then an int score, five times.
			// A short record leaves the later slots as they were.
			for (int i = 0; i < 5; i++) {
				rankNames[i] = in.readUTF();
				rankScores[i] = in.readInt();
			}
		} catch (IOException e) {
		}
	}

	private void saveRanking() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 5; i++) {
				out.writeUTF(rankNames[i]);
				out.writeInt(rankScores[i]);
			}
			GameData.accessRecord(false, bytes.toByteArray(), "ranking");
		} catch (IOException e) {
		}
	}

	// The lists in memory are the saved ones: loaded at start, and saved whenever they change.
	public void showRankMenu() {
		setState((byte) 14);
	}

	protected void drawRanking(Graphics g) {
		// Any key bit returns to the menu; the bits are left set.
		if (pressedKeys != 0) {
			setState((byte) 4);
			return;
		}
		g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFF00);
		g.drawString(GameData.getText(2), 88, 20, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xFFFFFF);
		// Rows are 24 px apart, with rank and name at the left and the score right-aligned at x
		// 156.
		for (int i = 0; i < 5; i++) {
			g.drawString((i + 1) + ". " + rankNames[i], 20, 60 + i * 24, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + rankScores[i], 156, 60 + i * 24, Graphics.TOP | Graphics.RIGHT);
		}
	}

	// Up and down change the last letter, right adds one, left takes one back.
	protected void drawNameEntry(Graphics g) {
		if (entryName == null)
			entryName = new StringBuffer("A");
		int last = entryName.length() - 1;
		char c = entryName.charAt(last);
		if (consumeKey((byte) 11))
			entryName.setCharAt(last, c == 'Z' ? 'A' : (char) (c + 1));
		if (consumeKey((byte) 13))
			entryName.setCharAt(last, c == 'A' ? 'Z' : (char) (c - 1));
		// last < 7 caps the name at 8 letters, and left never removes the only letter.
		if (consumeKey((byte) 12) && last < 7)
			entryName.append('A');
		if (consumeKey((byte) 10) && last > 0)
			entryName.setLength(last);
		if (consumeSelect()) {
			// Inserted from the bottom: each entry the score beats moves down one place, and the
			// old fifth entry is overwritten. With 500, 400, 300, 200, 100 and a score of 250, i =
			// 4 copies 200 down, then i = 3 stops at 300, so 250 goes to slot 3. A tie stays below
			// the equal score.
			int i = 4;
			for (; i > 0 && score > rankScores[i - 1]; i--) {
				rankScores[i] = rankScores[i - 1];
				rankNames[i] = rankNames[i - 1];
			}
			rankScores[i] = score;
			rankNames[i] = entryName.toString();
			entryName = null;
			saveRanking();
			setState((byte) 14);
			return;
		}
		g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		g.drawString(GameData.getText(21), 88, 50, Graphics.HCENTER | Graphics.TOP);
		g.drawString("" + score, 88, 80, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xFFFF00);
		g.drawString(entryName.toString(), 60, 110, Graphics.TOP | Graphics.LEFT);
		// The underline sits under the last letter, offset by the width of the letters before it.
		int x = 60 + font.substringWidth(entryName.toString(), 0, last);
		g.fillRect(x, 112 + font.getHeight(), font.charWidth(entryName.charAt(last)), 2);
		drawSoftKeys(g, 19, -1);
	}

	public static void addEnemy(int movement, byte variant) {
		// With all 20 slots taken the enemy is not added.
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] == null) {
				enemies[i] = new Enemy(movement, variant);
				enemyCount++;
				return;
			}
		}
	}

	public byte getEnemySize(byte variant) {
		// A throwaway Enemy is built only to read its radius; the size is the diameter.
		return (byte) (new Enemy(0, variant).radius * 2);
	}

	public static void damageEnemy(Enemy e, byte damage) {
		e.points -= damage;
		// The flash restarts on every hit, fatal or not.
		e.flashTimer = HURT_FRAMES;
		if (e.points > 0)
			return;
		// State 6 starts the death, and the score is added on each call that leaves points at 0 or
		// below.
		e.state = 6;
		e.spin = 0;
		score += e.scoreValue;
		// One kill in four, when nextRandom() % 4 is 0, drops a pickup of type 0 to 6 at the
		// enemy's position into the first free slot; with all 10 taken nothing drops.
		if (nextRandom() % 4 != 0)
			return;
		for (int i = 0; i < pickups.length; i++) {
			if (pickups[i] == null) {
				pickups[i] = new Bullet(e.posX, e.posY, nextRandom() % 7, 0);
				pickupCount++;
				return;
			}
		}
	}

	public static void damagePlayer(int damage) {
		hpTrail = player.points * 3;
		player.points -= damage;
		// Points stop at 0, and reaching it starts the death as in damageEnemy.
		if (player.points <= 0) {
			player.points = 0;
			player.state = 6;
			player.spin = 0;
		}
	}

	public void initMusic() {
		try {
			music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
			// A loop count of -1 repeats the MIDI without end; it is realized once here, before
			// the first start.
			music.setLoopCount(-1);
			music.realize();
		} catch (Exception e) {
			// On any failure music stays null, and playMusic and stopMusic then do nothing.
			music = null;
		}
	}

	public void playMusic() {
		try {
			// Starts only when not already playing; errors are ignored.
			if (music != null && music.getState() != Player.STARTED)
				music.start();
		} catch (Exception e) {
		}
	}

	public void stopMusic() {
		try {
			if (music != null)
				music.stop();
		} catch (Exception e) {
		}
	}
}
