/*
 * Tests the battle screen by opening MainActivity with the player's and the computer's soldier
 * types as the "playerSoldier" and "enemySoldier" extras, then driving it with touches through
 * GameDriver. Soldiers move and fight on background threads, so waitFor advances the main looper's
 * clock and also sleeps in real time. Each test reads the outcome from the activity's result
 * intent: a "winner" string plus the "player" and "enemy" lists. Every controller a test opens is
 * kept so tearDown can destroy it, and tearDown also sets the static sound level back to 1.
 */
package become.game.medievalconquest.battle;

import static become.game.medievalconquest.GameDriver.click;
import static become.game.medievalconquest.GameDriver.dialog;
import static become.game.medievalconquest.GameDriver.idle;
import static become.game.medievalconquest.GameDriver.list;
import static become.game.medievalconquest.GameDriver.newMap;
import static become.game.medievalconquest.GameDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import become.game.medievalconquest.GameDriver;
import become.game.medievalconquest.R;
import become.game.medievalconquest.battle.soldiers.BaseSoldier;
import become.game.medievalconquest.map.GameMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The battle, jobs 19-23, a second battle and its sounds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class MainActivityTest {
	/**
	 * Add-soldier button slots are indexed by soldier type minus one, and the first and second
	 * buttons shown sit at x 40 and 193. So x 97 hits the first button and x 250 hits the second.
	 * Y 160 is above lineY(1) = 234, where a release places nothing.
	 */
	private static final int SPEARMAN_X = 97, SECOND_BUTTON_X = 250, ABOVE_LINES_Y = 160;
	/**
	 * Holds every controller a test opens, including the two or three battles some tests run, so
	 * that tearDown destroys all of them.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();

	/** Opens the battle with the extras the map sends, then waits for the computer to send its soldiers. */
	private MainActivity battle(Integer[] player, Integer... enemy) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("playerSoldier", list(player)).putExtra("enemySoldier", list(enemy));
		started.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
		MainActivity battle = started.get(started.size() - 1).get();
		// Done when the computer's list is used up and every line holding an enemy soldier already
		// has that soldier's sprite. The test then starts with all of the computer's soldiers on
		// the field.
		waitFor(() -> battle.listOfEnemySoldiers.isEmpty() && battle.listOfLines.stream()
				.allMatch(line -> line.getEnemySprite() == null || line.getEnemySprite().getSelectedSprite() != null));
		return battle;
	}

	@After
	public void tearDown() {
		// SOUND_LEVEL is static, so a test that sets it to 0 would otherwise carry it into the
		// tests that follow.
		StartGameActivity.SOUND_LEVEL = 1;
		for (ActivityController<MainActivity> c : started) {
			c.destroy();
		}
	}

	/** Lets game time and real time pass (the controllers run on background threads) until done. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 3000 rounds of 50 ms game time and 10 ms real sleep, about 150 s of game time.
		// If the condition still fails after that, the assertion below fails the test.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			idle(50);
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static int lineY(int line) {
		return 126 + 108 * line;
	}

	/** Presses an add-soldier button, drags down to y and releases there. */
	private static void drag(MainActivity battle, int buttonX, int y) {
		// Y 87 is on the button row; the move and the release happen at the same target y.
		touch(battle, MotionEvent.ACTION_DOWN, buttonX, 87);
		touch(battle, MotionEvent.ACTION_MOVE, buttonX, y);
		touch(battle, MotionEvent.ACTION_UP, buttonX, y);
	}

	/**
	 * Lines are numbered from 1 in the tests, while listOfLines is indexed from 0.
	 */
	private static BattleLine line(MainActivity battle, int line) {
		return battle.listOfLines.get(line - 1);
	}

	private static float x(BaseSoldier soldier) {
		return soldier.getSelectedSprite().getX();
	}

	/**
	 * Waits for the end-of-battle dialog, checks its label, shows that Back leaves it open, then
	 * presses its button and returns the result intent the battle finished with.
	 */
	private static Intent endDialogResult(MainActivity battle, int label) throws InterruptedException {
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals(battle.getString(label),
				((TextView) dialog().findViewById(R.id.result_dialog_end_battle)).getText().toString());
		// Back keeps the result up, since only its button returns the soldiers.
		dialog().onBackPressed();
		assertTrue(dialog().isShowing());
		click(R.id.end_battle_button);
		return result(battle);
	}

	/**
	 * The battle must be finishing with RESULT_OK; the intent it returns carries the winner and
	 * the surviving soldiers.
	 */
	private static Intent result(MainActivity battle) {
		assertTrue(battle.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(battle).getResultCode());
		return shadowOf(battle).getResultIntent();
	}

	private static void assertReturns(Intent data, String winner, List<Integer> player, List<Integer> enemy) {
		assertEquals(winner, data.getStringExtra("winner"));
		assertEquals(player, data.getIntegerArrayListExtra("player"));
		assertEquals(enemy, data.getIntegerArrayListExtra("enemy"));
	}

	/**
	 * Player types {1, 3} fill button slots 0 and 2 and leave 1 and 3 empty. Each of the five
	 * lines gets both flag bearers on the scene, at x 0 and x 1088. The computer's two type-2
	 * soldiers land on two lines.
	 */
	@Test
	public void setupShowsButtonsFlagBearersAndComputerSoldiers() throws Exception {
		MainActivity battle = battle(new Integer[] {1, 3}, 2, 2);
		TiledSprite[] buttons = ReflectionHelpers.getField(battle, "buttonsAddNewSoldier");
		assertEquals(40, buttons[0].getX(), 0);
		assertEquals(193, buttons[2].getX(), 0);
		assertNull(buttons[1]);
		assertNull(buttons[3]);
		int lines = 0, enemies = 0;
		for (BattleLine line : battle.listOfLines) {
			lines++;
			assertEquals(0, x(line.getPlayerFlagBearer()), 0);
			assertEquals(1088, x(line.getEnemyFlagBearer()), 0);
			assertSame(battle.m_Scene, line.getPlayerFlagBearer().getSelectedSprite().getParent());
			assertSame(battle.m_Scene, line.getEnemyFlagBearer().getSelectedSprite().getParent());
			assertTrue(line.isFlagBearerAlive(AnimatedSoldierSprite.IS_PLAYER));
			assertTrue(line.isFlagBearerAlive(AnimatedSoldierSprite.IS_ENEMY));
			if (line.getEnemySprite() != null) {
				enemies++;
				assertEquals(2, line.getEnemySprite().getTypeOfSoldier());
			}
		}
		assertEquals(5, lines);
		assertEquals(2, enemies);
		idle(1000);
		assertTrue(x(line(battle, 1).getEnemySprite()) < 1280 - 50);
	}

	@Test
	public void draggingAButtonOntoALinePlacesAWalkingSoldier() throws Exception {
		MainActivity battle = battle(new Integer[] {1, 3}, 2);
		TiledSprite[] buttons = ReflectionHelpers.getField(battle, "buttonsAddNewSoldier");
		TiledSprite highlight = ReflectionHelpers.getField(battle, "highLightLine");
		touch(battle, MotionEvent.ACTION_DOWN, SPEARMAN_X, 87);
		// Pressing switches the button to tile 1. After a successful drop it shows tile 2, the
		// used-up look, because type 1 had only one soldier.
		assertEquals(1, buttons[0].getCurrentTileIndex());
		touch(battle, MotionEvent.ACTION_MOVE, SPEARMAN_X, lineY(3));
		assertTrue(highlight.isVisible());
		assertEquals(BattleLine.THIRD_LINE_Y, highlight.getY(), 0);
		touch(battle, MotionEvent.ACTION_UP, SPEARMAN_X, lineY(3));
		BaseSoldier spearman = line(battle, 3).getPlayerSprite();
		assertEquals(1, spearman.getTypeOfSoldier());
		// The soldier starts off screen at x -192. Its type is removed from listOfPlayerSoldiers,
		// leaving {3}.
		assertEquals(-192, x(spearman), 0);
		assertEquals(list(3), battle.listOfPlayerSoldiers);
		assertEquals(2, buttons[0].getCurrentTileIndex());
		assertFalse(highlight.isVisible());
		idle(1000);
		assertTrue(x(spearman) > -192 + 40);

		// The used-up button, a release above the lines and one on a held line place nothing.
		drag(battle, SPEARMAN_X, lineY(4));
		drag(battle, SECOND_BUTTON_X, ABOVE_LINES_Y);
		drag(battle, SECOND_BUTTON_X, lineY(3));
		assertSame(spearman, line(battle, 3).getPlayerSprite());
		for (int i = 1; i <= 5; i++) {
			assertEquals(i == 3, line(battle, i).getPlayerSprite() != null);
		}
		assertEquals(list(3), battle.listOfPlayerSoldiers);
		// The second button stays at tile 0, because both of its drags were rejected.
		assertEquals(0, buttons[2].getCurrentTileIndex());
	}

	@Test
	public void soldiersFightUntilOneDiesAndTheOtherTakesTheLine() throws Exception {
		// One spearman on each side, so the outcome is not fixed. The assertions branch on which
		// one survives: the player's winner walks right, the computer's walks left.
		MainActivity battle = battle(new Integer[] {1}, 1);
		BattleLine line = line(battle, 1);
		drag(battle, SPEARMAN_X, lineY(1));
		BaseSoldier player = line.getPlayerSprite(), enemy = line.getEnemySprite();
		waitFor(() -> !player.isAlive() || !enemy.isAlive());
		boolean playerWon = player.isAlive();
		BaseSoldier winner = playerWon ? player : enemy;
		assertNotEquals(playerWon, enemy.isAlive());
		// The loser's sprite is only cleared from the line some time after it dies, so the test
		// waits for that before measuring the winner's walk.
		waitFor(() -> (playerWon ? line.getEnemySprite() : line.getPlayerSprite()) == null);
		float before = x(winner);
		idle(1000);
		assertFalse(winner.isInFight());
		assertTrue(playerWon ? x(winner) > before + 40 : x(winner) < before - 40);

		// Taking the line kills the loser's flag bearer. The only survivor, type 1, is returned on
		// the winner's side, and the loser's list comes back empty.
		waitFor(line::isTaken);
		assertTrue(line.isFlagBearerAlive(playerWon ? AnimatedSoldierSprite.IS_PLAYER : AnimatedSoldierSprite.IS_ENEMY));
		assertFalse(line.isFlagBearerAlive(playerWon ? AnimatedSoldierSprite.IS_ENEMY : AnimatedSoldierSprite.IS_PLAYER));
		assertReturns(endDialogResult(battle, playerWon ? R.string.victory_label : R.string.defeat_label),
				playerWon ? "win" : "defeat", playerWon ? list(1) : list(), playerWon ? list() : list(1));
	}

	/**
	 * No one meets on these lines, so every soldier survives. Two taken lines against one give a
	 * win, one against two a defeat, and one against one a draw. In each case the returned lists
	 * equal the lists the battle was opened with.
	 */
	@Test
	public void endCountsTakenLinesAndReturnsTheSurvivors() throws Exception {
		// Each soldier walks an empty line and takes it: the computer's from line 1 on, the player's from line 3.
		MainActivity battle = battle(new Integer[] {1, 1}, 1);
		drag(battle, SPEARMAN_X, lineY(3));
		drag(battle, SPEARMAN_X, lineY(4));
		assertReturns(endDialogResult(battle, R.string.victory_label), "win", list(1, 1), list(1));

		battle = battle(new Integer[] {1}, 1, 1);
		drag(battle, SPEARMAN_X, lineY(3));
		assertReturns(endDialogResult(battle, R.string.defeat_label), "defeat", list(1), list(1, 1));

		battle = battle(new Integer[] {1}, 1);
		drag(battle, SPEARMAN_X, lineY(3));
		assertReturns(endDialogResult(battle, R.string.draw_label), "draw", list(1), list(1));
	}

	@Test
	public void backAsksToGiveUp() throws Exception {
		MainActivity battle = battle(new Integer[] {1, 3}, 2);
		drag(battle, SPEARMAN_X, lineY(3));
		BaseSoldier spearman = line(battle, 3).getPlayerSprite();
		// Back opens the give-up question, and the game stands still while it is shown: the
		// spearman's x does not change over a second.
		battle.onBackPressed();
		assertEquals(battle.getString(R.string.end_battle_ask),
				((TextView) dialog().findViewById(R.id.end_game_text)).getText().toString());
		float x = x(spearman);
		idle(1000);
		assertEquals(x, x(spearman), 0);

		// Cancel closes the question and the soldiers walk again; confirm ends the battle as a
		// defeat.
		click(R.id.button_end_battle_cancel);
		assertFalse(dialog().isShowing());
		idle(1000);
		assertTrue(x(spearman) > x + 40);
		assertFalse(battle.isFinishing());

		battle.onBackPressed();
		click(R.id.button_end_battle_confirm);
		// The expected lists are the player's unplaced type 3 only, with nothing for the computer.
		assertReturns(result(battle), "defeat", list(3), list());
	}

	@Test
	public void secondBattleAndLaterMapFindTheirImages() throws Exception {
		// A first battle is opened and left running before the second one, and that second battle
		// must still build sprites for types 2 and 4 and the flag bearers. A new map opened
		// afterwards must also load its seven cities' images.
		battle(new Integer[] {1}, 1);
		MainActivity second = battle(new Integer[] {2, 4}, 3);
		TiledSprite[] buttons = ReflectionHelpers.getField(second, "buttonsAddNewSoldier");
		assertEquals(40, buttons[1].getX(), 0);
		assertEquals(193, buttons[3].getX(), 0);
		assertNotNull(line(second, 5).getEnemyFlagBearer().getSelectedSprite());

		newMap();
		assertEquals(7, GameMap.getCities().length);
		assertEquals(243, GameMap.getCities()[6].getWidth(), 0);
	}

	@Test
	public void soundsPlayOnlyWhileSoundIsOn() throws Exception {
		StartGameActivity.SOUND_LEVEL = 0;
		MainActivity battle = battle(new Integer[] {1}, 1);
		waitFor(line(battle, 1)::isTaken);
		assertEquals(0, plays(MainActivity.DEATH_SOUND));
		assertEquals(0, swordPlays());

		StartGameActivity.SOUND_LEVEL = 1;
		drag(battle, SPEARMAN_X, lineY(3));
		waitFor(line(battle, 3)::isTaken);
		assertEquals(1, plays(MainActivity.DEATH_SOUND));
		assertTrue(swordPlays() > 0);
	}

	@Test
	public void hitsPlayEachOfTheFourSwordSounds() throws Exception {
		MainActivity battle = battle(new Integer[] {1}, 1);
		drag(battle, SPEARMAN_X, lineY(3));
		BaseSoldier spearman = line(battle, 3).getPlayerSprite();
		// A hundred zero-damage hits on the spearman are enough for every sound in SWORD_SOUND to
		// have been picked at least once.
		for (int i = 0; i < 100; i++) {
			spearman.setDamage(0, false);
		}
		for (Sound sound : MainActivity.SWORD_SOUND) {
			assertTrue(plays(sound) > 0);
		}
	}

	private static int plays(Sound sound) {
		// Reads the sound's play counter through reflection on its "playCount" field.
		return ReflectionHelpers.getField(sound, "playCount");
	}

	private static int swordPlays() {
		int plays = 0;
		for (Sound sound : MainActivity.SWORD_SOUND) {
			plays += plays(sound);
		}
		return plays;
	}
}
