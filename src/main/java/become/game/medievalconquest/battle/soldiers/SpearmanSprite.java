package become.game.medievalconquest.battle.soldiers;

import become.game.medievalconquest.battle.BattleLine;
import become.game.medievalconquest.battle.TextureHolder;

import org.andengine.ui.activity.BaseGameActivity;

/**
 * This class is an implementation of main class BaseSoldier for the
 * spearman, with its own life, attack and defend values.
 *
 */
public  class SpearmanSprite extends BaseSoldier{

	/**
	 * Weakest fighter: a landed hit of 15 removes 3 or 15 of a Swordsman's 60 life (defence 12).
	 */
	public SpearmanSprite(float pX, float pY, BattleLine battleLine, int masterOfSoldier,
			BaseGameActivity baseGame, TextureHolder texHolder) {
		this.x = pX;
		this.y = pY;
		this.LIFE = 60;
		this.ATTACK = 15;
		this.DEFEND = 8;
		this.typeOfThisSoldier = SOLDIER_TYPE_SPEARMAN;
		this.masterOfSoldier = masterOfSoldier;
		this.battleLine = battleLine;
	}
}
