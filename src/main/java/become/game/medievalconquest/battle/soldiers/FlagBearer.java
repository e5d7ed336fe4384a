/*
 * Sets up the flag bearer, a soldier with 10 life whose sprite, combat and death handling all come
 * from BaseSoldier.
 */
package become.game.medievalconquest.battle.soldiers;

import become.game.medievalconquest.battle.BattleLine;
import become.game.medievalconquest.battle.TextureHolder;

import org.andengine.ui.activity.BaseGameActivity;

public class FlagBearer extends BaseSoldier{

	public FlagBearer(float pX, float pY, BattleLine battleLine, int masterOfSoldier,
			BaseGameActivity baseGame, TextureHolder texHolder) {
		this.x = pX;
		this.y = pY;
		this.LIFE = 10;
		// At 0, getDamage and getDefend return 0 on either random branch, so it deals nothing and
		// takes every hit in full.
		this.ATTACK = 0;
		this.DEFEND = 0;
		this.typeOfThisSoldier = SOLDIER_TYPE_FLAGBEARER;
		this.masterOfSoldier = masterOfSoldier;
		this.battleLine = battleLine;
	}
	
}
