/*
 * Builds the main menu activity under Robolectric, prints its short class name, then walks its
 * window's view tree depth-first and prints each visible view that has an id, as its class's
 * simple name and the id's resource entry name.
 */
package become.game.medievalconquest;

import android.view.View;
import android.view.ViewGroup;

import become.game.medievalconquest.battle.StartGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher under Robolectric and prints the menu's views (README: mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		StartGameActivity menu = Robolectric.buildActivity(StartGameActivity.class).setup().get();
		System.out.println("Started " + menu.getLocalClassName() + ":");
		print(menu.getWindow().getDecorView(), "  ");
	}

	/**
	 * The indent is passed down unchanged, so every printed view gets the same two spaces whatever
	 * its depth; a hidden view is not printed, but its children are still visited.
	 */
	private static void print(View view, String indent) {
		// Views with View.NO_ID are skipped because there is no resource entry name to look up for
		// them.
		if (view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE) {
			System.out.println(indent + view.getClass().getSimpleName() + " "
					+ view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
