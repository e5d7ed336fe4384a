/*
 * A Building of type TYPE_SAW_MILL that passes Building its position, its id, four wood gain
 * values from 10 to 70 and three gold research costs from 90 to 220.
 */
package become.game.medievalconquest.map;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SawMill extends Building {

	private static final int[] WOOD_GAIN_LEVELS = {10, 30, 50, 70};

	private static final int[] COST_OF_RESEARCH_GOLD = {90, 150, 220};

	public SawMill(float xPos, float yPos, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager, int id) {
		super(xPos, yPos, pTiledTextureRegion, pVertexBufferObjectManager, id, TYPE_SAW_MILL, WOOD_GAIN_LEVELS,
				COST_OF_RESEARCH_GOLD);
	}

}
