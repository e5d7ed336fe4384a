// Stand-in for AndEngine's Sprite: an entity with a size (from its region) that can be touched and collide.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Entity {
	private final float width, height;
	private final VertexBufferObjectManager vertexBufferObjectManager;

	public Sprite(float pX, float pY, TextureRegion region, VertexBufferObjectManager vbom) {
		this(pX, pY, region.getWidth(), region.getHeight(), vbom);
	}

	protected Sprite(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager vbom) {
		super(pX, pY);
		width = pWidth;
		height = pHeight;
		vertexBufferObjectManager = vbom;
	}

	public float getWidth() {
		return width;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return vertexBufferObjectManager;
	}

	/**
	 * Tests an unrotated box from the scene position and scales only the width, whereas
	 * AndEngine's Sprite tests its fully transformed shape.
	 */
	public boolean contains(float pX, float pY) {
		float left = getSceneX(), top = getSceneY();
		return pX >= left && pX <= left + width * scaleX && pY >= top && pY <= top + height;
	}

	/**
	 * This check is axis-aligned too, unlike AndEngine's.
	 */
	public boolean collidesWith(Sprite other) {
		float ax = getSceneX(), ay = getSceneY(), bx = other.getSceneX(), by = other.getSceneY();
		return ax < bx + other.width * other.scaleX && bx < ax + width * scaleX && ay < by + other.height
				&& by < ay + height;
	}

	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}
}
