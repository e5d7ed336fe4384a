/*
 * Robolectric tests that open a new world map through GameDriver's helpers and drive it with
 * sprite taps, horizontal touch drags, clicks in the open dialog and idle engine time. Each test
 * then checks owners, tile indexes, soldier lists, levels and the gold, food, wood and stone line.
 * setUp runs before every test, so each test starts on a fresh map with the starting stock. The
 * city and building arrays are read from GameMap's static getters right after that map is built.
 * Dialog pages are looked up only inside the current page view, and drawables are compared by the
 * resource id they were created from.
 */
package become.game.medievalconquest.map;

import static become.game.medievalconquest.GameDriver.click;
import static become.game.medievalconquest.GameDriver.dialog;
import static become.game.medievalconquest.GameDriver.idle;
import static become.game.medievalconquest.GameDriver.newMap;
import static become.game.medievalconquest.GameDriver.startMove;
import static become.game.medievalconquest.GameDriver.tap;
import static become.game.medievalconquest.GameDriver.toast;
import static become.game.medievalconquest.GameDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import become.game.medievalconquest.GameDriver;
import become.game.medievalconquest.R;
import become.game.medievalconquest.battle.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The world map as the menu opens it, jobs 6-12: taps on its sprites, drags, dialog clicks, engine time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameDriver.SCREEN)
public class GameMapTest {
	/**
	 * Replaced before every test; cities and buildings are the arrays GameMap's static getters
	 * return for the map newMap just opened.
	 */
	private GameMap map;
	private City[] cities;
	private Building[] buildings;

	@Before
	public void setUp() {
		map = newMap();
		cities = GameMap.getCities();
		buildings = GameMap.getBuildings();
	}

	/**
	 * Joins the gold, food, wood and stone texts with single spaces, so a new map reads "500 1000
	 * 200 200". Tests compare the whole string, so a change in any one resource fails them.
	 */
	private String hud() {
		return map.goldText.getText() + " " + map.foodText.getText() + " " + map.woodText.getText() + " "
				+ map.stoneText.getText();
	}

	/**
	 * Compares the toast GameDriver reports with the map's own string for the id, so the check
	 * does not depend on the wording.
	 */
	private void assertToast(int text) {
		assertEquals(map.getString(text), toast());
	}

