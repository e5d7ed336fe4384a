/*
 * Describes one planned action for the enemy side and carries it out on the map. A caller sets
 * source and destination with setSource and setDestination, then one of the set...Task methods
 * fixes the task kind and a float priority, and executeTask acts on it. Attack and move tasks hand
 * soldier lists to the GameMap before starting its move step. Recruit and unlock tasks spend the
 * Enemy's resources and raise levels in the static city and building arrays. Soldier counts at one
 * place are kept to at most 20 throughout.
 */
package become.game.medievalconquest.battle.utils;

import become.game.medievalconquest.entities.Enemy;
import become.game.medievalconquest.map.Building;
import become.game.medievalconquest.map.City;
import become.game.medievalconquest.map.GameMap;

import java.util.ArrayList;
import java.util.Random;

public class TaskForAI{
	/**
	 * Task kinds stored in typeOfTask; executeTask switches on them, and a value outside 1 to 6
	 * makes it do nothing.
	 */
	public static final int TASK_ATTACK = 1;
	public static final int TASK_MOVE = 2;
	public static final int TASK_RECRUIT = 3;
	public static final int TASK_UNLOCK_ARMY = 4;
	public static final int TASK_UNLOCK_CAPACITY = 5;
	public static final int TASK_UNLOCK_BUILDING = 6;
	
	private int typeOfTask;
	private int idOfSource;
	private int idOfDestination;
	/**
	 * sourceType and destinationType hold GameMap.MOVE_CITY or GameMap.MOVE_BUILDING and decide
	 * whether an id indexes GameMap.getCities() or GameMap.getBuildings(); destinationType is also
	 * added into some priorities.
	 */
	private int sourceType;
	private int destinationType;
	private float priorityOfTask;
	/**
	 * Stays 0 for unlock tasks; recruit, attack and move steps lower it in place to fit the
	 * 20-soldier limit or the soldiers available, so it can be smaller after executeTask.
	 */
	private int countOfNeededSoldiers = 0;
	
	/**
	 * Reads destinationType, so setDestination must come first. The float cast makes the division
	 * fractional: destinationType 2 with dangerCount 4 gives 0.5, and a zero dangerCount yields a
	 * non-finite float instead of an exception.
	 */
	public void setAttackTask(int dangerCount, int countOfNeededSoldiers){
		this.typeOfTask = TASK_ATTACK;
		this.countOfNeededSoldiers = countOfNeededSoldiers;
		this.priorityOfTask = (float)this.destinationType / dangerCount;
	}
	
	public void setSupportTask(int countOfNeededSoldiers, int realCountOfSoldiers, int costOfDefen, int countOfDangerForNeighbors){
		this.countOfNeededSoldiers = countOfNeededSoldiers;
		this.typeOfTask = TASK_MOVE;
		// The two ratios reduce to realCountOfSoldiers / costOfDefen, which is divided by the
		// danger count (taken as 1 when 0) and then raised by destinationType. For example, real
		// 4, cost 5, danger 2 and destination type 1 give 0.8 / 2 + 1 = 1.4.
		this.priorityOfTask = ((float)countOfNeededSoldiers / costOfDefen) * ((float)realCountOfSoldiers / countOfNeededSoldiers) / (countOfDangerForNeighbors == 0 ? 1 : countOfDangerForNeighbors) + this.destinationType;
	}
	
	public void setUnlockArmyTask(int countOfDangerNeighbors, int nextLevelArmy, int actualLevel){
		this.typeOfTask = TASK_UNLOCK_ARMY;
		// At level 0 the next level value is itself the priority. After that the priority falls as
		// the next level or danger grows: level 1, next 2, danger 1 gives 1 / 3, about 0.33.
		if(actualLevel == 0)
			this.priorityOfTask = nextLevelArmy;
		else this.priorityOfTask = (float)actualLevel / (nextLevelArmy + countOfDangerNeighbors);
	}
	
	public void setUnlockCapacityTask(int countOfDangerNeighbors, int nextLevelCapacity, int actualLevel){
		this.typeOfTask = TASK_UNLOCK_CAPACITY;
		if(actualLevel == 0)
			this.priorityOfTask = nextLevelCapacity;
		else this.priorityOfTask = (float)actualLevel / (nextLevelCapacity + countOfDangerNeighbors);
	}
	
