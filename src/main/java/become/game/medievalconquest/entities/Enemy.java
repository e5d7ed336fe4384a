/*
 * Builds and runs a turn plan for the side whose sites are marked City.OWNER_ENEMY. doTurnInCities
 * clears three task lists and then scans every enemy city and building. For each site that
 * isInDanger reports as threatened, it adds attack tasks against neighbouring player sites and
 * support tasks that move soldiers in from friendly sites; threatened cities also get unlock and
 * recruit tasks. Each building owned together with its city gets a level unlock task. The lists
 * are then reordered by priority. doTasks must follow doTurnInCities: it runs the support tasks,
 * then the defend tasks, then settles resources, and leaves the attack list to
 * getListOfTasksForAttack.
 */
package become.game.medievalconquest.entities;

import become.game.medievalconquest.battle.utils.TaskForAI;
import become.game.medievalconquest.map.Building;
import become.game.medievalconquest.map.City;
import become.game.medievalconquest.map.GameMap;

import java.util.ArrayList;
import java.util.Random;

public class Enemy extends Entity {

    /**
     * Attack tasks, refilled each turn and ordered by priority; doTasks does not run this list.
     */
    ArrayList<TaskForAI> listOfTasksForAttack;
    /**
     * Building level unlocks, army and capacity unlocks and recruit tasks; these run second in
     * doTasks.
     */
    ArrayList<TaskForAI> listOfTasksForDefend;
    /**
     * Support tasks that move soldiers between friendly sites; createPossibleSupportTasks appends
     * here directly, and doTasks runs them first.
     */
    ArrayList<TaskForAI> listOfTasksForMoveSoldiers;

    public Enemy() {
        gold = 0;
        food = 0;
        wood = 0;
        stone = 0;
        listOfTasksForAttack = new ArrayList<>();
        listOfTasksForDefend = new ArrayList<>();
        listOfTasksForMoveSoldiers = new ArrayList<>();
    }

    /**
     * Every entry of both arrays is read, so neither may hold null; call this before doTasks each
     * turn.
     */
    public void doTurnInCities(City[] listOfCities, Building[] listOfBuildings) {

        // Clearing first stops last turn's tasks from being run again by doTasks.
        listOfTasksForAttack.clear();
        listOfTasksForDefend.clear();
        listOfTasksForMoveSoldiers.clear();

        ArrayList<TaskForAI> listOfAttackTasks = new ArrayList<>();
        ArrayList<TaskForAI> listOfDefendTasks = new ArrayList<>();
        int i;

        for (i = 0; i < listOfCities.length; i++) {

            if (listOfCities[i].getOwner() == City.OWNER_ENEMY) {

                // Zero means not threatened, and checkNeighborsForCity then adds nothing for this
                // city.
                int dangerCount = listOfCities[i].isInDanger();
                listOfAttackTasks.clear();
                listOfDefendTasks.clear();
                // Besides filling listOfAttackTasks, this call also appends to
                // listOfTasksForMoveSoldiers and listOfTasksForDefend.
                checkNeighborsForCity(dangerCount, listOfCities[i], listOfAttackTasks);
                listOfTasksForAttack.addAll(listOfAttackTasks);

            }

        }


        for (i = 0; i < listOfBuildings.length; i++) {

            Building building = listOfBuildings[i];
            if (building.getOwner() == City.OWNER_ENEMY) {

                TaskForAI buildingTask = new TaskForAI();
                buildingTask.setSource(GameMap.MOVE_BUILDING, building.getID());
                int currentLevel = building.getLevelOfGrow();
                int dangerCount = building.isInDanger();
                // The unlock task asks for the level one above the current one and is added
                // whether or not the building is in danger.
                if (building.getCityOwner() == City.OWNER_ENEMY) {
                    buildingTask.setUnlockBuildingLevelTask(currentLevel + 1, currentLevel, dangerCount);
                    listOfTasksForDefend.add(buildingTask);
                }

                int dangerCountForBuilding = building.isInDanger();

                listOfAttackTasks.clear();
                // Buildings get attack and support tasks like cities, but no army or recruit
                // tasks.
                checkNeighborsForBuilding(dangerCountForBuilding, building, listOfAttackTasks);

                listOfTasksForAttack.addAll(listOfAttackTasks);
            }
        }


        // With false, every support task is kept and reordered by descending priority into a new
        // list, and the old list is emptied.
        listOfTasksForMoveSoldiers = sortSupportTask(listOfTasksForMoveSoldiers, false);
        // The cap of 20 drops attack tasks that need more than 20 soldiers, along with any whose
        // priority is 0 or lower.
        sortAttackTask(listOfTasksForAttack, 20);
        sortDefendTasks();

    }

