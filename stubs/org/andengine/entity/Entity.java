// Stand-in for AndEngine's Entity: a node of the scene tree with position, visibility, scale, z-index,
// update handlers and modifiers. Lists are copy-on-write: the battle attaches sprites from other threads.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Entity implements IEntity {
	private final List<Entity> children = new CopyOnWriteArrayList<>();
	private final List<IUpdateHandler> updateHandlers = new CopyOnWriteArrayList<>();
	private final List<IEntityModifier> entityModifiers = new CopyOnWriteArrayList<>();
	private volatile Entity parent;
	private float x, y;
	protected float scaleX = 1;
	private int zIndex;
	private boolean visible = true;

	public Entity() {
	}

	public Entity(float pX, float pY) {
		x = pX;
		y = pY;
	}

	public void onUpdate(float pSecondsElapsed) {
		for (IUpdateHandler handler : updateHandlers) {
			handler.onUpdate(pSecondsElapsed);
		}
		for (IEntityModifier modifier : entityModifiers) {
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished()) {
				entityModifiers.remove(modifier);
			}
		}
		for (Entity child : children) {
			if (child.parent == this) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	/**
	 * Here a child that already has a parent is simply re-pointed and stays in the old list, where
	 * the parent check skips it on update; AndEngine's Entity throws IllegalStateException
	 * instead.
	 */
	public void attachChild(Entity child) {
		child.parent = this;
		children.add(child);
	}

	public void detachSelf() {
		Entity p = parent;
		if (p != null) {
			p.children.remove(this);
			parent = null;
		}
	}

	public Entity getParent() {
		return parent;
	}

	public void setZIndex(int pZIndex) {
		zIndex = pZIndex;
	}

	public void sortChildren() {
		children.sort(Comparator.comparingInt(e -> e.zIndex));
	}

	public void registerUpdateHandler(IUpdateHandler handler) {
		updateHandlers.add(handler);
	}

	public void clearUpdateHandlers() {
		updateHandlers.clear();
	}

	public void registerEntityModifier(IEntityModifier modifier) {
		entityModifiers.add(modifier);
	}

	public void clearEntityModifiers() {
		entityModifiers.clear();
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float pX) {
		x = pX;
	}

	public void setY(float pY) {
		y = pY;
	}

	public void setPosition(float pX, float pY) {
		x = pX;
		y = pY;
	}

	public float getSceneX() {
		return parent == null ? x : x + parent.getSceneX();
	}

	public float getSceneY() {
		return parent == null ? y : y + parent.getSceneY();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean pVisible) {
		visible = pVisible;
	}

	public void setScaleX(float pScaleX) {
		scaleX = pScaleX;
	}
}
