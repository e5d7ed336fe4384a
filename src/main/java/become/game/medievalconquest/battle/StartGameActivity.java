/*
 * Builds the game's main menu. onCreate makes the window fullscreen with no title bar, shows the
 * menu, turns sound on, sends all six buttons to onClick and requests a banner ad. onClick picks
 * the action from the clicked view's id. New game and continue both check for saves.xml in the
 * app's internal files directory, and when they open GameMap they pass START_NEW_GAME or LOAD_GAME
 * under the "mode" extra.
 */
package become.game.medievalconquest.battle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import become.game.medievalconquest.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * Aktivita ktora reprezentuje hlavne menu hry
 */
public class StartGameActivity extends Activity implements View.OnClickListener {
	/**
	 * These values go in the "mode" extra of the intent that opens GameMap: 1 starts a fresh game
	 * and 2 restores the save.
	 */
	public static final int START_NEW_GAME = 1;
	public static final int LOAD_GAME = 2;
	/**
	 * 1 means sound on and 0 means off. It is public static, so one value serves the whole
	 * process, and onCreate resets it to 1 each time the activity is created.
	 */
	public static int SOUND_LEVEL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView and throws
		// otherwise, so this call must stay above the next one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		SOUND_LEVEL = 1; // zvuk je zapnuty
		ImageButton newGame, load, endGame, help, about, sound;

		newGame = (ImageButton) findViewById(R.id.runMap);
		load = (ImageButton) findViewById(R.id.continueGame);
		endGame = (ImageButton) findViewById(R.id.endGame);
		help = (ImageButton) findViewById(R.id.helpGame);
		about = (ImageButton) findViewById(R.id.aboutGame);
		sound = (ImageButton) findViewById(R.id.soundButton);

		newGame.setOnClickListener(this);
		load.setOnClickListener(this);
		endGame.setOnClickListener(this);
		sound.setOnClickListener(this);
		help.setOnClickListener(this);
		about.setOnClickListener(this);

		/**
		 * nacita reklamy
		 */
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onClick(View v) {
		Dialog dialog;
		switch (v.getId()) {
		/**
		 * pri novej hre prepise sa aj ulozena pozicia hraca, takze sa opyta
		 * pouzivatela ci naozaj chce robit hru odznova
		 */
		case R.id.runMap:
			// Only the presence of saves.xml is checked, not its content.
			File directory = this.getApplicationContext().getFilesDir();
			File file = new File(directory, "saves.xml");
			if (file.exists()) {
				final Dialog d = new Dialog(this, R.style.GameDialog);
				d.setContentView(R.layout.end_battle_layout);
				d.setTitle("Vytvoriť novú hru ?");
				TextView tx = (TextView) d.findViewById(R.id.end_game_text);
				tx.setText(R.string.new_game_ask);
				ImageButton yes = (ImageButton) d
						.findViewById(R.id.button_end_battle_confirm);
				ImageButton no = (ImageButton) d
						.findViewById(R.id.button_end_battle_cancel);
				yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								getApplicationContext(),
								become.game.medievalconquest.map.GameMap.class);
						intent.putExtra("mode", START_NEW_GAME);
						// The dialog is closed before the map opens so it is no longer showing
						// when the user comes back to the menu.
						d.dismiss();
						StartGameActivity.this.startActivity(intent);
					}
				});
				no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
				d.show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						become.game.medievalconquest.map.GameMap.class);
				intent.putExtra("mode", START_NEW_GAME);
				startActivity(intent);
			}
			break;
		case R.id.continueGame:
			// directory and file were declared in the runMap case. Java keeps them in scope in
			// later cases but leaves them unassigned here, so they must be set again.
			directory = this.getApplicationContext().getFilesDir();
			file = new File(directory, "saves.xml");
			if (file.exists()) {
				Intent intent = new Intent(this.getApplicationContext(),
						become.game.medievalconquest.map.GameMap.class);
				intent.putExtra("mode", LOAD_GAME);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.saved_game_not_found,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.helpGame:
			dialog = new Dialog(this, R.style.GameDialog);
			dialog.setContentView(R.layout.help_layout);
			dialog.show();
			break;
		case R.id.endGame:
			finish();
			break;
		case R.id.aboutGame:
			dialog = new Dialog(this, R.style.GameDialog);
			dialog.setContentView(R.layout.about_game_layout);
			dialog.show();
			break;
		case R.id.soundButton:
			// Switches between 1 and 0 and swaps the icon to match. Any value other than 1 counts
			// as off and becomes 1.
			if (SOUND_LEVEL == 1) {
				SOUND_LEVEL = 0;
				((ImageButton) v).setImageResource(R.drawable.ico_sound_off);
			} else {
				SOUND_LEVEL = 1;
				((ImageButton) v).setImageResource(R.drawable.ico_sound_on);
			}
			break;
		default:
			break;
		}
	}
}