	public void setRecruitTask(int countOfSoldiersForRecruit, int countOfDangerNeighbors){
		this.typeOfTask = TASK_RECRUIT;
		// With no dangerous neighbors the soldier count is the priority; otherwise it is divided
		// by them, e.g. 6 soldiers and 2 danger neighbors give 3.
		if(countOfDangerNeighbors == 0)
			this.priorityOfTask = countOfSoldiersForRecruit;
		else this.priorityOfTask = (float)countOfSoldiersForRecruit / countOfDangerNeighbors;
		this.countOfNeededSoldiers = countOfSoldiersForRecruit;
	}	
	
	public void setUnlockBuildingLevelTask(int nextLevel, int actualLevel,  int countOfDangerNeighbors){
		this.typeOfTask = TASK_UNLOCK_BUILDING;
		// Unlike the army and capacity versions, level 0 is also divided by a positive danger
		// count, e.g. next level 4 with 2 danger neighbors gives 2.
		if(actualLevel == 0){
			if(countOfDangerNeighbors > 0)
				this.priorityOfTask = (float)nextLevel / countOfDangerNeighbors;
			else
				this.priorityOfTask = nextLevel;
		}
		else this.priorityOfTask = (float)actualLevel / (nextLevel + countOfDangerNeighbors);
	}
	
	public void setSource(int sourceType, int idOfSource){
		this.idOfSource = idOfSource;
		this.sourceType = sourceType;
	}
	
	public void setDestination(int destinationType, int idOfDestination){
		this.idOfDestination = idOfDestination;
		this.destinationType = destinationType;
	}
	
	/**
	 * Computes (neededSoldiers / countOfSupport + destinationType + countOfDangerNeighbors) /
	 * (destinationCountOfNeighbors * countOfNeighborsForSupport). For example, 6 / 3 + 1 + 2 = 5,
	 * divided by 2 * 1, gives 2.5.
	 */
	public void setPriorityForSupport(int neededSoldiers, int countOfSupport, int destinationCountOfNeighbors, int countOfDangerNeighbors, int countOfNeighborsForSupport){
		float priority = (float)neededSoldiers / countOfSupport;
		priority += this.destinationType;
		priority += countOfDangerNeighbors;
		priority /= destinationCountOfNeighbors * countOfNeighborsForSupport;
		this.priorityOfTask = priority;
	}
	
	public int getCountOfNeededSoldiers() {
		return countOfNeededSoldiers;
	}
	
	public void setCountOfNeededSoldiers(int countOfNeededSoldiers) {
		this.countOfNeededSoldiers = countOfNeededSoldiers;
	}
	
	public float getPriority(){
		return priorityOfTask;
	}
	
	public int getIdOfSource(){
		return idOfSource;
	}
	
	public int getIdOfDestination(){
		return idOfDestination;
	}
	
	public int getTypeSource(){
		return sourceType;
	}
	
	public int getTypeOfDestination(){
		return destinationType;
	}
	
	public int getTypeOfTask(){
		return typeOfTask;
	}
	