	/** A view of the dialog's page, the child after the page buttons. */
	private View page(int id) {
		// The content root must hold exactly two children, the page buttons and one page. A page
		// switch that left more views behind fails here. Searching only the page view makes ids of
		// other pages come back null, which the last test relies on.
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, root.getChildCount());
		return root.getChildAt(1).findViewById(id);
	}

	/**
	 * Clicks the children at the given indexes of the row with id line, in the order given; an
	 * index past the row's end gives null and throws.
	 */
	private void clickIcons(int line, int... icons) {
		for (int i : icons) {
			((ViewGroup) dialog().findViewById(line)).getChildAt(i).performClick();
		}
	}

	/**
	 * Down, move and up all use y 700, so the map sees a purely horizontal drag of toX minus
	 * fromX; drag(1100, 980) is a drag of -120.
	 */
	private void drag(float fromX, float toX) {
		touch(map, MotionEvent.ACTION_DOWN, fromX, 700);
		touch(map, MotionEvent.ACTION_MOVE, toX, 700);
		touch(map, MotionEvent.ACTION_UP, toX, 700);
	}

	@Test
	public void newMapHasSevenCitiesTwentyOneBuildingsAndStartingStock() {
		assertEquals(7, cities.length);
		assertEquals(21, buildings.length);
		// Cities 0 and 1 start as the player's (owner and tile 0) with ten type-1 soldiers, and
		// cities 2 to 6 are the computer's (1) with five. City i's three buildings are entries 3*i
		// to 3*i+2 of the global array, start empty and share the city's owner. For example,
		// buildings[7] is the second building of city 2.
		for (int i = 0; i < 7; i++) {
			int owner = i < 2 ? 0 : 1;
			assertEquals(owner, cities[i].getOwner());
			assertEquals(owner, cities[i].getCurrentTileIndex());
			assertEquals(Collections.nCopies(i < 2 ? 10 : 5, 1), cities[i].getListOfAllSoldiers());
			for (int j = 0; j < 3; j++) {
				Building building = cities[i].getArrayOfBuildings()[j];
				assertSame(buildings[3 * i + j], building);
				assertEquals(owner, building.getOwner());
				assertEquals(owner, building.getCityOwner());
				assertEquals(owner, building.getCurrentTileIndex());
				assertEquals(0, building.getActualCountOfSoldiers());
			}
		}
		assertEquals("500 1000 200 200", hud());
	}

	@Test
	public void cityAndBuildingPageButtonsOpenTheirPages() {
		// A tapped city opens on the barracks page. Each page button swaps the second child of the
		// root, and buttonBarracks brings the first page back.
		tap(map, cities[0]);
		assertNotNull(page(R.id.barracksLevelUnlock));
		click(R.id.buttonRecruitment);
		assertNotNull(page(R.id.dialog_city_recruit_bt_01));
		click(R.id.buttonMove);
		assertNotNull(page(R.id.armyMove));
		click(R.id.buttonBarracks);
		assertNotNull(page(R.id.barracksLevelUnlock));
		dialog().cancel();

		// A tapped building opens on its growth page, and the army button swaps in its move page.
		tap(map, buildings[0]);
		assertNotNull(page(R.id.dialog_city_growth_level_bt_01));
		click(R.id.buttonBuildingArmy);
		assertNotNull(page(R.id.armyMoveBuilding));
		click(R.id.buttonBuildingEconomy);
		assertNotNull(page(R.id.dialog_city_growth_level_bt_01));
	}

	@Test
	public void dragScrollsMapWithinOneScreenWidth() {
		// Every city and building is checked against its own base x, so all sprites must scroll
		// together; the -120 drag leaves each one 100 left of its base.
		drag(1100, 980);
		for (City city : cities) {
			assertEquals(city.getBaseX() - 100, city.getX(), 0.01f);
		}
		for (Building building : buildings) {
			assertEquals(building.getXpos() - 100, building.getX(), 0.01f);
		}
		drag(900, 1140);
		assertEquals(70, cities[0].getX(), 0.01f);
		drag(1200, 0);
		assertEquals(170 - 1100, cities[0].getX(), 0.01f);
		// This further -300 drag leaves city 0 where it was, so the left limit was already
		// reached; the last building is checked at the same 1100 offset.
		drag(300, 0);
		assertEquals(170 - 1100, cities[0].getX(), 0.01f);
		assertEquals(buildings[20].getXpos() - 1100, buildings[20].getX(), 0.01f);
	}

	@Test
	public void barracksResearchesOncePerTurnForWoodStoneAndGold() {
		tap(map, cities[0]);
		// Barracks research takes all 200 wood and 200 stone: 500 1000 200 200 becomes 500 1000 0
		// 0, and the gold does not change.
		click(R.id.barracksLevelUnlock);
		assertEquals(1, cities[0].getLevelByIndex(0));
		assertEquals("500 1000 0 0", hud());
		// The soldiers level then costs 180 gold (500 to 320); a second research in the same turn
		// only toasts continue_next_turn and charges nothing.
		click(R.id.soldiersLevelUnlock);
		assertEquals(1, cities[0].getLevelByIndex(1));
		assertEquals("320 1000 0 0", hud());
		click(R.id.soldiersLevelUnlock);
		assertToast(R.string.continue_next_turn);
		assertEquals(1, cities[0].getLevelByIndex(1));
		assertEquals("320 1000 0 0", hud());
		dialog().cancel();

		// City 1 cannot research because wood and stone are already spent, so the stock belongs to
		// the player and not to each city.
		tap(map, cities[1]);
		click(R.id.barracksLevelUnlock);
		assertToast(R.string.wood_iron_not_enough);
		assertEquals(0, cities[1].getLevelByIndex(0));
	}

	@Test
	public void recruitChargesAtOnceWithinCapacityAndCancelRefunds() {
		tap(map, cities[0]);
		click(R.id.buttonRecruitment);
		// At barracks level 0 only the first recruit button is enabled.
		assertTrue(page(R.id.dialog_city_recruit_bt_01).isEnabled());
		assertFalse(page(R.id.dialog_city_recruit_bt_02).isEnabled());
		assertFalse(page(R.id.dialog_city_recruit_bt_03).isEnabled());
		assertFalse(page(R.id.dialog_city_recruit_bt_04).isEnabled());

		// One trooper is charged at once, 20 gold and 10 food (500 to 480, 1000 to 990), and army
		// slot 1 shows trooper_selector.
		click(R.id.dialog_city_recruit_bt_01);
		assertEquals("480 990 200 200", hud());
		assertEquals(Arrays.asList(1), cities[0].getListOfRecruitedSoldiers());
		ImageView slot = (ImageView) page(R.id.dialog_city_army_01_iv);
		assertEquals(R.drawable.trooper_selector, shadowOf(slot.getDrawable()).getCreatedFromResId());

		// At level 0 a city takes one recruit, so the second one only toasts recruit_max_capacity
		// and charges nothing.
		click(R.id.dialog_city_recruit_bt_01);
		assertToast(R.string.recruit_max_capacity);
		assertEquals("480 990 200 200", hud());

		// Clicking the filled slot cancels that recruit, refunds its full price and puts back the
		// empty icon.
		click(R.id.dialog_city_army_01_iv);
		assertEquals("500 1000 200 200", hud());
		assertTrue(cities[0].getListOfRecruitedSoldiers().isEmpty());
		slot = (ImageView) page(R.id.dialog_city_army_01_iv);
		assertEquals(R.drawable.icon_empty_soldier, shadowOf(slot.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void emptiedRecruitSlotRefundsNothing() {
		// Barracks level 1 lets two troopers be recruited, for 40 gold and 20 food in total.
		cities[0].setLevelByIndex(0, 1);
		tap(map, cities[0]);
		click(R.id.buttonRecruitment);
		click(R.id.dialog_city_recruit_bt_01);
		click(R.id.dialog_city_recruit_bt_01);
		assertEquals("460 980 200 200", hud());
		// There are three slot clicks but only two recruits, and the stock comes back to exactly
		// 500 1000. So one click lands on an empty slot and refunds nothing.
		click(R.id.dialog_city_army_01_iv);
		click(R.id.dialog_city_army_01_iv);
		click(R.id.dialog_city_army_02_iv);
		assertEquals("500 1000 200 200", hud());
	}

	@Test
	public void moveToOwnNeighbourCityReinforcesItWithTheChosenSoldiers() {
		// City 0's movable soldiers become [2, 1, 3]; icons 0 and 2 pick types 2 and 3, so the
		// type-1 soldier stays behind.
		cities[0].clearMovableSoldiers();
		cities[0].addSoldierMovable(2);
		cities[0].addSoldierMovable(1);
		cities[0].addSoldierMovable(3);
		startMove(map, cities[0], cities[1]);
		clickIcons(R.id.soldiersLayout1, 0, 2);
		click(R.id.armyMoveOk);
		// Ten seconds of engine time let the walk finish before the lists are read.
		idle(10000);
		assertEquals(Arrays.asList(1), cities[0].getListOfAllSoldiers());
		// Arrivals go to city 1's not-movable list, while its own ten soldiers stay movable.
		assertEquals(Collections.nCopies(10, 1), cities[1].getListOfMovableSoldiers());
		assertEquals(Arrays.asList(2, 3), cities[1].getListOfNotMovableSoldiers());
	}

	@Test
	public void selectAllFillsTheTargetAndGreyIconsCannotBePicked() {
		// City 0 now has ten type-1 soldiers and two of type 2.
		cities[0].addSoldierMovable(2);
		cities[0].addSoldierMovable(2);
		startMove(map, cities[0], cities[1]);
		click(R.id.armyMoveAll);
		// Index 1 of the second row is a greyed icon after select all, so clicking it only toasts
		// select_cant.
		clickIcons(R.id.soldiersLayout2, 1);
		assertToast(R.string.select_cant);
		click(R.id.armyMoveOk);
		idle(10000);
		// City 1 goes from 10 to 20 soldiers, so select all moved the ten type-1 soldiers and left
		// the two type-2 ones.
		assertEquals(Arrays.asList(2, 2), cities[0].getListOfAllSoldiers());
		assertEquals(20, cities[1].getActualCountOfSoldiers());
	}

	@Test
	public void moveOntoComputerTakesEmptyBuildingAndAttacksDefendedCity() {
		// buildings[7] belongs to computer city 2 and has no soldiers, so one soldier takes it
		// without a battle: owner and tile turn to 0, and city 0 keeps 9.
		Building mill = buildings[7];
		startMove(map, cities[0], mill);
		clickIcons(R.id.soldiersLayout1, 0);
		click(R.id.armyMoveOk);
		idle(10000);
		assertToast(R.string.win_without_battle);
		assertEquals(0, mill.getOwner());
		assertEquals(0, mill.getCurrentTileIndex());
		assertEquals(Arrays.asList(1), mill.getListOfAllSoldiers());
		assertEquals(9, cities[0].getActualCountOfSoldiers());

		// City 2 is defended, so sending all nine starts MainActivity for a result. The nine
		// player soldiers and the five enemies go in as integer-list extras, and city 0 is emptied
		// at once.
		startMove(map, cities[0], cities[2]);
		click(R.id.armyMoveAll);
		click(R.id.armyMoveOk);
		idle(10000);
		Intent battle = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(MainActivity.class.getName(), battle.getComponent().getClassName());
		assertEquals(Collections.nCopies(9, 1), battle.getIntegerArrayListExtra("playerSoldier"));
		assertEquals(Collections.nCopies(5, 1), battle.getIntegerArrayListExtra("enemySoldier"));
		assertEquals(0, cities[0].getActualCountOfSoldiers());
	}

	@Test
	public void moveIsCancelledByAFarCityAndNeedsASelection() {
		// City 3 is far from city 0, so the move is dropped with no dialog showing, and no tile
		// changes (cities 1 and 2 keep tiles 0 and 1).
		startMove(map, cities[0], cities[3]);
		assertFalse(dialog().isShowing());
		assertEquals(0, cities[1].getCurrentTileIndex());
		assertEquals(1, cities[2].getCurrentTileIndex());

		// This time the target is chosen from city 1's move page by tapping city 0. OK with
		// nothing picked only toasts soldiers_select_empty, and city 1 keeps its ten.
		tap(map, cities[1]);
		assertNotNull(page(R.id.barracksLevelUnlock));
		click(R.id.buttonMove);
		click(R.id.armyMove);
		tap(map, cities[0]);
		click(R.id.armyMoveOk);
		assertToast(R.string.soldiers_select_empty);
		assertEquals(10, cities[1].getActualCountOfSoldiers());
	}

	@Test
	public void dismissRemovesTheSelectedSoldiersAndCancelKeepsThem() {
		// The dismiss row lists movable soldiers and then not-movable ones, [1, 2, 3, 4], so
		// indexes 1 and 3 pick types 2 and 4 and leave [1, 3].
		City city = cities[0];
		city.clearMovableSoldiers();
		city.addSoldierMovable(1);
		city.addSoldierMovable(2);
		city.addSoldierMovable(3);
		city.addSoldierNotMovable(4);
		tap(map, city);
		click(R.id.buttonMove);
		click(R.id.armyDismiss);
		clickIcons(R.id.soldiersLayoutDismiss1, 1, 3);
		click(R.id.armyDismissOk);
		assertFalse(dialog().isShowing());
		assertEquals(Arrays.asList(1, 3), city.getListOfAllSoldiers());

		// A pick followed by Cancel removes nothing.
		tap(map, city);
		click(R.id.buttonMove);
		click(R.id.armyDismiss);
		clickIcons(R.id.soldiersLayoutDismiss1, 0);
		click(R.id.armyDismissCancel);
		assertEquals(Arrays.asList(1, 3), city.getListOfAllSoldiers());
	}

	@Test
	public void dismissAllReplacesEarlierPicks() {
		// Icons 0 and 1 are picked, then dismiss-all, then icon 0 is clicked. One of the ten
		// soldiers remains, so the last click takes icon 0 back out of an all-selection and nine
		// are dismissed.
		tap(map, cities[0]);
		click(R.id.buttonMove);
		click(R.id.armyDismiss);
		clickIcons(R.id.soldiersLayoutDismiss1, 0, 1);
		click(R.id.armyDismissAll);
		clickIcons(R.id.soldiersLayoutDismiss1, 0);
		click(R.id.armyDismissOk);
		assertEquals(Arrays.asList(1), cities[0].getListOfAllSoldiers());
	}

	@Test
	public void buildingLevelRisesOnlyWhenThePlayerHoldsItsCity() {
		// Building 0 belongs to the player's city 0, so one growth step costs
		// costOfAssetLevelGold[0] gold and leaves the other resources alone.
		Building farm = buildings[0];
		tap(map, farm);
		click(R.id.dialog_city_growth_level_bt_01);
		assertEquals(1, farm.getLevelOfGrow());
		assertEquals(500 - farm.costOfAssetLevelGold[0] + " 1000 200 200", hud());
		dialog().cancel();

		// Building 7 is made the player's while its city 2 stays the computer's. It opens on its
		// army page, and the economy button only toasts cant_research_this_building and keeps that
		// page, so no growth button is found.
		Building mill = buildings[7];
		mill.setOwner(0);
		tap(map, mill);
		assertNotNull(page(R.id.armyMoveBuilding));
		click(R.id.buttonBuildingEconomy);
		assertToast(R.string.cant_research_this_building);
		assertNull(page(R.id.dialog_city_growth_level_bt_01));
		assertEquals(0, mill.getLevelOfGrow());
	}
}
