package become.game.medievalconquest.map;

import static become.game.medievalconquest.GameDriver.click;
import static become.game.medievalconquest.GameDriver.dialog;
import static become.game.medievalconquest.GameDriver.idle;
import static become.game.medievalconquest.GameDriver.list;
import static become.game.medievalconquest.GameDriver.newMap;
import static become.game.medievalconquest.GameDriver.tap;
import static become.game.medievalconquest.GameDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import become.game.medievalconquest.GameDriver;
import become.game.medievalconquest.R;
import become.game.medievalconquest.battle.MainActivity;
import become.game.medievalconquest.battle.utils.TaskForAI;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The End turn button and the computer's turn, jobs 13, 14 and 16. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class EndTurnTest {
	private GameMap map;

	@Before
	public void setUp() {
		map = newMap();
	}

	/** Presses End turn, lets an attacking army walk, then waits for the end-of-game check. */
	private void endTurn() throws InterruptedException {
		Object last = map.checker;
		tap(map, map.newTurn);
		idle(10000);
		AsyncTask<?, ?, ?> check = map.checker;
		for (int i = 0; i < 500 && check != last && check.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			idle(0);
		}
	}

	private static void giveAll(int owner) {
		for (City city : GameMap.getCities()) {
			city.setOwner(owner);
		}
		for (Building building : GameMap.getBuildings()) {
			building.setOwner(owner);
			building.setCityOwner(owner);
		}
	}

	private static void assertStock(String stock, Object... texts) {
		assertEquals(stock, Arrays.toString(texts));
	}

	@Test
	public void endTurnSettlesBothSidesAndRunsComputerTasks() throws Exception {
		Building[] buildings = GameMap.getBuildings();
		City home = GameMap.getCities()[0];
		// The computer holds farm 0 with soldiers and iron mine 2, next to the player's city 0.
		buildings[0].setOwner(1);
		buildings[2].setOwner(1);
		for (int i = 0; i < 3; i++) {
			buildings[0].addSoldierToMovable(1);
		}
		map.enemy.setGold(-500);
		home.addSoldierNotMovable(2);
		home.addRecruitedSoldier(3);
		home.setCountOfRecruitedSoldiers(1);
		home.actionFinished[0] = true;
		buildings[3].addSoldierToNotMovable(1);
		buildings[3].setActionFinished(true);

		endTurn();

		// Player: cities 0, 1 earn 170 each; 21 spearmen and a halberdier paid (the recruit not yet);
		// farm 3, saw mills 1, 4 and iron mine 5 produce.
		assertStock("[395, 790, 220, 210]", map.goldText.getText(), map.foodText.getText(),
				map.woodText.getText(), map.stoneText.getText());
		assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3), home.getListOfMovableSoldiers());
		assertTrue(home.getListOfNotMovableSoldiers().isEmpty() && home.getListOfRecruitedSoldiers().isEmpty());
		assertEquals(0, home.getCountOfRecruitedSoldiers());
		assertFalse(home.actionFinished[0] || buildings[3].getActionFinished());
		assertEquals(list(1), buildings[3].getListOfMovableSoldiers());
		// Computer: city 2 researched capacity (200 wood and stone), so it earns 210 and cities 3-6
		// 170; 28 spearmen paid; its five cities' buildings produce.
		assertEquals(1, GameMap.getCities()[2].getLevelByIndex(0));
		assertStock("[330, 820, 50, 50]", map.enemy.getGold(), map.enemy.getFood(), map.enemy.getWood(),
				map.enemy.getStone());
		// Iron mine 2 was reinforced from farm 0, and the moved soldiers are movable again.
		assertFalse(buildings[2].getListOfMovableSoldiers().isEmpty());
		assertEquals(3, buildings[0].getListOfMovableSoldiers().size() + buildings[2].getListOfMovableSoldiers().size());
		assertTrue(buildings[2].getListOfNotMovableSoldiers().isEmpty());
		assertNull(dialog());
	}

	@Test
	public void computerRecruitsWhatItsTaskAsksOnce() throws Exception {
		giveAll(0);
		// City 2 is the computer's only holding, in danger, with no soldiers; at capacity level 0
		// its recruit task asks for one, and army level 1 lets it pay for it.
		City city = GameMap.getCities()[2];
		city.setOwner(1);
		city.clearMovableSoldiers();
		city.setLevelByIndex(1, 1);
		endTurn();
		assertEquals(1, city.getListOfAllSoldiers().size());
	}

	@Test
	public void computerPlansEachAttackOnce() throws Exception {
		giveAll(0);
		// Farm 18's knights border the player's city 6 and saw mill 17. Saw mill 19, after it, has
		// only the computer's neighbours: city 5 (emptied) and buildings 18 and 20.
		Building[] buildings = GameMap.getBuildings();
		GameMap.getCities()[5].setOwner(1);
		GameMap.getCities()[5].clearMovableSoldiers();
		for (int i = 18; i <= 20; i++) {
			buildings[i].setOwner(1);
		}
		buildings[18].setMovableSoldiers(list(4, 4, 4, 4, 4));
		endTurn();
		List<TaskForAI> tasks = map.enemy.getListOfTasksForAttack();
		assertFalse(tasks.isEmpty());
		assertEquals(tasks.size(), tasks.stream().distinct().count());
	}

	@Test
	public void computerAttackStartsBattleOrTakesEmptyTarget() throws Exception {
		giveAll(0);
		// Saw mill 19 is the computer's only holding; its neighbours are buildings 18, 20 and city 5.
		// Five knights: strong enough to attack, and each attack sends all five.
		Building source = GameMap.getBuildings()[19];
		Building farm = GameMap.getBuildings()[18];
		Building mine = GameMap.getBuildings()[20];
		City city = GameMap.getCities()[5];
		source.setOwner(1);
		source.setMovableSoldiers(list(4, 4, 4, 4, 4));
		city.clearMovableSoldiers();
		city.addSoldierMovable(1);
		farm.addSoldierToMovable(1);
		mine.addSoldierToMovable(1);

		IntentForResult battle = null;
		for (int i = 0; i < 30 && battle == null; i++) {
			endTurn();
			battle = shadowOf(map).getNextStartedActivityForResult();
		}
		assertNotNull(battle);
		assertEquals(MainActivity.class.getName(), battle.intent.getComponent().getClassName());
		assertEquals(GameMap.REQUEST_CODE, battle.requestCode);
		assertEquals(list(1), battle.intent.getIntegerArrayListExtra("playerSoldier"));
		assertEquals(list(4, 4, 4, 4, 4), battle.intent.getIntegerArrayListExtra("enemySoldier"));

		// The player holds; two knights go back, and the rest of the turn makes them movable.
		int gold = map.player.getGold();
		shadowOf(map).receiveResult(battle.intent, Activity.RESULT_OK, new Intent().putExtra("winner", "win")
				.putExtra("player", list(1)).putExtra("enemy", list(4, 4)));
		idle(0);
		assertEquals(list(4, 4), source.getListOfMovableSoldiers());
		assertNotEquals(gold, map.player.getGold());
		assertEquals(String.valueOf(map.player.getGold()), map.goldText.getText().toString());

		// Undefended targets are lost without a battle.
		source.setMovableSoldiers(list(4, 4, 4));
		city.clearMovableSoldiers();
		farm.clearMovableSoldiers();
		mine.clearMovableSoldiers();
		List<Integer> taken = null;
		for (int i = 0; i < 30 && taken == null; i++) {
			endTurn();
			taken = farm.getOwner() == 1 ? farm.getListOfAllSoldiers() : mine.getOwner() == 1
					? mine.getListOfAllSoldiers() : city.getOwner() == 1 ? city.getListOfAllSoldiers() : null;
		}
		assertEquals(list(4, 4, 4, 4, 4), taken);
		assertTrue(source.getListOfAllSoldiers().isEmpty());
		assertEquals(map.getString(R.string.lost_without_battle), toast());
		assertNull(shadowOf(map).getNextStartedActivityForResult());
	}

	@Test
	public void endOfGameDialogClosesMap() throws Exception {
		assertGameEnds(0, R.string.victory_label, R.string.total_victory);
		setUp();
		assertGameEnds(1, R.string.defeat_label, R.string.total_defeat);
	}

	/** The winner holds every city; the loser keeps only saw mill 19, empty, which scores for nobody. */
	private void assertGameEnds(int winner, int title, int text) throws Exception {
		giveAll(winner);
		GameMap.getBuildings()[19].setOwner(1 - winner);
		endTurn();
		assertTrue(dialog().isShowing());
		assertEquals(map.getString(title), shadowOf(dialog()).getTitle().toString());
		assertEquals(map.getString(text),
				((TextView) dialog().findViewById(R.id.text_game_result)).getText().toString());
		click(R.id.button_end_game_result_confirm);
		assertFalse(dialog().isShowing());
		assertTrue(map.isFinishing());
	}
}