	public void executeTask(GameMap gameMap, Enemy enemy){
		switch(this.typeOfTask){
		case TASK_ATTACK:
			// Source and destination are set on the map before the lists are built. Defenders are
			// every soldier at the destination, and attackers come from createSoldiersForMove.
			gameMap.clearListOfSoldiersForDefend();
			gameMap.clearListOfSoldiersForMove();
			setSrcDstForMap(gameMap);
			setDestinationSoldiers(gameMap);
			setSourceSoldiers(gameMap);
			gameMap.setAttackerOnMap(3);
			gameMap.runMoveAnimation(City.OWNER_ENEMY, City.OWNER_PLAYER);
			break;
		case TASK_MOVE:
			// Moves only between places with the same owner; nothing reaches the map's destination
			// step when prepareSoldiersForMove finds no soldier to send.
			if(hasSrcDstOneOwner()){
				gameMap.clearListOfSoldiersForMove();
				setSrcDstForMap(gameMap);
				if(prepareSoldiersForMove(gameMap)){
					gameMap.selectDestinationOfSoldiers(City.OWNER_ENEMY, City.OWNER_ENEMY);
					gameMap.clearListOfSoldiersForMove();
				}
			}
			break;
		case TASK_RECRUIT:{
				// Army level plus one is the exclusive bound for nextInt, so soldier levels 0 up
				// to the current army level can be drawn; army level 2 allows 0, 1 or 2.
				int actualLevelOfCapacity = GameMap.getCities()[this.idOfSource].getLevelByIndex(City.ARMY_LEVEL) + 1;
				// Trims the order so soldiers present plus new ones stay at most 20, e.g. 17
				// present and 6 wanted becomes 3.
				if((GameMap.getCities()[this.idOfSource].getActualCountOfSoldiers() + this.countOfNeededSoldiers) > 20)
					this.countOfNeededSoldiers = 20 - GameMap.getCities()[this.idOfSource].getActualCountOfSoldiers();
				 // Works on local copies of gold and food, and hands only the difference back to
				 // the enemy at the end.
				 int gold = enemy.getGold();
				 int food = enemy.getFood();
				for(int i = 0; i < this.countOfNeededSoldiers; i++){
					// A recruit starts only if level 0 is affordable. That also guarantees the
					// retry loop below ends, since nextInt can always return 0.
					if((gold - City.COST_OF_SOLDIER_PER_TURN_GOLD[0]) >= 0 && (food - City.COST_OF_SOLDIER_PER_TURN_FOOD[0]) >= 0){
						int levelOfSoldier = new Random().nextInt(actualLevelOfCapacity);
						while((gold - City.COST_OF_SOLDIER_PER_TURN_GOLD[levelOfSoldier]) < 0 || (food - City.COST_OF_SOLDIER_PER_TURN_FOOD[levelOfSoldier]) < 0){
							levelOfSoldier = new Random().nextInt(actualLevelOfCapacity);
						}
							gold -= City.COST_OF_SOLDIER_PER_TURN_GOLD[levelOfSoldier];
							food -= City.COST_OF_SOLDIER_PER_TURN_FOOD[levelOfSoldier];
							
							// The recruit list stores levelOfSoldier + 1, so stored values start
							// at 1, not 0.
							GameMap.getCities()[this.idOfSource].getListOfRecruitedSoldiers().add(levelOfSoldier + 1);
					}
					else this.countOfNeededSoldiers--;
				}
				// (held - left) * -1 is minus the amount spent, e.g. 100 held and 70 left passes
				// -30.
				enemy.setGold((enemy.getGold() - gold) * -1);
				enemy.setFood((enemy.getFood() - food) * -1);
				break;
		}
		case TASK_UNLOCK_ARMY:{
				// The current level indexes the research cost tables, and success raises it by
				// one. canUnlockLevel refuses above level 2, so it reaches 3 at most.
				int actualLevelCapacity = GameMap.getCities()[this.idOfSource].getLevelByIndex(City.ARMY_LEVEL);
				if(canUnlockLevel(actualLevelCapacity, City.ARMY_LEVEL, enemy)){
					payForUnlockLevel(enemy, City.ARMY_LEVEL,actualLevelCapacity);
					GameMap.getCities()[this.idOfSource].setLevelByIndex(City.ARMY_LEVEL, actualLevelCapacity + 1);
				}
				
			}
		break;
		case TASK_UNLOCK_CAPACITY:{
				int actualCapacityLevel =GameMap.getCities()[this.idOfSource].getLevelByIndex(City.CAPACITY_LEVEL);
				if(canUnlockLevel(actualCapacityLevel, City.CAPACITY_LEVEL, enemy)){
					payForUnlockLevel(enemy, City.CAPACITY_LEVEL,actualCapacityLevel);
					GameMap.getCities()[this.idOfSource].setLevelByIndex(City.CAPACITY_LEVEL, actualCapacityLevel + 1);
				}
			}
			break;
		case TASK_UNLOCK_BUILDING:{
			int actualLevel = GameMap.getBuildings()[this.idOfSource].getLevelOfGrow();
			// -1 matches neither research type; with a building source canUnlockLevel takes its
			// building branch, and payForUnlockLevel ignores the 0 because typeOfTask selects the
			// building cost.
			if(canUnlockLevel(actualLevel, -1, enemy)){
				payForUnlockLevel(enemy, 0,actualLevel);
				GameMap.getBuildings()[this.idOfSource].setLevelOfGrow(actualLevel + 1);
			}
			break;
		}
	}
	}
	
	public boolean canAttack(){
		// True when the source, city or building by sourceType, has at least one movable soldier.
		return this.sourceType == GameMap.MOVE_CITY ? GameMap.getCities()[this.idOfSource].getListOfMovableSoldiers().size() > 0 
				: GameMap.getBuildings()[this.idOfSource].getListOfMovableSoldiers().size() > 0;
	}
	
	private void setSrcDstForMap(GameMap gameMap){
		if(this.destinationType == GameMap.MOVE_BUILDING)
			gameMap.setDestinationBuilding(GameMap.getBuildings()[this.getIdOfDestination()]);
		else
			gameMap.setDestinationCity(GameMap.getCities()[this.getIdOfDestination()]);		
		if(this.sourceType == GameMap.MOVE_BUILDING)
			gameMap.setSourceBuilding(GameMap.getBuildings()[this.getIdOfSource()]);
		else gameMap.setSourceCity(GameMap.getCities()[this.getIdOfSource()]);
	}
	
