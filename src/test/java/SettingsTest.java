/*
 * Tests the settings, help and pause paths: the sound toggle and the music, help topics wrapped to
 * 170 px, and a pause that freezes frames and stops the music while keeping the game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void settingsToggleTheSoundAndOffStopsTheMusic() throws Exception {
		BattleScreen screen = Host.newGame();
		assertEquals(Player.STARTED, screen.music.getState());
		// -6 opens the menu on row 1; two downs reach row 3, and selecting it opens settings
		// (state 9).
		Host.press(screen, -6);
		Host.press(screen, Canvas.KEY_NUM8);
		Host.press(screen, Canvas.KEY_NUM8);
		Host.press(screen, Canvas.KEY_NUM5);
		assertEquals(9, screen.state);
		// Selecting row 0 turns the sound off and stops the music; selecting it again turns the
		// sound back on.
		Host.press(screen, Canvas.KEY_NUM5);
		assertFalse(screen.soundOn);
		assertTrue(screen.music.getState() != Player.STARTED);
		Host.press(screen, Canvas.KEY_NUM5);
		assertTrue(screen.soundOn);
		Host.press(screen, -7);
		assertEquals(4, screen.state);
		assertEquals(3, screen.menuIndex);
	}

	// Each line fits the width, and the lines put together give the text back, each '\n' ending one.
	private static void assertWrapped(BattleScreen screen, String text) {
		assertTrue(screen.helpLines.length > 1);
		String[] parts = text.split("\n");
		int part = 0;
		String sofar = "";
		for (int i = 0; i < screen.helpLines.length; i++) {
			assertTrue(screen.font.stringWidth(screen.helpLines[i]) <= 170);
			sofar += screen.helpLines[i];
			// A line that completes the current part ends it, so the following line starts the
			// next part.
			if (sofar.equals(parts[part])) {
				part++;
				sofar = "";
			}
		}
		assertEquals(parts.length, part);
	}

	@Test
	public void helpListsThreeTopicsAndShowsEachTextWrapped() throws Exception {
		BattleScreen screen = Host.stopped();
		screen.setState((byte) 9);
		screen.menuIndex = 0;
		// Down, then fire on settings row 1, opens help at its topic list.
		Host.press(screen, screen.getKeyCode(Canvas.DOWN));
		Host.press(screen, screen.getKeyCode(Canvas.FIRE));
		assertEquals(18, screen.state);
		assertNull(screen.helpLines);
		// Topic 0 shows text 12. Back returns to the list, and 2 wraps up to the last topic, which
		// shows text 14.
		Host.press(screen, Canvas.KEY_NUM5);
		assertWrapped(screen, GameData.getText(12));
		Host.press(screen, -7);
		assertNull(screen.helpLines);
		Host.press(screen, Canvas.KEY_NUM2);
		Host.press(screen, -6);
		assertWrapped(screen, GameData.getText(14));
		// Back from the list returns to settings with row 1 selected.
		Host.press(screen, -7);
		Host.press(screen, -7);
		assertEquals(9, screen.state);
		assertEquals(1, screen.menuIndex);
	}

	@Test
	public void pauseStopsFramesAndMusicAndStartResumesTheSameGame() throws Exception {
		BattleScreen screen = Host.newGame();
		// With the game running from startApp, pauseApp must freeze frameCounter and stop the
		// music.
		Host.midlet.startApp();
		Thread.sleep(300);
		Host.midlet.pauseApp();
		Thread.sleep(150);
		int score = GameScreen.score;
		byte frame = GameScreen.frameCounter;
		Enemy player = GameScreen.player;
		int x = player.posX;
		Thread.sleep(300);
		assertEquals(frame, GameScreen.frameCounter);
		assertTrue(screen.music.getState() != Player.STARTED);
		// Resuming keeps the same screen, state, player, position and score, and starts the music
		// again.
		Host.midlet.startApp();
		assertSame(screen, Host.current());
		assertEquals(5, screen.state);
		assertSame(player, GameScreen.player);
		assertEquals(x, player.posX);
		assertEquals(score, GameScreen.score);
		Thread.sleep(300);
		screen.stopThread();
		assertEquals(Player.STARTED, screen.music.getState());
	}
}
