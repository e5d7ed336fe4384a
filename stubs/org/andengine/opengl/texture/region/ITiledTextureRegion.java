// Stand-in for AndEngine's ITiledTextureRegion: a texture rectangle cut into equal tiles.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public interface ITiledTextureRegion {
	BitmapTextureAtlas getTexture();

	float getWidth();

	float getHeight();
}
