package become.game.medievalconquest.battle.soldiers;

import become.game.medievalconquest.battle.AnimatedSoldierSprite;
import become.game.medievalconquest.battle.BattleLine;
import become.game.medievalconquest.battle.MainActivity;
import become.game.medievalconquest.battle.StartGameActivity;
import become.game.medievalconquest.battle.TextureHolder;

import java.util.Random;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Base for every unit. It holds the stats and the one sprite currently showing the unit; each
 * state change replaces that sprite with a new one.
 */
public abstract class BaseSoldier {

	/**
	 * Type ids are also the type index passed to getTexRegions, so their values must match the
	 * texture layout.
	 */
	public static final int SOLDIER_TYPE_FLAGBEARER = 0;
	public static final int SOLDIER_TYPE_SPEARMAN = 1;
	public static final int SOLDIER_TYPE_HALBERDIER = 2;
	public static final int SOLDIER_TYPE_SWORDSMAN = 3;
	public static final int SOLDIER_TYPE_KNIGHT = 4;

	// fields
	protected float x;
	protected float y;
	protected int LIFE;
	protected int ATTACK;
	protected int DEFEND;
	protected int masterOfSoldier;
	protected int typeOfThisSoldier; // 0 - carierFlag, 1 - spearman,
																	// 2 - Halberdier, 3 - swordMan,
																	// 4 - Knight

	protected BattleLine battleLine = null;
	protected AnimatedSoldierSprite selectedSprite = null;

	protected boolean inFight = false;

	/**
	 * Copies the sprite position into x and y before detaching, so the returned pair lets the next
	 * sprite start where this one stood. With no sprite, the stored x and y are returned.
	 */
	public float[] detachSprite() {
		float[] coordinates = new float[2];
		if (selectedSprite == null) {
			coordinates[0] = getX();
			coordinates[1] = getY();
		} else {
			coordinates[0] = selectedSprite.getX();
			coordinates[1] = selectedSprite.getY();
			this.setX(coordinates[0]);
			this.setY(coordinates[1]);
			// Clearing modifiers and handlers stops the old sprite from moving or running its
			// per-frame collision check after it is detached.
			selectedSprite.clearEntityModifiers();
			selectedSprite.clearUpdateHandlers();
			selectedSprite.setVisible(false);
			selectedSprite.detachSelf();
		}
		return coordinates;
	}

	public void setAttack(float[] coordinates, Scene scene,
			VertexBufferObjectManager vb, boolean fightFlagCarier) {
		// Sequence is 0 to 2, picking one of three attack animations.
		int sequence = getAttackSequence();
		if (selectedSprite != null)
			selectedSprite.detachSelf();
		selectedSprite = new AnimatedSoldierSprite(coordinates[0],
				coordinates[1], MainActivity.textureHolder.getTexRegions(
						masterOfSoldier, typeOfThisSoldier, TextureHolder.ATTACK, sequence), vb,
				battleLine, masterOfSoldier);
		setFight(true);
		selectedSprite.setFightAndAnimate(fightFlagCarier);
		scene.attachChild(selectedSprite);
	}

	public void setDeath(float[] coordinates, Scene scene,
			VertexBufferObjectManager vb, boolean isFlagBearer) {
		int sequence = 0;
		int typeOfAnimation = 1; // Stand - 0, Attack - 1, Death - 2
		// the flag bearer keeps sequence 0 and animation type 1
		if (typeOfThisSoldier != SOLDIER_TYPE_FLAGBEARER) {
			sequence = getDeathSequence();
			typeOfAnimation++;
		}
		if (selectedSprite != null)
			selectedSprite.detachSelf();
		selectedSprite = new AnimatedSoldierSprite(coordinates[0],
				coordinates[1], MainActivity.textureHolder.getTexRegions(
						masterOfSoldier, typeOfThisSoldier, typeOfAnimation,
						sequence), vb, battleLine, masterOfSoldier);
		selectedSprite.setDeadAndAnimate(isFlagBearer);
		scene.attachChild(selectedSprite);
		scene.sortChildren();
	}

