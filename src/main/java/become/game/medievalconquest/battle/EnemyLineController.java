package become.game.medievalconquest.battle;

import android.os.AsyncTask;

import become.game.medievalconquest.battle.soldiers.BaseSoldier;

import java.util.ArrayList;
import java.util.Random;

public class EnemyLineController extends AsyncTask<ArrayList<Integer>, Void, Void> {

	private final MainActivity baseGameActivity;
	private volatile boolean running;
	
	public EnemyLineController(MainActivity baseGameActivity) {
		this.baseGameActivity = baseGameActivity;
		running = true;
	}
	
	@Override
	protected Void doInBackground(ArrayList<Integer>... params) {
		
		ArrayList<Integer> listOfSoldiers = params[0];
		
		int soldierType;
		BaseSoldier soldier;
		
		/**
		 * Do as long the buildQueue as elements in it
		 */
		while(!listOfSoldiers.isEmpty() && running) {
			
			/**
			 * Loop trough all runnning battle lines and 
			 * add a soldier to the empty lines
			 */
			for(BattleLine line : baseGameActivity.getListOfBattleLines()) {
				// A line gets a new enemy only if its enemy slot is empty and the line is either
				// untaken or taken but still holding a player soldier.
				if(line.getEnemySprite() == null && !listOfSoldiers.isEmpty() && (!line.isTaken() || 
						line.isTaken() && line.getPlayerSprite() != null)) {
					
					/**
					 * get a random soldier type form the listOfSoldiers
					 */
					int randIndex = new Random().nextInt(listOfSoldiers.size());
					soldierType = listOfSoldiers.get(randIndex);
					
					/**
					 * Create new soldier and start walk animation 
					 */
					soldier = line.getEnemySprite();
					baseGameActivity.addSoldierToBattle(soldierType, 
							MainActivity.CAMERA_WIDTH, line.getBattleLine(), AnimatedSoldierSprite.IS_ENEMY, soldier, line);
					
					// Spawns are spaced 200 ms apart.
					try { Thread.sleep(200); }
					catch (InterruptedException e) { e.printStackTrace(); }
				}
			}
		}
		
		return null;
	}
	
	public void stopRunning() {
		running = false;
	}
	
	public void startRunning() {
		running = true;
	}

}
