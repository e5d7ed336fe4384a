// Stand-in for AndEngine's EngineOptions: the camera and whether sound is needed.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
	private final Camera camera;
	private final AudioOptions audioOptions = new AudioOptions();

	/**
	 * This stub drops fullscreen, orientation and the resolution policy, which AndEngine's
	 * EngineOptions keeps.
	 */
	public EngineOptions(boolean fullscreen, ScreenOrientation orientation, RatioResolutionPolicy policy, Camera camera) {
		this.camera = camera;
	}

	public Camera getCamera() {
		return camera;
	}

	public AudioOptions getAudioOptions() {
		return audioOptions;
	}

	public static class AudioOptions {
		private boolean needsSound;

		public void setNeedsSound(boolean needsSound) {
			this.needsSound = needsSound;
		}

		public boolean needsSound() {
			return needsSound;
		}
	}
}
