/*
 * Before each test, a new map is opened and the player moves every movable soldier of city 0 onto
 * the computer's city 2. After six seconds of game time, the map has started the battle for a
 * result, with ten spearmen against five. Each test then hands the map a battle result through
 * receiveResult. It then checks ownership, the city's tile, and where the survivors are kept on
 * each side.
 */
package become.game.medievalconquest.map;

import static become.game.medievalconquest.GameDriver.click;
import static become.game.medievalconquest.GameDriver.idle;
import static become.game.medievalconquest.GameDriver.list;
import static become.game.medievalconquest.GameDriver.newMap;
import static become.game.medievalconquest.GameDriver.startMove;
import static become.game.medievalconquest.GameDriver.tap;
import static become.game.medievalconquest.GameDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import become.game.medievalconquest.GameDriver;
import become.game.medievalconquest.R;
import become.game.medievalconquest.battle.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 15: the battle's result after the player's attack from city 0 on the computer's city 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class BattleResultTest {
	private GameMap map;
	private City source, target;
	/**
	 * The intent the map started for the battle. The result is delivered against it, so the map
	 * takes the reply as coming from that battle.
	 */
	private Intent battle;

	/** City dialog, Army page, Move, tap city 2, select all, OK; the army walks and the battle opens. */
	@Before
	public void attack() {
		map = newMap();
		source = GameMap.listOfCities[0];
		target = GameMap.listOfCities[2];
		// A halberdier recruited this turn stays home.
		source.addSoldierNotMovable(3);
		// Goes through the city dialog's Army page and Move to the target city; selecting all and
		// pressing OK then sends the army.
		startMove(map, source, target);
		click(R.id.armyMoveAll);
		click(R.id.armyMoveOk);
		// Six seconds of game time let the army walk to city 2 before the battle starts.
		idle(6000);
		battle = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(MainActivity.class.getName(), battle.getComponent().getClassName());
		assertEquals(Collections.nCopies(10, 1), battle.getIntegerArrayListExtra("playerSoldier"));
		assertEquals(Collections.nCopies(5, 1), battle.getIntegerArrayListExtra("enemySoldier"));
		// Every movable soldier left city 0; the halberdier is kept in its not-movable list.
		assertEquals(list(), source.getListOfMovableSoldiers());
	}

	private void result(String winner, ArrayList<Integer> player, ArrayList<Integer> enemy) {
		shadowOf(map).receiveResult(battle, Activity.RESULT_OK,
				new Intent().putExtra("winner", winner).putExtra("player", player).putExtra("enemy", enemy));
		// Lets the map run what the result posts to the UI thread before the assertions.
		idle(0);
	}

	@Test
	public void winMakesTargetThePlayersWithSurvivorsNotMovable() {
		// A win hands city 2 to the player, owner 0 and tile 0. Its survivors are stored as not
		// movable, and every building of the city changes owner and city owner to 0.
		result("win", list(1, 1, 1), list());
		assertEquals(0, target.getOwner());
		assertEquals(0, target.getCurrentTileIndex());
		assertEquals(list(), target.getListOfMovableSoldiers());
		assertEquals(list(1, 1, 1), target.getListOfNotMovableSoldiers());
		for (Building building : target.getArrayOfBuildings()) {
			assertEquals(0, building.getOwner());
			assertEquals(0, building.getCityOwner());
		}
	}

	@Test
	public void defeatSendsSurvivorsBackToTheSource() {
		// The player's survivors are appended after the halberdier, giving {3, 1, 1}. City 2 stays
		// the computer's and keeps its survivors as movable soldiers.
		result("defeat", list(1, 1), list(1, 1, 1));
		assertEquals(list(3, 1, 1), source.getListOfNotMovableSoldiers());
		assertEquals(1, target.getOwner());
		assertEquals(list(1, 1, 1), target.getListOfMovableSoldiers());
		assertEquals(list(), target.getListOfNotMovableSoldiers());
	}

	@Test
	public void drawShowsToastAndLeavesBothSidesTheirSurvivors() {
		// A draw shows a toast. Each side's survivors end up as in a defeat: the player's go back
		// to city 0 as not movable, and the computer's stay movable in city 2, which keeps owner 1
		// and tile 1.
		result("draw", list(1, 1), list(1));
		assertEquals(map.getString(R.string.draw_label), toast());
		assertEquals(list(), source.getListOfMovableSoldiers());
		assertEquals(list(3, 1, 1), source.getListOfNotMovableSoldiers());
		assertEquals(1, target.getOwner());
		assertEquals(1, target.getCurrentTileIndex());
		assertEquals(list(1), target.getListOfMovableSoldiers());
		assertEquals(list(), target.getListOfNotMovableSoldiers());
	}
}
