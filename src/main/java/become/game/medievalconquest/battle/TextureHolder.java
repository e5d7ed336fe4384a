/*
 * Loads and holds the animation frames of each soldier type for the two sides of a battle, player
 * and enemy, ahead of the fight. The constructor calls loadAll once per side. loadAll walks a list
 * of soldier type codes, creates each type's array on first need, and fills a side's slot only
 * while the loaded table marks it empty. Each frame set gets its own texture atlas, read from an
 * asset named by type, side, motion and sequence. getTexRegions then reads the frames back by
 * side, type, motion and sequence, but there the side is counted from 1.
 */
package become.game.medievalconquest.battle;

import become.game.medievalconquest.battle.soldiers.BaseSoldier;

import java.util.ArrayList;

import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Ma na starosti texture obrazkov vojakov ich poskytuje pre potreby animacie
 * 
 */
public class TextureHolder {
	public final static int TEX_REGION_PLAYER = 0;
	public final static int TEX_REGION_ENEMY = 1;
	public final static int WALK = 0;
	public final static int ATTACK = 1;
	public final static int DEAD = 2;

	/**
	 * Arrays are indexed [side][motion][sequence], with side 0 for the player and 1 for the enemy.
	 * The flag bearer has only two motions: standing at 0 and dead at 1.
	 */
	private TiledTextureRegion[][][] regionsForKnight = null;
	private TiledTextureRegion[][][] regionsForHalberdier = null;
	private TiledTextureRegion[][][] regionsForSpearman = null;
	private TiledTextureRegion[][][] regionsForSwordsman = null;
	private TiledTextureRegion[][][] regionsForFlagBearer = null;
	/**
	 * loaded[side][i] becomes true once type i is filled for that side, where i is the type's
	 * index in namesOfSoldiers. Java starts all ten flags as false.
	 */
	private boolean loaded[][] = { new boolean[5], new boolean[5] };
	private String namesOfSoldiers[] = { "spearman", "halberdier", "swordsman",
			"knight", "flagbearer" };

	public TextureHolder(ArrayList<Integer> first, ArrayList<Integer> second,
			BaseGameActivity activity) {
		loadAll(first, TEX_REGION_PLAYER, activity);
		loadAll(second, TEX_REGION_ENEMY, activity);
	}

	/**
	 * Nacita vsetky obrazky ktore budu treba v bitve na pozadi, takze nezasekne
	 * to pocas boja.
	 * 
	 * @param army
	 * @param number
	 *            master of army
	 */
	public void loadAll(ArrayList<Integer> army, int number,
			BaseGameActivity activity) {
		String whoIs;
		// Only TEX_REGION_PLAYER gives "player"; any other number gives "enemy". The number is
		// also used directly as the side index.
		if (number == TEX_REGION_PLAYER)
			whoIs = "player";
		else
			whoIs = "enemy";

		// the flag bearer is always loaded, so it is added temporarily
		army.add(0);
		for (Integer soldier : army) {
			switch (soldier) {
			case BaseSoldier.SOLDIER_TYPE_FLAGBEARER:
				if (regionsForFlagBearer == null) {
					// The outer array is created on the first request from either side and is
					// shared by both. The other side's slot stays empty until that side lists the
					// type.
					regionsForFlagBearer = new TiledTextureRegion[2][2][1];
				}
				if (loaded[number][4] == false) {
					loadFlagBearerTextures(regionsForFlagBearer[number],
							namesOfSoldiers[4], whoIs, activity);
					loaded[number][4] = true;
				}
				break;
			case BaseSoldier.SOLDIER_TYPE_SPEARMAN:
				if (regionsForSpearman == null) {
					// The innermost length of 1 is replaced when loadSoldierTextures gives each
					// motion its real length.
					regionsForSpearman = new TiledTextureRegion[2][3][1];
				}
				if (loaded[number][0] == false) {
					loadSoldierTextures(regionsForSpearman[number],
							namesOfSoldiers[0], whoIs, activity);
					loaded[number][0] = true;
				}
				break;
			case BaseSoldier.SOLDIER_TYPE_HALBERDIER:
				if (regionsForHalberdier == null) {
					regionsForHalberdier = new TiledTextureRegion[2][3][1];
				}
				if (loaded[number][1] == false) {
					loadSoldierTextures(regionsForHalberdier[number],
							namesOfSoldiers[1], whoIs, activity);
					loaded[number][1] = true;
				}
				break;

			case BaseSoldier.SOLDIER_TYPE_SWORDSMAN:
				if (regionsForSwordsman == null) {
					regionsForSwordsman = new TiledTextureRegion[2][3][1];
				}
				if (loaded[number][2] == false) {
					loadSoldierTextures(regionsForSwordsman[number],
							namesOfSoldiers[2], whoIs, activity);
					loaded[number][2] = true;
				}
				break;

			case BaseSoldier.SOLDIER_TYPE_KNIGHT:
				if (regionsForKnight == null) {
					regionsForKnight = new TiledTextureRegion[2][3][1];
				}
				if (loaded[number][3] == false) {
					loadSoldierTextures(regionsForKnight[number],
							namesOfSoldiers[3], whoIs, activity);
					loaded[number][3] = true;
				}
				break;
			}
		}
		// The cast selects remove(Object), so this drops the first element equal to 0 rather than
		// the element at index 0. If the list already held a 0, that earlier one is removed and
		// the added one stays at the end, so the order can change.
		army.remove((Integer) 0);
	}

