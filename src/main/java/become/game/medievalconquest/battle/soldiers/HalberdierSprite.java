/*
 * Sets up a halberdier, a BaseSoldier with 60 life, attack 18 and defence 10; all behaviour is
 * inherited.
 */
package become.game.medievalconquest.battle.soldiers;

import become.game.medievalconquest.battle.BattleLine;
import become.game.medievalconquest.battle.TextureHolder;

import org.andengine.ui.activity.BaseGameActivity;

public  class HalberdierSprite extends BaseSoldier{

	public HalberdierSprite(float pX, float pY, BattleLine battleLine, int masterOfSoldier,
			BaseGameActivity baseGame, TextureHolder texHolder) {
		this.x = pX;
		this.y = pY;
		this.LIFE = 60;
		this.ATTACK = 18;
		// setDamage subtracts getDefend, which returns 10 or 0 at random, so a hit of 22 costs 12
		// or 22 life.
		this.DEFEND = 10;
		this.typeOfThisSoldier = SOLDIER_TYPE_HALBERDIER;
		this.masterOfSoldier = masterOfSoldier;
		this.battleLine = battleLine;
	}
}
