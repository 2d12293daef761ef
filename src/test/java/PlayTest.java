/*
 * Drives the real game through Host: each test builds a play session, steps frames by painting
 * offscreen, presses keys through keyPressed, and checks positions, counts, score, states and
 * pixels. Most tests start from quietGame, which empties the static pools and turns spawning off.
 * Each test then places only the enemies, shots or pickups it needs. The pools, score and player
 * are statics shared with the running game, so a test clears them when it reuses the session.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

	@Test
	public void newGameLoadsShowsTheCoverThenThePlayerWalksIn() throws Exception {
		BattleScreen screen = Host.stopped();
		screen.setState((byte) 4);
		screen.menuIndex = 0;
		// FIRE selects menu row 0, which sets state 2.
		Host.press(screen, screen.getKeyCode(Canvas.FIRE));
		assertEquals(2, screen.state);
		Host.stepTo(screen, 7, 40);
		assertEquals(7, screen.state);
		Host.step(screen, 16);
		// After 16 frames, a digit key, not only fire, moves on from the stage cover to play.
		Host.press(screen, Canvas.KEY_NUM1);
		Host.stepTo(screen, 5, 10);
		assertEquals(5, screen.state);
		assertEquals(1, screen.stage);
		assertEquals(3, screen.lives);
		// The player begins in state 5 and reaches state 4 within 20 frames, moving right past x
		// 60.
		assertEquals(5, GameScreen.player.state);
		Host.step(screen, 20);
		assertEquals(4, GameScreen.player.state);
		assertTrue(GameScreen.player.posX > 60);
	}

	@Test
	public void playerMovesWithArrowsAndDigitsWithinBounds() throws Exception {
		BattleScreen screen = Host.quietGame();
		Enemy p = GameScreen.player;
		int x = p.posX, y = p.posY;
		// Each press moves 5 px, by game action or by digit: up, then 8 back down, then 6 to the
		// right.
		Host.press(screen, screen.getKeyCode(Canvas.UP));
		assertEquals(y - 5, p.posY);
		Host.press(screen, Canvas.KEY_NUM8);
		Host.press(screen, Canvas.KEY_NUM6);
		assertEquals(y, p.posY);
		assertEquals(x + 5, p.posX);
		// Sixty presses of 4 would carry the player far past the edge, but x must stop between 6
		// and 10.
		for (int i = 0; i < 60; i++)
			Host.press(screen, Canvas.KEY_NUM4);
		assertTrue(p.posX <= 10 && p.posX > 5);
	}

	@Test
	public void wavesSpawnAfterTheirDelaySpacedByTheEnemySize() throws Exception {
		BattleScreen screen = Host.startPlay();
		int first = 0, second = 0;
		// A frame is stepped before each count, so first is the number of the frame on which the
		// first enemy appears.
		for (int frame = 1; frame < 80 && second == 0; frame++) {
			Host.step(screen, 1);
			if (GameScreen.enemyCount == 1 && first == 0)
				first = frame;
			if (GameScreen.enemyCount == 2)
				second = frame;
		}
		// Wave 1 waits 30 frames, then spawns variant 0 (radius 5) every 10 + 1 frames.
		assertEquals(31, first);
		assertEquals(11, second - first);
		// Wave 1 spawns kind 0 enemies with movement 1.
		assertEquals(0, GameScreen.enemies[0].kind);
		assertEquals(1, GameScreen.enemies[0].movement);
	}

	@Test
	public void fireTogglesAutoFireAndShotsKillAnEnemyForItsScore() throws Exception {
		BattleScreen screen = Host.quietGame();
		GameScreen.addEnemy(0, (byte) 0);
		Enemy e = GameScreen.enemies[0];
		e.posX = GameScreen.player.posX + 60;
		e.posY = GameScreen.player.posY;
		// 5 turns autofire on, and fire later turns it off.
		Host.press(screen, Canvas.KEY_NUM5);
		assertTrue(screen.autoFire);
		for (int i = 0; i < 30 && e.state == 1; i++)
			Host.step(screen, 1);
		assertEquals(6, e.state);
		// A variant 0 kill is worth 80, counted from the new game's score of 0.
		assertEquals(80, GameScreen.score);
		Host.step(screen, 5);
		// Five frames after the kill, the dead enemy's slot is freed.
		assertEquals(0, GameScreen.enemyCount);
		Host.press(screen, screen.getKeyCode(Canvas.FIRE));
		assertFalse(screen.autoFire);
	}

	@Test
	public void shotsFollowThePlayersMode() throws Exception {
		BattleScreen screen = Host.quietGame();
		screen.autoFire = true;
		Enemy p = GameScreen.player;
		// With fireTimer at 0 the next frame fires, and the starting mode gives one shot.
		p.fireTimer = 0;
		Host.step(screen, 1);
		assertEquals(1, GameScreen.bulletCount);
		// A type 2 pickup sets direction 10; after it, a volley is three shots at angles 0, 30 and
		// 330.
		new Bullet(p.posX, p.posY, 2, 0).update();
		assertEquals(10, p.direction);
		Host.clearPools();
		p.fireTimer = 0;
		Host.step(screen, 1);
		assertEquals(3, GameScreen.bulletCount);
		int angles = 0;
		for (int i = 0; i < GameScreen.bullets.length; i++)
			if (GameScreen.bullets[i] != null)
				angles += GameScreen.bullets[i].angle;
		assertEquals(0 + 30 + 330, angles);
	}

	@Test
	public void enemiesFromTheTopAndTheBottomCrossTheScreenAndLeave() throws Exception {
		BattleScreen screen = Host.quietGame();
		GameScreen.player.posX = 150;
		for (int movement = 6; movement <= 7; movement++) {
			GameScreen.addEnemy(movement, (byte) 0);
			Enemy e = GameScreen.enemies[0];
			boolean crossed = false;
			// Movements 6 and 7 must each pass y 101 to 109 and leave within 100 frames. The Enemy
			// reference outlives its nulled slot, so its last state and x can still be read.
			for (int i = 0; i < 100 && e.state != 0; i++) {
				Host.step(screen, 1);
				crossed |= e.posY > 100 && e.posY < 110;
			}
			assertTrue("movement " + movement, crossed);
			assertEquals(0, e.state);
			assertNull(GameScreen.enemies[0]);
			assertEquals(44, e.posX);
			Host.clearPools();
			screen.spawning = false;
		}
	}

	@Test
	public void damageFlashesThenKillsScoresAndOneKillInFourDropsAnyPickup() throws Exception {
		Host.quietGame();
		Enemy e = new Enemy(0, (byte) 0);
		// A variant 0 enemy starts with 8 points: 3 damage leaves 5, starts the flash and keeps it
		// in state 1.
		GameScreen.damageEnemy(e, (byte) 3);
		assertEquals(5, e.points);
		assertEquals(GameScreen.HURT_FRAMES, e.flashTimer);
		assertEquals(1, e.state);
		GameScreen.damageEnemy(e, (byte) 5);
		assertEquals(6, e.state);
		assertEquals(0, e.spin);
		assertEquals(80, GameScreen.score);
		boolean[] seen = new boolean[7];
		int drops = 0;
		// 400 kills at one in four give about 100 drops, and 50 to 150 leaves a wide margin.
		// Clearing after each drop keeps the next one in slot 0.
		for (int i = 0; i < 400; i++) {
			GameScreen.damageEnemy(new Enemy(0, (byte) 0), (byte) 8);
			if (GameScreen.pickupCount > 0) {
				seen[GameScreen.pickups[0].type] = true;
				drops++;
				Host.clearPools();
			}
		}
		assertTrue("drops " + drops, drops > 50 && drops < 150);
		for (int t = 0; t < 7; t++)
			assertTrue("pickup type " + t, seen[t]);
	}

	@Test
	public void eachPickupDoesWhatItSaysUpToItsCap() throws Exception {
		Host.quietGame();
		Enemy p = GameScreen.player;
		p.points = 15;
		// Type 0 heals 5, capped at 20, and updates hudPower; type 1 also heals 5.
		new Bullet(p.posX, p.posY, 0, 0).update();
		assertEquals(20, p.points);
		assertEquals(20, GameScreen.hudPower);
		p.points = 10;
		new Bullet(p.posX, p.posY, 1, 0).update();
		assertEquals(15, p.points);
		new Bullet(p.posX, p.posY, 2, 0).update();
		assertEquals(10, p.direction);
		// Type 3 sets direction 1 and shotKind 11, and type 4 adds 1000 to the score.
		new Bullet(p.posX, p.posY, 3, 0).update();
		assertEquals(1, p.direction);
		assertEquals(11, p.shotKind);
		int score = GameScreen.score;
		new Bullet(p.posX, p.posY, 4, 0).update();
		assertEquals(score + 1000, GameScreen.score);
		// Type 5 raises speedX to 6 but leaves a higher 7 alone; type 6 adds a bomb.
		new Bullet(p.posX, p.posY, 5, 0).update();
		assertEquals(6, p.speedX);
		p.speedX = 7;
		new Bullet(p.posX, p.posY, 5, 0).update();
		assertEquals(7, p.speedX);
		new Bullet(p.posX, p.posY, 6, 0).update();
		assertEquals(4, GameScreen.bombCount);
	}

	@Test
	public void enemyShotsAndContactHurtThePlayerUnlessSafeAndTheHudShowsIt() throws Exception {
		BattleScreen screen = Host.quietGame();
		Enemy p = GameScreen.player;
		// An enemy shot 40 px ahead; its hit costs 3 of the player's 20 points.
		GameScreen.enemyShots[0] = new Missile(p.posX + 40, p.posY, (byte) 0, (byte) 3, -1, 6);
		GameScreen.enemyShotCount = 1;
		for (int i = 0; i < 10 && GameScreen.enemyShotCount > 0; i++)
			Host.step(screen, 1);
		assertEquals(17, p.points);
		// 3 px a point: the bar ends at 37 + 51, the dark trail follows.
		assertEquals(0xFF0027, Host.pixel(37 + 50, 11));
		assertEquals(0x84080A, Host.pixel(37 + 52, 11));

		GameScreen.addEnemy(0, (byte) 6);
		Enemy e = GameScreen.enemies[0];
		e.posX = p.posX;
		e.posY = p.posY;
		Host.step(screen, 1);
		// Contact with the variant 6 enemy costs the player 5 points and leaves the enemy with 25.
		assertEquals(12, p.points);
		assertEquals(25, e.points);
		// While flashTimer runs, contact does the player no damage.
		p.flashTimer = 10;
		Host.step(screen, 1);
		assertEquals(12, p.points);
	}

	@Test
	public void playerDeathCostsALifeAndTheLastOneEndsTheGame() throws Exception {
		BattleScreen screen = Host.quietGame();
		// Damage beyond the points clamps them to 0 and starts the death; four frames later the
		// player is in state 0.
		GameScreen.damagePlayer(25);
		assertEquals(0, GameScreen.player.points);
		assertEquals(6, GameScreen.player.state);
		Host.step(screen, 4);
		assertEquals(0, GameScreen.player.state);
		Host.step(screen, 20);
		// Twenty frames later a life is spent, and the player walks in again with 20 points.
		assertEquals(2, screen.lives);
		assertEquals(5, GameScreen.player.state);
		assertEquals(20, GameScreen.player.points);
		screen.lives = 1;
		GameScreen.player.flashTimer = 0;
		// On the last life, death leads to state 16 within 40 frames.
		GameScreen.damagePlayer(20);
		Host.stepTo(screen, 16, 40);
		assertEquals(16, screen.state);
	}

	@Test
	public void bombFlashesHurtsEnemiesClearsTheirShotsAndCountsDown() throws Exception {
		BattleScreen screen = Host.quietGame();
		GameScreen.addEnemy(0, (byte) 6);
		Enemy e = GameScreen.enemies[0];
		e.posX = 150;
		e.posY = 40;
		// A shot far from the enemy, which the bomb must remove on the key press itself.
		GameScreen.enemyShots[5] = new Missile(170, 200, (byte) 0, (byte) 3, 0, 0);
		GameScreen.enemyShotCount = 1;
		Host.press(screen, Canvas.KEY_NUM9);
		assertEquals(2, GameScreen.bombCount);
		assertNull(GameScreen.enemyShots[5]);
		Host.step(screen, 1);
		// The next frame shows the yellow flash; six frames after that, the bomb timer is 0 and
		// the enemy is dying.
		assertEquals(0xFFFF00, Host.pixel(150, 150));
		Host.step(screen, 6);
		assertEquals(0, GameScreen.bombTimer);
		assertEquals(6, e.state);
		GameScreen.bombCount = 0;
		// With no bombs left, 9 starts nothing.
		Host.press(screen, Canvas.KEY_NUM9);
		assertEquals(0, GameScreen.bombTimer);
	}

	// Clears the last wave of the stage and plays on until the stage intro (7) shows.
	private static void clearStage(BattleScreen screen) {
		// Sets waveIndex to the last entry of levelData.
		screen.waveIndex = (byte) (screen.levelData.length - 1);
		GameScreen.addEnemy(0, (byte) 0);
		GameScreen.damageEnemy(GameScreen.enemies[0], (byte) 100);
		Host.stepTo(screen, 7, 120);
	}

	@Test
	public void clearingTheLastWaveLeadsToTheNextStageAndAfterTheThirdToTheWin() throws Exception {
		BattleScreen screen = Host.quietGame();
		// Killing the only enemy of wave 1 moves to wave 2 within five frames and starts spawning
		// it.
		Host.step(screen, 1);
		screen.waveIndex = 1;
		GameScreen.addEnemy(0, (byte) 0);
		GameScreen.damageEnemy(GameScreen.enemies[0], (byte) 100);
		Host.step(screen, 5);
		assertEquals(2, screen.waveIndex);
		assertTrue(screen.spawning);
		Host.clearPools();
		screen.spawning = false;
		clearStage(screen);
		assertEquals(7, screen.state);
		Host.press(screen, Canvas.KEY_NUM1);
		Host.step(screen, 15);
		Host.press(screen, Canvas.KEY_NUM1);
		Host.stepTo(screen, 5, 10);
		assertEquals(2, screen.stage);
		assertEquals(0, screen.waveIndex);
		assertEquals(13, screen.levelData.length);
		Host.clearPools();
		screen.spawning = false;
		// Setting stage 3 directly makes the next clear the last stage, so the key after it leads
		// to state 12.
		screen.stage = 3;
		Host.step(screen, 20);
		clearStage(screen);
		Host.press(screen, Canvas.KEY_NUM1);
		Host.stepTo(screen, 12, 10);
		assertEquals(12, screen.state);
	}

	@Test
	public void softKeysOpenThePauseMenuAndTheMenuWhoseContinueResumes() throws Exception {
		BattleScreen screen = Host.quietGame();
		// -7 toggles between pause (17) and play; -6 in pause opens the menu on row 1.
		Host.press(screen, -7);
		assertEquals(17, screen.state);
		Host.press(screen, -7);
		assertEquals(5, screen.state);
		Host.press(screen, -7);
		Host.press(screen, -6);
		assertEquals(4, screen.state);
		assertEquals(1, screen.menuIndex);
		// -6 on row 1 selects it and resumes play; -6 in play opens the menu again, where 5
		// continues the same stage.
		Host.press(screen, -6);
		assertEquals(5, screen.state);
		Host.press(screen, -6);
		assertEquals(4, screen.state);
		Host.press(screen, Canvas.KEY_NUM5);
		assertEquals(5, screen.state);
		assertEquals(1, screen.stage);
	}

	@Test
	public void theTreeBossPicksEachOfItsThreeAttacks() throws Exception {
		Host.quietGame();
		boolean[] seen = new boolean[5];
		for (int i = 0; i < 60; i++) {
			// Each fresh boss runs 86 updates; frame / 100 after them shows the attack in
			// progress, and across 60 runs values 2, 3 and 4 must all appear.
			Enemy boss = new Enemy(10, (byte) 10);
			for (int f = 0; f < 86; f++)
				boss.update();
			seen[boss.frame / 100] = true;
			Host.clearPools();
		}
		assertTrue(seen[2] && seen[3] && seen[4]);
	}
}
