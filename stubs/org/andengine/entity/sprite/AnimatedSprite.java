// Stand-in for AndEngine's AnimatedSprite: steps through tiles with update time, telling a listener.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {
	private long[] frameDurations;
	private int firstTile, frame;
	private boolean loop, started;
	private float frameElapsedMs;
	private IAnimationListener listener;
	private volatile boolean running;

	public AnimatedSprite(float pX, float pY, ITiledTextureRegion region, VertexBufferObjectManager vbom) {
		super(pX, pY, region, vbom);
	}

	public void animate(long[] pFrameDurations, int pFirstTileIndex, int pLastTileIndex, boolean pLoop) {
		animate(pFrameDurations, pFirstTileIndex, pLastTileIndex, pLoop, null);
	}

	/**
	 * The stub ignores pLastTileIndex: the frame count is pFrameDurations.length, and nothing ties
	 * the two. AndEngine throws when they disagree.
	 */
	public void animate(long[] pFrameDurations, int pFirstTileIndex, int pLastTileIndex, boolean pLoop,
			IAnimationListener pListener) {
		frameDurations = pFrameDurations;
		firstTile = pFirstTileIndex;
		loop = pLoop;
		listener = pListener;
		frame = 0;
		frameElapsedMs = 0;
		started = false;
		setCurrentTileIndex(pFirstTileIndex);
		running = true;
	}

	public void stopAnimation() {
		running = false;
	}

	public boolean isAnimationRunning() {
		return running;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (running) {
			stepAnimation(pSecondsElapsed);
		}
		super.onUpdate(pSecondsElapsed);
	}

	private void stepAnimation(float pSecondsElapsed) {
		IAnimationListener l = listener;
		int loops = loop ? -1 : 0;
		if (!started) {
			started = true;
			if (l != null) {
				l.onAnimationStarted(this, loops);
			}
		}
		frameElapsedMs += pSecondsElapsed * 1000;
		while (running && frameElapsedMs >= frameDurations[frame]) {
			frameElapsedMs -= frameDurations[frame];
			int oldFrame = frame;
			if (frame + 1 < frameDurations.length) {
				frame++;
			} else if (loop) {
				frame = 0;
				if (l != null) {
					l.onAnimationLoopFinished(this, loops, loops);
				}
			} else {
				running = false;
				if (l != null) {
					l.onAnimationFinished(this);
				}
				return;
			}
			setCurrentTileIndex(firstTile + frame);
			if (l != null) {
				l.onAnimationFrameChanged(this, oldFrame, frame);
			}
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