    /**
     * Does nothing unless dangerCount is non-zero. The city is the source of attack tasks against
     * both neighbour castles and neighbour buildings.
     */
    private void checkNeighborsForCity(int dangerCount, City city, ArrayList<TaskForAI> listOfTasks) {

        if (dangerCount != 0) {

            int[] listOfNeighborCastles = city.getListOfCastles();
            int[] listOfNeighborBuildings = city.getListOfNeighborBuildings();
            listOfTasks.clear();
            float powerOfArmy = city.getPowerOfArmy();

            checkNeighborsAndCreateTasks(listOfNeighborCastles, dangerCount, GameMap.MOVE_CITY, city.getID(),
                    GameMap.MOVE_CITY, city.getListOfMovableSoldiers().size(), powerOfArmy, listOfTasks);

            checkNeighborsAndCreateTasks(listOfNeighborBuildings, dangerCount, GameMap.MOVE_CITY, city.getID(),
                    GameMap.MOVE_BUILDING, city.getListOfMovableSoldiers().size(), powerOfArmy, listOfTasks);

            // The cap is this city's movable soldiers: with 8 movable, a task needing 9 is
            // dropped.
            sortAttackTask(listOfTasks, city.getListOfMovableSoldiers().size());
            int neededSoldiers = 0;
            // If attack tasks remain, neededSoldiers stays 0 and createSupportTasks sizes support
            // from each task instead. Otherwise a random count is drawn: nextInt(2 * dangerCount)
            // is retried until it is non-zero, so danger 3 gives 1 to 5.
            if (listOfTasks.size() == 0) {
                while (neededSoldiers == 0)
                    neededSoldiers = new Random().nextInt(dangerCount * 2);
            }
            createSupportTasks(neededSoldiers, city, null, listOfTasks, dangerCount);
            boolean recruit = false;
            // Recruit tasks are only considered while the city holds fewer than 15 soldiers.
            if (city.getActualCountOfSoldiers() < 15)
                recruit = true;

            createArmyTasksForCity(city, dangerCount, recruit);
        }
    }

    /**
     * Same flow as checkNeighborsForCity with the building as source, but without army or recruit
     * tasks.
     */
    private void checkNeighborsForBuilding(int dangerCount, Building building, ArrayList<TaskForAI> listOfTasks) {

        if (dangerCount != 0) {

            int[] listOfNeighborCastles = building.getListOfNeighborCities();
            int[] listOfNeighborBuildings = building.getListOfNeighborBuildings();
            listOfTasks.clear();
            float powerOfArmy = building.getPowerOfArmy();

            checkNeighborsAndCreateTasks(listOfNeighborCastles, dangerCount, GameMap.MOVE_BUILDING, building.getID(),
                    GameMap.MOVE_CITY, building.getListOfMovableSoldiers().size(), powerOfArmy, listOfTasks);

            checkNeighborsAndCreateTasks(listOfNeighborBuildings, dangerCount, GameMap.MOVE_BUILDING, building.getID(),
                    GameMap.MOVE_BUILDING, building.getListOfMovableSoldiers().size(), powerOfArmy, listOfTasks);

            sortAttackTask(listOfTasks, building.getListOfMovableSoldiers().size());
            int neededSoldiers = 0;
            if (listOfTasks.size() == 0) {
                // nextInt(10) is retried until non-zero, giving 1 to 9 soldiers to request when no
                // attack task survives.
                while (neededSoldiers == 0)
                    neededSoldiers = new Random().nextInt(10);
            }
            createSupportTasks(neededSoldiers, null, building, listOfTasks, dangerCount);
        }
    }

