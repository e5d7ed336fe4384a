// Stand-in for AndEngine's TMXLoader: reads the map's tile size and each layer's size from a TMX asset.
package org.andengine.extension.tmx;

import android.content.res.AssetManager;
import android.util.Xml;

import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class TMXLoader {
	private final AssetManager assets;

	public TMXLoader(AssetManager assets, TextureManager textureManager, TextureOptions options,
			VertexBufferObjectManager vbom) {
		this.assets = assets;
	}

	/**
	 * Builds only layers sized from the tile size, with no tiles, tilesets or properties, all of
	 * which AndEngine's loader also reads.
	 */
	public TMXTiledMap loadFromAsset(String path) throws TMXLoadException {
		try (InputStream in = assets.open(path)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			TMXTiledMap map = new TMXTiledMap();
			int tileWidth = 0, tileHeight = 0;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("map")) {
					tileWidth = intAttribute(parser, "tilewidth");
					tileHeight = intAttribute(parser, "tileheight");
				} else if (parser.getName().equals("layer")) {
					map.getTMXLayers().add(new TMXLayer(intAttribute(parser, "width") * tileWidth,
							intAttribute(parser, "height") * tileHeight));
				}
			}
			return map;
		} catch (Exception e) {
			throw new TMXLoadException(e);
		}
	}

	private static int intAttribute(XmlPullParser parser, String name) {
		return Integer.parseInt(parser.getAttributeValue(null, name));
	}
}
