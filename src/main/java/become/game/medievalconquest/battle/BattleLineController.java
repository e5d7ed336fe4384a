package become.game.medievalconquest.battle;

import android.os.AsyncTask;

import java.util.ArrayList;

public class BattleLineController extends AsyncTask<ArrayList<BattleLine>, Void, String> {

	private final MainActivity activity;
	private volatile boolean controlLines;
	private boolean showEndBattleDialog;
	
	public BattleLineController(MainActivity activity) {
		this.activity = activity;
		this.controlLines = true;
		showEndBattleDialog = true;
	}
	
	@Override
	protected String doInBackground(ArrayList<BattleLine>... params) {
		
		// Polls every 10 ms until stopControl is called or no line still has a fight.
		while(controlLines && runningFight()) {
			try { Thread.sleep(10); }
			catch (InterruptedException e) { e.printStackTrace(); }
		}
		
		// Waits 2 s after fighting ends before the lines are tallied.
		try { Thread.sleep(2000); }
		catch (InterruptedException e) { e.printStackTrace(); }
		
		int player = 0;
		int enemy = 0;
		// WINNER_PLAYER counts toward enemy and WINNER_ENEMY toward player, matching how the
		// winner is recorded when a flag bearer dies. Equal counts, such as 2 to 2 with one line
		// undecided, give a draw.
		for(BattleLine line : activity.listOfLines) {
			if(line.getWinner() == BattleLine.WINNER_PLAYER)
				enemy++;
			else if(line.getWinner() == BattleLine.WINNER_ENEMY)
				player++;
		}
		String winner;
		if(player > enemy) {
			winner = "win";
			controlLines = false;
		}
		else if(enemy > player) {
			winner = "defeat";
			controlLines = false;
		}
		else {
			winner = "draw";
			controlLines = false;
		}
		return winner;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// This runs on the UI thread, and the dialog is skipped after
		// setShowEndBattleDialog(false).
		if(showEndBattleDialog)
			activity.showEndBattleDialog(result);
	}
	
	/**
	 * Method is used to check and see if a fight is running
	 * 
	 * @return boolean
	 */
	private boolean fightIsRunning() {
		boolean status = true;
		
		/**
		 * Loop through all lines and check if any line has
		 * a fight running.
		 */
		for(BattleLine line : activity.listOfLines) {
			
			/**
			 * If one or more sprites in a line has not died, then there is a 
			 * fight running
			 * 
			 * P1 != null && E1 != null || E1 == null && not empty enemy list || P1 == null && not empty player list
			 */
			if((line.getPlayerSprite() != null && line.getEnemySprite() != null) ||
					(line.getPlayerSprite() == null && line.getEnemySprite() != null && !activity.listOfPlayerSoldiers.isEmpty()) ||
					(line.getPlayerSprite() != null && line.getEnemySprite() == null && !activity.listOfEnemySoldiers.isEmpty()) ||
					(line.getPlayerSprite() == null && line.getEnemySprite() != null && line.getPlayerFlagBearer().isAlive()) ||
					(line.getPlayerSprite() != null && line.getEnemySprite() == null && line.getEnemyFlagBearer().isAlive()))
				return status;
		}
		
		status = false;
		
		return status;
	}
	
	/**
	 * Method is used to check and see if any kind of fight is running.
	 * Checks for if there is running fight between soldiers 
	 * or if there is running capture of battle line
	 * 
	 * @return boolean
	 */
	private boolean runningFight() {
		boolean status = true;
		
		/**
		 * Loop through all lines and check if any line has
		 * a battle line that can be taken.
		 */
		for(BattleLine line : activity.listOfLines) {
			boolean isTaken = line.isTaken();
			boolean PlayerListEmpty = activity.listOfPlayerSoldiers.isEmpty();
			boolean EnemyListEmpty = activity.listOfEnemySoldiers.isEmpty();
			
			/**
			 * A fight is running if a line is not taken and there are
			 * soldiers left in a list or on the line, or if a flag bearer
			 * is dead while a soldier of that side is on the line and the
			 * opposite flag bearer is still alive
			 */
			if((!isTaken && (!PlayerListEmpty || !EnemyListEmpty || line.getPlayerSprite() != null || line.getEnemySprite() != null)) ||
					(!line.isFlagBearerAlive(AnimatedSoldierSprite.IS_PLAYER) && (line.getPlayerSprite() != null && line.isFlagBearerAlive(AnimatedSoldierSprite.IS_ENEMY))) ||
					(!line.isFlagBearerAlive(AnimatedSoldierSprite.IS_ENEMY) && (line.getEnemySprite() != null && line.isFlagBearerAlive(AnimatedSoldierSprite.IS_PLAYER))))
				return status;
		}
		
		status = false;
		
		return status;
	}
	
	/**
	 * Method is used to check and see if there is available battle lines left
	 * 
	 * @return boolean
	 */
	private boolean battleLinesCanBeTaken() {
		boolean status = true;
		
		/**
		 * Loop through all lines and check if any battle line
		 * is available and can be taken over
		 */
		for(BattleLine line : activity.listOfLines) {
			
			/**
			 * If any is taken and a player/enemy sprite is in
			 * this line and the flag bearer for this sprite is 
			 * in another line, that is taken
			 */
			if((!line.isTaken() && (line.getPlayerSprite() != null || line.getEnemySprite() != null)) ||
					(line.isTaken() && (line.getPlayerSprite() != null && !line.getPlayerFlagBearer().isAlive() && 
					line.getEnemyFlagBearer().isAlive() || line.getEnemySprite() != null && 
					!line.getEnemyFlagBearer().isAlive() && line.getPlayerFlagBearer().isAlive())))
				return status;
		}
		
		status = false;
		
		return status;
	}
	
	public void stopControl() {
		controlLines = false;
	}
	
	public void startControl() {
		controlLines = true;
	}
	
	public void setShowEndBattleDialog(boolean show) {
		showEndBattleDialog = show;
	}
}
