/*
 * Sets up a swordsman, a BaseSoldier with 60 life, attack 22 and defence 12, between the
 * halberdier and the knight.
 */
package become.game.medievalconquest.battle.soldiers;

import become.game.medievalconquest.battle.BattleLine;
import become.game.medievalconquest.battle.TextureHolder;

import org.andengine.ui.activity.BaseGameActivity;

public  class SwordsmanSprite extends BaseSoldier{

	public SwordsmanSprite(float pX, float pY, BattleLine battleLine, int masterOfSoldier,
			BaseGameActivity baseGame, TextureHolder texHolder) {
		this.x = pX;
		this.y = pY;
		this.LIFE = 60;
		// getDamage returns 22 or 0 at random, and a knight rolling defence 15 turns the 22 into a
		// loss of 7 life.
		this.ATTACK = 22;
		this.DEFEND = 12;
		this.typeOfThisSoldier = SOLDIER_TYPE_SWORDSMAN;
		this.masterOfSoldier = masterOfSoldier;
		this.battleLine = battleLine;
	}
}
