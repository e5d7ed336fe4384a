// Stand-in for AndEngine's TiledTextureRegion: a texture rectangle of columns x rows tiles; its size is a tile's.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TiledTextureRegion extends TextureRegion implements ITiledTextureRegion {
	public TiledTextureRegion(BitmapTextureAtlas texture, float x, float y, float width, float height, int columns,
			int rows) {
		super(texture, x, y, width / columns, height / rows);
	}
}
