import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet once in MicroEmulator's headless host, then lets a test step frames
 * by painting into an offscreen image and press keys through the canvas.
 */
final class Host {
	static GameMIDlet midlet;
	static Image image;
	// The screen states seen while the MIDlet's own frame thread ran after the start.
	static String startStates = "";

	static synchronized BattleScreen started() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
			long end = System.currentTimeMillis() + 10000;
			while (current() == null && System.currentTimeMillis() < end)
				Thread.sleep(20);
			BattleScreen screen = current();
			startStates = " " + screen.state;
			while (screen.state != 11 && System.currentTimeMillis() < end) {
				if (!startStates.endsWith(" " + screen.state))
					startStates += " " + screen.state;
				Thread.sleep(20);
			}
			startStates += " " + screen.state;
			image = Image.createImage(176, 208);
		}
		return current();
	}

	static BattleScreen current() {
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		return midlet == null ? null : (BattleScreen) Display.getDisplay(midlet).getCurrent();
	}

	// The MIDlet's screen, its frame thread stopped so that the test paints each frame itself.
	static BattleScreen stopped() throws Exception {
		BattleScreen screen = started();
		screen.stopThread();
		Thread.sleep(150);
		return screen;
	}

	static Graphics step(BattleScreen screen, int frames) {
		Graphics g = image.getGraphics();
		for (int i = 0; i < frames; i++)
			screen.paint(g);
		return g;
	}

	// Steps frames until the screen shows the state, at most limit frames.
	static void stepTo(BattleScreen screen, int state, int limit) {
		for (int i = 0; i < limit && screen.state != state; i++)
			step(screen, 1);
	}

	static void press(BattleScreen screen, int keyCode) {
		screen.keyPressed(keyCode);
		step(screen, 1);
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	// New game from the menu: loading, then the stage 1 cover; a key starts play (state 5).
	static BattleScreen startPlay() throws Exception {
		BattleScreen screen = stopped();
		screen.setState((byte) 4);
		screen.menuIndex = 0;
		press(screen, Canvas.KEY_NUM5);
		stepTo(screen, 7, 40);
		step(screen, 16);
		press(screen, Canvas.KEY_NUM5);
		stepTo(screen, 5, 10);
		return screen;
	}

	// A new game once the player has walked in.
	static BattleScreen newGame() throws Exception {
		BattleScreen screen = startPlay();
		for (int i = 0; i < 40 && GameScreen.player.state != 4; i++)
			step(screen, 1);
		return screen;
	}

	// Play with no enemies, shots or pickups, and no wave about to spawn.
	static BattleScreen quietGame() throws Exception {
		BattleScreen screen = newGame();
		clearPools();
		screen.spawning = false;
		GameScreen.player.flashTimer = 0;
		return screen;
	}

	static void clearPools() {
		for (int i = 0; i < GameScreen.enemies.length; i++)
			GameScreen.enemies[i] = null;
		for (int i = 0; i < GameScreen.enemyShots.length; i++)
			GameScreen.enemyShots[i] = null;
		for (int i = 0; i < GameScreen.bullets.length; i++)
			GameScreen.bullets[i] = null;
		for (int i = 0; i < GameScreen.pickups.length; i++)
			GameScreen.pickups[i] = null;
		GameScreen.enemyCount = GameScreen.enemyShotCount = GameScreen.bulletCount = GameScreen.pickupCount = 0;
	}
}
