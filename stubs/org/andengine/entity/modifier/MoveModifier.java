// Stand-in for AndEngine's MoveModifier: moves x and y linearly, telling a listener when it starts and ends.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveModifier extends MoveXModifier {
	private final float fromY, toY;
	private final IEntityModifierListener listener;

	public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY,
			IEntityModifierListener pListener) {
		super(pDuration, pFromX, pToX);
		fromY = pFromY;
		toY = pToY;
		listener = pListener;
	}

	@Override
	protected void onSetValue(IEntity pItem, float percent) {
		super.onSetValue(pItem, percent);
		pItem.setY(percent >= 1 ? toY : fromY + (toY - fromY) * percent);
	}

	@Override
	protected void onModifierStarted(IEntity pItem) {
		listener.onModifierStarted(this, pItem);
	}

	@Override
	protected void onModifierFinished(IEntity pItem) {
		listener.onModifierFinished(this, pItem);
	}
}
