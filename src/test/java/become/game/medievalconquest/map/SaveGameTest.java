/*
 * Robolectric tests for leaving the map with Back and for continuing a saved game. Back opens an
 * end-game dialog, and while it shows the scene gets no time. Cancel resumes the scene, don't-save
 * finishes without a save file, and save finishes after writing saves.xml to the app's files
 * directory. The continue test plays several actions and snapshots both sides' stock and every
 * city and building as strings. It then saves, presses the menu's continue button and compares
 * that snapshot line by line with one taken from the map the menu started.
 */
package become.game.medievalconquest.map;

import static become.game.medievalconquest.GameDriver.click;
import static become.game.medievalconquest.GameDriver.dialog;
import static become.game.medievalconquest.GameDriver.idle;
import static become.game.medievalconquest.GameDriver.newMap;
import static become.game.medievalconquest.GameDriver.startMove;
import static become.game.medievalconquest.GameDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import become.game.medievalconquest.GameDriver;
import become.game.medievalconquest.R;
import become.game.medievalconquest.battle.StartGameActivity;
import become.game.medievalconquest.battle.utils.Utils;
import become.game.medievalconquest.entities.Entity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Back on the map and continuing a saved game, jobs 17 and 18. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class SaveGameTest {
	/**
	 * The save file the tests check for existence and size.
	 */
	private final File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saves.xml");

	/**
	 * Builds a GameMap for the given intent and takes it through Robolectric's setup (create,
	 * start, resume) so it can be tapped and saved.
	 */
	private static GameMap map(Intent intent) {
		return Robolectric.buildActivity(GameMap.class, intent).setup().get();
	}

	/**
	 * A full Back press, key down then up, followed by an idle with no engine time before the
	 * caller clicks in the dialog.
	 */
	private static void back(GameMap map) {
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	@Test
	public void backSavesQuitsOrCancels() {
		GameMap map = newMap();
		// A one-element array so the anonymous handler can add to it; it sums the seconds the
		// scene receives.
		float[] time = {0};
		map.scene.registerUpdateHandler(new IUpdateHandler() {
			public void onUpdate(float seconds) {
				time[0] += seconds;
			}

			public void reset() {
			}
		});
		// While the end-game dialog shows, a second of idling adds no scene time. After cancel, a
		// second gives more than 0.9 seconds and the activity keeps running.
		back(map);
		idle(1000);
		assertEquals(0, time[0], 0);
		click(R.id.button_end_game_cancel);
		assertFalse(dialog().isShowing());
		idle(1000);
		assertTrue(time[0] > 0.9f);
		assertFalse(map.isFinishing());

		back(map);
		// Don't-save finishes the activity without writing a save, so a new map is needed for the
		// save case.
		click(R.id.button_end_game_dont_save);
		assertTrue(map.isFinishing());
		assertFalse(save.exists());

		map = newMap();
		back(map);
		click(R.id.button_end_game_save);
		assertTrue(map.isFinishing());
		assertTrue(save.length() > 0);
	}

	/** Opens the city's dialog on the page with the given button. */
	private static void cityPage(GameMap map, int city, int page) {
		tap(map, GameMap.getCities()[city]);
		click(page);
	}

	/** Moves the first count movable soldiers of city 0 to the target sprite and waits for the walk. */
	private static void moveFromCity0(GameMap map, Sprite target, int count) {
		startMove(map, GameMap.getCities()[0], target);
		LinearLayout icons = dialog().findViewById(R.id.soldiersLayout1);
		for (int i = 0; i < count; i++) {
			icons.getChildAt(i).performClick();
		}
		click(R.id.armyMoveOk);
		idle(6000);
	}

	@Test
	public void continueRestoresTheSavedGame() {
		GameMap map = newMap();
		// Research the soldiers level, recruit one type-2 soldier, grow building 0 and make two
		// moves, so the saved state differs from a new game in stock, levels, recruits, soldiers
		// and ownership.
		cityPage(map, 0, Utils.ID_DIALOG_CITY_MAIN_BUTTONS[0]);
		click(R.id.soldiersLevelUnlock);
		cityPage(map, 0, Utils.ID_DIALOG_CITY_MAIN_BUTTONS[1]);
		click(R.id.dialog_city_recruit_bt_02);
		tap(map, GameMap.getBuildings()[0]);
		click(R.id.dialog_city_growth_level_bt_01);
		moveFromCity0(map, GameMap.getCities()[1], 3);
		moveFromCity0(map, GameMap.getBuildings()[7], 2);
		List<String> played = state(map);
		// Wood and stone stay at 200 because no barracks research is made. Building 7 is the
		// player's while its city 2 is still the computer's.
		assertEquals("player 225,980,200,200", played.get(0));
		assertEquals(Arrays.asList(2), GameMap.getCities()[0].getListOfRecruitedSoldiers());
		assertEquals(3, GameMap.getCities()[1].getListOfNotMovableSoldiers().size());
		assertEquals(0, GameMap.getBuildings()[7].getOwner());
		assertEquals(1, GameMap.getBuildings()[7].getCityOwner());

		back(map);
		click(R.id.button_end_game_save);
		StartGameActivity menu = Robolectric.buildActivity(StartGameActivity.class).setup().get();
		menu.findViewById(R.id.continueGame).performClick();
		// Kept before the continued map is built, so the check below shows the continued map holds
		// a new building array. Equal snapshots then come from the save, not from static state
		// left over from the played game.
		Building[] saved = GameMap.getBuildings();
		GameMap continued = map(shadowOf(menu).getNextStartedActivity());
		assertNotSame(saved, GameMap.getBuildings());
		List<String> continuedState = state(continued);
		// Comparing line by line makes a failure name the city or building that differs.
		assertEquals(played.size(), continuedState.size());
		for (int i = 0; i < played.size(); i++) {
			assertEquals(played.get(i), continuedState.get(i));
		}
	}

	/** Both sides' stock and every city and building as plain values. */
	private static List<String> state(GameMap map) {
		// One line per side's stock, then one line per city with its buildings after it. "listed"
		// checks that each building sits at its own ID in the global array.
		List<String> state = new ArrayList<>();
		state.add("player " + stock(map.player));
		state.add("enemy " + stock(map.enemy));
		for (City c : GameMap.getCities()) {
			state.add("city " + c.getID() + " owner " + c.getOwner() + " tile " + c.getCurrentTileIndex()
					+ " levels " + c.getLevelByIndex(0) + "," + c.getLevelByIndex(1)
					+ " soldiers " + c.getListOfMovableSoldiers() + c.getListOfNotMovableSoldiers()
					+ " recruits " + c.getListOfRecruitedSoldiers() + c.getCountOfRecruitedSoldiers()
					+ " done " + Arrays.toString(c.actionFinished)
					+ " neighbours " + Arrays.toString(c.getListOfCastles())
					+ Arrays.toString(c.getListOfNeighborBuildings()));
			for (Building b : c.getArrayOfBuildings()) {
				state.add("building " + b.getID() + " of " + b.getIdOfCity() + " type " + b.getType()
						+ " owner " + b.getOwner() + " tile " + b.getCurrentTileIndex()
						+ " city owner " + b.getCityOwner() + " level " + b.getLevelOfGrow()
						+ " soldiers " + b.getListOfMovableSoldiers() + b.getListOfNotMovableSoldiers()
						+ " done " + b.getActionFinished()
						+ " neighbours " + Arrays.toString(b.getListOfNeighborCities())
						+ Arrays.toString(b.getListOfNeighborBuildings())
						+ " listed " + (GameMap.getBuildings()[b.getID()] == b));
			}
		}
		return state;
	}

	/**
	 * Gold, food, wood and stone joined by commas, e.g. "225,980,200,200".
	 */
	private static String stock(Entity side) {
		return side.getGold() + "," + side.getFood() + "," + side.getWood() + "," + side.getStone();
	}
}