	private void loadFlagBearerTextures(TiledTextureRegion[][] region,
			String soldierName, String whoIs, BaseGameActivity activity) {
		region[0] = new TiledTextureRegion[1];
		region[1] = new TiledTextureRegion[1];
		BitmapTextureAtlas tex;

		tex = new BitmapTextureAtlas(activity.getTextureManager(),
				MainActivity.SOLDIER_TEXTURE_WIDTH, MainActivity.SOLDIER_TEXTURE_HEIGHT,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tex.load();
		// The asset is cut into a 4 by 4 grid from the atlas origin, giving 16 frames, e.g. from
		// "flagbearer_enemy_standing_1.png".
		region[0][0] = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(tex, activity.getAssets(), soldierName
						+ "_" + whoIs + "_standing_1.png", 0, 0, 4, 4);

		tex = new BitmapTextureAtlas(activity.getTextureManager(),
				MainActivity.SOLDIER_TEXTURE_WIDTH, MainActivity.SOLDIER_TEXTURE_HEIGHT,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tex.load();
		region[1][0] = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(tex, activity.getAssets(), soldierName
						+ "_" + whoIs + "_dead_1.png", 0, 0, 4, 4);
	}

	private void loadSoldierTextures(TiledTextureRegion[][] region,
			String soldierName, String whoIs, BaseGameActivity activity) {
		// These lengths set the valid sequence numbers: walk takes only 0, attack takes 0 to 2,
		// and dead takes 0 to 1.
		region[1] = new TiledTextureRegion[3];
		region[2] = new TiledTextureRegion[2];
		region[0] = new TiledTextureRegion[1];

		BitmapTextureAtlas tex = new BitmapTextureAtlas(
				activity.getTextureManager(), MainActivity.SOLDIER_TEXTURE_WIDTH,
				MainActivity.SOLDIER_TEXTURE_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tex.load();
		region[0][0] = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(tex, activity.getAssets(), soldierName
						+ "_" + whoIs + "_walk.png", 0, 0, 4, 4);
		int i;
		for (i = 0; i < region[1].length; i++) {

			tex = new BitmapTextureAtlas(activity.getTextureManager(), MainActivity.SOLDIER_TEXTURE_WIDTH,
					MainActivity.SOLDIER_TEXTURE_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			tex.load();
			// For a player spearman this reads spearman_player_attack_1.png to
			// spearman_player_attack_3.png. Asset numbers start at 1 while sequences start at 0.
			region[1][i] = BitmapTextureAtlasTextureRegionFactory
					.createTiledFromAsset(tex, activity.getAssets(),
							soldierName + "_" + whoIs + "_attack_" + (i + 1)
									+ ".png", 0, 0, 4, 4);
		}

		for (i = 0; i < region[2].length; i++) {
			tex = new BitmapTextureAtlas(activity.getTextureManager(), MainActivity.SOLDIER_TEXTURE_WIDTH,
					MainActivity.SOLDIER_TEXTURE_HEIGHT, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			tex.load();
			region[2][i] = BitmapTextureAtlasTextureRegionFactory
					.createTiledFromAsset(tex, activity.getAssets(),
							soldierName + "_" + whoIs + "_dead_" + (i + 1)
									+ ".png", 0, 0, 4, 4);
		}
	}

	/**
	 * Returns the texture region for the given soldier, motion and animation
	 * sequence.
	 * 
	 * @param masterOfArmy
	 * @param typeOfSoldier
	 * @param typeOfMotion
	 *            one of faces : WALK, ATTACK, DEAD
	 * @param sequence
	 *            number of sequence in animation for ATTACK and DEAD. For
	 *            WALK: it has to be zero
	 * @return the texture region, or null for an unknown type of soldier
	 */
	public TiledTextureRegion getTexRegions(int masterOfArmy,
			int typeOfSoldier, int typeOfMotion, int sequence) {
		// Valid only after loadAll has loaded this type for that side. masterOfArmy is 1 for the
		// player and 2 for the enemy, so masterOfArmy 2, a knight, ATTACK and sequence 1 read
		// regionsForKnight[1][1][1], the frames from knight_enemy_attack_2.png.
		TiledTextureRegion soldier;
		switch (typeOfSoldier) {
		case BaseSoldier.SOLDIER_TYPE_FLAGBEARER:
			// The flag bearer has a single frame set per motion, so sequence is ignored here.
			soldier = regionsForFlagBearer[masterOfArmy - 1][typeOfMotion][0];
			break;
		case BaseSoldier.SOLDIER_TYPE_SPEARMAN:
			soldier = regionsForSpearman[masterOfArmy - 1][typeOfMotion][sequence];
			break;

		case BaseSoldier.SOLDIER_TYPE_HALBERDIER:
			soldier = regionsForHalberdier[masterOfArmy - 1][typeOfMotion][sequence];
			break;
		case BaseSoldier.SOLDIER_TYPE_SWORDSMAN:
			soldier = regionsForSwordsman[masterOfArmy - 1][typeOfMotion][sequence];
			break;
		case BaseSoldier.SOLDIER_TYPE_KNIGHT:
			soldier = regionsForKnight[masterOfArmy - 1][typeOfMotion][sequence];
			break;
		default:
			soldier = null;
			break;
		}
		return soldier;
	}

	public TiledTextureRegion[][] getSpearmanTexRegion(int whichArmy) {
		// Returns the stored [motion][sequence] array for one side itself, using the same 1-based
		// side number as getTexRegions.
		return regionsForSpearman[whichArmy - 1];
	}

	public TiledTextureRegion[][] getHalberdierTexRegion(int whichArmy) {
		return regionsForHalberdier[whichArmy - 1];
	}
}
