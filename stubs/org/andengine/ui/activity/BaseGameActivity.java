// Stand-in for AndEngine's BaseGameActivity: builds the engine, creates the game on the first resume,
// runs the engine while resumed, and passes touches of its content view to the engine in camera coordinates.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;
	private boolean gameCreated;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = onCreateEngine(onCreateEngineOptions());
		// A plain View replaces AndEngine's render surface, and touches scale from view pixels to
		// camera size: a 720-wide camera on a 1440-wide view turns x=1000 into 500.
		setContentView(new View(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				Camera camera = mEngine.getCamera();
				float scaleX = getWidth() > 0 ? camera.getWidth() / getWidth() : 1;
				float scaleY = getHeight() > 0 ? camera.getHeight() / getHeight() : 1;
				mEngine.onTouch(new TouchEvent(event.getActionMasked(), event.getX() * scaleX, event.getY() * scaleY));
				return true;
			}
		});
	}

	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		return new Engine(pEngineOptions);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The game is created on the first resume rather than, as in AndEngine, once the render
		// surface exists.
		if (gameCreated) {
			mEngine.start();
		} else {
			gameCreated = true;
			createGame(0, null);
		}
	}

	// Stage 0 creates resources, 1 the scene, 2 populates it, 3 starts the engine; each from the previous callback.
	private void createGame(int stage, Scene scene) {
		try {
			if (stage == 0) {
				onCreateResources(() -> createGame(1, null));
			} else if (stage == 1) {
				onCreateScene(created -> createGame(2, created));
			} else if (stage == 2) {
				onPopulateScene(scene, () -> createGame(3, scene));
			} else {
				mEngine.setScene(scene);
				mEngine.start();
			}
		} catch (Exception e) {
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
		}
	}

	@Override
	protected void onPause() {
		mEngine.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onGameDestroyed();
	}

	public synchronized void onGameDestroyed() {
	}

	public TextureManager getTextureManager() {
		return mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return mEngine.getFontManager();
	}

	public SoundManager getSoundManager() {
		return mEngine.getSoundManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mEngine.getVertexBufferObjectManager();
	}
}