	private ArrayList<Integer> createSoldiersForMove(){
		ArrayList<Integer> listOfSoldiers = null;
		if(this.sourceType == GameMap.MOVE_BUILDING) //--- set Soldiers from the source for move to destination
			listOfSoldiers = GameMap.getBuildings()[this.idOfSource].getListOfMovableSoldiers();
		else  listOfSoldiers = GameMap.getCities()[idOfSource].getListOfMovableSoldiers();
		// Only a same-owner move is limited by the room left under 20 at the destination, e.g. 15
		// there and 8 needed becomes 5.
		if(hasSrcDstOneOwner()){
			int countOfAllSoldiers = getCountOfAllSoldiersInCity(this.destinationType, this.idOfDestination);
			if((20 - countOfAllSoldiers - this.countOfNeededSoldiers) < 0)
				this.countOfNeededSoldiers = 20 - countOfAllSoldiers;
		}
		// Copies the first countOfNeededSoldiers movable soldiers in list order into a new list.
		// With too few, it returns the list the source gave and lowers the count to its size.
		if(listOfSoldiers.size() >= this.countOfNeededSoldiers){
			ArrayList<Integer> mySoldiers = new ArrayList<Integer>();
			for(int i = 0; i< this.countOfNeededSoldiers; i++)
				mySoldiers.add(listOfSoldiers.get(i));
			listOfSoldiers = mySoldiers;
		}
		else {
			this.countOfNeededSoldiers = listOfSoldiers.size();
		}
		
		return listOfSoldiers;
	}
	
	/**
	 * Defenders are the full soldier list of the destination city or building, as returned by it.
	 */
	private ArrayList<Integer> createSoldiersForDefend(int typeOfDestination, int idOfDestination){
		ArrayList<Integer> listOfSoldiers = null;
		if(typeOfDestination == GameMap.MOVE_BUILDING)
			listOfSoldiers = GameMap.getBuildings()[idOfDestination].getListOfAllSoldiers();
		else  listOfSoldiers = GameMap.getCities()[idOfDestination].getListOfAllSoldiers();
		return listOfSoldiers;
	}
	
	private int getCountOfAllSoldiersInCity(int typeOfDestination, int idOfDestination){
		int countOfAllSoldiers = 0;
		if(typeOfDestination == GameMap.MOVE_CITY)
			countOfAllSoldiers = GameMap.getCities()[idOfDestination].getActualCountOfSoldiers();
		else
			countOfAllSoldiers = GameMap.getBuildings()[idOfDestination].getActualCountOfSoldiers();
		return countOfAllSoldiers;
	}
	
	private void setDestinationSoldiers(GameMap gameMap){
		gameMap.setListOfSoldiersForDefend(createSoldiersForDefend(this.destinationType, this.idOfDestination));
	}
	
	private void setSourceSoldiers(GameMap gameMap){
		gameMap.setListOfSoldiersForMove(createSoldiersForMove());
	}
	
	/**
	 * Compares getOwner() of source and destination, each looked up as city or building by its
	 * type.
	 */
	public boolean hasSrcDstOneOwner(){
		int ownerSrc = 0, ownerDst = 0;
		if(this.sourceType == GameMap.MOVE_BUILDING)
			ownerSrc = GameMap.getBuildings()[this.getIdOfSource()].getOwner();
		else  ownerSrc = GameMap.getCities()[this.getIdOfSource()].getOwner();
		if(this.destinationType == GameMap.MOVE_BUILDING)
			ownerDst = GameMap.getBuildings()[this.getIdOfDestination()].getOwner();
		else ownerDst = GameMap.getCities()[this.getIdOfDestination()].getOwner();
		return ownerSrc == ownerDst;
	}
	
	/**
	 * Free space is 20 minus the destination's soldiers, and the count is lowered to it. Returns
	 * false without touching the map when no soldier is picked, including when free space is zero
	 * or less.
	 */
	public boolean prepareSoldiersForMove(GameMap gameMap){
		boolean isPrepared = false;
		int freeSpaceForSoldiersAtDestination = 0;
		if(this.destinationType == GameMap.MOVE_CITY)
			freeSpaceForSoldiersAtDestination = 20 - GameMap.getCities()[this.idOfDestination].getActualCountOfSoldiers();
		else freeSpaceForSoldiersAtDestination = 20 - GameMap.getBuildings()[this.idOfDestination].getActualCountOfSoldiers();
		if(this.countOfNeededSoldiers > freeSpaceForSoldiersAtDestination)
			this.countOfNeededSoldiers = freeSpaceForSoldiersAtDestination;
		ArrayList<Integer> listOfIdOfSoldiers = null;
		if(this.sourceType == GameMap.MOVE_CITY)
			listOfIdOfSoldiers = getSoldiersForMove(this.countOfNeededSoldiers, GameMap.getCities()[this.idOfSource], null);
		else 
			listOfIdOfSoldiers = getSoldiersForMove(this.countOfNeededSoldiers, null, GameMap.getBuildings()[this.idOfSource]);
		if(listOfIdOfSoldiers.size() == 0)
			isPrepared = false;
		else {
			isPrepared = true;
			gameMap.setListOfSoldiersForMove(listOfIdOfSoldiers);
		}
		return isPrepared;
	}
	