    /**
     * Adds an attack task for each neighbour held by the player (owner 0). This happens only
     * when the source has soldiers and either has more than 5 soldiers per danger point or an
     * army power of at least 0.5.
     */
    private void checkNeighborsAndCreateTasks(int[] listOfNeighbors, int dangerCount,
                                              int srcType, int srcId, int dstType, int countOfSoldiers,
                                              float powerOfArmy, ArrayList<TaskForAI> listOfTasks) {

        // A source with no movable soldiers gets no attack tasks.
        if (countOfSoldiers != 0) {

            for (int i = 0; i < listOfNeighbors.length; i++) {
                int dstId = listOfNeighbors[i], owner;
                // type 2 is a city, type 1 is a building
                if (dstType == GameMap.MOVE_CITY) {
                    owner = GameMap.getCities()[dstId].getOwner();
                } else {
                    owner = GameMap.getBuildings()[dstId].getOwner();
                }
                if (owner == City.OWNER_PLAYER) {
                    // Either condition is enough: 12 soldiers at danger 2 gives 6, which passes
                    // even when army power is below 0.5.
                    if (((float) countOfSoldiers / dangerCount > 5 || powerOfArmy >= 0.5f)) {

                        int neededSoldiers = 0;
                        // With more than 5 soldiers, nextInt is retried until it gives at least 5,
                        // so 8 soldiers yields 5, 6 or 7. With 5 or fewer the request is fixed at
                        // 5, so a source with 3 soldiers asks for 5 and the later sortAttackTask
                        // cap then removes that task.
                        if (countOfSoldiers > 5) {

                            while (neededSoldiers < 5) {
                                neededSoldiers = new Random().nextInt(countOfSoldiers);
                            }

                        } else {
                            neededSoldiers = 5;
                        }

                        TaskForAI taskAttack = new TaskForAI();
                        taskAttack.setSource(srcType, srcId);
                        taskAttack.setDestination(dstType, dstId);
                        taskAttack.setAttackTask(dangerCount, neededSoldiers);
                        listOfTasks.add(taskAttack);
                    }
                }
            }
        }
    }

    /**
     * city is checked first, and building is used only when city is null. The threatened site
     * becomes the destination of every support task.
     */
    private void createSupportTasks(int neededSoldiers, City city, Building building, ArrayList<TaskForAI> listOfAttackTasks, int dangerCount) {

        int dstType, dstID;
        // Rows are parallel: row 0 holds site ids and row 1 their soldier counts, as read in
        // createPossibleSupportTasks.
        int[][] supportingCities;
        int[][] supportingBuildings;

        if (city != null) {
            supportingCities = city.getFriendlyCitiesWithSoldiers(City.OWNER_ENEMY);
            supportingBuildings = city.getFriendlyBuildingsWithSoldiers(City.OWNER_ENEMY);
            dstType = GameMap.MOVE_CITY;
            dstID = city.getID();
        } else {
            supportingCities = building.getFriendlyCitiesWithSoldiers(City.OWNER_ENEMY);
            supportingBuildings = building.getFriendlyBuildingsWithSoldiers(City.OWNER_ENEMY);
            dstType = GameMap.MOVE_BUILDING;
            dstID = building.getID();

        }

        ArrayList<TaskForAI> listOfDefTasks = new ArrayList<>();

        // One batch of support offers is made per surviving attack task, so a source can be
        // offered several times in one turn.
        for (TaskForAI task : listOfAttackTasks) {

            createPossibleSupportTasks(listOfDefTasks, supportingCities, task.getCountOfNeededSoldiers(), GameMap.MOVE_CITY,
                    dstType, dstID, dangerCount);
            createPossibleSupportTasks(listOfDefTasks, supportingBuildings, task.getCountOfNeededSoldiers(), GameMap.MOVE_BUILDING,
                    dstType, dstID, dangerCount);

        }

        // With no attack tasks, the random neededSoldiers from the caller sizes the offers.
        if (listOfAttackTasks.size() == 0) {

            createPossibleSupportTasks(listOfDefTasks, supportingCities, neededSoldiers, GameMap.MOVE_CITY,
                    dstType, dstID, dangerCount);
            createPossibleSupportTasks(listOfDefTasks, supportingBuildings, neededSoldiers, GameMap.MOVE_BUILDING,
                    dstType, dstID, dangerCount);
        }
    }

