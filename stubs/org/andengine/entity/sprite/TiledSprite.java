// Stand-in for AndEngine's TiledSprite: a sprite showing one tile of a tiled region.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TiledSprite extends Sprite {
	private final ITiledTextureRegion tiledTextureRegion;
	private volatile int currentTileIndex;

	public TiledSprite(float pX, float pY, ITiledTextureRegion region, VertexBufferObjectManager vbom) {
		this(pX, pY, region.getWidth(), region.getHeight(), region, vbom);
	}

	public TiledSprite(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion region,
			VertexBufferObjectManager vbom) {
		super(pX, pY, pWidth, pHeight, vbom);
		tiledTextureRegion = region;
	}

	public ITiledTextureRegion getTiledTextureRegion() {
		return tiledTextureRegion;
	}

	public int getCurrentTileIndex() {
		return currentTileIndex;
	}

	/**
	 * Only stores the index; AndEngine's TiledSprite also updates which tile it draws.
	 */
	public void setCurrentTileIndex(int index) {
		currentTileIndex = index;
	}
}
