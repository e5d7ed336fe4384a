// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: regions sized from the asset image,
// found under a static base path that stays set.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

import java.io.IOException;
import java.io.InputStream;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String assetBasePath = "";

	public static void setAssetBasePath(String path) {
		assetBasePath = path;
	}

	/**
	 * Only reads the image size and never places the image in the atlas, so x and y go unchecked,
	 * whereas AndEngine adds it and rejects a spot outside the atlas.
	 */
	public static TextureRegion createFromAsset(BitmapTextureAtlas atlas, Context context, String path, int x, int y) {
		BitmapFactory.Options size = readSize(context.getAssets(), path);
		return new TextureRegion(atlas, x, y, size.outWidth, size.outHeight);
	}

	public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas atlas, Context context, String path,
			int x, int y, int columns, int rows) {
		return createTiledFromAsset(atlas, context.getAssets(), path, x, y, columns, rows);
	}

	public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas atlas, AssetManager assets, String path,
			int x, int y, int columns, int rows) {
		BitmapFactory.Options size = readSize(assets, path);
		return new TiledTextureRegion(atlas, x, y, size.outWidth, size.outHeight, columns, rows);
	}

	private static BitmapFactory.Options readSize(AssetManager assets, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = assets.open(assetBasePath + path)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot open asset " + assetBasePath + path, e);
		}
		return options;
	}
}
