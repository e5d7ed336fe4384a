/*
 * Holds an owner's gold, food, wood and stone. Each setter adds a delta instead of assigning, and
 * setAssetGrow routes a resource code to the matching setter. setAssetsAndPaySoldiers settles a
 * turn over the sites in GameMap's static city and building arrays: it charges soldier pay, adds
 * income and resets action flags for the given owner. setNotMovableSoldiersToMovable readies that
 * owner's soldiers.
 */
package become.game.medievalconquest.entities;

import become.game.medievalconquest.map.City;
import become.game.medievalconquest.map.GameMap;

public class Entity {

    protected int gold = 0;
    protected  int food = 0;
    protected  int wood = 0;
    protected  int stone = 0;

    /**
     * Codes: 0 food, 1 stone, 2 wood, 3 gold; any other code is ignored.
     */
    public void setAssetGrow(int type, int assetGrow) {
        switch (type) {
            case 0:
                setFood(assetGrow);
                break;
            case 1:
                setStone(assetGrow);
                break;
            case 2:
                setWood(assetGrow);
                break;
            case 3:
                setGold(assetGrow);
                break;
        }
    }

    /**
     * Adds rather than assigns, so negative values deduct; there is no lower bound.
     */
    public void setGold(int gold) {
        this.gold += gold;
    }

    public void setFood(int food) {
        this.food += food;
    }

    public void setWood(int wood) {
        this.wood += wood;
    }

    public void setStone(int stone) {
        this.stone += stone;
    }

    public int getGold() {
        return gold;
    }

    public int getFood() {
        return food;
    }

    public int getWood() {
        return wood;
    }

    public int getStone() {
        return stone;
    }

    public void setAssetsAndPaySoldiers(int typeOfEntity) {
        int i;
        for (i = 0; i < GameMap.getCities().length; i++) {
            if (GameMap.getCities()[i].getOwner() == typeOfEntity) {
                int[] payForSoldiers = GameMap.getCities()[i].getPayOfSoldiers();
                // Pay row 0 is gold and row 1 is food, and both are subtracted.
                setAssetGrow(3, payForSoldiers[0] * -1);
                setAssetGrow(0, payForSoldiers[1] * -1);

                int armyLevel = GameMap.getCities()[i].getLevelByIndex(City.ARMY_LEVEL);
                int capacityLevel = GameMap.getCities()[i].getLevelByIndex(City.CAPACITY_LEVEL);
                // Integer mean of the two table entries: hypothetical entries 10 and 15 give 12.
                // Both levels must be valid indexes into GOLD_GAIN.
                int goldGain = (City.GOLD_GAIN[armyLevel] + City.GOLD_GAIN[capacityLevel]) / 2;
                setGold(goldGain);

                for (int j = 0; j < GameMap.getCities()[i].actionFinished.length; j++) {
                    GameMap.getCities()[i].actionFinished[j] = false;
                }
            }
        }
        for (i = 0; i < GameMap.getBuildings().length; i++) {
            // A building's type is used as its resource code for setAssetGrow.
            int typeOfBuilding = GameMap.getBuildings()[i].getType();
            if (GameMap.getBuildings()[i].getOwner() == typeOfEntity) {
                int[] payForSoldiers = GameMap.getBuildings()[i].getPayOfSoldiers();
                setAssetGrow(3, payForSoldiers[0] * -1);
                setAssetGrow(0, payForSoldiers[1] * -1);
                // Pay is charged for every owned building, but income only comes when its city has
                // the same owner.
                if (GameMap.getBuildings()[i].getCityOwner() == typeOfEntity) {
                    int assetGrow = GameMap.getBuildings()[i].getAssetGrow();
                    GameMap.getBuildings()[i].setActionFinished(false);
                    setAssetGrow(typeOfBuilding, assetGrow);
                }
            }
        }
    }

    /**
     * Cities also release recruited soldiers and reset their recruit count; buildings only release
     * soldiers that were not movable.
     */
    public void setNotMovableSoldiersToMovable(int owner) {
        int i;
        for (i = 0; i < GameMap.getCities().length; i++) {
            if (GameMap.getCities()[i].getOwner() == owner) {
                GameMap.getCities()[i].moveNotMovableSoldiersToMovable();
                GameMap.getCities()[i].moveRecruitedSoldiersToMovable();
                GameMap.getCities()[i].setCountOfRecruitedSoldiers(0);
            }
        }
        for (i = 0; i < GameMap.getBuildings().length; i++) {
            if (GameMap.getBuildings()[i].getOwner() == owner) {
                GameMap.getBuildings()[i].moveNotMovableSoldiersToMovable();
            }
        }
    }
}
