// Stand-in for AndEngine's MoveXModifier: moves x linearly over the duration, ending exactly on the target.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveXModifier implements IEntityModifier {
	private final float duration, fromX, toX;
	private float elapsed;
	private boolean started, finished;

	public MoveXModifier(float pDuration, float pFromX, float pToX) {
		duration = pDuration;
		fromX = pFromX;
		toX = pToX;
	}

	/**
	 * The stub's onUpdate returns nothing, unlike AndEngine's modifiers, whose onUpdate returns
	 * the seconds used.
	 */
	@Override
	public void onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (finished) {
			return;
		}
		if (!started) {
			started = true;
			onModifierStarted(pItem);
		}
		elapsed = Math.min(duration, elapsed + pSecondsElapsed);
		float percent = duration > 0 ? elapsed / duration : 1;
		onSetValue(pItem, percent);
		if (percent >= 1) {
			finished = true;
			onModifierFinished(pItem);
		}
	}

	protected void onSetValue(IEntity pItem, float percent) {
		pItem.setX(percent >= 1 ? toX : fromX + (toX - fromX) * percent);
	}

	protected void onModifierStarted(IEntity pItem) {
	}

	protected void onModifierFinished(IEntity pItem) {
	}

	@Override
	public boolean isFinished() {
		return finished;
	}
}
