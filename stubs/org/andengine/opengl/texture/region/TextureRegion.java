// Stand-in for AndEngine's TextureRegion: a rectangle of a texture.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegion {
	private final BitmapTextureAtlas texture;
	private final float width, height;

	/**
	 * Drops x and y, which AndEngine's region keeps.
	 */
	public TextureRegion(BitmapTextureAtlas texture, float x, float y, float width, float height) {
		this.texture = texture;
		this.width = width;
		this.height = height;
	}

	public BitmapTextureAtlas getTexture() {
		return texture;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
