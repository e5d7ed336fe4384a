package become.game.medievalconquest.battle;

import become.game.medievalconquest.battle.soldiers.BaseSoldier;

import org.andengine.entity.scene.Scene;

public class BattleLine {
	
	/**
	 * These values are not the IS_PLAYER/IS_ENEMY ids: WINNER_PLAYER is 2 while IS_PLAYER is 1. A
	 * winner of 0 means none has been set.
	 */
	public static final int WINNER_PLAYER = 2;
	
	public static final int WINNER_ENEMY = 1;
	
	private static final int TOP_Y_OF_LINES = 180;

	/**
	 * The lines are 108 px apart, giving y values 180, 288, 396, 504 and 612.
	 */
	public static final int FIRST_LINE_Y = TOP_Y_OF_LINES;
	
	public static final int SECOND_LINE_Y = FIRST_LINE_Y + 108;
	
	public static final int THIRD_LINE_Y = SECOND_LINE_Y + 108;
	
	public static final int FOURTH_LINE_Y = THIRD_LINE_Y + 108;
	
	public static final int FIFTH_LINE_Y = FOURTH_LINE_Y + 108;
		
	private final int line;
	
	private final int lineYBottom;
	
	private final int lineYTop;
	
	private int winnerOfLine = 0;
	
	private boolean isTaken = false;
	
	private boolean fightIsRunning = false;
	    	
	private BaseSoldier pSprite;
	
	private BaseSoldier eSprite;
	
	private BaseSoldier pFlagBearer;
	
	private BaseSoldier eFlagBearer;
	
	private Scene scene;
	
	public BattleLine(int line, Scene scene) {
		this.line = line;
		this.lineYBottom = TOP_Y_OF_LINES + (line * 108);
		this.lineYTop = this.lineYBottom - 108;
		this.scene = scene;
	}
	
	/**
	 * Method is used to check if this type of flag bearer is alive
	 * 
	 * @param master int
	 * @return boolean
	 */
	public boolean isFlagBearerAlive(int master) {
		// Both flag bearers must be set, or this dereferences null.
		return master == AnimatedSoldierSprite.IS_PLAYER ? pFlagBearer.isAlive() : eFlagBearer.isAlive();
	}
	
	/**
	 * Method is used to get the flag bearer of this battle line 
	 * 
	 * @return BaseSoldier
	 */
	public BaseSoldier getPlayerFlagBearer() {
		return pFlagBearer;
	}
	
	/**
	 * Method is used to get the flag bearer of this battle line 
	 * 
	 * @return BaseSoldier
	 */
	public BaseSoldier getEnemyFlagBearer() {
		return eFlagBearer;
	}
	
	/**
	 * Method is used to set the enemy flag bearer
	 * 
	 * @param soldier BaseSoldier
	 */
	public void setEnemyFlagBearer(BaseSoldier soldier) {
		this.eFlagBearer = soldier;
	}
	
	/**
	 * Method is used to set the player flag bearer
	 * 
	 * @param soldier BaseSoldier
	 */
	public void setPlayerFlagBearer(BaseSoldier soldier) {
		this.pFlagBearer = soldier;
	}
	
	/**
	 * Method is used to get the y position for this battle line
	 * 
	 * @param line int
	 * @return int
	 */
	public int getLineY(int line) {
		// This uses the argument, not this line's own number, and returns 0 for anything outside
		// 1..5.
		int lineY = 0;
		
		switch(line) {
			case 1:
				lineY = FIRST_LINE_Y;
				break;
			case 2:
				lineY = SECOND_LINE_Y;
				break;
			case 3:
				lineY = THIRD_LINE_Y;
				break;
			case 4:
				lineY = FOURTH_LINE_Y;
				break;
			case 5:
				lineY = FIFTH_LINE_Y;
				break;
			default:
				break;
		}
		
		return lineY;
	}
	
	/**
	 * Method is used to get this battle lines scene
	 * 
	 * @return Scene
	 */
	public Scene getScene() {
		return scene;
	}
	
