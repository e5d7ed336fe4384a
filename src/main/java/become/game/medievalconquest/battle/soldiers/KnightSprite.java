/*
 * Sets up a knight, the BaseSoldier with the highest stats here: 60 life, attack 25 and defence
 * 15.
 */
package become.game.medievalconquest.battle.soldiers;

import become.game.medievalconquest.battle.BattleLine;
import become.game.medievalconquest.battle.TextureHolder;

import org.andengine.ui.activity.BaseGameActivity;

public  class KnightSprite extends BaseSoldier{

	public KnightSprite(float pX, float pY, BattleLine battleLine, int masterOfSoldier,
			BaseGameActivity baseGame, TextureHolder texHolder) {
		this.x = pX;
		this.y = pY;
		this.LIFE = 60;
		this.ATTACK = 25;
		// A hit of 15 or less is fully blocked when getDefend rolls 15, since setDamage only
		// lowers life for a positive remainder.
		this.DEFEND = 15;
		this.typeOfThisSoldier = SOLDIER_TYPE_KNIGHT;
		this.masterOfSoldier = masterOfSoldier;
		this.battleLine = battleLine;
	}
}