	/**
	 * City is used when non-null, otherwise building, so a caller passes exactly one.
	 */
	private ArrayList<Integer> getSoldiersForMove(int count, City city, Building building){
		ArrayList<Integer> listOfIdOfSoldiers = new ArrayList<Integer>();
		ArrayList<Integer> listOfAllSoldiers = new ArrayList<Integer>();
		if(city != null) listOfAllSoldiers.addAll(city.getListOfMovableSoldiers());
		else listOfAllSoldiers.addAll(building.getListOfMovableSoldiers());
		// Works on a copy so removals leave the source list unchanged, drawing count soldiers at
		// random without repeats. From 3 soldiers it picks among indices 0 to 2, then 0 to 1; with
		// one left the index is 0.
		if(count > listOfAllSoldiers.size()) count = listOfAllSoldiers.size();
		for(int i = 0; i<count; i++){
			int size = listOfAllSoldiers.size() - 1;
			int randIndex = size != 0 ? new Random().nextInt(size + 1) : 0;
			listOfIdOfSoldiers.add(listOfAllSoldiers.get(randIndex));
			listOfAllSoldiers.remove(randIndex);
		}
		return listOfIdOfSoldiers;
	}
	
	/**
	 * A city source checks wood and stone for capacity or gold for army, and any other research
	 * type returns false. Any other source checks the building's gold cost. Levels above 2 return
	 * false, so only cost indices 0 to 2 are read.
	 */
	private boolean canUnlockLevel(int actualLevel, int typeOfResearch, Enemy enemy){
		boolean isCanUnlock = false;
		int enemyWood = enemy.getWood();
		int enemyIron = enemy.getStone();
		int enemyGold = enemy.getGold();
		if(this.sourceType == GameMap.MOVE_CITY){
			if(actualLevel <= 2){
				if(typeOfResearch == City.CAPACITY_LEVEL){ //--- research for capacity
					if((enemyWood - City.COST_OF_RESEARCH_WOOD[actualLevel]) >= 0 && (enemyIron -  City.COST_OF_RESEARCH_STONE[actualLevel]) >= 0)
						isCanUnlock = true;
				}
				else if(typeOfResearch == City.ARMY_LEVEL) //--- research for army capacity
					if((enemyGold - City.COST_OF_RESEARCH_GOLD[actualLevel]) >= 0)
						isCanUnlock = true;
			}
		}
		else if(actualLevel <= 2){ // --- upgrade building
			Building building = GameMap.getBuildings()[this.idOfSource];
			if((enemyGold - building.costOfAssetLevelGold[actualLevel]) >= 0)
				isCanUnlock = true;
		}
		return isCanUnlock;
	}
	
	private void payForUnlockLevel(Enemy enemy, int typeOfResearch, int actualLevel){
		int costWood = 0;
		int costIron = 0;
		int costGold = 0;
		// City research costs come from the City tables by type, while a building upgrade uses
		// that building's own gold table at the current level.
		if(this.typeOfTask != TASK_UNLOCK_BUILDING){ // --- research in a city, not a building upgrade
			if(typeOfResearch == City.ARMY_LEVEL)
				costGold = City.COST_OF_RESEARCH_GOLD[actualLevel] * -1;
				else {
					costIron = City.COST_OF_RESEARCH_STONE[actualLevel] * -1;
					costWood = City.COST_OF_RESEARCH_WOOD[actualLevel] * -1;
				}
		}
		else costGold = GameMap.getBuildings()[this.idOfSource].costOfAssetLevelGold[actualLevel] * -1;
		// Each cost is passed negated, with key 3 for gold, 2 for wood and 1 for iron as paired
		// here; zero goes to resources the task does not use.
		enemy.setAssetGrow(3, costGold);
		enemy.setAssetGrow(2, costWood);
		enemy.setAssetGrow(1, costIron);
	}
}