	public int getBattleLine() {
		return line;
	}
	
	public boolean checkRightLine(int yPos) {
		// The bounds are inclusive, so a y on a shared edge such as 288 matches two adjacent
		// lines.
		return yPos <= this.lineYBottom && yPos >= this.lineYTop;
	}
	
	public boolean getFightIsRunning() {
		return fightIsRunning;
	}
	
	public void setFightInRunning(boolean isFighting) {
		fightIsRunning = isFighting;
	}
	
	public void setEnemySprite(BaseSoldier sprite) {
		eSprite = sprite;
	}
	
	public void setPlayerSprite(BaseSoldier sprite) {
		pSprite = sprite;
	}
	
	public BaseSoldier getEnemySprite() {
		return eSprite;
	}

	public BaseSoldier getPlayerSprite() {
		return pSprite;
	}
	
	public BaseSoldier getOppositeSprite(AnimatedSoldierSprite sprite) {
		return sprite.getMasterOfSoldier() == AnimatedSoldierSprite.IS_ENEMY ? 
				pSprite : eSprite;
	}
	
	public BaseSoldier getOppositeFlagBearer(AnimatedSoldierSprite soldierSprite) {
		return soldierSprite.getMasterOfSoldier() == AnimatedSoldierSprite.IS_ENEMY ? pFlagBearer : eFlagBearer;
	}
	
	public BaseSoldier getThisSprite(AnimatedSoldierSprite sprite) {
		return sprite.getMasterOfSoldier() == AnimatedSoldierSprite.IS_ENEMY ? 
				eSprite : pSprite;
	}
	
	/**
	 * The attacker's damage goes to the opposite side's soldier, or to its flag bearer. The
	 * attacker and that target must both be non-null.
	 */
	public void setDamageToSoldier(AnimatedSoldierSprite soldierSprite, boolean fightFlagBearer) {
		if(soldierSprite.getMasterOfSoldier() == AnimatedSoldierSprite.IS_ENEMY) {
			if(fightFlagBearer)
				pFlagBearer.setDamage(eSprite.getDamage(), fightFlagBearer);
			else
				pSprite.setDamage(eSprite.getDamage(), fightFlagBearer);
		}
		else {
			if(fightFlagBearer)
				eFlagBearer.setDamage(pSprite.getDamage(), fightFlagBearer);
			else
				eSprite.setDamage(pSprite.getDamage(), fightFlagBearer);
		}
	}
	
	/**
	 * Method is used to remove a soldier sprite from this battle line
	 * 
	 * @param soldierSprite AnimatedSoldierSprite
	 */
	public void removeSoldierFromLine(AnimatedSoldierSprite soldierSprite) {
		// Only this side's soldier slot is cleared; the flag bearers stay.
		if(soldierSprite.getMasterOfSoldier() == AnimatedSoldierSprite.IS_ENEMY)
			eSprite = null;
		else
			pSprite = null;
	}
	
	/**
	 * Method is used to stop a fight on this battle line
	 * 
	 * @param soldierSprite AnimatedSoldierSprite
	 */
	public void stopFight(AnimatedSoldierSprite soldierSprite) {
		// This stops the opposite side's soldier, not the one passed in.
		if(soldierSprite.getMasterOfSoldier() == AnimatedSoldierSprite.IS_ENEMY) {
			pSprite.setFight(false);
		}
		else {
			eSprite.setFight(false);
		}
	}
	
	public int getWinnerOfThisLine() {
		// Returns 0 when both slots are filled or both are empty.
		if(pSprite == null && eSprite != null)
			return AnimatedSoldierSprite.IS_ENEMY;
		else if(pSprite != null && eSprite == null)
			return AnimatedSoldierSprite.IS_PLAYER;
		else
			return 0;
	}
	
	public void setTaken(boolean taken) {
		isTaken = taken;
	}
	
	public boolean isTaken() {
		return isTaken;
	}
	
	public void setWinner(int winner) {
		winnerOfLine = winner;
	}
	
	public int getWinner() {
		return winnerOfLine;
	}

}
