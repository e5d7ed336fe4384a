// Stand-in for AndEngine's BitmapTextureAtlas (nothing is drawn, so there is nothing to upload on load).
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas {
	public BitmapTextureAtlas(TextureManager textureManager, int width, int height, TextureOptions options) {
	}

	public void load() {
	}
}
