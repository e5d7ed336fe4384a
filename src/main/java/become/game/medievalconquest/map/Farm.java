/*
 * A Building of type TYPE_FARM that passes Building its position, its id, four food gain values
 * from 20 to 120 and three gold research costs from 70 to 200.
 */
package become.game.medievalconquest.map;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Farm extends Building {

	private static final int[] FOOD_GAIN_LEVELS = {20, 50, 80, 120};

	private static final int[] COST_OF_RESEARCH_GOLD = {70, 140, 200};

	public Farm(float xPos, float yPos, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager, int id) {
		super(xPos, yPos, pTiledTextureRegion, pVertexBufferObjectManager, id, TYPE_FARM,
				FOOD_GAIN_LEVELS, COST_OF_RESEARCH_GOLD);
	}

}