	public void moveFlagBearer(float[] coordinates, Scene scene,
			VertexBufferObjectManager vb) {
		if (selectedSprite != null)
			selectedSprite.detachSelf();
		selectedSprite = new AnimatedSoldierSprite(coordinates[0],
				coordinates[1], MainActivity.textureHolder.getTexRegions(
						masterOfSoldier, typeOfThisSoldier, TextureHolder.WALK, 0), vb,
				battleLine, masterOfSoldier);
		selectedSprite.setStandMoveAnimation();
		scene.attachChild(selectedSprite);
	}

	public void setWalk(float[] coordinates, Scene scene, float moveTo,
			VertexBufferObjectManager vb) {
		if (selectedSprite != null)
			selectedSprite.detachSelf();
		selectedSprite = new AnimatedSoldierSprite(coordinates[0],
				coordinates[1], MainActivity.textureHolder.getTexRegions(
						masterOfSoldier, typeOfThisSoldier, TextureHolder.WALK, 0), vb,
				battleLine, masterOfSoldier);
		// Runs every frame while walking. Once a fight starts, detachSprite clears this handler
		// together with the walking sprite.
		selectedSprite.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				// Set to false when a fight with a regular soldier starts, so the same frame does
				// not also start one with the flag bearer.
				boolean fightWithFlagCarrier = true;
				BaseSoldier oppositeBS = selectedSprite.getBattleLine().getOppositeSprite(selectedSprite);
				if (oppositeBS != null) {
					AnimatedSoldierSprite oppositeSprite = oppositeBS.getSelectedSprite();
					if (selectedSprite.collidesWith(oppositeSprite) && isAlive() && oppositeBS.isAlive()) {
						// Side 1 subtracts its own position from the opponent's and the other side
						// does the reverse, so each side measures the gap in its own direction.
						if (selectedSprite.getMasterOfSoldier() == AnimatedSoldierSprite.IS_PLAYER) {
							if (oppositeSprite.getPosition()
									- selectedSprite.getPosition() <= AnimatedSoldierSprite.FIGHT_DISTANCE) {
								fightWithFlagCarrier = false;
								selectedSprite.getBattleLine().setFightInRunning(true);
								setFight(true);
								setAttack(detachSprite(), scene, selectedSprite.getVertexBufferObjectManager(), false);
							}
						} else {
							if (selectedSprite.getPosition()
									- oppositeSprite.getPosition() <= AnimatedSoldierSprite.FIGHT_DISTANCE) {
								selectedSprite.getBattleLine().setFightInRunning(true);
								fightWithFlagCarrier = false;
								setFight(true);
								setAttack(detachSprite(), scene,
										selectedSprite.getVertexBufferObjectManager(), false);
							}
						}
					}
				}
				// check collide with Flag bearer
				final BaseSoldier oppositeFB = selectedSprite.getBattleLine().getOppositeFlagBearer(selectedSprite);
				final AnimatedSoldierSprite oppositeFBSprite = oppositeFB.getSelectedSprite();
				// After a fight starts in this frame, selectedSprite is already the attack sprite;
				// the isInFight check stops a second attack from starting.
				if (selectedSprite.collidesWith(oppositeFBSprite) && fightWithFlagCarrier &&
						oppositeFB.isAlive() && !isInFight()) {
					// check if distance less then FIGHT_DISTANCE
					if (selectedSprite.getMasterOfSoldier() == AnimatedSoldierSprite.IS_PLAYER) {
						if (oppositeFBSprite.getPosition()
								- selectedSprite.getPosition() <= AnimatedSoldierSprite.FIGHT_DISTANCE) {
							setFight(true);
							setAttack(detachSprite(), scene,
									selectedSprite.getVertexBufferObjectManager(), true);
						}
					} else {
						if (selectedSprite.getPosition()
								- oppositeFBSprite.getPosition() <= AnimatedSoldierSprite.FIGHT_DISTANCE) {
							setFight(true);
							setAttack(detachSprite(), scene,
									selectedSprite.getVertexBufferObjectManager(), true);

						}
					}
				}
			}
		});
		scene.attachChild(selectedSprite);
		// Start and target are truncated to whole units.
		selectedSprite.setMoveModifierAndAnimate((int) coordinates[0],
				(int) moveTo);
	}

	public AnimatedSoldierSprite getSelectedSprite() {
		return selectedSprite;
	}

	/**
	 * This method indicates that this soldier is died
	 */
	public void setDead() {
		// Any value at or below 0 makes isAlive false.
		LIFE = -1;
	}

	/**
	 * This method indicates whether this soldier is alive or died
	 * 
	 * @return - <code>true</code> if this one is alive, otherwise
	 *         <code>false</code>
	 */
	public boolean isAlive() {
		if (LIFE > 0)
			return true;
		else
			return false;
	}

	/**
	 * This method gets parameter <code>x</code> of this soldier
	 * 
	 * @return - <code>x</code> of this soldier
	 */
	public float getX() {
		return x;
	}

	/**
	 * This method gets parameter <code>y</code> of this soldier
	 * 
	 * @return - <code>y</code> of this soldier
	 */
	public float getY() {
		return y;
	}

	/**
	 * This method sets parameter <code>x</code>
	 * 
	 * @param x
	 *          - float parameter <code>x</code>
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * This method sets parameter <code>y</code>
	 * 
	 * @param y
	 *          - float parameter <code>y</code>
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * This method use for setting damage value for this soldier
	 * 
	 * @param damage
	 *          - incoming damage before defence is subtracted
	 */
	public void setDamage(int damage, boolean flagBearer) {
		// Defence is rolled on every hit. For example, a Knight attack of 25 against a Swordsman
		// defence of 12 removes 13 or 25 life. A result of 0 or less removes nothing.
		int realDamage = damage - this.getDefend();
		if (realDamage > 0)
			LIFE -= realDamage;
		if (StartGameActivity.SOUND_LEVEL > 0)
			MainActivity.SWORD_SOUND[new Random().nextInt(4)].play();
		if (LIFE <= 0) {
			setDead();
			// Manager and scene are taken before the sprite is swapped, because setDeath replaces
			// selectedSprite. stopFight then receives the death sprite.
			VertexBufferObjectManager manager = this.getSelectedSprite()
					.getVertexBufferObjectManager();
			Scene scene = this.getSelectedSprite().getBattleLine().getScene();
			float[] coordinates = this.detachSprite();
			this.setDeath(coordinates, scene, manager, flagBearer);
			this.getSelectedSprite().getBattleLine().stopFight(this.getSelectedSprite());
		}
	}

	/**
	 * This method returns attack parameter of this soldier or 0, at random
	 * 
	 * @return - attack parameter or 0 <code>int</code>
	 */
	public int getDamage() {
		// Half the time the attack misses and 0 is returned.
		boolean flag = new Random().nextBoolean();
		if (flag)
			return ATTACK;
		else
			return 0;
	}

	/**
	 * This method returns defend parameter of this soldier or 0, at random
	 * 
	 * @return - defend parameter or 0 <code>int</code>
	 */
	public int getDefend() {
		// Rolled again on every call, so defence applies to about half of the hits.
		boolean flag = new Random().nextBoolean();
		if (flag)
			return DEFEND;
		else
			return 0;
	}

	/**
	 * This method use for checking if this Soldier in fight sequence
	 * 
	 * @return - <code>true</code> if this Soldier in fight squence, otherwise
	 *         <code>false</code>
	 */
	public boolean isInFight() {
		return inFight;
	}

	public void setFight(boolean fight) {
		inFight = fight;
	}

	public int getMasterOfSoldier() {
		return masterOfSoldier;
	}

	private int getAttackSequence() {
		return new Random().nextInt(3);
	}

	/**
	 * Returns 0 or 1, picking one of two death animations.
	 */
	private int getDeathSequence() {
		return new Random().nextInt(2);
	}

	public int getTypeOfSoldier() {
		return typeOfThisSoldier;
	}

}
