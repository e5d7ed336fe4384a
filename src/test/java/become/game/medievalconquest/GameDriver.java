package become.game.medievalconquest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import become.game.medievalconquest.battle.StartGameActivity;
import become.game.medievalconquest.map.GameMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.andengine.entity.sprite.Sprite;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the game as a player does: touches on the engine's surface view (1280x720, the camera's
 * size under the tests' qualifiers) and the main looper's clock for game time.
 */
public final class GameDriver {
	public static final String SCREEN = "w1280dp-h720dp-land-mdpi";

	private GameDriver() {
	}

	/** Opens the map as the menu's New game does. */
	public static GameMap newMap() {
		return Robolectric.buildActivity(GameMap.class, new Intent(RuntimeEnvironment.getApplication(), GameMap.class)
				.putExtra("mode", StartGameActivity.START_NEW_GAME)).setup().get();
	}

	/** A list of soldier types, as the map and the battle pass them. */
	public static ArrayList<Integer> list(Integer... soldiers) {
		return new ArrayList<>(Arrays.asList(soldiers));
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void touch(Activity activity, int action, float x, float y) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		content.getChildAt(0).dispatchTouchEvent(event);
		event.recycle();
		idle(0);
	}

	public static void tap(Activity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of a sprite as it stands on the screen. */
	public static void tap(Activity activity, Sprite sprite) {
		tap(activity, sprite.getX() + sprite.getWidth() / 2, sprite.getY() + 10);
	}

	/** Opens the city's dialog, its Army page, presses Move and taps the target. */
	public static void startMove(Activity map, Sprite from, Sprite to) {
		tap(map, from);
		click(R.id.buttonMove);
		click(R.id.armyMove);
		tap(map, to);
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a view of the latest dialog and lets the UI thread run. */
	public static void click(int id) {
		dialog().findViewById(id).performClick();
		idle(0);
	}

	/** The text of the latest toast, plain or built on toast_message_layout. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.toast_message_text_view)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
