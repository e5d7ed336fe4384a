/*
 * Models one map building as a tiled sprite that keeps an owner, a growth level, two arrays of
 * neighbour indexes and two lists of soldier type codes, split into movable and not movable. The
 * neighbour arrays index into the city and building arrays returned by GameMap, or into the arrays
 * a caller passes in, so both setListOfNeighborCities and setListOfNeighborBuildings must be
 * called before any neighbour query. The neighbour queries count or collect the neighbours whose
 * owner matches or differs from a given one, which lets AI code judge danger and find nearby
 * armies. Growth goes up one level per call to setNewLevelOfGrow, but only while actionFinished is
 * true, and the level picks the yield from growOfAsset.
 */
package become.game.medievalconquest.map;

import java.util.ArrayList;
import java.util.Random;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Building extends TiledSprite {

    public static final int TYPE_FARM = 0;
    public static final int TYPE_IRON_MINE = 1;
    public static final int TYPE_SAW_MILL = 2;

    // Kinds of army ownership
    public static final int ARMY_PLAYER = 1;
    public static final int ARMY_ENEMY = 2;
    public static final int ARMY_EMPTY = 3;
    // Who own this building 
    protected int owner = -1;
    /**
     * Both the owning city and the city ID start at -1 and keep that value until their setters are
     * called.
     */
    protected int cityOwner = -1;
    /**
     * Used as an index into growOfAsset, so it must stay below that array's length.
     */
    protected int levelOfGrow = 0;
    /**
     * Holds indexes into a city array, not object references. The field stays null until its
     * setter is called.
     */
    protected int[] listNeighborOfCities;
    protected int[] listNeighborOfBuildings;
    /**
     * Gates setNewLevelOfGrow, which raises the level only while this flag is true.
     */
    protected boolean actionFinished = false;
    protected int IDofCity = -1;
    protected final int type, ID;
    protected final float X_POS, Y_POS;
    /**
     * Both arrays are stored as passed in, not copied, so later changes made through the caller's
     * arrays show up here.
     */
    public final int[] growOfAsset, costOfAssetLevelGold;
    // Save information about soldiers inside
    protected ArrayList<Integer> listOfMovableSoldiers;
    /**
     * Each entry is a soldier type code starting at 1, because getPayOfSoldiers subtracts 1 to
     * index the City cost tables.
     */
    protected ArrayList<Integer> listOfNotMovableSoldiers;

    // Constructor
    public Building(float xPos, float yPos,
            TiledTextureRegion pTiledTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager,
            int id, int typeOfBuilding, int[] assetGrow, int[] assetCostGold) {
        super(xPos, yPos, pTiledTextureRegion, pVertexBufferObjectManager);
        // Define which type
        this.type = typeOfBuilding;
        this.ID = id;
        this.X_POS = xPos;
        this.Y_POS = yPos;
        this.growOfAsset = assetGrow;
        this.costOfAssetLevelGold = assetCostGold;
        // Add new list of soldiers
        listOfMovableSoldiers = new ArrayList<Integer>();
        listOfNotMovableSoldiers = new ArrayList<Integer>();
    }
    // Return how many neighbouring cities and buildings have a different owner

    public int isInDanger() {
        // Neighbours still at the default owner -1 also count when this building has an owner. For
        // example, with 3 neighbour cities owned by 1, 2 and 2 and this owner set to 1, the count
        // is 2.
        int count = 0;
        // Cities
        for (int i = 0; i < listNeighborOfCities.length; i++) {
            if (this.getOwner() != GameMap.getCities()[listNeighborOfCities[i]].getOwner()) {
                count++;
            }
        }
        // Buildings
        for (int i = 0; i < listNeighborOfBuildings.length; i++) {
            if (this.getOwner() != GameMap.getBuildings()[listNeighborOfBuildings[i]].getOwner()) {
                count++;
            }
        }
        return count;
    }

    public void setListOfNeighborCities(int[] cities) {
        this.listNeighborOfCities = cities;
    }

    public int[] getListOfNeighborCities() {
        return this.listNeighborOfCities;
    }

    public void setListOfNeighborBuildings(int[] buildings) {
        this.listNeighborOfBuildings = buildings;
    }

    public int[] getListOfNeighborBuildings() {
        return this.listNeighborOfBuildings;
    }

    /**
     * Builds a new list, movable soldiers first, so the caller can change it without touching this
     * building's lists.
     */
    public ArrayList<Integer> getListOfAllSoldiers() {
        ArrayList<Integer> soldiers = new ArrayList<Integer>();
        soldiers.addAll(listOfMovableSoldiers);
        soldiers.addAll(listOfNotMovableSoldiers);
        return soldiers;
    }

    public int getActualCountOfSoldiers() {
        return listOfMovableSoldiers.size() + listOfNotMovableSoldiers.size();
    }

    public void addSoldierToMovable(int soldierType) {
        listOfMovableSoldiers.add(soldierType);
    }

    public void addSoldierToNotMovable(int soldierType) {
        listOfNotMovableSoldiers.add(soldierType);
    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes this building
     * directly.
     */
    public ArrayList<Integer> getListOfMovableSoldiers() {
        return this.listOfMovableSoldiers;
    }

    public ArrayList<Integer> getListOfNotMovableSoldiers() {
        return this.listOfNotMovableSoldiers;
    }

    public void moveNotMovableSoldiersToMovable() {
        // Nothing to move, so the method returns early.
        if (listOfNotMovableSoldiers.size() == 0) {
            return;
        }
        // Appends in the existing order and clears only after copying, so no soldier is lost or
        // counted twice.
        for (int i = 0; i < listOfNotMovableSoldiers.size(); i++) {
            listOfMovableSoldiers.add(listOfNotMovableSoldiers.get(i));
        }
        listOfNotMovableSoldiers.clear();
    }

    /**
     * Returns {gold, food}. Each soldier adds the per-turn cost stored at index type - 1 in the
     * City tables, so a type 0 soldier would index -1 and throw.
     */
    public int[] getPayOfSoldiers() {
        int gold = 0;
        int food = 0;
        for (int i = 0; i < listOfNotMovableSoldiers.size(); i++) {
            gold += City.COST_OF_SOLDIER_PER_TURN_GOLD[listOfNotMovableSoldiers.get(i) - 1];
            food += City.COST_OF_SOLDIER_PER_TURN_FOOD[listOfNotMovableSoldiers.get(i) - 1];
        }
        for (int i = 0; i < listOfMovableSoldiers.size(); i++) {
            gold += City.COST_OF_SOLDIER_PER_TURN_GOLD[listOfMovableSoldiers.get(i) - 1];
            food += City.COST_OF_SOLDIER_PER_TURN_FOOD[listOfMovableSoldiers.get(i) - 1];
        }
        return new int[]{gold, food};
    }

    public int getType() {
        return this.type;
    }

    public void setIDofCity(int id) {
        this.IDofCity = id;
    }

    public int getIdOfCity() {
        return this.IDofCity;
    }

    public int getLevelOfGrow() {
        return this.levelOfGrow;
    }

    public void setLevelOfGrow(int level) {
        this.levelOfGrow = level;
    }

    public int getID() {
        return this.ID;
    }

    public float getXpos() {
        return this.X_POS;
    }

    public float getYpos() {
        return this.Y_POS;
    }

    public int getOwner() {
        return this.owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public boolean getActionFinished() {
        return this.actionFinished;
    }

    public void setActionFinished(boolean action) {
        this.actionFinished = action;
    }

    /**
     * Adds the movable and not movable counts, each found by a linear scan that compares against
     * the type code.
     */
    public int getCountOfType(int type) {
        return this.getCountOfMovable(type) + this.getCountOfNotMovable(type);
    }

    public int getCountOfNotMovable(int type) {
        int countOfTypes = 0;
        // Check each soldier in list of soldiers
        for (Integer i : listOfNotMovableSoldiers) {
            // Compares the int with the Integer by unboxing, not by reference.
            if (type == i) {
                countOfTypes++;
            }
        }
        return countOfTypes;
    }

    public int getCountOfMovable(int type) {
        int countOfTypes = 0;
        // Check each soldier in list of soldiers
        for (Integer i : listOfMovableSoldiers) {
            if (type == i) {
                countOfTypes++;
            }
        }
        return countOfTypes;
    }

    public int getCityOwner() {
        return cityOwner;
    }

    public void setCityOwner(int owner) {
        this.cityOwner = owner;
    }

    public void clearMovableSoldiers() {
        this.listOfMovableSoldiers.clear();
    }

    public void clearNotMovableSoldiers() {
        this.listOfNotMovableSoldiers.clear();
    }

    /**
     * Appends to the existing list rather than replacing it, so a caller that wants to replace the
     * contents clears it first.
     */
    public void setMovableSoldiers(ArrayList<Integer> soldiers) {
        this.listOfMovableSoldiers.addAll(soldiers);
    }

    public void setNotMovableSoldiers(ArrayList<Integer> soldiers) {
        this.listOfNotMovableSoldiers.addAll(soldiers);
    }

    /**
     * Does nothing unless actionFinished is true, so a building gains at most one level per call.
     */
    public void setNewLevelOfGrow() {
        if (actionFinished) {
            this.levelOfGrow++;
        }
    }

    public int getAssetGrow() {
        // Throws if levelOfGrow has reached the length of growOfAsset.
        return this.growOfAsset[this.levelOfGrow];
    }

    // Return count of soldiers that can be selected by AI, 0 if too few soldiers
    public int getGuessOfSoldiersCount() {
        // Takes half the soldiers, with integer division, as the base guess.
        int count = getActualCountOfSoldiers() / 2;
        if (count == 0) {
            return 0;
        } else {
            Random rand = new Random();
            int spread = count / 2;
            // The result lies in [count, count + spread - 1]. For example, 10 soldiers give count
            // 5 and spread 2, so the result is 5 or 6. With 2 or 3 soldiers, spread is 0 and the
            // result is exactly 1.
            return spread == 0 ? count : rand.nextInt(spread) + count;
        }
    }

    // Return a array of two arrays
    // First array contain IDs of City with soldiers
    // Second contain IDs of Building with soldiers
    public int[][] getBuildingsAndCitiesWithSoldiers(City[] listOfCities, Building[] listOfBuildings, boolean danger) {
        // The working arrays are sized for the worst case, where every neighbour matches, and are
        // trimmed to the filled length afterwards.
        int[] idOfCities = new int[listNeighborOfCities.length];
        int[] idOfBuildings = new int[listNeighborOfBuildings.length];
        int indexCities = 0;
        int indexBuildings = 0;
        // Cities
        for (int i = 0; i < listNeighborOfCities.length; i++) {
            // In danger mode it collects every neighbour with a different owner, whatever its
            // army. Otherwise it collects only neighbours with the same owner that have at least
            // one movable soldier.
            if (danger) {
                if (this.getOwner() != listOfCities[listNeighborOfCities[i]].getOwner()) {
                    idOfCities[indexCities] = listOfCities[listNeighborOfCities[i]].getID();
                    indexCities++;
                }
            } else if (this.getOwner() == listOfCities[listNeighborOfCities[i]].getOwner()
                    && listOfCities[listNeighborOfCities[i]].getListOfMovableSoldiers().size() > 0) {
                idOfCities[indexCities] = listOfCities[listNeighborOfCities[i]].getID();
                indexCities++;
            }
        }
        // Copies only the filled prefix, so the returned rows hold no trailing zeros.
        int[] idOfCitiesWithSoldiers = new int[indexCities];
        for (int i = 0; i < indexCities; i++) {
            idOfCitiesWithSoldiers[i] = idOfCities[i];
        }
        // Buildings
        for (int i = 0; i < listNeighborOfBuildings.length; i++) {
            if (danger) {
                if (this.getOwner() != listOfBuildings[listNeighborOfBuildings[i]].getOwner()) {
                    idOfBuildings[indexBuildings] = listOfBuildings[listNeighborOfBuildings[i]].getID();
                    indexBuildings++;
                }
            } else if (this.getOwner() == listOfBuildings[listNeighborOfBuildings[i]].getOwner()
                    && listOfBuildings[listNeighborOfBuildings[i]].getListOfMovableSoldiers().size() > 0) {
                idOfBuildings[indexBuildings] = listOfBuildings[listNeighborOfBuildings[i]].getID();
                indexBuildings++;
            }
        }
        int[] idOfBuildingsWithSoldiers = new int[indexBuildings];
        for (int i = 0; i < indexBuildings; i++) {
            idOfBuildingsWithSoldiers[i] = idOfBuildings[i];
        }
        return new int[][]{idOfCitiesWithSoldiers, idOfBuildingsWithSoldiers};
    }

    // Get all city that is near and have army and owner is same
    public int[][] getFriendlyCitiesWithSoldiers(int owner) {
        int counter = 0;
        int friendlyCitiesID[] = new int[listNeighborOfCities.length];
        int friendlyCitiesArmy[] = new int[listNeighborOfCities.length];
        // Each city
        for (int i = 0; i < listNeighborOfCities.length; i++) {
            // This check counts all soldiers, movable or not, unlike getCountOfCitiesWithSoldiers,
            // which counts only movable ones.
            if (GameMap.getCities()[listNeighborOfCities[i]].getOwner() == owner
                    && GameMap.getCities()[listNeighborOfCities[i]].getActualCountOfSoldiers() > 0) {
                friendlyCitiesID[counter] = GameMap.getCities()[listNeighborOfCities[i]].getID();
                friendlyCitiesArmy[counter] = GameMap.getCities()[listNeighborOfCities[i]].getActualCountOfSoldiers();
                counter++;
            }
        }
        if (counter == 0) {
            // With no match, both rows of the returned array are null rather than empty, so a
            // caller must check for null before reading them.
            return new int[2][];
        } else {
            // Returns two parallel rows: row 0 holds the neighbour IDs and row 1 their soldier
            // counts, trimmed to counter entries.
            return createFinalNeighborArray(friendlyCitiesID, friendlyCitiesArmy, counter);
        }
    }

    public int[][] getFriendlyBuildingsWithSoldiers(int owner) {
        int counter = 0;
        int friendlyBuildingsID[] = new int[listNeighborOfBuildings.length];
        int friendlyBuildingsArmy[] = new int[listNeighborOfBuildings.length];
        // Each building
        for (int i = 0; i < listNeighborOfBuildings.length; i++) {
            if (GameMap.getBuildings()[listNeighborOfBuildings[i]].getOwner() == owner
                    && GameMap.getBuildings()[listNeighborOfBuildings[i]].getActualCountOfSoldiers() > 0) {
                friendlyBuildingsID[counter] = GameMap.getBuildings()[listNeighborOfBuildings[i]].getID();
                friendlyBuildingsArmy[counter] = GameMap.getBuildings()[listNeighborOfBuildings[i]].getActualCountOfSoldiers();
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
     * Both input arrays must hold at least counter entries, and only their first counter entries
     * are copied.
     */
    private int[][] createFinalNeighborArray(int[] id, int[] army, int counter) {
        int[] finalArrayID = new int[counter];
        int[] finalArrayArmy = new int[counter];
        // Copy values
        for (int i = 0; i < counter; i++) {
            finalArrayID[i] = id[i];
            finalArrayArmy[i] = army[i];
        }
        return new int[][]{finalArrayID, finalArrayArmy};
    }

    // Return first item of array is count of Cities and Building with movable soldiers
    // Second item is overall count of movable soldiers
    public int[] getCountOfCitiesWithSoldiers(City[] listOfCities, Building[] listOfBuildings, int owner) {
        // A neighbour adds to both totals only when its owner matches and it has movable soldiers.
        // For example, two matching neighbours with 3 and 4 movable soldiers give {2, 7}.
        int countOfCitiesAndBuildings = 0;
        int countOfAvailableSoldiers = 0;
        // Cities
        for (int i = 0; i < listNeighborOfCities.length; i++) {
            if (listOfCities[listNeighborOfCities[i]].getOwner() == owner
                    && listOfCities[listNeighborOfCities[i]].getListOfMovableSoldiers().size() > 0) {
                countOfCitiesAndBuildings++;
                countOfAvailableSoldiers += listOfCities[listNeighborOfCities[i]].getListOfMovableSoldiers().size();
            }
        }
        // Buildings
        for (int i = 0; i < listNeighborOfBuildings.length; i++) {
            if (listOfBuildings[listNeighborOfBuildings[i]].getOwner() == owner
                    && listOfBuildings[listNeighborOfBuildings[i]].getListOfMovableSoldiers().size() > 0) {
                countOfCitiesAndBuildings++;
                countOfAvailableSoldiers += listOfBuildings[listNeighborOfBuildings[i]].getListOfMovableSoldiers().size();
            }
        }
        return new int[]{countOfCitiesAndBuildings, countOfAvailableSoldiers};
    }

    public float getPowerOfArmy() {
        // Sums the type codes themselves as weights, so a higher type code adds more power.
        int power = 0;
        // Add power of movables
        for (int i = 0; i < listOfMovableSoldiers.size(); i++) {
            power += listOfMovableSoldiers.get(i);
        }
        // Add power of not movables
        for (int i = 0; i < listOfNotMovableSoldiers.size(); i++) {
            power += listOfNotMovableSoldiers.get(i);
        }
        if (power == 0) {
            return 0;
        }
        // Power is the sum of the soldier type values over 20, divided in float so fractions are
        // kept: types 1, 2 and 3 give 6 / 20 = 0.3.
        return power / 20f;
    }
}
