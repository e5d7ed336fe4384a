/*
 * Tests the main menu. Each test builds a fresh StartGameActivity, clicks its views and checks
 * what follows: the next started intent, the latest dialog or toast, the static SOUND_LEVEL, or
 * finishing. A saved game counts as present when saves.xml exists in the app's files directory.
 * Map launches are checked by their target class and their "mode" extra.
 */
package become.game.medievalconquest.battle;

import static become.game.medievalconquest.GameDriver.click;
import static become.game.medievalconquest.GameDriver.dialog;
import static become.game.medievalconquest.GameDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import become.game.medievalconquest.R;
import become.game.medievalconquest.map.GameMap;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main menu, jobs 1-5. */
@RunWith(RobolectricTestRunner.class)
public class StartGameActivityTest {
	/**
	 * Rebuilt before each test, so dialogs and started intents from one test are not seen by the
	 * next.
	 */
	private StartGameActivity menu;

	@Before
	public void setUp() {
		menu = Robolectric.buildActivity(StartGameActivity.class).setup().get();
	}

	private void save() throws Exception {
		// Creates an empty saves.xml, and fails if the file already existed. That check makes sure
		// the test started without a save.
		assertTrue(new File(menu.getFilesDir(), "saves.xml").createNewFile());
	}

	private int startedMapMode() {
		// Takes the next started intent off the shadow's queue, so a second call sees the one
		// after it. Asserting its target class first makes a missing mode read as 0 only for a
		// real map launch.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameMap.class.getName(), intent.getComponent().getClassName());
		return intent.getIntExtra("mode", 0);
	}

	@Test
	public void newGameWithoutSaveOpensNewMap() {
		menu.findViewById(R.id.runMap).performClick();
		assertEquals(StartGameActivity.START_NEW_GAME, startedMapMode());
	}

	@Test
	public void newGameWithSaveAsksFirst() throws Exception {
		save();
		menu.findViewById(R.id.runMap).performClick();
		Dialog ask = dialog();
		assertEquals(menu.getString(R.string.new_game_ask),
				((TextView) ask.findViewById(R.id.end_game_text)).getText().toString());
		// With a save present, nothing starts until the question is answered.
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Cancel closes the question and still starts nothing; clicking New game again and
		// confirming starts a new map.
		click(R.id.button_end_battle_cancel);
		assertFalse(ask.isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());

		menu.findViewById(R.id.runMap).performClick();
		click(R.id.button_end_battle_confirm);
		assertFalse(dialog().isShowing());
		assertEquals(StartGameActivity.START_NEW_GAME, startedMapMode());
	}

	@Test
	public void continueLoadsSaveOrSaysThereIsNone() throws Exception {
		// Without a save, Continue starts nothing and shows the "saved game not found" toast
		// instead.
		menu.findViewById(R.id.continueGame).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(menu.getString(R.string.saved_game_not_found), toast());

		save();
		menu.findViewById(R.id.continueGame).performClick();
		assertEquals(StartGameActivity.LOAD_GAME, startedMapMode());
	}

	@Test
	public void helpAndAboutShowTheirTexts() {
		menu.findViewById(R.id.helpGame).performClick();
		assertShows(R.string.help_text);
		menu.findViewById(R.id.aboutGame).performClick();
		assertShows(R.string.about_text);
	}

	private void assertShows(int text) {
		assertTrue(dialog().isShowing());
		// The help and about dialogs hold a single TextView as the first child of their content
		// view.
		ViewGroup content = dialog().findViewById(android.R.id.content);
		assertEquals(menu.getString(text), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void soundButtonTogglesSoundAndIcon() {
		ImageButton sound = menu.findViewById(R.id.soundButton);
		sound.performClick();
		// These values assume SOUND_LEVEL starts at 1. Each click flips it, 1 to 0 and then back
		// to 1, and swaps the icon, checked through the drawable's resource id.
		assertEquals(0, StartGameActivity.SOUND_LEVEL);
		assertEquals(R.drawable.ico_sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertEquals(1, StartGameActivity.SOUND_LEVEL);
		assertEquals(R.drawable.ico_sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void quitFinishes() {
		menu.findViewById(R.id.endGame).performClick();
		assertTrue(menu.isFinishing());
	}
}
