package become.game.medievalconquest.map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import become.game.medievalconquest.R;
import become.game.medievalconquest.battle.StartGameActivity;
import become.game.medievalconquest.battle.utils.Positions;
import become.game.medievalconquest.battle.utils.TaskForAI;
import become.game.medievalconquest.battle.utils.Utils;
import become.game.medievalconquest.entities.Enemy;
import become.game.medievalconquest.entities.Player;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Acts as its own scene touch listener, so drags on empty map area scroll the map while cities and
 * buildings handle their own taps through registered touch areas.
 */
public class GameMap extends BaseGameActivity implements IOnSceneTouchListener{
	/**
	 * Values for moveFrom and moveTo telling which of the building or city references holds the
	 * current source or destination; MOVE_CITY is also stored in attacker when the player starts a
	 * move.
	 */
	public static final int MOVE_BUILDING = 1;
	public static final int MOVE_CITY = 2;
	/**
	 * Request code passed to startActivityForResult for the battle screen and checked again in
	 * onActivityResult before any result is applied.
	 */
	public static final int REQUEST_CODE = 4;
	
	/**
	 * Background end-of-game check, recreated after every finished turn or unfought capture;
	 * onStop and onPopulateScene cancel it and clear doResult so a stale result cannot open the
	 * result dialog.
	 */
	EndGameChecker checker;
	
	
	/**
	 * Reassigned in onCreateEngineOptions; the width also bounds scrolling, since actualLeftEdge
	 * is kept between -CAMERA_WIDTH and 0.
	 */
	private static int CAMERA_WIDTH = 1280;
	private static int CAMERA_HEIGHT = 720;
	Scene scene;
	Dialog dialog;
	private Font mFont; 
	private TMXLayer tmxLayer;	
	Text goldText;
	Text foodText;
	Text woodText;
	Text stoneText;
	Toast toastMessage;
	Player player;
	Enemy enemy;
	TiledSprite newTurn;
	/**
	 * Incremented once per completed endTurn and written as the turn attribute of the save file.
	 */
	private int turnCounter = 0;
	/**
	 * Drag state: touchDownX is the last finger x, shiftX the scaled step of the current move
	 * event, and actualLeftEdge the total scroll applied to the map layer and every entity.
	 */
	private float touchDownX = 0;
	private float shiftX = 0;
	private float actualLeftEdge = 0;
	/**
	 * Set once cities and buildings exist, by createCastlesAndBuildings or loadGame; end-game
	 * checks run only after that.
	 */
	private boolean mapResourcesCreated = false;
	/**
	 * True while endTurn runs the enemy's phase; every touch handler ignores input until endTurn
	 * finishes or onActivityResult clears it after an enemy-started battle.
	 */
	private boolean enemyTurn = false;
	/**
	 * Set when a city or building claims a gesture so onSceneTouchEvent does not also scroll the
	 * map; cleared on action up and when move or dismiss dialogs close.
	 */
	private boolean cityClick = false;
	TiledSprite armyMovementSprite;
	/**
	 * Buildings are numbered three per city, so city i owns building ids 3i, 3i+1 and 3i+2 (farm,
	 * saw mill, iron mine).
	 */
	private final int COUNT_OF_CITIES = 7;
	private final int COUNT_OF_BUILDINGS = 21;
	/**
	 * Slots still open at the destination while soldiers are being picked; set by
	 * setFreeSpaceForSoldiersAndMove, lowered per selected icon and raised when one is unselected.
	 */
	private int freeSpaceForSoldiers = 0;
	/**
	 * Set and cleared by the move animation's modifier listener; while true all touch handlers and
	 * setCityIconForMove do nothing.
	 */
	private boolean moveAnimationIsRunning = false;
	/**
	 * MOVE_CITY here means the player started the current fight; other values come from
	 * setAttackerOnMap, and 3 picks the lost-without-battle message in
	 * selectDestinationOfSoldiers.
	 */
	private int attacker;
	/**
	 * Only the source matching moveFrom and the destination matching moveTo are meaningful; the
	 * other reference of each pair may be stale or null.
	 */
	private City  srcCity;
	private City  dstCity;
	private Building srcBuilding;
	private Building dstBuilding;
	/**
	 * True after the move button is pressed; the next tap on a city or building is taken as the
	 * destination instead of opening its dialog.
	 */
	private boolean moving;
	/**
	 * Static so other classes can reach the map through getCities and getBuildings; both arrays
	 * are replaced whenever a new map is built or a save is loaded.
	 */
	public static City[] listOfCities;
	public static Building[] listOfBuildings;
	private TMXTiledMap mTMXTiledMap;
	BitmapTextureAtlas mBitmapTextureAtlas;    
	TiledTextureRegion mFaceTextureRegion;
	BitmapTextureAtlas mBitmapTextureAtlasFarm;    
	TiledTextureRegion mFarmTextureRegion;
	BitmapTextureAtlas mBitmapTextureAtlasSawMill;    
	TiledTextureRegion mSawMillTextureRegion;
	BitmapTextureAtlas mBitmapTextureAtlasIronMine;    
	TiledTextureRegion mIronMineTextureRegion;
	BitmapTextureAtlas newTurnAtlas;
	TiledTextureRegion newTurnTextureRegion;
	BitmapTextureAtlas mBitmapTextureAtlasMovement;
	TiledTextureRegion movementTextureRegion;
	Sprite goldSprite;
	BitmapTextureAtlas goldTexAtlas;
	TextureRegion goldTextureRegion;
	Sprite foodSprite;
	BitmapTextureAtlas foodTexAtlas;
	TextureRegion foodTextureRegion;
	Sprite woodSprite;
	BitmapTextureAtlas woodTexAtlas;
	TextureRegion woodTextureRegion;
	Sprite rockSprite;
	BitmapTextureAtlas rockTexAtlas;
	TextureRegion rockTextureRegion;	
	/**
	 * Each list holds soldier types as 1-based integers, used minus one as indices into the icon
	 * and price arrays; removal is by value, one instance at a time.
	 */
	private ArrayList<Integer> listOfSoldiersForMove;
	private ArrayList<Integer> listOfSoldiersForDefend;
	private ArrayList<Integer> listOfSoldiersForDismiss;
	private int moveFrom;
	private int moveTo;
	/**
	 * Owner of the destination at the moment it was tapped, passed to runMoveAnimation as the
	 * target owner.
	 */
	private int ownerToMove;
	private int gameMode = StartGameActivity.START_NEW_GAME;


	/**
	 * Reads the mode extra, so the starting intent must carry extras. A new game seeds both sides
	 * with fixed starting stocks; a loaded game gets its stocks later from loadGame inside
	 * onCreateScene. The code elsewhere pays by passing negated prices to these same setters.
	 */
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {

		super.onCreate(pSavedInstanceState);
		paused = false;
		player = new Player();
		enemy = new Enemy();
		
		int mode = getIntent().getExtras().getInt("mode");
		if(mode == StartGameActivity.LOAD_GAME)
		{
			gameMode = StartGameActivity.LOAD_GAME;
		}
		else 
		{
			gameMode = StartGameActivity.START_NEW_GAME;
			player.setGold(500);
			player.setFood(1000);
			player.setWood(200);
			player.setStone(200);
			
			enemy.setGold(500);
			enemy.setFood(1000);
			enemy.setWood(200);
			enemy.setStone(200);
		}
	}
		@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * A showing dialog is dismissed before the activity pauses, and paused makes onCreateScene
	 * skip rebuilding the map if the engine recreates the scene.
	 */
	@Override
	protected void onPause()
	{
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		paused = true;
		super.onPause();
	}
	
	/**
	 * Cancelling with doResult cleared keeps a check that started before the stop from showing its
	 * result dialog over a stopped activity.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if(checker != null)
		{
			checker.doResult = false;
			checker.cancel(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		
		paused = false;
		super.onDestroy();
	}
	/**
	 * Guards onCreateScene: once the activity has paused, the existing city and building arrays
	 * are reused instead of being created or loaded again.
	 */
	private boolean paused = false;
	
