/*
 * Tests the ranking after a game. Against a table of 500 down to 100, a score either opens name
 * entry (state 15) or returns to the menu. A typed name is put in order, and a new BattleScreen
 * reads back the same table, since its constructor loads the saved record.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RankingTest {

	private static BattleScreen ranked() throws Exception {
		BattleScreen screen = Host.stopped();
		// Set in memory only; the next confirmed entry saves the whole table.
		screen.rankScores = new int[] { 500, 400, 300, 200, 100 };
		screen.rankNames = new String[] { "A", "B", "C", "D", "E" };
		return screen;
	}

	// Shows the end screen (16 or 12) with the score until a key leaves it.
	private static void endGame(BattleScreen screen, int state, int score) {
		GameScreen.score = score;
		screen.countdown = 15;
		screen.setState((byte) state);
		Host.step(screen, 15);
		Host.press(screen, Canvas.KEY_NUM1);
	}

	@Test
	public void aQualifyingScoreTakesTheTypedNameToItsPlaceAndIsSaved() throws Exception {
		BattleScreen screen = ranked();
		endGame(screen, 16, 250);
		assertEquals(15, screen.state);
		// Up turns A into B, right adds an A, 8 turns it into Z, 6 adds another A and 4 takes it
		// back, leaving BZ.
		Host.press(screen, screen.getKeyCode(Canvas.UP));
		Host.press(screen, screen.getKeyCode(Canvas.RIGHT));
		Host.press(screen, Canvas.KEY_NUM8);
		Host.press(screen, Canvas.KEY_NUM6);
		Host.press(screen, Canvas.KEY_NUM4);
		assertEquals(15, screen.state);
		Host.press(screen, -6);
		assertEquals(14, screen.state);
		// 250 lands below 300, and 100 drops off the end.
		assertArrayEquals(new int[] { 500, 400, 300, 250, 200 }, screen.rankScores);
		assertArrayEquals(new String[] { "A", "B", "C", "BZ", "D" }, screen.rankNames);

		BattleScreen restarted = new BattleScreen(Host.midlet);
		assertArrayEquals(screen.rankScores, restarted.rankScores);
		assertArrayEquals(screen.rankNames, restarted.rankNames);
	}

	@Test
	public void aScoreThatDoesNotQualifyGoesToTheMenuAndTheWinScreenQualifiesToo() throws Exception {
		BattleScreen screen = ranked();
		// 100 only ties the fifth score, which does not qualify, so the menu follows.
		endGame(screen, 16, 100);
		assertEquals(4, screen.state);
		endGame(screen, 12, 9000);
		assertEquals(15, screen.state);
		// 5 confirms the starting name A; 9000 goes to the top and pushes 200 into fifth place.
		Host.press(screen, Canvas.KEY_NUM5);
		assertEquals(9000, screen.rankScores[0]);
		assertEquals("A", screen.rankNames[0]);
		assertEquals(200, screen.rankScores[4]);
	}

	@Test
	public void withNothingSavedTheRankingIsFiveEmptyNamesWithZero() throws Exception {
		Host.started();
		try {
			// With the store gone, the constructor keeps its defaults; a failed delete when
			// nothing is stored is ignored.
			RecordStore.deleteRecordStore("ranking");
		} catch (Exception e) {
		}
		BattleScreen screen = new BattleScreen(Host.midlet);
		assertArrayEquals(new int[5], screen.rankScores);
		assertArrayEquals(new String[] { "", "", "", "", "" }, screen.rankNames);
	}
}