    /**
     * Each task is appended to listOfTasksForMoveSoldiers. A null row 0 means there are no
     * sources.
     */
    private void createPossibleSupportTasks(ArrayList<TaskForAI> listOfAttackTasks, int[][] arrayOfSources, float neededSoldiers, int srcType, int dstType, int dstID, int dangerCount) {

        if (arrayOfSources[0] != null) {
            for (int i = 0; i < arrayOfSources[0].length; i++) {

                TaskForAI taskForDef = new TaskForAI();
                taskForDef.setSource(srcType, arrayOfSources[0][i]);
                taskForDef.setDestination(dstType, dstID);
                int dangerCountForNeighbor;

                if (srcType == GameMap.MOVE_CITY) {
                    // The source's own danger is passed to setSupportTask along with the
                    // destination's.
                    dangerCountForNeighbor = GameMap.getCities()[arrayOfSources[0][i]].isInDanger();
                } else {
                    // A building's id is its index in GameMap.getBuildings().
                    dangerCountForNeighbor = GameMap.getBuildings()[arrayOfSources[0][i]].isInDanger();
                }

                // Sources with zero soldiers are skipped.
                if (arrayOfSources[1][i] != 0) {
                    // The request is capped at what the source holds: needing 7 from a source with
                    // 4 asks for 4, while needing 3 asks for 3. neededSoldiers is truncated to
                    // int.
                    if ((int) neededSoldiers > arrayOfSources[1][i]) {
                        taskForDef.setCountOfNeededSoldiers(arrayOfSources[1][i]);
                    } else {
                        taskForDef.setCountOfNeededSoldiers((int)neededSoldiers);
                    }
                    taskForDef.setSupportTask((int)neededSoldiers, arrayOfSources[1][i], dangerCount, dangerCountForNeighbor);
                    listOfTasksForMoveSoldiers.add(taskForDef);
                }
            }
        }

    }

    /**
     * Selection sort, highest priority first. It keeps only tasks with priority above 0 that need
     * no more than countOfSoldiersInSource soldiers. The others are removed from the list. On
     * equal priority, the earlier task wins.
     */
    private void sortAttackTask(ArrayList<TaskForAI> listOfTasks, int countOfSoldiersInSource) {

        ArrayList<TaskForAI> listOfNewTasks = new ArrayList<>();
        TaskForAI possibleTask = null;
        // The count is fixed before removals, so there is at most one pass per original task.
        int countOfTasks = listOfTasks.size();

        for (int i = 0; i < countOfTasks; i++) {
            float priority = 0;
            for (TaskForAI task : listOfTasks) {
                // Starting at 0 with a strict comparison means tasks with priority 0 or lower are
                // never picked.
                if (task.getPriority() > priority) {
                    if (task.getCountOfNeededSoldiers() <= countOfSoldiersInSource) {
                        possibleTask = task;
                        priority = task.getPriority();
                    }
                }
            }
            // possibleTask stays null when no remaining task qualifies, and that pass adds
            // nothing.
            if (possibleTask != null) {

                listOfNewTasks.add(possibleTask);
                listOfTasks.remove(possibleTask);
                possibleTask = null;
            }
        }
        // The list is rewritten in place because callers keep using their own reference to it.
        listOfTasks.clear();
        if (!listOfNewTasks.isEmpty()) {
            listOfTasks.addAll(listOfNewTasks);
        }

    }

    /**
     * Returns a new ordered list and empties the input. Within this class it is only called with
     * false, which is a plain sort by descending priority. With true, the first task's need is
     * reduced by each picked source's movable soldiers until it is covered: a need of 6 minus 4,
     * then minus 3, reaches -1 and stops.
     */
    private ArrayList<TaskForAI> sortSupportTask(ArrayList<TaskForAI> listOfTasks, boolean sortForIndividual) {

        ArrayList<TaskForAI> tasks = new ArrayList<>();
        TaskForAI possibleTask = null;
        int neededSoldiers = 0;
        int sizeOfList = listOfTasks.size(), soldiersForHelp;
        boolean addTask = true;

        for (int i = 0; i < sizeOfList; i++) {
            // Starting at -1 lets priority-0 tasks be picked here, unlike in sortAttackTask.
            float priority = -1;
            for (TaskForAI task : listOfTasks) {

                if (sortForIndividual) {

                    if (neededSoldiers <= 0) {

                        neededSoldiers = task.getCountOfNeededSoldiers();

                    }
                }

                if (task.getPriority() > priority) {

                    possibleTask = task;
                    priority = task.getPriority();
                }
            }
            if (sortForIndividual) {

                soldiersForHelp = getCountSoldiersForHelp(possibleTask.getTypeSource(), possibleTask.getIdOfSource());
                neededSoldiers -= soldiersForHelp;
                addTask = isDefendTaskPossible(soldiersForHelp, possibleTask);

            }
            if (addTask) {
                tasks.add(possibleTask);
                listOfTasks.remove(possibleTask);
            }
            if (sortForIndividual) {
                if (neededSoldiers <= 0)
                    break;
            }
        }
        listOfTasks.clear();
        return tasks;

    }

