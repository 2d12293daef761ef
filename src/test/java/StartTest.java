/*
 * Tests drive a BattleScreen through the Host helpers: the order of states at start, how a pressed
 * key is stored under an id that consumeKey takes once, and how the menu index wraps and a
 * selection changes the state.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsLogoThenTitleAndAKeyOpensTheMenu() throws Exception {
		BattleScreen screen = Host.started();
		assertEquals(" 3 11", Host.startStates);
		screen = Host.stopped();
		screen.setState((byte) 11);
		Host.press(screen, Canvas.KEY_NUM1);
		assertEquals(4, screen.state);
	}

	@Test
	public void keysReachConsumeKeyUnderTheirIds() throws Exception {
		BattleScreen screen = Host.stopped();
		screen.setState((byte) 4);
		int[][] keys = { { screen.getKeyCode(Canvas.LEFT), 10 }, { screen.getKeyCode(Canvas.UP), 11 },
				{ screen.getKeyCode(Canvas.RIGHT), 12 }, { screen.getKeyCode(Canvas.DOWN), 13 },
				{ screen.getKeyCode(Canvas.FIRE), 14 }, { Canvas.KEY_NUM4, 10 }, { Canvas.KEY_NUM2, 11 },
				{ Canvas.KEY_NUM6, 12 }, { Canvas.KEY_NUM8, 13 }, { Canvas.KEY_NUM8, 8 }, { Canvas.KEY_NUM0, 0 },
				{ Canvas.KEY_NUM9, 9 }, { -6, 17 }, { -7, 18 } };
		for (int i = 0; i < keys.length; i++) {
			// Clearing first keeps an earlier press from passing this row; KEY_NUM8 appears twice
			// because it must register under both id 13 and id 8.
			screen.clearKeys();
			screen.keyPressed(keys[i][0]);
			assertTrue("key " + keys[i][0], screen.consumeKey((byte) keys[i][1]));
			// A second consume of the same id fails, so each press counts once.
			assertFalse(screen.consumeKey((byte) keys[i][1]));
		}
		screen.keyPressed(Canvas.KEY_NUM1);
		Host.step(screen, 1);
		// One step clears a press that nothing consumed.
		assertEquals(0, screen.pressedKeys);
	}

	@Test
	public void menuMovesWithUpAndDownAndSelectOpensEachItem() throws Exception {
		BattleScreen screen = Host.stopped();
		screen.setState((byte) 4);
		screen.menuIndex = 0;
		Host.press(screen, Canvas.KEY_NUM2);
		// Up from index 0 wraps to 4, and down from 4 wraps back to 0.
		assertEquals(4, screen.menuIndex);
		Host.press(screen, screen.getKeyCode(Canvas.DOWN));
		assertEquals(0, screen.menuIndex);
		Host.press(screen, screen.getKeyCode(Canvas.DOWN));
		// With continueEnabled false, fire on the item at index 1 leaves the state at 4.
		screen.continueEnabled = false;
		Host.press(screen, screen.getKeyCode(Canvas.FIRE));
		assertEquals("continue without a game stays", 4, screen.state);
		Host.press(screen, Canvas.KEY_NUM8);
		Host.press(screen, -6);
		Host.step(screen, 1);
		assertEquals("ranking reads the list and shows it", 14, screen.state);
		Host.press(screen, Canvas.KEY_NUM1);
		Host.press(screen, Canvas.KEY_NUM8);
		Host.press(screen, Canvas.KEY_NUM5);
		assertEquals(9, screen.state);
	}
}
