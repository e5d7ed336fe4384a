/*
 * Models one city on the game map as a tiled sprite holding an owner, index links to neighboring
 * cities and buildings, three building slots, and soldiers stored as integer types in three lists:
 * recruited this round, movable and not movable. Neighbor queries resolve the index arrays through
 * GameMap's static city and building arrays, so setListOfCastles and setListOfNeighborBuildings
 * must be called before isInDanger or the friendly-neighbor lookups. Upkeep, army power and enemy
 * recruitment read the shared per-type price tables at type minus one. The move methods shift
 * soldiers into the movable list between rounds.
 */
package become.game.medievalconquest.map;

import become.game.medievalconquest.entities.Enemy;

import java.util.ArrayList;
import java.util.Random;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class City extends TiledSprite {

	// DEFINES OF CONST NUMBER //
	public static final int OWNER_PLAYER = 0;
	public static final int OWNER_ENEMY = 1;

	public static final int CITY_PLAYER = 2;
	public static final int CITY_ENEMY = 3;

	private int[] listOfCastles;
	private int[] listOfNeighborBuildings;

	private int ownerOfCity;

	// PRICES TABLE //

	public static final int[] GOLD_GAIN = {170, 250, 310, 380};
	public static final int[] COST_OF_RESEARCH_WOOD = {200, 300, 500};
	public static final int[] COST_OF_RESEARCH_STONE = {200, 300, 500};
	public static final int[] COST_OF_RESEARCH_GOLD = {180, 250, 300};

	/**
	 * Per-turn upkeep for one soldier, indexed by soldier type minus one; both tables rise with
	 * type, so any type below the highest affordable one is affordable too.
	 */
	public static final int[] COST_OF_SOLDIER_PER_TURN_GOLD = {20, 25, 40, 50};
	public static final int[] COST_OF_SOLDIER_PER_TURN_FOOD = {10, 20, 30, 35};

	// CAPACITY OF CITY
	public final int CAPACITY_INDEX = 0;

	// ARMY LEVEL
	public final int ARMY_INDEX = 1;
	public static final int ARMY_LEVEL = 1;
	public static final int CAPACITY_LEVEL = 0;

	// CREATED SOLDIERS FROM NEW ROUND
	private int countOfRecruitedSoldiers = 0;
	private int levelOfArmy = 0;
	private int capacityOfCity = 0;

	// LEVEL OF RESEARCH
	private int levelOfGoldGrow = 0;
	private int levelOfWoodGrow = 0;
	private int levelOfFoodGrow = 0;
	private int levelOfIronGrow = 0;

	/**
	 * Levels addressed by index: 0 capacity, 1 army, then food, wood, iron and gold. It is filled
	 * with the fields' initial zeros at construction and is read and written only through
	 * getLevelByIndex and setLevelByIndex, so setCapacityOfCity and the named fields never change
	 * it.
	 */
	private final int[] arrayOfLevels = new int[] {capacityOfCity, levelOfArmy, levelOfFoodGrow, levelOfWoodGrow,
			levelOfIronGrow, levelOfGoldGrow};

	public boolean actionFinished[] = new boolean[2];
	private final int ID;
	/**
	 * Constructor coordinates kept apart from the sprite's own position and returned by getBaseX
	 * and getBaseY.
	 */
	private final float X_POS;
	private final float Y_POS;

	private Building[] listOfBuildings;

	private ArrayList<Integer> listOfRecruitedSoldiers; // from last round
	/**
	 * Soldiers that can be moved this turn; the move methods transfer recruited and not-movable
	 * soldiers into this list.
	 */
	private ArrayList<Integer> listOfMovableSoldiers;
	private ArrayList<Integer> listOfNotMovableSoldiers;

	public City(final float xPos, final float yPos, final TiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, int id) {
		super(xPos, yPos, pTiledTextureRegion, pVertexBufferObjectManager);

		// Three building slots filled by addBuilding; setOwnerToAllBuildings expects every slot to
		// be set.
		this.listOfBuildings = new Building[3];

		this.listOfRecruitedSoldiers = new ArrayList<Integer>();
		this.listOfMovableSoldiers = new ArrayList<Integer>();
		this.listOfNotMovableSoldiers = new ArrayList<Integer>();

		this.ID = id;
		this.X_POS = xPos;
		this.Y_POS = yPos;
	}

	public int[] getListOfNeighborBuildings() {
		return listOfNeighborBuildings;
	}

	public void setListOfNeighborBuildings(int[] buildings) {
		this.listOfNeighborBuildings = buildings;
	}

	/**
	 * Builds a new list of the movable soldiers followed by the not-movable ones; recruited
	 * soldiers are left out, and changing the result does not change the city's lists.
	 */
	public ArrayList<Integer> getListOfAllSoldiers() {
		ArrayList<Integer> soldiers = new ArrayList<Integer>();

		soldiers.addAll(listOfMovableSoldiers);
		soldiers.addAll(listOfNotMovableSoldiers);

		return soldiers;
	}

	public int getCountOfType(int type) {
		return getCountOfMovable(type) + getCountOfNotMovable(type);
	}

	public int getCountOfNotMovable(int type) {
		int countOfTypes = 0;

		for (Integer i : listOfNotMovableSoldiers) {
			// Unboxes each element, so values are compared by type number rather than by identity.
			if (type == i) {
				countOfTypes++;
			}
		}

		return countOfTypes;
	}

	public int getCountOfMovable(int type) {
		int countOfTypes = 0;

		for (Integer i : listOfMovableSoldiers) {
			if (type == i) {
				countOfTypes++;
			}
		}

		return countOfTypes;
	}

	public int getCountOfRecruited(int type) {
		int countOfTypes = 0;

		for (Integer i : listOfRecruitedSoldiers) {
			if (type == i) {
				countOfTypes++;
			}
		}

		return countOfTypes;
	}

	public void setOwner(int owner) {
		this.ownerOfCity = owner;
	}

	public int getOwner() {
		return this.ownerOfCity;
	}

	/**
	 * Returns the live list, as the movable and not-movable getters also do, so changes made by a
	 * caller alter this city.
	 */
	public ArrayList<Integer> getListOfRecruitedSoldiers() {
		return listOfRecruitedSoldiers;
	}

	public void addRecruitedSoldier(int soldierType) {
		this.listOfRecruitedSoldiers.add(soldierType);
	}

	/**
	 * A stored count kept separate from listOfRecruitedSoldiers; addRecruitedSoldier does not
	 * update it.
	 */
	public int getCountOfRecruitedSoldiers() {
		return countOfRecruitedSoldiers;
	}

	public void setCountOfRecruitedSoldiers(int count) {
		this.countOfRecruitedSoldiers = count;
	}

	public float getBaseX() {
		return this.X_POS;
	}

	public float getBaseY() {
		return this.Y_POS;
	}

	public int getID() {
		return ID;
	}

	public int getActualCountOfSoldiers() {
		return this.listOfMovableSoldiers.size() + this.listOfNotMovableSoldiers.size();
	}

	public ArrayList<Integer> getListOfMovableSoldiers() {
		return listOfMovableSoldiers;
	}

	public ArrayList<Integer> getListOfNotMovableSoldiers() {
		return listOfNotMovableSoldiers;
	}

	public int[] getListOfCastles() {
		return listOfCastles;
	}

	public void setListOfCastles(int[] castles) {
		this.listOfCastles = castles;
	}

	public Building[] getArrayOfBuildings() {
		return this.listOfBuildings;
	}

	public int getCapacityOfCity() {
		return capacityOfCity;
	}

	public void setCapacityOfCity(int capacity) {
		this.capacityOfCity = capacity;
	}

	public void setLevelByIndex(int index, int level) {
		this.arrayOfLevels[index] = level;
	}

	/**
	 * Adds up the type numbers of movable and not-movable soldiers and divides by 20; for types 1,
	 * 2 and 4 this gives 7 / 20 = 0.35. Recruited soldiers are not counted.
	 */
	public float getPowerOfArmy() {
		int power = 0;

		for (int i = 0; i < listOfMovableSoldiers.size(); i++) {
			power += listOfMovableSoldiers.get(i);
		}

		for (int i = 0; i < listOfNotMovableSoldiers.size(); i++) {
			power += listOfNotMovableSoldiers.get(i);
		}

		if (power == 0) {
			return 0;
		}

		return power / 20.0F;
	}

	/**
	 * Appends rather than replaces; clear the list first to replace its contents.
	 */
	public void setSoldiersMovable(ArrayList<Integer> soldiers) {
		this.listOfMovableSoldiers.addAll(soldiers);
	}

	public void addSoldierMovable(int soldier) {
		this.listOfMovableSoldiers.add(soldier);
	}

	public void setSoldiersNotMovable(ArrayList<Integer> soldiers) {
		this.listOfNotMovableSoldiers.addAll(soldiers);
	}

	public void addSoldierNotMovable(int soldier) {
		this.listOfNotMovableSoldiers.add(soldier);
	}

	public void clearMovableSoldiers() {
		this.listOfMovableSoldiers.clear();
	}

	public void clearNotMovableSoldiers() {
		this.listOfNotMovableSoldiers.clear();
	}

	public void clearRecruitedSoldiers() {
		this.listOfRecruitedSoldiers.clear();
	}

	public void removeRecruitedSoldier(int soldierType) {
		// The cast selects remove(Object), which removes the first soldier of that type instead of
		// the element at that index.
		this.listOfRecruitedSoldiers.remove((Integer) soldierType);
	}

	public int getLevelByIndex(int index) {
		return this.arrayOfLevels[index];
	}

	/**
	 * The building takes the city's owner at the moment it is added; a later setOwner on the city
	 * reaches it only through setOwnerToAllBuildings or setOwnerToBuilding.
	 */
	public void addBuilding(Building building, int position) {
		listOfBuildings[position] = building;
		listOfBuildings[position].setOwner(this.getOwner());
	}

	public void setOwnerToBuilding(int owner, int positionOfBuilding) {
		this.listOfBuildings[positionOfBuilding].setOwner(owner);
	}

	public void setOwnerToAllBuildings(int owner) {

		for (int i = 0; i < listOfBuildings.length; i++) {
			listOfBuildings[i].setOwner(owner);
		}

	}

	public void setArrayOfBuildings() {

	}

	/**
	 * Needs both neighbor arrays set. Returns how many neighboring cities plus buildings have an
	 * owner other than this city's; for example, 2 such castles and 1 such building give 3.
	 */
	public int isInDanger() {
		// Counts neighboring cities and buildings held by another owner //

		int count = 0;

		for (int i = 0; i < listOfCastles.length; i++) {
			if (this.getOwner() != GameMap.getCities()[listOfCastles[i]].getOwner()) {
				count++;
			}
		}

		for (int i = 0; i < listOfNeighborBuildings.length; i++) {
			if (this.getOwner() != GameMap.getBuildings()[listOfNeighborBuildings[i]].getOwner()) {
				count++;
			}
		}

		return count;
	}

	public void moveNotMovableSoldiersToMovable() {
		if (listOfNotMovableSoldiers.size() == 0) {
			return;
		}

		for (int i = 0; i < listOfNotMovableSoldiers.size(); i++) {
			listOfMovableSoldiers.add(listOfNotMovableSoldiers.get(i));
		}

		// Cleared after copying so that no soldier ends up in both lists.
		listOfNotMovableSoldiers.clear();
	}

	public void moveRecruitedSoldiersToMovable() {
		if (listOfRecruitedSoldiers.size() == 0) {
			return;
		}

		for (int i = 0; i < listOfRecruitedSoldiers.size(); i++) {
			listOfMovableSoldiers.add(listOfRecruitedSoldiers.get(i));
		}

		listOfRecruitedSoldiers.clear();
	}

	/**
	 * Returns {ids, soldier counts} as parallel arrays for neighboring cities of the given owner
	 * that hold any movable or not-movable soldiers. When none match, both inner arrays are null,
	 * because new int[2][] leaves them unset.
	 */
	public int[][] getFriendlyCitiesWithSoldiers(int owner) {
		int counter = 0;

		int[] friendlyCitiesID = new int[listOfCastles.length];
		int[] friendlyCitiesArmy = new int[listOfCastles.length];

		for (int i = 0; i < listOfCastles.length; i++) {
			if (GameMap.getCities()[listOfCastles[i]].getOwner() == owner
					&& GameMap.getCities()[listOfCastles[i]].getActualCountOfSoldiers() > 0) {
				friendlyCitiesID[counter] = GameMap.getCities()[listOfCastles[i]].getID();
				friendlyCitiesArmy[counter] = GameMap.getCities()[listOfCastles[i]].getActualCountOfSoldiers();
				counter++;
			}

		}

		if (counter == 0) {
			return new int[2][];
		} else {
			return createFinalNeighborArray(friendlyCitiesID, friendlyCitiesArmy, counter);
		}
	}

	public int[][] getFriendlyBuildingsWithSoldiers(int owner) {
		int counter = 0;

		int[] friendlyBuildingsID = new int[listOfNeighborBuildings.length];
		int[] friendlyBuildingsArmy = new int[listOfNeighborBuildings.length];

		for (int i = 0; i < listOfNeighborBuildings.length; i++) {
			if (GameMap.getBuildings()[listOfNeighborBuildings[i]].getOwner() == owner
					&& GameMap.getBuildings()[listOfNeighborBuildings[i]].getActualCountOfSoldiers() > 0) {
				friendlyBuildingsID[counter] = GameMap.getBuildings()[listOfNeighborBuildings[i]].getID();
				friendlyBuildingsArmy[counter] = GameMap.getBuildings()[listOfNeighborBuildings[i]]
						.getActualCountOfSoldiers();
				counter++;
			}
		}

		if (counter == 0) {
			return new int[2][];
		} else {
			return createFinalNeighborArray(friendlyBuildingsID, friendlyBuildingsArmy, counter);
		}
	}

	/**
	 * Trims the parallel arrays to their first counter entries; with counter 2 and arrays of
	 * length 5, only indices 0 and 1 are kept.
	 */
	private int[][] createFinalNeighborArray(int[] id, int[] army, int counter) {
		int[] finalArrayID = new int[counter];
		int[] finalArrayArmy = new int[counter];

		for (int i = 0; i < counter; i++) {
			finalArrayID[i] = id[i];
			finalArrayArmy[i] = army[i];
		}

		return new int[][] {finalArrayID, finalArrayArmy};
	}

	/**
	 * Unlike the friendly lookups, this uses the arrays passed in and counts only movable
	 * soldiers. It returns {matching neighbors, total movable soldiers}.
	 */
	public int[] getNeighborsWithSoldiers(City[] listOfCities, Building[] listOfBuildings, int owner) {
		int countOfCitiesAndBuildings = 0;
		int countOfAvailableSoldiers = 0;

		for (int i = 0; i < listOfCastles.length; i++) {

			if (listOfCities[listOfCastles[i]].getOwner() == owner
					&& listOfCities[listOfCastles[i]].getListOfMovableSoldiers().size() > 0) {
				countOfCitiesAndBuildings++;
				countOfAvailableSoldiers += listOfCities[listOfCastles[i]].getListOfMovableSoldiers().size();
			}
		}

		for (int i = 0; i < listOfNeighborBuildings.length; i++) {
			if (listOfBuildings[listOfNeighborBuildings[i]].getOwner() == owner
					&& listOfBuildings[listOfNeighborBuildings[i]].getListOfMovableSoldiers().size() > 0) {
				countOfCitiesAndBuildings++;
				countOfAvailableSoldiers += listOfBuildings[listOfNeighborBuildings[i]].getListOfMovableSoldiers()
						.size();
			}
		}

		return new int[] {countOfCitiesAndBuildings, countOfAvailableSoldiers};
	}

	/**
	 * Returns a noisy estimate: count is half the soldiers, and the guess adds a random value from
	 * 0 to max(count / 2, 1) - 1. With 10 soldiers, count is 5 and nextInt(2) gives 5 or 6; with 0
	 * or 1 soldier the result is 0.
	 */
	public int getGuessOfSoldiersCount() {
		int count = this.getActualCountOfSoldiers() / 2;

		if (count == 0) {
			return 0;
		}

		int guess = new Random().nextInt(Math.max(count / 2, 1)) + count;

		return guess;
	}

	/**
	 * Upkeep as {gold, food} for the movable and not-movable soldiers, each indexing the tables at
	 * type minus one; types 1 and 3 together cost 60 gold and 40 food.
	 */
	public int[] getPayOfSoldiers() {
		int gold = 0;
		int food = 0;

		for (int i = 0; i < listOfNotMovableSoldiers.size(); i++) {
			gold += COST_OF_SOLDIER_PER_TURN_GOLD[listOfNotMovableSoldiers.get(i) - 1];
			food += COST_OF_SOLDIER_PER_TURN_FOOD[listOfNotMovableSoldiers.get(i) - 1];
		}

		for (int i = 0; i < listOfMovableSoldiers.size(); i++) {
			gold += COST_OF_SOLDIER_PER_TURN_GOLD[listOfMovableSoldiers.get(i) - 1];
			food += COST_OF_SOLDIER_PER_TURN_FOOD[listOfMovableSoldiers.get(i) - 1];
		}

		return new int[] {gold, food};
	}

	/**
	 * Adds up to countOfSoldiers soldiers to the recruited list, spending from local copies of the
	 * enemy's gold and food, and stops once no unlocked type is affordable. The cityID argument is
	 * not read.
	 */
	public void recruitSoldiers(int cityID, int countOfSoldiers, Enemy enemy) {

		int maxTypeOfSoldier = 0;

		int gold = enemy.getGold();
		int food = enemy.getFood();

		for (int i = 0; i < countOfSoldiers; i++) {

			// Turns the highest affordable index into a type number; 0 means that no type is
			// affordable.
			maxTypeOfSoldier = getMaxLevelOfSoldierToRecruit(gold, food) + 1;

			if (maxTypeOfSoldier <= 0) {
				break;
			}

			int soldierType = -1;

			if (maxTypeOfSoldier == 1) {
				soldierType = 1;
			} else {
				// nextInt(max + 1) yields 0 to max and a zero is drawn again, so the type is
				// uniform over 1 to max; with max 3, draws of 1, 2 and 3 are kept.
				while (soldierType < 1) {
					soldierType = new Random().nextInt(maxTypeOfSoldier + 1);
				}
			}

			this.addRecruitedSoldier(soldierType);

			food -= COST_OF_SOLDIER_PER_TURN_FOOD[soldierType - 1];
			gold -= COST_OF_SOLDIER_PER_TURN_GOLD[soldierType - 1];
		}

		enemy.setFood((enemy.getFood() - food) * (-1)); // -243 + 1000 = 757, -1 * 757 = -757
		enemy.setGold((enemy.getGold() - gold) * (-1));
	}

	private int getMaxLevelOfSoldierToRecruit(int gold, int food) {

		// Starts at the army level minus one, so level 0 checks nothing and returns -1, while
		// level 2 tries index 1 and then 0. The result is the highest index whose gold and food
		// costs both fit.
		int loop = this.getLevelByIndex(ARMY_INDEX) - 1;

		/*
		 * Checking a level of upgraded army, which army is able to afford.
		 */

		for (int i = loop; i >= 0; i--) {

			if (gold - COST_OF_SOLDIER_PER_TURN_GOLD[i] >= 0 && food - COST_OF_SOLDIER_PER_TURN_FOOD[i] >= 0) {
				return i;
			}
		}

		return -1;
	}
}