    /**
     * Counts the movable soldiers at the city or building given by type and index.
     */
    private int getCountSoldiersForHelp(int srcType, int srcID) {

        int soldiersForHelp;

        if (srcType == GameMap.MOVE_CITY) {
            soldiersForHelp = GameMap.getCities()[srcID].getListOfMovableSoldiers().size();

        } else {
            soldiersForHelp = GameMap.getBuildings()[srcID].getListOfMovableSoldiers().size();
        }
        return soldiersForHelp;
    }

    /**
     * As a side effect, the task's need is raised or lowered to every movable soldier at the
     * source.
     */
    private boolean isDefendTaskPossible(int countOfSoldiers, TaskForAI task) {
        boolean possible = false;

        if (countOfSoldiers > 0) {
            task.setCountOfNeededSoldiers(countOfSoldiers);
            possible = true;

        }
        return possible;
    }

    /**
     * Army and capacity levels top out at 4, so unlock tasks for the next level are only made
     * below that.
     */
    private void createArmyTasksForCity(City city, int countOfDangerDestinations, boolean needRecruit) {

        TaskForAI taskUnlockArmyLevel = new TaskForAI();
        TaskForAI taskUnlockRecruitCapacity = new TaskForAI();
        TaskForAI taskRecruit = new TaskForAI();
        int actualArmyLevel = city.getLevelByIndex(City.ARMY_LEVEL);

        if (actualArmyLevel < 4) {
            taskUnlockArmyLevel.setSource(GameMap.MOVE_CITY, city.getID());
            taskUnlockArmyLevel.setUnlockArmyTask(countOfDangerDestinations, actualArmyLevel + 1, actualArmyLevel);
            listOfTasksForDefend.add(taskUnlockArmyLevel);
        }
        int actualRecruitLevel = city.getLevelByIndex(City.CAPACITY_LEVEL);
        if (actualRecruitLevel < 4) {
            taskUnlockRecruitCapacity.setSource(GameMap.MOVE_CITY, city.getID());
            taskUnlockRecruitCapacity.setUnlockCapacityTask(countOfDangerDestinations, actualRecruitLevel + 1, actualRecruitLevel);
            listOfTasksForDefend.add(taskUnlockRecruitCapacity);
        }

        if (needRecruit) {

            // Capacity level L allows up to L soldiers: level 3 gives nextInt(4) retried to 1 to
            // 3, and level 0 gives exactly 1.
            int maxRecSoldiers = city.getLevelByIndex(City.CAPACITY_LEVEL) + 1;
            int soldiers = 0;

            if (maxRecSoldiers > 0) {

                if (maxRecSoldiers != 1) {

                    while (soldiers == 0)
                        soldiers = new Random().nextInt(maxRecSoldiers);


                } else {
                    soldiers = 1;
                }
            }

            // Recruiting needs positive gold and food; wood and stone are not checked.
            if (soldiers > 0 && getGold() > 0 && getFood() > 0) {
                taskRecruit.setSource(GameMap.MOVE_CITY, city.getID());
                taskRecruit.setRecruitTask(soldiers, countOfDangerDestinations);
                listOfTasksForDefend.add(taskRecruit);
            }
        }
    }

    /**
     * Selection sort by descending priority. On a tie the earlier task wins, and the result
     * replaces the list's contents.
     */
    private void sortDefendTasks() {

        float priority = 0;
        int loop = listOfTasksForDefend.size();
        ArrayList<TaskForAI> tasks = new ArrayList<>();
        TaskForAI possibleTask = null;

        for (int i = 0; i < loop; i++) {

            for (TaskForAI task : listOfTasksForDefend) {

                if (task.getPriority() > priority) {
                    possibleTask = task;
                    priority = task.getPriority();

                }
            }

            // The bar resets each pass so the next-highest remaining task can be found.
            priority = 0;
            tasks.add(possibleTask);
            listOfTasksForDefend.remove(possibleTask);

        }
        listOfTasksForDefend.clear();
        listOfTasksForDefend.addAll(tasks);
    }

    public ArrayList<TaskForAI> getListOfTasksForAttack() {
        // Returns the live field, so changes by the caller affect this object's plan.
        return listOfTasksForAttack;
    }

    public void doTasks(GameMap gameMap) {

        for (TaskForAI task : listOfTasksForMoveSoldiers) {
            task.executeTask(gameMap, this);
        }

        for (TaskForAI task : listOfTasksForDefend) {

            task.executeTask(gameMap, this);

        }
        // Runs after both task lists so that pay and income reflect this turn's moves and
        // recruits.
        setAssetsAndPaySoldiers(City.OWNER_ENEMY);
    }
}
