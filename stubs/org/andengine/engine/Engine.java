// Stand-in for AndEngine's Engine: steps the scene at a fixed rate on the main looper and passes touches to it.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable step = this::step;
	private final int stepsPerSecond;
	private final Camera camera;
	private final TextureManager textureManager = new TextureManager();
	private final FontManager fontManager = new FontManager();
	private final SoundManager soundManager;
	private final VertexBufferObjectManager vertexBufferObjectManager = new VertexBufferObjectManager();
	private Scene scene;
	private boolean running;

	public Engine(EngineOptions options) {
		this(options, 60);
	}

	Engine(EngineOptions options, int stepsPerSecond) {
		this.stepsPerSecond = stepsPerSecond;
		camera = options.getCamera();
		soundManager = options.getAudioOptions().needsSound() ? new SoundManager() : null;
	}

	public void start() {
		if (!running) {
			running = true;
			handler.postDelayed(step, 1000 / stepsPerSecond);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(step);
	}

	/**
	 * In this stub each step passes exactly 1/stepsPerSecond seconds on the main looper, where
	 * AndEngine's Engine passes measured elapsed time on its own update thread.
	 */
	private void step() {
		if (scene != null) {
			scene.onUpdate(1f / stepsPerSecond);
		}
		if (running) {
			handler.postDelayed(step, 1000 / stepsPerSecond);
		}
	}

	public void setScene(Scene scene) {
		this.scene = scene;
	}

	public void onTouch(TouchEvent event) {
		if (running && scene != null) {
			scene.onSceneTouchEvent(event);
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public FontManager getFontManager() {
		return fontManager;
	}

	/**
	 * Returns null here when sound is off, where AndEngine's Engine throws IllegalStateException.
	 */
	public SoundManager getSoundManager() {
		return soundManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return vertexBufferObjectManager;
	}
}
