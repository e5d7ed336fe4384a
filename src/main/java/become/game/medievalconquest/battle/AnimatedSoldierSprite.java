/*
 * Animates one soldier bound to a single BattleLine and an owner id (IS_PLAYER or IS_ENEMY).
 * Walking pairs a MoveXModifier at 55 pixels per second with a looping 16-frame animation. Fight
 * and death animations play the 16 frames once, and their listeners hand control back to the
 * BattleLine and the line's BaseSoldier. A fight applies damage at a set frame, then either
 * attacks again or walks toward the far screen edge. A death swaps in a static sprite and either
 * clears the soldier from the line or marks the line taken with a winner.
 */
package become.game.medievalconquest.battle;

import become.game.medievalconquest.battle.soldiers.BaseSoldier;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSoldierSprite extends AnimatedSprite {
	
	/**
	 * Duration in milliseconds of each of the 16 frames, so one full cycle takes 16 * 57 = 912 ms.
	 */
	public static final int FRAME_PAUSE = 57; 
	/**
	 * Static, so every new sprite overwrites it with a sixth of its own width; for example, a
	 * width of 108 gives 18.
	 */
	public static int FIGHT_DISTANCE;
	
	public static final int IS_PLAYER = 1; // id for player
	public static final int IS_ENEMY = 2; // id for enemy
	/**
	 * Compared against the current tile index modulo 16 to pick the frame on which damage lands.
	 */
	public static final int DAMAGE_TILE_INDEX = 9;
	
	protected final int MASTER_OF_SOLDIER;
	protected final BattleLine battleLine;

	/**
	 * Constructor
	 * 
	 * @param pX
	 * @param pY
	 * @param tiledTextureRegion
	 * @param parent BattleLine
	 * @param owner int
	 */
	public AnimatedSoldierSprite(final float pX, final float pY, final ITiledTextureRegion tiledTextureRegion, 
			VertexBufferObjectManager vb, BattleLine parent, int owner) {
		super(pX, pY, tiledTextureRegion, vb);
		
		this.battleLine = parent;
		
		FIGHT_DISTANCE = (int) this.getWidth() / 6;
		
		MASTER_OF_SOLDIER = owner;
	}
	
	/**
	 * Method to get which player/enemy owns this soldiers sprite
	 * 
	 * @return int
	 */
	public int getMasterOfSoldier() {
		return MASTER_OF_SOLDIER;
	}
	
	/**
	 * Method to get the position for this sprite on the x axis
	 * 
	 * @return int
	 */
	public int getPosition() {
		// Horizontal centre of the sprite, not its left edge; for example, x = 100 and width 108
		// give 154.
		return (int) (this.getX() + (this.getWidth() / 2));
	}
	
	/**
	 * Method returns the battle line this sprite belongs to
	 * 
	 * @return BattleLine
	 */
	public final BattleLine getBattleLine() {
		return battleLine;
	}
	
	/**
	 * Method used to set a move modifier and animate walk of this sprite
	 * 
	 * @param pX1
	 * @param pX2
	 */
	public void setMoveModifierAndAnimate(int pX1, int pX2) {
		
		if(pX1 != pX2) {
			float TIME = 0;
			
			// Duration is the distance divided by 55 in either direction; for example, moving from
			// 0 to 110 takes 2 seconds.
			if(pX2 > pX1)
				TIME = (float) (pX2 - pX1) / 55;
			else
				TIME = (float) (pX1 - pX2) / 55;
				
			MoveXModifier mod = new MoveXModifier(TIME, pX1, pX2) {
				@Override
				protected void onModifierFinished(IEntity pItem) {
					// Walking stops only if the entity actually ended at the target, so a modifier
					// finishing elsewhere keeps the animation looping.
					if(pItem.getX() == pX2)
						AnimatedSoldierSprite.this.stopAnimation(); // stop walking when move is done
					super.onModifierFinished(pItem);
				}
			};
			
			this.registerEntityModifier(mod);
		}
		
		long pFrameDuration[] = new long[16];
		for(int i = 0; i < pFrameDuration.length; i++)
			pFrameDuration[i] = FRAME_PAUSE;
		
		// Restarting puts the loop back at frame 0. The sprite must already be attached, because
		// its parent is re-sorted so the raised z-index takes effect.
		this.stopAnimation();
		this.setZIndex(1);
		this.getParent().sortChildren();
		this.animate(pFrameDuration, 0, 15, true);
	}
	
	/**
	 * Method used to set move animation
	 */
	public void setStandMoveAnimation() {
		
		long pFrameDuration[] = new long[16];
		for(int i = 0; i < pFrameDuration.length; i++)
			pFrameDuration[i] = FRAME_PAUSE;
		
		// Stopping first lets the loop restart from frame 0 instead of continuing an earlier
		// animation.
		if(this.isAnimationRunning()) // check animation
			this.stopAnimation();
		
		this.animate(pFrameDuration, 0, 15, true);
	}
	
	/**
	 * Method is used to animate a death on this sprite
	 * 
	 * @param flagBearerIsDead boolean
	 */
	public void setDeadAndAnimate(final boolean flagBearerIsDead) {
		
		long pFrameDuration[] = new long[16];
		for(int i = 0; i < pFrameDuration.length; i++)
			pFrameDuration[i] = FRAME_PAUSE;
		
		this.stopAnimation();
		this.animate(pFrameDuration, 0, 15, false, new IAnimationListener() {

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				// Builds a static region of the soldier texture size at a fixed offset in the same
				// texture the animation uses.
				int x = 576, y = 324;
				TextureRegion reg = new TextureRegion(pAnimatedSprite.getTiledTextureRegion().getTexture(), x, y,
						MainActivity.SOLDIER_TEXTURE_WIDTH, MainActivity.SOLDIER_TEXTURE_HEIGHT);
				// The animated sprite is hidden and detached, and a static sprite replaces it at
				// the same position. The static sprite's parent is the scene, which is given
				// z-index -1 and then re-sorted.
				pAnimatedSprite.setVisible(false);
				Sprite s = new Sprite(pAnimatedSprite.getX(), pAnimatedSprite.getY(), reg, pAnimatedSprite.getVertexBufferObjectManager());
				AnimatedSoldierSprite.this.getBattleLine().getScene().attachChild(s);
				pAnimatedSprite.detachSelf();
				s.getParent().setZIndex(-1);
				s.getParent().sortChildren();
				
				// An ordinary death only frees this side's slot on the line. A flag bearer's death
				// instead marks the line taken and records a winner chosen from this sprite's
				// owner.
				if(!flagBearerIsDead)
					AnimatedSoldierSprite.this.getBattleLine().removeSoldierFromLine((AnimatedSoldierSprite) pAnimatedSprite);
				else {
					AnimatedSoldierSprite.this.getBattleLine().setTaken(true);
					if(AnimatedSoldierSprite.this.getMasterOfSoldier() == AnimatedSoldierSprite.IS_ENEMY)
						AnimatedSoldierSprite.this.getBattleLine().setWinner(BattleLine.WINNER_ENEMY);
					else
						AnimatedSoldierSprite.this.getBattleLine().setWinner(BattleLine.WINNER_PLAYER);
					
				}
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
				// The death sound plays only when the sound level is above zero.
				if(StartGameActivity.SOUND_LEVEL > 0) MainActivity.DEATH_SOUND.play();
			}
			
		});
	}
	
	/**
	 * Method is used to set a fight animation on this sprite
	 * 
	 * @param fightFlagBearer boolean
	 */
	public void setFightAndAnimate(final boolean fightFlagBearer) {
		long pFrameDuration[] = new long[16];
		for(int i = 0; i < pFrameDuration.length; i++)
			pFrameDuration[i] = FRAME_PAUSE;
		
		// Clearing modifiers halts any walk in progress, so the soldier fights in place.
		this.clearEntityModifiers();
		this.stopAnimation();
		this.animate(pFrameDuration, 0, 15, false, new IAnimationListener() {

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				BaseSoldier sprite = ((AnimatedSoldierSprite) pAnimatedSprite).getBattleLine()
						.getThisSprite((AnimatedSoldierSprite) pAnimatedSprite);
				VertexBufferObjectManager vb = pAnimatedSprite.getVertexBufferObjectManager();
				Scene scene = ((AnimatedSoldierSprite) pAnimatedSprite).getBattleLine().getScene();
				// The current sprite is swapped out, and its coordinates seed the next attack or
				// walk sprite.
				float[] coordinates = sprite.detachSprite();
				int moveTo;
				
				if(sprite.isInFight()) {
					sprite.setAttack(coordinates, scene, vb, fightFlagBearer);
				}
				else {
					// Enemies walk off the left edge (one frame width past 0), and player soldiers
					// walk to the right camera edge.
					if(sprite.getMasterOfSoldier() == AnimatedSoldierSprite.IS_ENEMY)
						moveTo = -MainActivity.SOLDIER_FRAME_WIDTH;
					else
						moveTo = MainActivity.CAMERA_WIDTH;
					
					sprite.setWalk(coordinates, scene, moveTo, vb);
				}
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
				// Damage is applied once per pass, when the frame within its 16-frame group
				// reaches DAMAGE_TILE_INDEX.
				if(pAnimatedSprite.getCurrentTileIndex() % 16 == DAMAGE_TILE_INDEX) {
					battleLine.setDamageToSoldier((AnimatedSoldierSprite) pAnimatedSprite, fightFlagBearer);
				}
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
			
		});
	}
	
}
