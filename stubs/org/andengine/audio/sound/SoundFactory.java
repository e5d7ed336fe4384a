// Stand-in for AndEngine's SoundFactory: checks that the sound asset exists under a static base path.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public class SoundFactory {
	private static String assetBasePath = "";

	public static void setAssetBasePath(String path) {
		assetBasePath = path;
	}

	public static Sound createSoundFromAsset(SoundManager manager, Context context, String name) throws IOException {
		context.getAssets().open(assetBasePath + name).close();
		return new Sound();
	}
}