	/**
	 * A fixed 1280 by 720 landscape camera; RatioResolutionPolicy keeps that aspect ratio on any
	 * screen.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        CAMERA_WIDTH = 1280;
		CAMERA_HEIGHT = 720;
        final Camera camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

			
		return new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
	}
	

	/**
	 * Every atlas is loaded right after its region is cut. Map sprites use four frames in a row,
	 * with 0 and 1 the player's and enemy's normal look and 2 and 3 their highlighted look, which
	 * highLightSource and cancelHighlightSource rely on. The turn icon has two frames, released
	 * and pressed. The soldier lists are created here so they exist before any scene handler can
	 * touch them.
	 */
	@Override
	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("");
		mFont = FontFactory.create(this.getFontManager(), this.getTextureManager(), 512, 256, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 31, Color.WHITE);
		mFont.load();
		mBitmapTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 972, 190, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFaceTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapTextureAtlas, this, "gfx/map_resources/city.png", 0, 0,4,1);
	    mBitmapTextureAtlas.load();
	    mBitmapTextureAtlasFarm= new BitmapTextureAtlas(this.getTextureManager(), 536, 97, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFarmTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapTextureAtlasFarm, this, "gfx/map_resources/food_mill.png", 0, 0,4,1);
	    mBitmapTextureAtlasFarm.load();
	    mBitmapTextureAtlasSawMill= new BitmapTextureAtlas(this.getTextureManager(), 532, 125, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mSawMillTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapTextureAtlasSawMill, this, "gfx/map_resources/saw_mill.png", 0, 0,4,1);
	    mBitmapTextureAtlasSawMill.load();
	    mBitmapTextureAtlasIronMine= new BitmapTextureAtlas(this.getTextureManager(), 540, 110, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mIronMineTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapTextureAtlasIronMine, this, "gfx/map_resources/iron_mine.png", 0, 0,4,1);
	    mBitmapTextureAtlasIronMine.load();
	    newTurnAtlas= new BitmapTextureAtlas(this.getTextureManager(), 132, 110, TextureOptions.BILINEAR);
		newTurnTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.newTurnAtlas, this, "gfx/map_resources/turn_icon.png", 0, 0,2,1);
	    newTurnAtlas.load();
	    mBitmapTextureAtlasMovement= new BitmapTextureAtlas(this.getTextureManager(), 139, 120, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Army marker frames: 0 and 1 are the player's army facing right and left, 2 and 3 the
		// enemy's, selected in runMoveAnimation.
		movementTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBitmapTextureAtlasMovement, this, "gfx/map_resources/army_movement.png", 0, 0,4,1);
	    mBitmapTextureAtlasMovement.load();
	    goldTexAtlas= new BitmapTextureAtlas(this.getTextureManager(), 115, 115, TextureOptions.BILINEAR);
	    this.goldTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.goldTexAtlas, this, "gfx/map_resources/btn-gold.png", 0, 0);
	    goldTexAtlas.load();
	    foodTexAtlas= new BitmapTextureAtlas(this.getTextureManager(), 115, 115, TextureOptions.BILINEAR);
	    this.foodTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.foodTexAtlas, this, "gfx/map_resources/btn-meat.png", 0, 0);
	    foodTexAtlas.load();
	    woodTexAtlas= new BitmapTextureAtlas(this.getTextureManager(), 115, 115, TextureOptions.BILINEAR);
	    this.woodTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.woodTexAtlas, this, "gfx/map_resources/btn-wood.png", 0, 0);
	    woodTexAtlas.load();
	    rockTexAtlas= new BitmapTextureAtlas(this.getTextureManager(), 115, 115, TextureOptions.BILINEAR);
	    this.rockTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.rockTexAtlas, this, "gfx/map_resources/btn-rock.png", 0, 0);
	    rockTexAtlas.load();
	    listOfSoldiersForMove = new ArrayList<Integer>();
	    listOfSoldiersForDefend = new ArrayList<Integer>();
	    listOfSoldiersForDismiss = new ArrayList<Integer>();
	    pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	/**
	 * Builds the scene in draw order: the tile layer first so cities, buildings and the resource
	 * bar appear above it, then the map entities, resource icons, turn button and resource texts.
	 */
	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {

		scene = new Scene();
		scene.setOnSceneTouchListener(this);
		try
		{
			final String pathToTiledMap = "tmx/mapaF.tmx";
			final TMXLoader tmxLoader = new TMXLoader(this.getAssets(), mEngine.getTextureManager(), TextureOptions.BILINEAR_PREMULTIPLYALPHA, this.getVertexBufferObjectManager());
			this.mTMXTiledMap = tmxLoader.loadFromAsset(pathToTiledMap);
		}
		catch (final TMXLoadException e)
		{
			Debug.e(e);
		}
		// Only the first TMX layer is attached; setPositionsForMap moves it together with the
		// entities when the map scrolls.
		tmxLayer = this.mTMXTiledMap.getTMXLayers().get(0);
		scene.attachChild(tmxLayer);

		// A new game builds the default map; otherwise the whole map comes from the save file, and
		// loadGame also fills listOfCities and listOfBuildings before the loops below read them.
		if(!paused)
		{
	    	if(gameMode == StartGameActivity.START_NEW_GAME)
	    	{
	    		createCastlesAndBuildings();
	    	}
	    	else
	    	{
	    		loadGame();
	    	}
		}

		// Each city and building is both drawn and registered for touch, so their onAreaTouched
		// overrides receive taps.
		for(int i = 0;i<COUNT_OF_CITIES;i++)
		{
			scene.registerTouchArea(listOfCities[i]);
			scene.attachChild(listOfCities[i]);
		}
		
		for(int i = 0;i<COUNT_OF_BUILDINGS;i++)
		{
			scene.attachChild(listOfBuildings[i]);
			scene.registerTouchArea(listOfBuildings[i]);
		}
	    goldSprite = new Sprite(10, 605,goldTextureRegion, this.getVertexBufferObjectManager());
	    foodSprite = new Sprite(135, 605,foodTextureRegion, this.getVertexBufferObjectManager());
	    woodSprite = new Sprite(260, 605,woodTextureRegion, this.getVertexBufferObjectManager());	
	    rockSprite = new Sprite(385, 605,rockTextureRegion, this.getVertexBufferObjectManager());	

	    // Turn button: pressing shows frame 1, releasing shows frame 0, runs the enemy's city
	    // phase and then endTurn. It is ignored while an army is moving or the enemy is acting, so
	    // a turn cannot be ended twice.
	    newTurn = new TiledSprite(1213,605,newTurnTextureRegion,this.getVertexBufferObjectManager()){
	    	@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,	float pTouchAreaLocalX, float pTouchAreaLocalY) 
	    	{
				boolean touched = false;
				if(!moveAnimationIsRunning && !enemyTurn)
				{	
					if(pSceneTouchEvent.isActionDown())
		    		{
						setCurrentTileIndex(1);

		    		} 
		    		else if(pSceneTouchEvent.isActionUp())
		    		{
		    			setCurrentTileIndex(0);
		    			// enemy's turn
		    			enemy.doTurnInCities(listOfCities, listOfBuildings);
		    			endTurn();
		    		}
		    		touched = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				}
				return touched;
			}
	    }; 
		armyMovementSprite = new TiledSprite(0,0,movementTextureRegion,this.getVertexBufferObjectManager());


	    scene.attachChild(goldSprite);
	    scene.attachChild(foodSprite);
	    scene.attachChild(woodSprite);
	    scene.attachChild(rockSprite);


	   
	    scene.attachChild(newTurn);
	    scene.registerTouchArea(newTurn);

	   
		// Each text holds at most five characters, which setText respects by shortening values
		// above 10000 to thousands.
		goldText = new Text(20, 614, mFont, "0", 5,new TextOptions(HorizontalAlign.LEFT), this.getVertexBufferObjectManager());
		foodText = new Text(145, 614, mFont, "0", 5,new TextOptions(HorizontalAlign.LEFT), this.getVertexBufferObjectManager());
		woodText = new Text(270, 614, mFont, "0", 5,new TextOptions(HorizontalAlign.LEFT), this.getVertexBufferObjectManager());	
		stoneText = new Text(395, 614, mFont, "0", 5,new TextOptions(HorizontalAlign.LEFT), this.getVertexBufferObjectManager());	

		
		
		setText(goldText, player.getGold());
		setText(foodText, player.getFood());
		setText(woodText, player.getWood());
		setText(stoneText, player.getStone());
		
		
		scene.attachChild(goldText);
		scene.attachChild(foodText);
		scene.attachChild(woodText);
		scene.attachChild(stoneText);
		
		pOnCreateSceneCallback.onCreateSceneFinished(this.scene);
	}

	/**
	 * Runs after the scene exists; any pending check is cancelled and the texts are refreshed from
	 * the current stocks.
	 */
	@Override
	public void onPopulateScene(Scene pScene,
			OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		if(checker != null)
		{
			checker.doResult = false;
			checker.cancel(true);
		}
		setText(goldText, player.getGold());
		setText(foodText, player.getFood());
		setText(woodText, player.getWood());
		setText(stoneText, player.getStone());
		
		pOnPopulateSceneCallback.onPopulateSceneFinished();
		
	}
	/**
	 * Scrolls the map by dragging. Each move event shifts the map by the finger's travel divided
	 * by 1.2: a drag from x 500 to 380 gives shiftX -100, so a left edge of 0 becomes -100. A step
	 * that would push the edge above 0 or below -CAMERA_WIDTH is dropped. Returning false lets the
	 * touch continue to other handlers.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		if(!moveAnimationIsRunning && !enemyTurn)
		{
			if(!cityClick)
			{
				if(pSceneTouchEvent.isActionDown())
				{
					touchDownX = pSceneTouchEvent.getX();
			
					// A tap on empty map cancels a pending selection. The neighbour icons are
					// reset first, while srcCity or srcBuilding is still set, because
					// setCityIconForMove reads them.
					if(srcCity != null ||  srcBuilding != null)
					{
						setCityIconForMove(0, 1);
						srcBuilding = null;
						srcCity = null;
					}

					moving = false;
					dstBuilding = null;
					dstCity = null;
				}
				else if(pSceneTouchEvent.isActionMove())
				{
					float x = pSceneTouchEvent.getX();
					this.shiftX =((touchDownX-x) * (-1)) /1.2f;

				    if((actualLeftEdge + shiftX) <= 0 && (actualLeftEdge + shiftX) >= -CAMERA_WIDTH )
				    { 	
				    	actualLeftEdge += shiftX;
				    	setPositionsForMap();
				    }
				    else 
				    	shiftX = 0;
					
				
					// Updating the anchor on every move event makes each shift incremental rather
					// than measured from the first touch.
					touchDownX = x;
				}
			} // end of cityClick if
			// Any release ends the gesture: the turn button returns to its normal frame and
			// cityClick is cleared so the next drag can scroll again.
			if(pSceneTouchEvent.isActionUp())
			{
				newTurn.setCurrentTileIndex(0);
				cityClick = false;
				shiftX = 0;
				touchDownX = 0;
			}
		}
		return false;
	}
	
	/**
	 * Cities keep a base x and buildings an xpos that never change; each scroll places them at
	 * that base plus actualLeftEdge, leaving y untouched.
	 */
	private void setPositionsForMap()
	{
			
	    tmxLayer.setPosition(actualLeftEdge, 0);
	    for(int i = 0; i < listOfCities.length;i++)
	    {
	    	listOfCities[i].setPosition(listOfCities[i].getBaseX() + actualLeftEdge, listOfCities[i].getY());
	    }
	    for(int i = 0;i<listOfBuildings.length;i++)
	    {
	    	listOfBuildings[i].setPosition(listOfBuildings[i].getXpos() + actualLeftEdge, listOfBuildings[i].getY());
	    }
	}
	
	/**
	 * On a draw both sides keep their survivors. The attacker's are added back at the source as not
	 * movable, and the defender's replace the destination garrison as movable.
	 */
	private void setDraw(ArrayList<Integer> attackerSoldiers,ArrayList<Integer> defenderSoldiers)
	{

			if(this.moveFrom == MOVE_CITY)
			{
				srcCity.setSoldiersNotMovable(attackerSoldiers);
			}
			else if(this.moveFrom == MOVE_BUILDING)
			{
				srcBuilding.setNotMovableSoldiers(attackerSoldiers);
			}
			// Both garrison lists are cleared before the defenders' survivors are stored, so the
			// fight's losses replace the old garrison instead of adding to it.
			if(this.moveTo == MOVE_CITY)
			{
				dstCity.clearMovableSoldiers();
				dstCity.clearNotMovableSoldiers();
				dstCity.setSoldiersMovable(defenderSoldiers);
			}
			else if(this.moveTo == MOVE_BUILDING)
			{
				dstBuilding.clearMovableSoldiers();
				dstBuilding.clearNotMovableSoldiers();
				dstBuilding.setMovableSoldiers(defenderSoldiers);
				
			}
		


	}

	/**
	 * Applies a capture. The winning soldiers become the destination's whole garrison, marked not
	 * movable. For a city, each of its three buildings also gets the new city owner, but a
	 * building that still holds soldiers of another owner keeps its owner: after the player takes
	 * a city, an enemy farm with three soldiers stays enemy while an empty saw mill turns to the
	 * player.
	 */
	private void setWinner(int owner,ArrayList<Integer> soldiers)
	{
		
			if(this.moveTo == MOVE_CITY)
			{
				dstCity.setOwner(owner);
				dstCity.setCurrentTileIndex(owner);
				dstCity.clearMovableSoldiers();
				dstCity.clearNotMovableSoldiers();
				dstCity.setSoldiersNotMovable(soldiers);
				for(int i = 0; i < 3 ;i++)
				{
					dstCity.getArrayOfBuildings()[i].setCityOwner(owner);
					int buildingOwner = dstCity.getArrayOfBuildings()[i].getOwner();
					int countOfSoldiers = dstCity.getArrayOfBuildings()[i].getActualCountOfSoldiers();
					if(countOfSoldiers > 0 && buildingOwner != owner)
					{
						continue;
					}
					else 
					{
						dstCity.setOwnerToBuilding(owner,i);
						dstCity.getArrayOfBuildings()[i].setOwner(owner);		
						dstCity.getArrayOfBuildings()[i].setCurrentTileIndex(owner);
					}
				}
	
			}
			else 
			{
				dstBuilding.setOwner(owner);
				dstBuilding.setCurrentTileIndex(owner);
				dstBuilding.clearMovableSoldiers();
				dstBuilding.clearNotMovableSoldiers();
				dstBuilding.setNotMovableSoldiers(soldiers);
				
			}

		
	}
	
	/**
	 * Applies a failed attack: the attacker's survivors go back to the source as not movable and
	 * the defender's survivors become the destination's whole garrison, marked movable. Unlike
	 * setDraw, any source kind other than MOVE_CITY is treated as a building.
	 */
	private void setDefeated(ArrayList<Integer> attacker,ArrayList<Integer> defender)
	{
		
			if(this.moveFrom == MOVE_CITY)
			{
				srcCity.setSoldiersNotMovable(attacker);
			}
			else 
			{
				srcBuilding.setNotMovableSoldiers(attacker);
			}
			if(this.moveTo == MOVE_CITY)
			{
				dstCity.clearMovableSoldiers();
				dstCity.clearNotMovableSoldiers();
				dstCity.setSoldiersMovable(defender);
			}
			else 
			{
				dstBuilding.clearMovableSoldiers();
				dstBuilding.clearNotMovableSoldiers();
				dstBuilding.setMovableSoldiers(defender);
			}
	
	}
	
	/**
	 * Applies a battle result. The outcome is read from the player's side: when the player
	 * attacked (attacker is MOVE_CITY), a win captures the target and a defeat repulses the
	 * player; otherwise a win repulses the enemy and a defeat hands the target to the enemy. A
	 * draw keeps both sides' survivors. Afterwards the selection is cleared and, if the fight
	 * interrupted endTurn, the turn resumes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
		
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE){  
		    // The battle screen's lists come back as 1-based soldier types and are handed straight
		    // to setWinner, setDefeated or setDraw, which store them as garrisons.
		    String result = data.getExtras().getString("winner");
		    ArrayList<Integer> playerSoldiers = data.getExtras().getIntegerArrayList("player");
		    ArrayList<Integer> enemySoldiers = data.getExtras().getIntegerArrayList("enemy");
		    
		
		    if (result.equals("win"))
		    {
		    	if(attacker == MOVE_CITY)
		    	{
		    		setWinner(City.OWNER_PLAYER,playerSoldiers);
		    		
		    	}
		    	else
		    	{
		    		setDefeated(enemySoldiers,playerSoldiers);
		    	}

		    }
		    else if (result.equals("defeat")) 
		    {
		    	if(attacker == MOVE_CITY)
		    	{
		    		setDefeated(playerSoldiers,enemySoldiers);
		    	}
		    	else
		    	{   
		    		setWinner(City.OWNER_ENEMY,enemySoldiers);
		    		
		    	}
		    } 
		    else 
		    {
		    	showToastMessage(R.string.draw_label);
		    	if(attacker == MOVE_CITY)
		    	{
		    		setDraw(playerSoldiers,enemySoldiers);
		    		
		    	}
		    	else
		    	{
		    		setDraw(enemySoldiers,playerSoldiers);
		
		    	}
		    }
		    // Neighbour icons are reset before the selection is nulled, since setCityIconForMove
		    // looks up neighbours through the current source.
		    setCityIconForMove(0,1);
	    	setSourceCity(null);
	    	setSourceBuilding(null);
	    	setDestinationCity(null);
	    	setDestinationBuilding(null);
	    	enemyTurn = false;
	    	// doNewTurn is set when an enemy attack interrupted endTurn; calling endTurn again
	    	// lets the enemy try its remaining tasks and then finish the turn.
	    	if(doNewTurn)
	    	{
	    		doNewTurn = false;
	    		endTurn();
	    	}
		}
		      super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Creates a city whose touch handler drives both halves of a move. Outside a move, a tap on a
	 * player city makes it the source and opens the city dialog. During a move, a tap on a
	 * neighbour makes it the destination and opens the soldier picker, a tap on a non-neighbour
	 * cancels the move, and a tap on the source itself is passed through unchanged.
	 */
	private City createCity(final float pX, final float pY, final int id)
	{
		City city = new City(pX, pY, mFaceTextureRegion , this.getVertexBufferObjectManager(),id)
			{	
			    @Override
			    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			    {
			    	boolean touched = false;

    				if(!moveAnimationIsRunning && !enemyTurn)
			    	{
			    		if(pSceneTouchEvent.isActionDown())
			    		{
			    			if(moving)
			    			{
			    				// When the move started from a city, tapping that same city again
			    				// neither cancels the move nor picks it as the target.
			    				if(moveFrom == MOVE_CITY && this.getID() == srcCity.getID())
			    				{
			    					return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			    				}
			    				
				    			setDestinationCity(this);
			    				if(isNeighbor(this.getID()))
				    			{
				    				// Capacity is set before the picker opens, since
				    				// addSoldierIconToLayout and the icon listeners draw from
				    				// freeSpaceForSoldiers.
				    				setFreeSpaceForSoldiersAndMove(City.OWNER_PLAYER,this.getOwner());
									listOfSoldiersForDefend = dstCity.getListOfAllSoldiers();
				    			
				    				// Touches arrive on the engine's update thread, while Android
				    				// dialogs must be built on the UI thread, hence runOnUiThread.
				    				runOnUiThread(new Runnable() {
										
										@Override
										public void run() 
										{
											if(moveFrom == MOVE_CITY)
											 showSoldiersToMove(srcCity.getListOfMovableSoldiers(),srcCity.getListOfNotMovableSoldiers());
											else 
												showSoldiersToMove(srcBuilding.getListOfMovableSoldiers(),srcBuilding.getListOfNotMovableSoldiers());
										}
									});
			    					
				    			}
			    				else
			    				{
			    					cityClick = false;
			    					moving = false;
			    				}

			    			} 
			    			else if(this.getOwner() == City.OWNER_PLAYER)
			    			{
			    				// The other selection slots are cleared first; setSourceCity last
			    				// also records MOVE_CITY as the source kind.
			    				setSourceBuilding(null);
			    				setDestinationBuilding(null);
			    				setDestinationCity(null);
			    				setSourceCity(this);
				    			runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
									dialog=new Dialog(GameMap.this,R.style.GameDialog);
					                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					                dialog.setContentView(R.layout.dialog_city);
		
					                ImageButton imageButton; 
					                // Every main tab button swaps the dialog body through
					                // createContentOfDialog; the first tab's content is shown when
					                // the dialog opens.
					                for (int i = 0; i < Utils.ID_DIALOG_CITY_MAIN_BUTTONS.length; i++) 
					                {
					                	imageButton = (ImageButton) dialog.findViewById(Utils.ID_DIALOG_CITY_MAIN_BUTTONS[i]);    
							    		imageButton.setOnClickListener(new View.OnClickListener() {
											
						                    @Override
						                    public void onClick(View v) {
						                    	createContentOfDialog(v.getId(),true);
						                    }
			                   		    });
		                    		}
		                    
							              
						    		createContentOfDialog(Utils.ID_DIALOG_CITY_MAIN_BUTTONS[0],true);
						            dialog.show();
									}
								});
			    			}
			    		}

			    		// Release clears both flags, so a plain tap on a city neither leaves
			    		// scrolling blocked nor keeps a move pending.
			    		if(pSceneTouchEvent.isActionUp())
			    		{
			    			cityClick = false;
			    			moving = false;
			    		}
			    		touched =  super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			    	}
			        return touched;
			    }
		
			};
			
		return city;
	}

	/**
	 * Farms, saw mills and iron mines share one touch path, touchOnBuilding, and only differ in
	 * texture and class.
	 */
	private Farm createFarm(final float pX, final float pY, final int id)
	{
		Farm farm = new Farm(pX, pY, mFarmTextureRegion , this.getVertexBufferObjectManager(),id)
			{	
			    @Override
			    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			    {
			    	boolean touched = false;
			    	if(!moveAnimationIsRunning && !enemyTurn)
			    	{
				    	touchOnBuilding(pSceneTouchEvent,this);
				    	touched =  super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			    	}
			        return touched;	
			    }
			};
			
		return farm;
	}

	private SawMill createSawMill(final float pX, final float pY, final int id )
	{
		SawMill sawMill = new SawMill(pX, pY, mSawMillTextureRegion , this.getVertexBufferObjectManager(),id)
			{	
			    @Override
			    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			    {
			    	boolean touched = false;
			    	if(!moveAnimationIsRunning && !enemyTurn)
			    	{
				    	touchOnBuilding(pSceneTouchEvent,this);
				        touched =  super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			    	}
			        return touched;		
			    }
			};
			
		return sawMill;
	}
	

	private IronMine createIronMine(final float pX, final float pY,final int id)
	{
		IronMine ironMine = new IronMine(pX, pY, mIronMineTextureRegion , this.getVertexBufferObjectManager(),id)
			{	
			    @Override
			    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			    {
			    	boolean touched = false;
			    	if(!moveAnimationIsRunning && !enemyTurn)
			    	{
				    	touchOnBuilding(pSceneTouchEvent,this);
				        touched =  super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			    	}
			        return touched;	
			    }
			};
			
		return ironMine;
	}
	

	
	/**
	 * Building counterpart of the city touch logic. During a move it picks the destination or
	 * cancels the move; outside a move it selects a player-owned building and opens its dialog,
	 * allowing research only when the building's city also belongs to the player.
	 */
	private void touchOnBuilding(TouchEvent pSceneTouchEvent,final Building building)
	{
		if(pSceneTouchEvent.isActionDown())
		{	
			if(moving)
			{
				// Tapping the source building again during a move is ignored, matching the city
				// handler.
				if(moveFrom == MOVE_BUILDING && building.getID() == srcBuilding.getID())
				{
					return;
				}
				
				setDestinationBuilding(building);
				
				if(!isNeighbor(building.getID()))
				{
					moving = false;
				}
				else
				{
					// Defenders are captured before capacity is computed, the reverse of the city
					// handler; neither step depends on the other.
					listOfSoldiersForDefend = building.getListOfAllSoldiers();
					setFreeSpaceForSoldiersAndMove(City.OWNER_PLAYER,building.getOwner());
					runOnUiThread(new Runnable() {
						
						@Override
						public void run()
						{
							if(moveFrom == MOVE_CITY)
								showSoldiersToMove(srcCity.getListOfMovableSoldiers(),srcCity.getListOfNotMovableSoldiers());
							else 
								showSoldiersToMove(srcBuilding.getListOfMovableSoldiers(),srcBuilding.getListOfNotMovableSoldiers());
						}
					});
				}
			}
			else if(building.getOwner() == City.OWNER_PLAYER)
			{
				setSourceCity(null);
				setDestinationCity(null);
				setDestinationBuilding(null);
				setSourceBuilding(building);
				
				if(building.getCityOwner() == City.OWNER_PLAYER)
					createDialogForBuildingAndShow(building,true);
				else 
					createDialogForBuildingAndShow(building,false);
			}
		}
		if(pSceneTouchEvent.isActionUp())
		{
			cityClick = false;
			moving = false;
		}
	}
	

	/**
	 * Replaces the lower part of the current dialog with the content for the pressed tab: child 0
	 * of the root is kept and child 1, if any, is removed. Inflating with attachToRoot true
	 * returns the root itself, so each builder searches the whole dialog body for its views.
	 */
	private void createContentOfDialog(int id,boolean main)
	{
		LinearLayout root; 
		if(main) root = (LinearLayout) dialog.findViewById(R.id.dialogCityLayout); 
		else root = (LinearLayout) dialog.findViewById(R.id.dialogBuildingLayout); 
	  
		if(root!=null && root.getChildAt(1)!=null)root.removeViewAt(1);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout view;
        
        switch(id){
        case R.id.buttonBuildingEconomy:
        	view = (LinearLayout) inflater.inflate(R.layout.building_layout, root, true);
        	createButtonsForBuilding(view);
        	break;
        case R.id.buttonBarracks: 
        	view = (LinearLayout) inflater.inflate(R.layout.city_barracks, root, true);
        	createButtonsForBarracks(view);
        	break;
        case R.id.buttonRecruitment: 
        	view = (LinearLayout) inflater.inflate(R.layout.city_recruit, root, true);
        	createButtonsForRecruit(view);
        	break;
        case R.id.buttonBuildingArmy:
        	view = (LinearLayout) inflater.inflate(R.layout.building_army, root, true);
        	createButtonForArmyMove(view, R.id.layoutSoldierIconsMovableBuilding, R.id.layoutSoldierIconsNotMovableBuilding, R.id.armyMoveBuilding, R.id.armyDismissBuilding, null, srcBuilding);
        	break;
        case R.id.buttonMove:
        	view = (LinearLayout) inflater.inflate(R.layout.city_army, root, true);
        	createButtonForArmyMove(view, R.id.layoutSoldierIconsMovable, R.id.layoutSoldierIconsNotMovable, R.id.armyMove, R.id.armyDismiss, srcCity, null);
        	break;
        }

	}


	/**
	 * Builds the recruit tab. Counts are captured when the tab is built, so each successful
	 * recruit rebuilds the tab to refresh them. A recruit needs a free queue slot (under 4 and
	 * under capacity level plus one) and room in the city (garrison plus queue under 20): at
	 * capacity level 1 the limit is two, so a third click shows the max-capacity message. Each
	 * button's tag holds its soldier type.
	 */
	private void createButtonsForRecruit(final LinearLayout layout)
	{
		final int countOfRecruitedSoldiers = srcCity.getCountOfRecruitedSoldiers();
		final int levelOfArmy = srcCity.getLevelByIndex(City.ARMY_LEVEL);
		final int capacityOfRecruitment = srcCity.getLevelByIndex(City.CAPACITY_LEVEL) + 1;
		for(int i = 0; i  < Utils.SOLDIER_BUTTON_RECRUIT.length;i++)
		{
			final ImageButton soldierButton = (ImageButton) layout.findViewById(Utils.SOLDIER_BUTTON_RECRUIT[i]);
			// Locked soldier types get a disabled button, so only types at or below the army level
			// can be clicked.
			setImageToButton(soldierButton, i, levelOfArmy, Utils.ICON_RECRUIT_LOCKED[i], Utils.ICON_RECRUIT_UNLOCKED[i]);
			
			soldierButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(countOfRecruitedSoldiers < 4 && countOfRecruitedSoldiers < capacityOfRecruitment && srcCity.getActualCountOfSoldiers() + srcCity.getListOfRecruitedSoldiers().size() < 20)
					{
						int soldierType = Integer.valueOf(soldierButton.getTag().toString());
						final int goldPrice = City.COST_OF_SOLDIER_PER_TURN_GOLD[soldierType - 1];
						final int foodPrice = City.COST_OF_SOLDIER_PER_TURN_FOOD[soldierType - 1];
						if(player.getGold() - goldPrice < 0)
						{
							showToastMessage(R.string.gold_not_enough);
						}
						else if(player.getFood() - foodPrice < 0)
						{
							showToastMessage(R.string.food_not_enough);
						}
						else
						{

							// Gold and food are taken by passing negated prices, and the queued
							// soldier fills the image slot numbered by the count before it was
							// incremented.
							player.setGold(goldPrice * (-1));
							player.setFood(foodPrice * (-1));
							setText(goldText, player.getGold());
							setText(foodText, player.getFood());

							ImageView soldierView = (ImageView) layout.findViewById(Utils.SOLDIER_IMAGE_RECRUIT[countOfRecruitedSoldiers]);
							srcCity.setCountOfRecruitedSoldiers(countOfRecruitedSoldiers + 1);
							srcCity.addRecruitedSoldier(soldierType);
							soldierView.setTag(soldierType + "");
							soldierView.setImageResource(Utils.SOLDIER_IMAGE_UNLOCKED[soldierType - 1]);
							createButtonsForRecruit(layout);
						}
					}
					else 
						showToastMessage(R.string.recruit_max_capacity);
				}
			});
		}
		
		createIconForRecruitedSoldier(layout);
	}
	
	/**
	 * Builds the barracks tab. Capacity and soldier images unlock up to the current level; each
	 * unlock button shows the next level's image, indexed by the current level while it is below
	 * 3, and a fully unlocked image at level 3.
	 */
	private void createButtonsForBarracks(LinearLayout layout)
	{
		final int capacityOfArmy = srcCity.getLevelByIndex(City.CAPACITY_LEVEL);
		final int levelOfArmy = srcCity.getLevelByIndex(City.ARMY_LEVEL);

		
		final ImageButton unlockCapacityButton = (ImageButton) layout.findViewById(R.id.barracksLevelUnlock);
		for(int i = 0; i  < Utils.CAPACITY_IMAGE_ID.length;i++)
		{
			final ImageView soldierImage = (ImageView) layout.findViewById(Utils.CAPACITY_IMAGE_ID[i]);
			setImageToButton(soldierImage,i, capacityOfArmy, Utils.ICON_CAPACITY_LEVEL_LOCKED[i], Utils.ICON_CAPACITY_LEVEL_UNLOCKED[i]);
		}
		if(capacityOfArmy < 3)
		{
			unlockCapacityButton.setImageResource(Utils.BUTTON_CAPACITY_LEVEL_LOCKED[capacityOfArmy]);
		}
		else
		{
			unlockCapacityButton.setImageResource(R.drawable.army_level_unlocked);
		}
		setOnClickListenerToBarracksButton(unlockCapacityButton,layout,City.CAPACITY_LEVEL);
		
		for(int i = 0; i  < Utils.SOLDIER_BUTTON_ID.length;i++)
		{
			final ImageView soldierImage = (ImageView) layout.findViewById(Utils.SOLDIER_BUTTON_ID[i]);
			setImageToButton(soldierImage,i,levelOfArmy,Utils.SOLDIER_IMAGE_LOCKED[i],Utils.SOLDIER_IMAGE_UNLOCKED[i]);
		}
		final ImageButton unlockSoldierButton = (ImageButton) layout.findViewById(R.id.soldiersLevelUnlock);
		if(levelOfArmy < 3)
		{
			unlockSoldierButton.setImageResource(Utils.ICON_ARMY_LEVEL_LOCKED[levelOfArmy]);
		}
		else
		{
			unlockSoldierButton.setImageResource(R.drawable.army_level_unlocked);
		}
		setOnClickListenerToBarracksButton(unlockSoldierButton,layout,City.ARMY_LEVEL); 
	}
	
	/**
	 * Builds the army tab for a city or a building; exactly one of city and building is expected
	 * to be non-null. Move validates that some soldiers exist and can still move, arms moving,
	 * highlights the neighbours and closes the dialog so the next tap picks the target. Dismiss
	 * opens the dismissal picker with every soldier.
	 */
	private void createButtonForArmyMove(LinearLayout layout,int childLayoutIDMovable,int childLayoutIDNotMovable, int buttonMoveArmyID,int buttonDismissArmyID, final City city,final Building building)
	{
		
		ImageButton moveArmy = (ImageButton) layout.findViewById(buttonMoveArmyID);
		ImageButton dismissArmy = (ImageButton) layout.findViewById(buttonDismissArmyID);
		LinearLayout iconLayoutMovable = (LinearLayout) layout.findViewById(childLayoutIDMovable);
		LinearLayout iconLayoutNotMovable = (LinearLayout) layout.findViewById(childLayoutIDNotMovable);
		
		
		moveArmy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(city != null)
				{
					if(city.getActualCountOfSoldiers() == 0)
					{
						showToastMessage(R.string.soldiers_empty);
						return;
					}
					else if(city.getListOfMovableSoldiers().size() == 0)
					{
						showToastMessage(R.string.soldiers_cant_move);
						return;
					}
				}
				else 
				{
					if(building.getActualCountOfSoldiers() == 0)
					{
						showToastMessage(R.string.soldiers_empty);
						return;
					}
					else if(building.getListOfMovableSoldiers().size() == 0)
					{
						showToastMessage(R.string.soldiers_cant_move);
						return;
					}
				}
				moving = true;
				// Player-started moves always record MOVE_CITY as the attacker, which
				// onActivityResult reads as the player attacking.
				attacker = MOVE_CITY;
				// Frames 2 and 3 highlight player-owned and enemy-owned neighbours as possible
				// targets.
				setCityIconForMove(2, 3);
				dialog.dismiss();		
			}
		});
		dismissArmy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<Integer> soldiers = null;
				if(city != null)
				{
					if(city.getActualCountOfSoldiers() == 0)
					{
						showToastMessage(R.string.soldiers_dismiss_cant);
						return;
					}
					soldiers = city.getListOfAllSoldiers();
				}
				else 
				{
					if(building.getActualCountOfSoldiers() == 0)
					{
						showToastMessage(R.string.soldiers_dismiss_cant);
						return;
					}
					soldiers = building.getListOfAllSoldiers();
				}
				showSoldiersToDismiss(soldiers);
			}
		});
		
		createSoldiersIcons(city, building, iconLayoutMovable,Utils.SOLDIER_ICON_MAP,true, false);
		createSoldiersIcons(city, building, iconLayoutNotMovable,Utils.SOLDIER_ICON_MAP_DISABLED,false, false);
		
		if(city != null)
		{
			// Cities also show their queue of recruits, or a single empty icon when the queue is
			// empty.
			LinearLayout layoutRecruited = (LinearLayout) layout.findViewById(R.id.layoutSoldierIconsRecruited);
			
			if(city.getListOfRecruitedSoldiers().size() != 0)
			{
				createSoldiersIcons(city, null, layoutRecruited,Utils.SOLDIER_ICON_MAP,true,true);
			}
			else 
			{
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.icon_empty_soldier_map);
				layoutRecruited.addView(imageView);
			}
		}
		
		
	}


	/**
	 * Adds one icon and an "Nx" label for each soldier type 1 to 4 present: three type-2 soldiers
	 * add idOfIcons[1] followed by "3x". Counts come from the city's movable, not-movable or
	 * recruited soldiers, or from the building's movable or not-movable soldiers when no city is
	 * given.
	 */
	private void createSoldiersIcons(City city,Building building, LinearLayout iconLayout,int[] idOfIcons,boolean movable, boolean recruited)
	{
		int countOfMovable;
		for(int i = 1;i<=4;i++)
		{
			if(city != null && !recruited)
			{
				if(movable)
				{
					countOfMovable = city.getCountOfMovable(i);
				}
				else 
				{
					countOfMovable = city.getCountOfNotMovable(i); 
				}
					
			}
			else if(city != null && recruited)
			{
				countOfMovable = city.getCountOfRecruited(i);
			}
			else 
			{
				if(movable)
				{
					countOfMovable = building.getCountOfMovable(i);
				}
				else
				{
					countOfMovable = building.getCountOfNotMovable(i); 
				}
			}		
			
			if(countOfMovable > 0)
			{
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(idOfIcons[i-1]);
				TextView textView = new TextView(this);
				textView.setText(countOfMovable + "x");
				textView.setTextColor(Color.BLACK);
				iconLayout.addView(imageView);
				iconLayout.addView(textView);
			}
		
			
		}
	
	}
	
	/**
	 * Builds the building economy tab. Level image i is unlocked once the level reaches i+1. The
	 * button whose index equals the level is the only active one; lower ones show the done marker
	 * and higher ones stay disabled. At level 1, button 0 shows done, button 1 is active and
	 * button 2 is disabled.
	 */
	private void createButtonsForBuilding(LinearLayout layout)
	{
		int[] listOfIdLocked = null ;
		int[] listOfIdUnlocked = null;
		int[] listOfIdSelectors = null;
		switch(srcBuilding.getType()){
			case Building.TYPE_FARM: listOfIdLocked = Utils.FOOD_IMAGE_LOCKED;
								listOfIdUnlocked = Utils.FOOD_IMAGE_UNLOCKED;
								listOfIdSelectors = Utils.BUTTONS_FOOD_LEVEL_SELECTOR;
								break;
			case Building.TYPE_IRON_MINE: listOfIdLocked = Utils.IRON_IMAGE_LOCKED;
								listOfIdUnlocked = Utils.IRON_IMAGE_UNLOCKED;
								listOfIdSelectors = Utils.BUTTONS_WOOD_IRON_LEVEL_SELECTOR;
								break;
			case Building.TYPE_SAW_MILL: listOfIdLocked = Utils.WOOD_IMAGE_LOCKED;
								listOfIdUnlocked = Utils.WOOD_IMAGE_UNLOCKED;
								listOfIdSelectors = Utils.BUTTONS_WOOD_IRON_LEVEL_SELECTOR;
								break;
		}


		int level = srcBuilding.getLevelOfGrow();
		ImageView view;

		for(int i = 0; i  < Utils.BUILDING_LEVEL_IMAGE_ID.length;i++)
		{
			view = (ImageView) layout.findViewById(Utils.BUILDING_LEVEL_IMAGE_ID[i]);
			setImageToButton(view,i+1,level,listOfIdLocked[i],listOfIdUnlocked[i]);
		}

		ImageButton button;

		for(int i = 0;i < Utils.BUTTONS_UNLOCK_LEVEL.length;i++)
		{
			button = (ImageButton) layout.findViewById(Utils.BUTTONS_UNLOCK_LEVEL[i]);
			if(level == i)
			{
				button.setEnabled(true);
				button.setBackgroundResource(R.drawable.research_button_background_selector);
				button.setImageResource(listOfIdSelectors[i]);
				setOnClickListenerToBuildingButton(button,layout);
			}
			else if(level > i)
			{
				button.setImageResource(R.drawable.unlocked_level);
				button.setBackgroundResource(android.R.color.transparent);
				button.setEnabled(false);
			}
			else
			{
				button.setImageResource(listOfIdSelectors[i]);
				button.setBackgroundResource(R.drawable.background_unlock_disabled);
				button.setEnabled(false);
			}
		}
	}
	
	/**
	 * Enabled only when the item's level is within the researched level. Barracks callers pass
	 * 0-based indices, so their first item is always unlocked, while building callers pass i+1.
	 */
	private void setImageToButton(ImageView button,final int buttonLevel, final int levelOfResearch,int lockedID,int unlockedID)
	{
		if(buttonLevel <= levelOfResearch)
		{
			button.setImageResource(unlockedID);
			button.setEnabled(true);
		}
		else
		{
			button.setImageResource(lockedID);
			button.setEnabled(false);
		}
	}
	
	
	/**
	 * Researches one barracks level at most once per turn per index, tracked in actionFinished.
	 * The cost is indexed by the current level: army level costs gold and capacity level costs
	 * wood and stone. All three are deducted, with unused ones left at 0. Levels stop at 3.
	 */
	private void unlockLevel(int index)
	{
		
		if(!srcCity.actionFinished[index])
		{
			int levelGrow = srcCity.getLevelByIndex(index);
			int gold = 0;
			int wood = 0;
			int stone = 0;
			if(levelGrow<3){
				if(index == City.ARMY_LEVEL)
				{
					gold = City.COST_OF_RESEARCH_GOLD[levelGrow];
					if(player.getGold() - gold < 0)
					{
						showToastMessage(R.string.gold_not_enough);
						return;
					}
				}
				else
				{
					wood = City.COST_OF_RESEARCH_WOOD[levelGrow];
					stone = City.COST_OF_RESEARCH_STONE[levelGrow];
					if(player.getWood() - wood < 0 || player.getStone() - stone < 0)
					{
						showToastMessage(R.string.wood_iron_not_enough);
						return;
					}
				}
				
				player.setGold(gold * (-1));
				player.setWood(wood * (-1));
				player.setStone(stone * (-1));
				
				setText(goldText, player.getGold());
				setText(foodText, player.getFood());
				setText(woodText, player.getWood());
				setText(stoneText, player.getStone());
				
				srcCity.setLevelByIndex(index, levelGrow+1);
				srcCity.actionFinished[index] = true;
			}
			else
			{
				showToastMessage(R.string.max_level);
			}
		}
		else
		{
			showToastMessage(R.string.continue_next_turn);
		}
	}
	

	/**
	 * The caller has already checked and priced the upgrade; here one level per turn per building
	 * is added, up to 3, and the gold is taken.
	 */
	private void unlockLevelInBuilding(int payForUnlock)
	{
		

		if(!srcBuilding.getActionFinished())
		{
			int level = srcBuilding.getLevelOfGrow();
			if(level < 3)
			{
				srcBuilding.setLevelOfGrow(level+1);
				srcBuilding.setActionFinished(true);
				player.setGold(payForUnlock * (-1));
				
				setText(goldText, player.getGold());
			}
			else 
				showToastMessage(R.string.max_level);
		}
		else
			showToastMessage(R.string.continue_next_turn);
	}


	/**
	 * cityClick is set first so the tap that opened the dialog does not also scroll the map. When
	 * research is not allowed the economy tab only shows a message and the dialog opens on the
	 * army tab instead.
	 */
	private void createDialogForBuildingAndShow(final Building building,final boolean enableEconomy)
	{
		cityClick = true;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		    	dialog=new Dialog(GameMap.this,R.style.GameDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.building_dialog_layout);
				ImageButton economy = (ImageButton) dialog.findViewById(R.id.buttonBuildingEconomy);    
				ImageButton armyMove = (ImageButton) dialog.findViewById(R.id.buttonBuildingArmy);  
				
				economy.setOnClickListener(new View.OnClickListener() {	
		            @Override
		            public void onClick(View arg0) {
		               if(enableEconomy)
		            	   createContentOfDialog(arg0.getId(),false);
		               else
		            	   showToastMessage(R.string.cant_research_this_building);
		            }
		      });
				 armyMove.setOnClickListener(new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                    	createContentOfDialog(v.getId(),false);
	                            }
						
		              });
						if(enableEconomy)
				    		createContentOfDialog(Utils.ID_DIALOG_BUILDING_MAIN_BUTTONS[0],false);
				    	else
				    		createContentOfDialog(Utils.ID_DIALOG_BUILDING_MAIN_BUTTONS[1],false);
						dialog.show();
			}
		});
	}
	
	
	/**
	 * Closes any current dialog and reuses its object for the dismissal picker; a new dialog whose
	 * dismiss clears the selection is only created when none exists. The dismiss listener clears
	 * the source and pending list in either case.
	 */
	private void showSoldiersToDismiss(ArrayList<Integer> soldiers)
	{
		if(dialog != null)
			dialog.dismiss();
		if(dialog == null)
		{
			dialog=new Dialog(GameMap.this,R.style.GameDialog){
				
				@Override
				public void dismiss() {
					listOfSoldiersForDismiss.clear();
					srcCity = null;
					srcBuilding = null;
					super.dismiss();
				}
			};
		}

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				srcCity = null;
				srcBuilding = null;
				listOfSoldiersForDismiss.clear();
			}
		});
		dialog.setContentView(R.layout.dismiss_soldiers);
		LinearLayout firstLine = (LinearLayout) dialog.findViewById(R.id.soldiersLayoutDismiss1);
		LinearLayout secondLine = (LinearLayout) dialog.findViewById(R.id.soldiersLayoutDismiss2);
		
		// Icons start unselected, drawn disabled with tag "1"; tapping toggles them into
		// listOfSoldiersForDismiss.
		addSoldierIconToLayout(soldiers, firstLine, secondLine, false, Utils.SOLDIER_ICON_MAP_DISABLED, "1");
		
		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.armyDismissCancel);
		ImageButton selectAll = (ImageButton) dialog.findViewById(R.id.armyDismissAll);
		ImageButton confirmDismiss = (ImageButton) dialog.findViewById(R.id.armyDismissOk);
		
		setOnClickListenerToDismissButtons(cancel, firstLine, secondLine);
		setOnClickListenerToDismissButtons(selectAll, firstLine, secondLine);
		setOnClickListenerToDismissButtons(confirmDismiss, firstLine, secondLine);
		dialog.show();
	}
	
	/**
	 * Draws up to 20 soldier slots, ten per row, padding with empty icons. Slots selected earlier
	 * are returned to freeSpaceForSoldiers before the selection is cleared, so a redraw such as
	 * select-all does not lose capacity. Tag "1" means unselected and "2" selected.
	 */
	private void addSoldierIconToLayout(ArrayList<Integer> soldiers, LinearLayout firstLine, LinearLayout secondLine,boolean move,int[] imageID, String tag)
	{
		freeSpaceForSoldiers += listOfSoldiersForMove.size(); 
		listOfSoldiersForMove.clear();
		
		if(firstLine.getChildCount() != 0)
			firstLine.removeAllViews();
		if(secondLine.getChildCount() != 0)
			secondLine.removeAllViews();
		
		for(int i = 0; i < soldiers.size(); i++)
		{
			int typeOfSoldier = soldiers.get(i);
			ImageView icon = createIconForSoldierToMove(imageID[typeOfSoldier - 1]);
			icon.setTag(tag);
			
			if(move)
			{
				// Tag "2" preselects icons the way select-all does, but only while space remains.
				// The rest are drawn disabled, unselected and not added.
				if(tag.equals("2") && freeSpaceForSoldiers > 0)
				{
					freeSpaceForSoldiers--;
					listOfSoldiersForMove.add(typeOfSoldier);
				}
				else if(tag.equals("2"))
				{
					icon.setImageResource(Utils.SOLDIER_ICON_MAP_DISABLED[typeOfSoldier - 1]);
					icon.setTag("1");
				}
				setOnClickToMoveIcon(icon, typeOfSoldier);
			}
			else
			{
				setOnClickToDismissIcon(icon,typeOfSoldier);
			}
			if(i<10)
			{
				firstLine.addView(icon);
			}
			else
			{
				secondLine.addView(icon);
			}
		}
		for(int i = soldiers.size(); i < 20; i++)
		{
			ImageView icon = createIconForSoldierToMove(R.drawable.soldier_empty_icon_map);
			if(i < 10)
			{
				firstLine.addView(icon);
			}
			else
			{
				secondLine.addView(icon);
			}
		}
		
	}
	/**
	 * Opens the soldier picker for a move. It refuses when the source has no movable soldiers, or
	 * when the destination belongs to the source's owner and is full: 20 soldiers for a building,
	 * or garrison plus queued recruits reaching 20 for a city, so 18 soldiers and 2 recruits
	 * already count as full. Its dialog clears moving and cityClick whenever it is dismissed.
	 */
	private void showSoldiersToMove(ArrayList<Integer> movableSoldiers,final ArrayList<Integer> notMovableSoldiers)
	{
		setCityIconForMove(0,1);
		listOfSoldiersForMove.clear();
		int sourceOwner;
		if(srcCity != null)
			sourceOwner = srcCity.getOwner();
		else 
			sourceOwner = srcBuilding.getOwner();
		if(movableSoldiers.size() == 0)
		{
			showToastMessage(R.string.soldiers_cant_move);
			setCityIconForMove(0, 1);
			moving = false;
			cityClick = false;
		}
		else
		{
			if(dstCity != null)
			{
				if(dstCity.getCountOfRecruitedSoldiers() + dstCity.getListOfAllSoldiers().size() >= 20 && dstCity.getOwner() == sourceOwner)
				{
					showToastMessage(R.string.full_city);
					setCityIconForMove(0, 1);
					moving = false;
					cityClick = false;
					return;
				}
			}
			else if(dstBuilding != null)
			{
				if(dstBuilding.getListOfAllSoldiers().size() >= 20 && dstBuilding.getOwner() == sourceOwner)
				{
					showToastMessage(R.string.full_building);
					setCityIconForMove(0, 1);
					moving = false;
					cityClick = false;
					return;
				}
			}
			dialog = new Dialog(GameMap.this,R.style.GameDialog){ 
				@Override
				public void dismiss()
				{
					moving = false;
					cityClick = false;
					super.dismiss();
				}
			};
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.move_soldiers_layout);
	
	        LinearLayout firstLine = (LinearLayout) dialog.findViewById(R.id.soldiersLayout1);
	        LinearLayout secondLine = (LinearLayout) dialog.findViewById(R.id.soldiersLayout2);
	        addSoldierIconToLayout(movableSoldiers, firstLine, secondLine, true, Utils.SOLDIER_ICON_MAP_DISABLED, "1");
	     
	        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.armyMoveCancel);
			ImageButton selectAll = (ImageButton) dialog.findViewById(R.id.armyMoveAll);
			ImageButton confirmMove = (ImageButton) dialog.findViewById(R.id.armyMoveOk);
	        
			setOnClickListenerToMoveSoldierButtons(cancel, firstLine, secondLine);
			setOnClickListenerToMoveSoldierButtons(selectAll, firstLine, secondLine);
			setOnClickListenerToMoveSoldierButtons(confirmMove, firstLine, secondLine);
	        
	        dialog.show();
		}
	}

	
	/**
	 * Toggles one soldier in the move selection. Selecting needs a free slot, otherwise a message
	 * is shown. remove(Integer.valueOf(type)) calls the Object overload, dropping one soldier of
	 * that type rather than the element at that index.
	 */
	private void setOnClickToMoveIcon(final ImageView icon,final int typeOfSoldier)
	{
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int tag = Integer.valueOf(icon.getTag().toString());
				if(tag == 1 && freeSpaceForSoldiers > 0)
				{
					icon.setTag("2");

					freeSpaceForSoldiers--;
					icon.setImageResource(Utils.SOLDIER_ICON_MAP[typeOfSoldier - 1]);
					listOfSoldiersForMove.add(typeOfSoldier);
				}  
				else if (tag == 2)
				{
					icon.setTag("1");
					icon.setImageResource(Utils.SOLDIER_ICON_MAP_DISABLED[typeOfSoldier - 1]);
					listOfSoldiersForMove.remove(Integer.valueOf(typeOfSoldier));
					freeSpaceForSoldiers++;
				}
				else
				{
					showToastMessage(R.string.select_cant);
				}
				
			}
		});
	}
	
	/**
	 * Same toggle for dismissal, without any capacity limit.
	 */
	private void setOnClickToDismissIcon(final ImageView icon,final int typeOfSoldier)
	{
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int tag = Integer.valueOf(icon.getTag().toString());
				if(tag == 1)
				{
					icon.setTag("2");
					icon.setImageResource(Utils.SOLDIER_ICON_MAP[typeOfSoldier - 1]);
					listOfSoldiersForDismiss.add(typeOfSoldier);
				}  
				else
				{
					icon.setTag("1");
					icon.setImageResource(Utils.SOLDIER_ICON_MAP_DISABLED[typeOfSoldier - 1]);
					listOfSoldiersForDismiss.remove(Integer.valueOf(typeOfSoldier));
				}
				
			}
		});
	}
	
	/**
	 * Unqueues a recruit and refunds its gold and food by passing positive prices. type is an
	 * Integer, so remove drops one queued soldier of that type by value; the count is then
	 * resynchronised with the list and the tab rebuilt.
	 */
	private void setListenerToCancelRecruitedSoldier(final ImageView soldierView,final LinearLayout layout)
	{
		final Integer type = Integer.valueOf(soldierView.getTag().toString());

		soldierView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int goldPrice = City.COST_OF_SOLDIER_PER_TURN_GOLD[type - 1];
				final int foodPrice = City.COST_OF_SOLDIER_PER_TURN_FOOD[type - 1];
				player.setGold(goldPrice);
				player.setFood(foodPrice);
				setText(goldText, player.getGold());
				setText(foodText, player.getFood());
				srcCity.getListOfRecruitedSoldiers().remove(type);
				srcCity.setCountOfRecruitedSoldiers(srcCity.getListOfRecruitedSoldiers().size());
				soldierView.setOnClickListener(null);
				createButtonsForRecruit(layout);
			}
		});
	}
	
	/**
	 * Fills the first slots with the queued types, each tagged with its 1-based type for the
	 * cancel listener, and blanks the remaining slots up to 4 with their listeners removed.
	 */
	private void createIconForRecruitedSoldier(LinearLayout layout)
	{
		int index = 0;
		for(int i = 0; i < srcCity.getListOfRecruitedSoldiers().size();i++)
		{
			index++;
			final ImageView soldierImage = (ImageView) layout.findViewById(Utils.SOLDIER_IMAGE_RECRUIT[i]);
			int soldierType = srcCity.getListOfRecruitedSoldiers().get(i) - 1;
			soldierImage.setTag(soldierType + 1 + "");
			soldierImage.setImageResource(Utils.SOLDIER_IMAGE_UNLOCKED[soldierType]);
			setListenerToCancelRecruitedSoldier(soldierImage,layout);
		}
		for(int i = index; i < 4; i++)
		{
			ImageView view = (ImageView) layout.findViewById(Utils.SOLDIER_IMAGE_RECRUIT[i]);
			view.setImageResource(R.drawable.icon_empty_soldier);
			view.setOnClickListener(null);
		}
	}
	
	private ImageView createIconForSoldierToMove(int imageID)
	{
		ImageView icon = new ImageView(this);
		icon.setImageResource(imageID);
		// Weight 1 lets the ten icons of a row share its width equally.
		icon.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		icon.setPadding(10, 10, 10, 10);
		return icon;
	}
	
	/**
	 * Completes a move once its animation ends. A same-owner target receives the soldiers
	 * directly. An undefended target is captured without a fight, after which an interrupted turn
	 * resumes or the end-game check runs. Otherwise the movers are taken off the source and the
	 * battle screen starts with the player's and enemy's lists ordered by attacker; the survivors
	 * return through onActivityResult.
	 */
	public void selectDestinationOfSoldiers(int ownerFrom,int ownerTo) 
	{

			
			if(ownerFrom == ownerTo)
			{
				moveSoldiersToFriendlyDestination();
				listOfSoldiersForMove.clear();
			}
			else if(listOfSoldiersForDefend.size() == 0)
			{
				setWinner(ownerFrom, listOfSoldiersForMove);
				clearListOfSoldiers();
				if(attacker == 3)
				{
					showToastMessage(R.string.lost_without_battle);
				}
				else 
					showToastMessage(R.string.win_without_battle);
				
				if(doNewTurn)
		    	{
					doNewTurn = false;
		    		endTurn();
		    	}
				else if(mapResourcesCreated)
				{
					checker = new EndGameChecker(this);
	                checker.doResult = true;
	                checker.execute();
				}
			}
			else 
			{
			    // The lists are ArrayList<Integer>, so putExtra stores them as Serializable
			    // values.
			    Intent battleIntent = new Intent(getApplicationContext(), become.game.medievalconquest.battle.MainActivity.class);
				if(attacker == MOVE_CITY)
				{
					battleIntent.putExtra("playerSoldier", listOfSoldiersForMove);
					battleIntent.putExtra("enemySoldier", listOfSoldiersForDefend);
				}
				else
				{
					battleIntent.putExtra("playerSoldier", listOfSoldiersForDefend);
					battleIntent.putExtra("enemySoldier", listOfSoldiersForMove);
				}
			    clearListOfSoldiers();
			    startActivityForResult(battleIntent, REQUEST_CODE);
			}
		

		
	}
	
	/**
	 * Removes one soldier per selected type, by value, from the source's movable list; the
	 * selection itself is kept.
	 */
	private void clearListOfSoldiers()
	{
		for(Integer i : listOfSoldiersForMove)
		{
			if(moveFrom == MOVE_CITY)
				srcCity.getListOfMovableSoldiers().remove(i);
			else srcBuilding.getListOfMovableSoldiers().remove(i);
		}

	}
	/**
	 * Each moved soldier is added to the destination's not-movable list and one of that type
	 * removed from the source, so it cannot move again this turn; the selection is then cleared.
	 */
	private void moveSoldiers(ArrayList<Integer> from, ArrayList<Integer> to) 
	{
		for(Integer i : listOfSoldiersForMove)
		{
			to.add(i);
			from.remove(i);
		}
		listOfSoldiersForMove.clear();
	}
	/**
	 * Each pending soldier is removed from the movable list first; remove returns false when no
	 * such type is there, and then one is taken from the not-movable list instead.
	 */
	private void dismissSoldiers() 
	{
		for(Integer i : listOfSoldiersForDismiss)
		{
			if(srcCity != null)
			{
				if(!srcCity.getListOfMovableSoldiers().remove(i))
					srcCity.getListOfNotMovableSoldiers().remove(i);
			}
			else
			{
				if(!srcBuilding.getListOfMovableSoldiers().remove(i))
					srcBuilding.getListOfNotMovableSoldiers().remove(i);
			}
		}
		listOfSoldiersForDismiss.clear();
	}
	
	private void moveSoldiersToFriendlyDestination()
	{
		if(moveFrom == MOVE_CITY && moveTo == MOVE_CITY)
		{
			moveSoldiers(srcCity.getListOfMovableSoldiers(), dstCity.getListOfNotMovableSoldiers());
		}
		else if(moveFrom == MOVE_CITY && moveTo == MOVE_BUILDING)
		{
			moveSoldiers(srcCity.getListOfMovableSoldiers(), dstBuilding.getListOfNotMovableSoldiers());
		}
		else if(moveFrom == MOVE_BUILDING && moveTo == MOVE_CITY)
		{
			moveSoldiers(srcBuilding.getListOfMovableSoldiers(), dstCity.getListOfNotMovableSoldiers());
		}
		else
		{
			moveSoldiers(srcBuilding.getListOfMovableSoldiers(), dstBuilding.getListOfNotMovableSoldiers());
		}
	}
	
	/**
	 * Against another owner the whole selection of up to 20 may go; toward a friendly target only
	 * the space left counts, so a friendly city holding 14 leaves 6 slots.
	 */
	private void setFreeSpaceForSoldiersAndMove(int ownerFrom,int ownerTo)
	{
		if(moveTo == MOVE_CITY)
		{
			
			if(ownerFrom != ownerTo)
			{
				freeSpaceForSoldiers = 20;
			}
			else
			{
				freeSpaceForSoldiers = 20 - dstCity.getActualCountOfSoldiers();
			}
		}
		else 
		{
			//dstBuilding
			if(ownerFrom != ownerTo)
			{
				freeSpaceForSoldiers = 20;
			}
			else
			{
				freeSpaceForSoldiers = 20 - dstBuilding.getActualCountOfSoldiers();
			}
		}
	
	}

	/**
	 * The price is read from the building's cost table at its current level when clicked, and the
	 * tab is rebuilt afterwards to show the new level.
	 */
	private void setOnClickListenerToBuildingButton(ImageButton button,final LinearLayout layout)
	{
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final int gold = player.getGold();
				final int payForLevel = srcBuilding.costOfAssetLevelGold[srcBuilding.getLevelOfGrow()];
				if(gold - payForLevel >= 0)
				{
					unlockLevelInBuilding(payForLevel);
					createButtonsForBuilding(layout);
				}
				else
					showToastMessage(R.string.gold_not_enough);
			}
		});
	}
	
	private void setOnClickListenerToBarracksButton(ImageButton button,final LinearLayout layout,final int indexOfItem)
	{
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				unlockLevel(indexOfItem);
				createButtonsForBarracks(layout);
			}
		});
	}
	
	/**
	 * Each button gets its own listener object, so clearCityAndBuilding belongs to that button
	 * alone. Select-all sets it to false for good and never clears the move flags, since it only
	 * redraws the icons as selected; cancel and confirm clear moving and cityClick.
	 */
	private void setOnClickListenerToMoveSoldierButtons(ImageButton button,final LinearLayout firstLine,final LinearLayout secondLine)
	{
		button.setOnClickListener(new View.OnClickListener() {
			boolean clearCityAndBuilding = true;
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
					case R.id.armyMoveCancel: moving = false; dialog.dismiss(); break;
					case R.id.armyMoveAll: 
						clearCityAndBuilding = false;
						if(srcCity != null)
						{							
							addSoldierIconToLayout(srcCity.getListOfMovableSoldiers(), firstLine, secondLine, true, Utils.SOLDIER_ICON_MAP, "2");
						}
						else if(srcBuilding != null)
						{
							addSoldierIconToLayout(srcBuilding.getListOfMovableSoldiers(), firstLine, secondLine, true, Utils.SOLDIER_ICON_MAP, "2");
						}
						break;	
					case R.id.armyMoveOk: prepareForMove(); break;

					default:break;	
				}
				if(clearCityAndBuilding)
				{
					moving = false;
					cityClick = false;
				}
					
			}
		});
	}
	
	/**
	 * Select-all replaces the pending list with every soldier and redraws them all as selected;
	 * confirm removes the pending soldiers and closes the dialog.
	 */
	private void setOnClickListenerToDismissButtons(ImageButton button,final LinearLayout firstLine,final LinearLayout secondLine)
	{
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
					case R.id.armyDismissCancel: 
						listOfSoldiersForDismiss.clear(); 
						dialog.dismiss(); 
						break;
					case R.id.armyDismissAll: 
						listOfSoldiersForDismiss.clear();
						if(srcCity != null)
						{
							listOfSoldiersForDismiss.addAll(srcCity.getListOfAllSoldiers());
							addSoldierIconToLayout(srcCity.getListOfAllSoldiers(), firstLine, secondLine, false, Utils.SOLDIER_ICON_MAP, "2");
						}
						else if(srcBuilding != null)
						{
							listOfSoldiersForDismiss.addAll(srcBuilding.getListOfAllSoldiers());
							addSoldierIconToLayout(srcBuilding.getListOfAllSoldiers(), firstLine, secondLine, false, Utils.SOLDIER_ICON_MAP, "2");
						}
						break;	
					case R.id.armyDismissOk: dismissSoldiers(); dialog.dismiss(); break;
					default:break;	
				}				
				cityClick = false;
			}
		});
	}

	
	/**
	 * Needs at least one selected soldier; the animation then starts from the player toward the
	 * destination's owner and the dialog closes, which also clears moving and cityClick.
	 */
	private void prepareForMove()
	{
		if(listOfSoldiersForMove.size() == 0)
		{
			showToastMessage(R.string.soldiers_select_empty);
		}
		else
		{
			runMoveAnimation(City.OWNER_PLAYER, ownerToMove);
			if(dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Animates an army marker between source and destination and then calls
	 * selectDestinationOfSoldiers. Anchors sit 100 px right of a city and 30 px right, 20 px up
	 * from a building. Duration is the straight distance divided by 150, so a move of 300 across
	 * and 400 down lasts 500 / 150, about 3.3 seconds.
	 */
	public void runMoveAnimation(final int ownerFrom,final int ownerTo)
	{
		
	
		// The marker is attached for each move and detaches itself when the modifier finishes.
		scene.attachChild(armyMovementSprite);
		
		float xPosFrom,yPosFrom;
		float xPosTo,yPosTo;
		int owner = 0;
		if(srcCity != null)
		{
			xPosFrom = srcCity.getX() + 100;
			yPosFrom = srcCity.getY();
			owner = srcCity.getOwner();
		
		}
		else 
		{
			xPosFrom = srcBuilding.getX() + 30;
			yPosFrom = srcBuilding.getY() - 20;
			owner = srcBuilding.getOwner();	
		}
		if(dstCity != null)
		{
			xPosTo = dstCity.getX() + 100;
			yPosTo = dstCity.getY();
		}
		else
		{
			xPosTo = dstBuilding.getX() + 30;
			yPosTo = dstBuilding.getY() - 20;
		}
		float shift = 0;
		int indexShift = 0;
		// The source owner picks the marker colour: enemy frames are offset by 2.
		if(owner == City.OWNER_ENEMY)
			indexShift = 2;
		float distanceX,distanceY;
		if(xPosTo > xPosFrom)
		{
			distanceX = xPosTo - xPosFrom;
			armyMovementSprite.setCurrentTileIndex(indexShift + 0);
			// centerCamera scrolls the map before the modifier starts and returns how far it
			// moved; the marker's start and end x are then moved by that amount, subtracted when
			// both points were on the positive side and added otherwise.
			shift = centerCamera(xPosFrom, xPosTo);
		}
		else
		{
			distanceX = xPosFrom - xPosTo;
			armyMovementSprite.setCurrentTileIndex(indexShift + 1);
			shift = centerCamera(xPosTo,xPosFrom);
		}
		if(yPosTo > yPosFrom)
		{
			distanceY = yPosTo - yPosFrom;
		}
		else
		{
			distanceY = yPosFrom - yPosTo;
		}
		float TIME = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
		TIME = TIME/150;
		highLightSource();
		highLightDestination();

		float xF ,xT;
		
		if(xPosFrom > 0 && xPosTo > 0)
		{
			xF = xPosFrom - shift;
			xT = xPosTo - shift;
		}
		else 
		{
			xF = xPosFrom + shift;
			xT = xPosTo + shift;
		}
		
		// The start callback blocks all input; the finish callback detaches the marker and
		// restores the normal frames before resolving the move.
		armyMovementSprite.registerEntityModifier(new MoveModifier(TIME,xF,xT, yPosFrom, yPosTo, new IEntityModifier.IEntityModifierListener() {
			
			

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				moveAnimationIsRunning = true;
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				moveAnimationIsRunning = false;
				armyMovementSprite.detachSelf();
				cancelHighlightSource();
				cancelHighlightDestination();
				
				selectDestinationOfSoldiers(ownerFrom,ownerTo);
				
			}
		}));
		
	}
	
	/**
	 * Sets the frame of every neighbour of the current source, using enemyIcon for enemy-owned
	 * ones and playerIcon for the rest: (0,1) for the normal look, (2,3) for highlighted. It does
	 * nothing while an animation runs, so highlighted source and target frames are not
	 * overwritten.
	 */
	private void setCityIconForMove(int playerIcon,int enemyIcon)
	{
		if(!moveAnimationIsRunning)
		{
			if(moveFrom == MOVE_BUILDING)
			{
				for(int i = 0; i < Positions.NEIGHBOR_BUILDING_BUILDING[srcBuilding.getID()].length;i++)
				{
					int buildingID = Positions.NEIGHBOR_BUILDING_BUILDING[srcBuilding.getID()][i];
					if(listOfBuildings[buildingID].getOwner() == City.OWNER_ENEMY)
					{
						listOfBuildings[buildingID].setCurrentTileIndex(enemyIcon);
					}
					else
					{
						listOfBuildings[buildingID].setCurrentTileIndex(playerIcon);
					}
				}
				for(int i = 0; i < Positions.NEIGHBOR_BUILDING_CITY[srcBuilding.getID()].length;i++)
				{
					int cityID = Positions.NEIGHBOR_BUILDING_CITY[srcBuilding.getID()][i];
					if(listOfCities[cityID].getOwner() == City.OWNER_ENEMY)
					{
						listOfCities[cityID].setCurrentTileIndex(enemyIcon);
					}
					else
					{
						listOfCities[cityID].setCurrentTileIndex(playerIcon);
					}
					
				}
			}
			else 
			{
				for(int i = 0; i < Positions.NEIGHBOR_CITY_CITY[srcCity.getID()].length;i++)
				{
					int cityID = Positions.NEIGHBOR_CITY_CITY[srcCity.getID()][i];
					if(listOfCities[cityID].getOwner() == City.OWNER_ENEMY)
					{
						listOfCities[cityID].setCurrentTileIndex(enemyIcon);
					}
					else
					{
						listOfCities[cityID].setCurrentTileIndex(playerIcon);
					}
				}
				for(int i = 0; i < Positions.NEIGHBOR_CITY_BUILDING[srcCity.getID()].length;i++)
				{
					int buildingID = Positions.NEIGHBOR_CITY_BUILDING[srcCity.getID()][i];
					if(listOfBuildings[buildingID].getOwner() == City.OWNER_ENEMY)
					{
						listOfBuildings[buildingID].setCurrentTileIndex(enemyIcon);
					}
					else
					{
						listOfBuildings[buildingID].setCurrentTileIndex(playerIcon);
					}
				}
			}
		}
	}
	
	/**
	 * A city source uses the neighbour lists stored on the city at creation; a building source
	 * reads the neighbour tables by building id. Any other moveFrom and moveTo pair returns false.
	 */
	private boolean isNeighbor(int id)
	{
		if(moveFrom == MOVE_CITY)
		{
			if(moveTo == MOVE_CITY)
			{
				for(int i = 0; i < srcCity.getListOfCastles().length;i++)
				{
					if(srcCity.getListOfCastles()[i] == id)
						return true;
				}
				return false;
			}
			else if(moveTo == MOVE_BUILDING)
			{
				for(int i = 0; i < srcCity.getListOfNeighborBuildings().length;i++)
				{
					if(srcCity.getListOfNeighborBuildings()[i] == id)
						return true;
				}			
			}
		}
		else if(moveFrom == MOVE_BUILDING)
		{
			if(moveTo == MOVE_CITY)
			{
				int idOfBuilding = srcBuilding.getID();
				for(int i = 0; i < Positions.NEIGHBOR_BUILDING_CITY[idOfBuilding].length;i++)
				{
					if(Positions.NEIGHBOR_BUILDING_CITY[idOfBuilding][i] == id)
						return true;
				}
				return false;
			}
			else if(moveTo == MOVE_BUILDING)
			{
				int idOfBuilding = srcBuilding.getID();
				for(int i = 0;i < Positions.NEIGHBOR_BUILDING_BUILDING[idOfBuilding].length;i++)
				{
					if(Positions.NEIGHBOR_BUILDING_BUILDING[idOfBuilding][i] == id)
						return true;
				}
			}
		}
		return false;
	}
	
    /**
     * Shows the message only when no toast exists or the previous toast's view has no window
     * token, meaning it is no longer shown; a message sent while one is visible is dropped rather
     * than queued.
     */
    public void showToastMessage(final int resID)
    {
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if((toastMessage != null && toastMessage.getView().getWindowToken() == null) || toastMessage == null)
				{
					toastMessage = new Toast(getApplicationContext());
					View v = getLayoutInflater().inflate(R.layout.toast_message_layout, null);
					TextView textView = (TextView) v.findViewById(R.id.toast_message_text_view);
					textView.setGravity(Gravity.CENTER);
					textView.setText(resID);
					toastMessage.setView(v);
					toastMessage.setGravity(Gravity.CENTER, 0, 0);
					toastMessage.setDuration(Toast.LENGTH_SHORT);
					toastMessage.show();
				}
			}
		});
    	  
    }
	
	/**
	 * Null only clears the reference; a city also records its owner and MOVE_CITY as the
	 * destination kind.
	 */
	public void setDestinationCity(City city)
	{
		dstCity = city;
		if(city != null)
		{
			ownerToMove = city.getOwner();
	    	cityClick = true;
	    	moveTo = MOVE_CITY;
		}

	}
	/**
	 * moveFrom is set even for null, so the later of setSourceCity(null) and
	 * setSourceBuilding(null) decides the recorded source kind.
	 */
	public void setSourceCity(City city)
	{
		srcCity = city;
		moveFrom = MOVE_CITY;
    	cityClick = true;
	}
	public void setSourceBuilding(Building building)
	{
		srcBuilding = building;
		moveFrom = MOVE_BUILDING;
    	cityClick = true;
	}
	public void setDestinationBuilding(Building building)
	{
		dstBuilding = building;
		if(building != null)
		{
	    	moveTo = MOVE_BUILDING;
	    	ownerToMove = building.getOwner();
	    	cityClick = true;
		}
	}	
	
	/**
	 * Builds the default map. Building ids are k + i*21/7, which is exactly 3i + k, so city 4's
	 * saw mill is building 13; each building takes its neighbour lists by that id. Cities 0 and 1
	 * start as the player's with ten movable type-1 soldiers, the others as the enemy's with five,
	 * and every building takes its city's owner.
	 */
	private void createCastlesAndBuildings()
	{
		listOfCities = new City[COUNT_OF_CITIES];
		listOfBuildings = new Building[COUNT_OF_BUILDINGS];
		for(int i = 0; i < COUNT_OF_CITIES; i++)
		{
			City city = createCity(Positions.CITY[0][i], Positions.CITY[1][i],i);
			city.setListOfCastles(Positions.NEIGHBOR_CITY_CITY[i]);
			city.setListOfNeighborBuildings(Positions.NEIGHBOR_CITY_BUILDING[i]);

			Farm farm = createFarm(Positions.BUILDING_FARM[0][i], Positions.BUILDING_FARM[1][i],0 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES);
			farm.setIDofCity(i);
			farm.setListOfNeighborBuildings(Positions.NEIGHBOR_BUILDING_BUILDING[0 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES]);
			farm.setListOfNeighborCities(Positions.NEIGHBOR_BUILDING_CITY[0+i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES]);
			listOfBuildings[0 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES] = farm;
			city.addBuilding(farm,0);
			
			SawMill sawMill = createSawMill(Positions.BUILDING_SAWMILL[0][i], Positions.BUILDING_SAWMILL[1][i],1 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES);
			sawMill.setIDofCity(i);
			sawMill.setListOfNeighborBuildings(Positions.NEIGHBOR_BUILDING_BUILDING[1 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES]);
			sawMill.setListOfNeighborCities(Positions.NEIGHBOR_BUILDING_CITY[1 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES]);
			listOfBuildings[1 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES] = sawMill;
			city.addBuilding(sawMill,1);
			
			IronMine ironMine = createIronMine(Positions.BUILDING_IRONMINE[0][i], Positions.BUILDING_IRONMINE[1][i],2 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES);
			ironMine.setIDofCity(i);
			ironMine.setListOfNeighborBuildings(Positions.NEIGHBOR_BUILDING_BUILDING[2 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES]);
			ironMine.setListOfNeighborCities(Positions.NEIGHBOR_BUILDING_CITY[2 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES]);
			listOfBuildings[2 + i*COUNT_OF_BUILDINGS/COUNT_OF_CITIES] = ironMine;
			city.addBuilding(ironMine,2);
			
			listOfCities[i] = city;
			
			if(i == 0 || i == 1)
			{
				city.setOwner(City.OWNER_PLAYER);
				city.setCurrentTileIndex(0);
				farm.setCurrentTileIndex(0);
				sawMill.setCurrentTileIndex(0);
				ironMine.setCurrentTileIndex(0);
				for(int j = 0;j<10;j++)
					city.addSoldierMovable(1);
			}
			else
			{
				city.setOwner(City.OWNER_ENEMY);
				city.setCurrentTileIndex(1);
				farm.setCurrentTileIndex(1);
				sawMill.setCurrentTileIndex(1);
				ironMine.setCurrentTileIndex(1);
				for(int j = 0;j<5;j++)
					city.addSoldierMovable(1);
			}
			sawMill.setOwner(city.getOwner());
			sawMill.setCityOwner(city.getOwner());
			
			ironMine.setOwner(city.getOwner());
			ironMine.setCityOwner(city.getOwner());
			
			farm.setOwner(city.getOwner());
			farm.setCityOwner(city.getOwner());
			
			
		}
		mapResourcesCreated = true;
	}

	/**
	 * Set when an enemy attack interrupts endTurn; the code that finishes that attack calls
	 * endTurn again to continue the turn.
	 */
	private boolean doNewTurn = false;
	
	/**
	 * Runs the enemy phase and closes the turn. Each attack task whose source and destination have
	 * different owners and which can attack is tried with a random 0–9 value; an odd value, five
	 * cases in ten, executes it. The task is then removed, doNewTurn is set and the method
	 * returns, so one attack is in flight at a time and the for-each loop never advances after the
	 * removal. With no attack left, remaining tasks run, troops become movable again, income and
	 * upkeep are applied and the end-game check starts.
	 */
	private void endTurn()
	{
		enemyTurn = true;
		ArrayList<TaskForAI> listOfTasks = enemy.getListOfTasksForAttack();
		for(TaskForAI task : listOfTasks)
		{
			int rand = new Random().nextInt(10);

			if(!task.hasSrcDstOneOwner() && rand % 2 == 1 && task.canAttack())
			{
				setDestinationCity(null);
				setDestinationBuilding(null);
				task.executeTask(this,enemy);
				doNewTurn = true;
				enemy.getListOfTasksForAttack().remove(task);
				return;
			}
		}
		enemy.doTasks(this);

		enemy.setNotMovableSoldiersToMovable(City.OWNER_ENEMY);
		player.setAssetsAndPaySoldiers(City.OWNER_PLAYER);
		player.setNotMovableSoldiersToMovable(City.OWNER_PLAYER);
		// These texts are set from raw values, without the thousands shortening that setText
		// applies.
		foodText.setText(String.valueOf(player.getFood()));
		goldText.setText(String.valueOf(player.getGold()));
		woodText.setText(String.valueOf(player.getWood()));
		stoneText.setText(String.valueOf(player.getStone()));
		turnCounter++;
		enemyTurn = false;
		newTurn.setCurrentTileIndex(0);
		
		if(mapResourcesCreated)
		{
			checker = new EndGameChecker(this);
	        checker.doResult = true;
	        checker.execute();
		}

	}
	public static City[] getCities()
	{
		return listOfCities;
	}
	public static Building[] getBuildings()
	{
		return listOfBuildings;
	}
	/**
	 * Appends rather than replaces, so callers clear the list first with
	 * clearListOfSoldiersForDefend.
	 */
	public void setListOfSoldiersForDefend(ArrayList<Integer> listOfSoldiers)
	{
		this.listOfSoldiersForDefend.addAll(listOfSoldiers);
	}
	public void setListOfSoldiersForMove(ArrayList<Integer> listOfSoldiers)
	{
		this.listOfSoldiersForMove.addAll(listOfSoldiers);
	}
	public void setAttackerOnMap(int attacker)
	{
		this.attacker = attacker;
	}
	public void clearListOfSoldiersForMove()
	{
		listOfSoldiersForMove.clear();
	}
	public void clearListOfSoldiersForDefend()
	{
		listOfSoldiersForDefend.clear();
	}
	
	/**
	 * Frames 2 and 3 are the highlighted player and enemy looks; with no source city the building
	 * source must be set.
	 */
	public void highLightSource()
	{
		if(srcCity != null)
		{
			if(srcCity.getOwner() == City.OWNER_PLAYER)
			{
				srcCity.setCurrentTileIndex(2);
			}
			else
			{
				srcCity.setCurrentTileIndex(3);
			}
		}
		else 
		{
			if(srcBuilding.getOwner() == City.OWNER_PLAYER)
			{
				srcBuilding.setCurrentTileIndex(2);
			}
			else
			{
				srcBuilding.setCurrentTileIndex(3);
			}
		}
	}
	
	public void highLightDestination()
	{
		if(dstCity != null)
		{
			if(dstCity.getOwner() == City.OWNER_PLAYER)
			{
				dstCity.setCurrentTileIndex(2);
			}
			else
			{
				dstCity.setCurrentTileIndex(3);
			}
		}
		else 
		{
			if(dstBuilding.getOwner() == City.OWNER_PLAYER)
			{
				dstBuilding.setCurrentTileIndex(2);
			}
			else
			{
				dstBuilding.setCurrentTileIndex(3);
			}
		}
	}
	
	/**
	 * Restores frames 0 and 1, matching the owner at the time of the call, which may differ from
	 * the owner before the move.
	 */
	public void cancelHighlightSource()
	{
		if(srcCity != null)
		{
			if(srcCity.getOwner() == City.OWNER_PLAYER)
			{
				srcCity.setCurrentTileIndex(0);
			}
			else
			{
				srcCity.setCurrentTileIndex(1);
			}
		}
		else 
		{
			if(srcBuilding.getOwner() == City.OWNER_PLAYER)
			{
				srcBuilding.setCurrentTileIndex(0);
			}
			else
			{
				srcBuilding.setCurrentTileIndex(1);
			}
		}
	}
	
	public void cancelHighlightDestination()
	{
		if(dstCity != null)
		{
			if(dstCity.getOwner() == City.OWNER_PLAYER)
			{
				dstCity.setCurrentTileIndex(0);
			}
			else
			{
				dstCity.setCurrentTileIndex(1);
			}
		}
		else 
		{
			if(dstBuilding.getOwner() == City.OWNER_PLAYER)
			{
				dstBuilding.setCurrentTileIndex(0);
			}
			else
			{
				dstBuilding.setCurrentTileIndex(1);
			}
		}
	}
	
	
	/**
	 * Pauses the engine behind a leave-game dialog with a banner ad. Saving writes the file and
	 * then closes the activity, even when the write fails and the error is only logged; not saving
	 * closes it at once; cancel restarts the engine. Back inside the dialog also restarts the
	 * engine before default handling.
	 */
	@Override
	public void onBackPressed(){
	dialog=new Dialog(GameMap.this,R.style.GameDialog){
		
		@Override
		public void onBackPressed() {
			mEngine.start();
			dialog.dismiss();
			dialog.cancel();
			super.onBackPressed();
		}
	};
	dialog.setContentView(R.layout.end_game);
	
	AdView adView = (AdView) dialog.findViewById(R.id.adView2);

	AdRequest adRequest = new AdRequest.Builder().build();
	adView.loadAd(adRequest);
	
	ImageButton confirmEndGameSave = (ImageButton) dialog.findViewById(R.id.button_end_game_save);
	ImageButton confirmEndGameDontSave = (ImageButton) dialog.findViewById(R.id.button_end_game_dont_save);
	ImageButton cancelEndGame = (ImageButton) dialog.findViewById(R.id.button_end_game_cancel);
	
	confirmEndGameSave.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			try {
				saveGameProgress();
			} catch (IOException e) {

				e.printStackTrace();
			}
			finish();
		}
	});
	
	confirmEndGameDontSave.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();			
		}
	});

	cancelEndGame.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mEngine.start();
			dialog.dismiss();
			dialog.cancel();
		}
	});
	
	mEngine.stop();
	dialog.show();	
	}
	
	// scrolls the map so both x positions are visible and returns how far it moved
	public float centerCamera(float left,float right)
	{
		// Nothing moves when both points already lie on screen. Otherwise both points are mapped
		// to non-negative values and their midpoint is found. A midpoint within half a screen
		// resets the edge to 0; beyond that the edge becomes minus the midpoint less 640, floored
		// at -1280. From edge 0 with points 900 and 1500, the midpoint 1200 gives an edge of -560
		// and a returned offset of 560.
		float offset = 0;

		if((left >= 0 && left <= CAMERA_WIDTH) && (right >= 0 && right <= CAMERA_WIDTH) )
		{
			;
		}
		else
		{
			float tmpLeft = left;
			float tmpRight = right;
			// When the right point is off the left side both are negated; when only the left one
			// is, the span is kept but shifted so left starts at 0.
			if(right < 0)
			{
				tmpRight = right * (-1);
				tmpLeft = left * (-1);
			}
			else if(left < 0)
			{
				tmpRight += left * (-1);
				tmpLeft = 0;
			}
			float mid = tmpRight - ((tmpRight - tmpLeft) / 2);

			if(mid < 0)
				mid *= -1;
			
			
			float prevLeftEdge = actualLeftEdge;
			if(mid <= CAMERA_WIDTH / 2)
			{
				actualLeftEdge = 0;
				setPositionsForMap();
				if(prevLeftEdge < 0)
				{
					offset = prevLeftEdge * (-1);
				}
				else
				{
					offset = prevLeftEdge;
				}

			}
			else
			{
				actualLeftEdge = (mid - CAMERA_WIDTH / 2) * (-1);
				if(actualLeftEdge < -CAMERA_WIDTH)
					actualLeftEdge = -CAMERA_WIDTH;
				if(prevLeftEdge - actualLeftEdge < 0)
					offset = (prevLeftEdge - actualLeftEdge) * (-1);
				else
					offset = prevLeftEdge - actualLeftEdge;
				setPositionsForMap();
			}
		}

		return offset;
	}
	/**
	 * Overwrites saves.xml in the app's files directory. Layout: savesroot with the turn, then
	 * enemy and player stocks, then per city its soldier lists with count attributes, the
	 * actionfinished flags and three buildings. No indentation is emitted, and loadGame depends on
	 * that and on this exact order, since it steps the parser element by element.
	 */
	public void saveGameProgress()throws IOException {
		
		File filesDir = getApplicationContext().getFilesDir();
		if(!filesDir.exists())
			filesDir.mkdirs();
		File file = new File(filesDir,"saves.xml");
		
		if(!file.exists())
			file.createNewFile();
		
		FileOutputStream fos = new FileOutputStream(file);
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(fos,"UTF-8");
		serializer.startTag(null, "savesroot");
		serializer.attribute(null, "turn", turnCounter + "");
		
		serializer.startTag(null, "enemy");
		
		serializer.attribute(null,"gold",enemy.getGold() + "");
		serializer.attribute(null,"food",enemy.getFood() + "");
		serializer.attribute(null,"wood",enemy.getWood() + "");
		serializer.attribute(null, "stone", enemy.getStone() + "");
		serializer.endTag(null, "enemy");
		
		serializer.startTag(null, "player");
		
		serializer.attribute(null,"gold",player.getGold() + "");
		serializer.attribute(null,"food",player.getFood() + "");
		serializer.attribute(null,"wood",player.getWood() + "");
		serializer.attribute(null, "stone", player.getStone() + "");
		serializer.endTag(null, "player");
		
		for(int i=0; i < listOfCities.length;i++) 
		{
			serializer.startTag(null, "city");
			serializer.attribute(null, "id", listOfCities[i].getID() +"");
			serializer.attribute(null, "owner", listOfCities[i].getOwner() +"");
			serializer.attribute(null, "countOfRecruited", listOfCities[i].getCountOfRecruitedSoldiers() +"");
			serializer.attribute(null, "armylevel", listOfCities[i].getLevelByIndex(City.ARMY_LEVEL) +"");
			serializer.attribute(null, "capacitylevel", listOfCities[i].getLevelByIndex(City.CAPACITY_LEVEL) +"");
			
			serializer.startTag(null, "movablesoldiers");
			serializer.attribute(null, "count", listOfCities[i].getListOfMovableSoldiers().size() +"");
			for (Integer soldier : listOfCities[i].getListOfMovableSoldiers()) 
			{
				serializer.startTag(null, "soldier");
				serializer.attribute(null, "type", soldier.toString());
				serializer.endTag(null, "soldier");
			}
			serializer.endTag(null, "movablesoldiers");
			
			serializer.startTag(null, "notmovablesoldiers");
			serializer.attribute(null, "count", listOfCities[i].getListOfNotMovableSoldiers().size() +"");
			for (Integer soldier : listOfCities[i].getListOfNotMovableSoldiers()) 
			{
				serializer.startTag(null, "soldier");
				serializer.attribute(null, "type", soldier.toString());
				serializer.endTag(null, "soldier");
			}
			
			serializer.endTag(null, "notmovablesoldiers");
			serializer.startTag(null, "recruitedSoldiers");
			serializer.attribute(null, "count", listOfCities[i].getListOfRecruitedSoldiers().size() +"");
			for (Integer soldier : listOfCities[i].getListOfRecruitedSoldiers()) 
			{
				serializer.startTag(null, "soldier");
				serializer.attribute(null, "type", soldier.toString());
				serializer.endTag(null, "soldier");
			}

			serializer.endTag(null, "recruitedSoldiers");
			
			serializer.startTag(null, "actionfinished");
			for(int j=0;j<listOfCities[i].actionFinished.length;j++)
			{
				serializer.startTag(null, "action");
				serializer.attribute(null, "type", listOfCities[i].actionFinished[j] +"");
				serializer.endTag(null, "action");
			}
			
			serializer.endTag(null, "actionfinished");
			serializer.startTag(null, "buildings");
			for(int j=0;j<3;j++)
			{
				saveBuilding(listOfCities[i].getArrayOfBuildings()[j],serializer);
			}
			serializer.endTag(null, "buildings");
			
			serializer.endTag(null, "city");

		}

		serializer.endTag(null, "savesroot");
		serializer.endDocument();
		serializer.flush();
		fos.close();
	}
	
	/**
	 * Rebuilds the map from saves.xml. Starting from the document start, two next calls reach the
	 * enemy element. Inside a city every element is walked by position: each soldier takes two
	 * next calls, start and end tag, and each list closes with one more plus one to reach the next
	 * list's start. Element order or count changes in saveGameProgress must be mirrored here.
	 * Exactly two action entries are read into actionFinished.
	 */
	public boolean loadGame() throws XmlPullParserException, IOException {

		File file = getBaseContext().getFileStreamPath("saves.xml");
		FileInputStream fis = new FileInputStream(file);
		

		listOfCities = new City[COUNT_OF_CITIES];
		listOfBuildings = new Building[COUNT_OF_BUILDINGS];
		InputStreamReader reader = new InputStreamReader(fis);
		XmlPullParser parser = Xml.newPullParser();
		if(file.exists())
		{
			parser.setInput(reader);
			parser.next();
			parser.next();
			int event = parser.getEventType();
			
			while(event != XmlPullParser.END_DOCUMENT)
			{
				if(event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("enemy"))
				{
					int enemyGold = Integer.parseInt(parser.getAttributeValue(null,"gold"));
					int enemyFood = Integer.parseInt(parser.getAttributeValue(null,"food"));
					int enemyWood = Integer.parseInt(parser.getAttributeValue(null,"wood"));
					int enemyStone = Integer.parseInt(parser.getAttributeValue(null,"stone"));
					
					enemy.setGold(enemyGold);
					enemy.setFood(enemyFood);
					enemy.setWood(enemyWood);
					enemy.setStone(enemyStone);
				}
				else if(event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("player"))
				{
					int playerGold = Integer.parseInt(parser.getAttributeValue(null,"gold"));
					int playerFood = Integer.parseInt(parser.getAttributeValue(null,"food"));
					int playerWood = Integer.parseInt(parser.getAttributeValue(null,"wood"));
					int playerStone = Integer.parseInt(parser.getAttributeValue(null,"stone"));
					
					player.setGold(playerGold);
					player.setFood(playerFood);
					player.setWood(playerWood);
					player.setStone(playerStone);
				}
				else if(event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("city")){
					int id = Integer.parseInt(parser.getAttributeValue(null,"id"));
					int owner = Integer.parseInt(parser.getAttributeValue(null,"owner"));
					int countOfRecruited = Integer.parseInt(parser.getAttributeValue(null,"countOfRecruited"));
					int armyLevel = Integer.parseInt(parser.getAttributeValue(null,"armylevel"));
					int capacityLevel = Integer.parseInt(parser.getAttributeValue(null,"capacitylevel"));
					

					City city = createCity(Positions.CITY[0][id], Positions.CITY[1][id], id);
					city.setListOfCastles(Positions.NEIGHBOR_CITY_CITY[id]);
					city.setListOfNeighborBuildings(Positions.NEIGHBOR_CITY_BUILDING[id]);
					city.setOwner(owner);
					city.setCountOfRecruitedSoldiers(countOfRecruited);
					city.setLevelByIndex(City.ARMY_LEVEL, armyLevel);
					city.setLevelByIndex(City.CAPACITY_LEVEL, capacityLevel);
					// One step reaches movablesoldiers, whose count says how many soldier elements
					// follow.
					parser.next();
					int countOfSoldiers = Integer.parseInt(parser.getAttributeValue(null,"count"));
					for(int i = 0;i<countOfSoldiers;i++)
					{	
						parser.next();
						city.addSoldierMovable(Integer.parseInt(parser.getAttributeValue(null,"type")));
						parser.next();
					}
					parser.next();
					parser.next();
					countOfSoldiers = Integer.parseInt(parser.getAttributeValue(null,"count"));
					for(int i = 0;i<countOfSoldiers;i++)
					{
						parser.next();
						city.addSoldierNotMovable(Integer.parseInt(parser.getAttributeValue(null,"type")));
						parser.next();
					}
					parser.next();
					parser.next();
					countOfSoldiers = Integer.parseInt(parser.getAttributeValue(null,"count"));
					for(int i = 0; i < countOfSoldiers; i++)
					{
						parser.next();
						city.addRecruitedSoldier(Integer.parseInt(parser.getAttributeValue(null,"type")));
						parser.next();
					}
					parser.next();
					parser.next();
					// Reads actionFinished[0] and actionFinished[1] from the first two action
					// elements, each taking a start and an end tag.
					for(int i=0;i<2;i++)
					{
						parser.next();
						boolean actionFinished = Boolean.parseBoolean(parser.getAttributeValue(null, "type"));
						city.actionFinished[i] = actionFinished;
						parser.next();
					}

					parser.next();
					parser.next();
					for(int i=0;i<3;i++)
					{
						
						Building building = loadBuilding(parser);
						// The saved owner is captured before addBuilding and set again afterwards,
						// so the loaded value stands whatever addBuilding changes.
						int buildingOwner = building.getOwner();
						city.addBuilding(building, i);
						building.setOwner(buildingOwner);
					}
					listOfCities[id] = city;
					// The frame index comes from the owner value, as setWinner does when ownership
					// changes.
					city.setCurrentTileIndex(owner);
					// This step reaches the buildings end tag; the loop's own next then lands on
					// the city end tag.
					parser.next();
				}
				event = parser.next();
			}
			mapResourcesCreated = true;
			reader.close();
		}
		else
		{
			reader.close();
		}

		return false;
	}
	
	/**
	 * Writes one building element with its soldiers and action flag, in the order loadBuilding
	 * reads them; serializer errors are only logged.
	 */
	private void saveBuilding(Building building,XmlSerializer serializer)
	{
		
		try {
			serializer.startTag(null, "building");
			serializer.attribute(null,"id",building.getID() + "");
			serializer.attribute(null,"idofcity",building.getIdOfCity() + "");
			serializer.attribute(null,"type",building.getType() + "");
			serializer.attribute(null,"owner",building.getOwner() + "");
			serializer.attribute(null,"cityowner",building.getCityOwner() + "");
			serializer.attribute(null,"level",building.getLevelOfGrow() + "");
			serializer.startTag(null,"movablesoldiers");
			serializer.attribute(null,"count",building.getListOfMovableSoldiers().size() + "");
			for(Integer soldier : building.getListOfMovableSoldiers())
			{
				serializer.startTag(null, "soldier");
				serializer.attribute(null, "type", soldier.toString());
				serializer.endTag(null, "soldier");
			}
			serializer.endTag(null, "movablesoldiers");
			serializer.startTag(null,"notmovablesoldiers");
			serializer.attribute(null,"count",building.getListOfNotMovableSoldiers().size() + "");
			for(Integer soldier : building.getListOfNotMovableSoldiers())
			{
				serializer.startTag(null, "soldier");
				serializer.attribute(null, "type", soldier.toString());
				serializer.endTag(null, "soldier");
			}
			serializer.endTag(null, "notmovablesoldiers");
			serializer.startTag(null,"actionfinished");
			serializer.attribute(null,"action",building.actionFinished + "");
			serializer.endTag(null, "actionfinished");
			serializer.endTag(null, "building");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Expects the parser just before a building start tag and leaves it on that building's end
	 * tag. The building is recreated at the position stored for its city and type, restored with
	 * its owner, level and soldiers, and stored in listOfBuildings under its saved id so
	 * onCreateScene attaches it. Parser errors are logged and yield null.
	 */
	private Building loadBuilding(XmlPullParser parser)
	{
		try {
			parser.next();
			int id = Integer.parseInt(parser.getAttributeValue(null,"id"));
			int idCity = Integer.parseInt(parser.getAttributeValue(null,"idofcity"));
			int type = Integer.parseInt(parser.getAttributeValue(null,"type"));
			int owner = Integer.parseInt(parser.getAttributeValue(null,"owner"));
			int ownerCity = Integer.parseInt(parser.getAttributeValue(null,"cityowner"));
			int level = Integer.parseInt(parser.getAttributeValue(null,"level"));
			// Moves onto movablesoldiers, whose count attribute is read after the building is
			// created.
			parser.next();
			Building building = null;
			switch(type)
			{
				case Building.TYPE_FARM: 
					building = createFarm(Positions.BUILDING_FARM[0][idCity],
										  Positions.BUILDING_FARM[1][idCity],id);
					break;
				case Building.TYPE_IRON_MINE: 
					building = createIronMine(Positions.BUILDING_IRONMINE[0][idCity],
						Positions.BUILDING_IRONMINE[1][idCity],id);
						break;
				case Building.TYPE_SAW_MILL: 
					building = createSawMill(Positions.BUILDING_SAWMILL[0][idCity],
							Positions.BUILDING_SAWMILL[1][idCity],id);
							break;
			}
			building.setIDofCity(idCity);
			building.setCityOwner(ownerCity);
			building.setOwner(owner);
			building.setLevelOfGrow(level);
			
			int count = Integer.parseInt(parser.getAttributeValue(null,"count"));
			for(int i=0;i<count;i++)
			{
				parser.next();
				int soldier = Integer.parseInt(parser.getAttributeValue(null,"type"));
				building.addSoldierToMovable(soldier);
				parser.next();
			}
			parser.next();
			parser.next();
			count = Integer.parseInt(parser.getAttributeValue(null,"count"));
			for(int i=0;i<count;i++)
			{
				parser.next();
				int soldier = Integer.parseInt(parser.getAttributeValue(null,"type"));
				building.addSoldierToNotMovable(soldier);
				parser.next();
			}
			// These two steps close notmovablesoldiers and open actionfinished, which holds a
			// single action attribute.
			parser.next();
			parser.next();
			boolean finishedAction = Boolean.parseBoolean(parser.getAttributeValue(null,"action"));
			parser.next();
			parser.next();
			building.actionFinished = finishedAction;
			listOfBuildings[id] = building;
			building.setCurrentTileIndex(owner);
			// Neighbour tables are looked up by the building's id, as when a new map is built.
			building.setListOfNeighborBuildings(Positions.NEIGHBOR_BUILDING_BUILDING[id]);
			building.setListOfNeighborCities(Positions.NEIGHBOR_BUILDING_CITY[id]);
			return building;
		} catch (XmlPullParserException e) {
		
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Values above 10000 are shown as whole thousands to fit the five-character texts: 10500 shows
	 * "10K", while exactly 10000 still shows all five digits.
	 */
	private void setText(Text text,int assets)
	{
		if(assets > 10000)
		{
			text.setText(assets / 1000 + "K");
		}
		else
		{
			text.setText(assets + "");
		}

	}
	
	/**
	 * Decides in the background whether one side holds the whole map. Each city scores for its
	 * owner, with any non-player owner counted as enemy, and each garrisoned building scores for
	 * its owner. As soon as both sides score, nobody has won; otherwise the only scoring side
	 * wins. On the UI thread a win or loss opens a dialog that cannot be cancelled and finishes
	 * the activity, and the engine stops.
	 */
	private class EndGameChecker extends AsyncTask<Void, Void, Integer>
	{
		public final int WINNER_NOBODY = 1;
		public final int WINNER_PLAYER = 2;
		public final int WINNER_ENEMY = 3;
		private GameMap gameMap;
		public boolean doResult = true;
		public EndGameChecker(GameMap map)
		{
			this.gameMap = map;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			int playerPoints = 0;
			int enemyPoints = 0;
			for(int i = 0;i < listOfCities.length;i++)
			{
				if(listOfCities[i].getOwner() == City.OWNER_PLAYER)
					playerPoints++;
				else 
					enemyPoints++;
				// With city 0 owned by the player and city 1 by the enemy, the check ends on the
				// second city without looking at any building.
				if(enemyPoints > 0 && playerPoints > 0)
					return WINNER_NOBODY;
			}
			for(int i = 0;i < listOfBuildings.length;i++)
			{
				if(listOfBuildings[i].getOwner() == City.OWNER_PLAYER && listOfBuildings[i].getListOfAllSoldiers().size() > 0)
					playerPoints++;
				else if(listOfBuildings[i].getOwner() == City.OWNER_ENEMY && listOfBuildings[i].getListOfAllSoldiers().size() > 0)
					enemyPoints++;
				if(enemyPoints > 0 && playerPoints > 0)
					return WINNER_NOBODY;
			}
			if(enemyPoints > 0 && playerPoints > 0)
			{
				return WINNER_NOBODY;
			}
			else
			{
				if(enemyPoints > 0 && playerPoints == 0)
				{
					return WINNER_ENEMY;
				}
				else if(playerPoints > 0 && enemyPoints == 0)
				{
					return WINNER_PLAYER;
				}
				else 
				{
					return WINNER_NOBODY;
				}
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// doResult is cleared by onStop and onPopulateScene, so a check running across those
			// points shows nothing.
			if(doResult && result != WINNER_NOBODY)
			{
				gameMap.dialog = new Dialog(gameMap,R.style.GameDialog);
				// The title is a fixed string for a loss and is replaced by the victory label when
				// the player wins.
				gameMap.dialog.setTitle("POR\u00c1\u017dKA !");
				gameMap.dialog.setContentView(R.layout.end_game_result);
				gameMap.dialog.setCancelable(false);
				Button confirm = (Button) gameMap.dialog.findViewById(R.id.button_end_game_result_confirm);
				TextView resultText = (TextView) gameMap.dialog.findViewById(R.id.text_game_result);
				confirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gameMap.dialog.dismiss();
						gameMap.finish();
					}
				});
				
				if(result == WINNER_ENEMY)
				{
					resultText.setText(R.string.total_defeat);
				}
				else if(result == WINNER_PLAYER)
				{
					gameMap.dialog.setTitle(R.string.victory_label);
					resultText.setText(R.string.total_victory);
				}
				gameMap.dialog.show();
				mEngine.stop();
			}
		}
		
	}
}
