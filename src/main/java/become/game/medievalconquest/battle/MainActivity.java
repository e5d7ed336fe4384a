package become.game.medievalconquest.battle;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import become.game.medievalconquest.R;
import become.game.medievalconquest.battle.soldiers.BaseSoldier;
import become.game.medievalconquest.battle.soldiers.FlagBearer;
import become.game.medievalconquest.battle.soldiers.HalberdierSprite;
import become.game.medievalconquest.battle.soldiers.KnightSprite;
import become.game.medievalconquest.battle.soldiers.SpearmanSprite;
import become.game.medievalconquest.battle.soldiers.SwordsmanSprite;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.FixedStepEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;

public class MainActivity extends BaseGameActivity {
    // ===========================================================
    // Constants
    // ===========================================================

    public static final int CAMERA_WIDTH = 1280;
    public static final int CAMERA_HEIGHT = 720;

    /**
     * The sheet is 768 x 432 and each frame 192 x 108, giving a grid of 4 columns by 4 rows.
     */
    public static final int SOLDIER_TEXTURE_WIDTH = 768;
    public static final int SOLDIER_TEXTURE_HEIGHT = 432;
    public static final int SOLDIER_FRAME_WIDTH = 192;
    public static final int SOLDIER_FRAME_HEIGHT = 108;
    // ===========================================================
    // Fields
    // ===========================================================

    public static float movablePosX = 0;

    private TiledSprite background;
    /*
     * Depending on which near soldier (add new) the user clicks, a highlighted lines will appear on the lines where the
     * new soldier can be added.
     */
    private TiledSprite highLightLine;

    private BitmapTextureAtlas mBackgroundTexture;
    private TiledTextureRegion mBgTexture;

    Camera m_Camera;

    /*
     * The scene where every sprite will be shown on.
     */
    public Scene m_Scene;

    /*
     * The add-new-soldier buttons, one per soldier type.
     */
    private TiledSprite[] buttonsAddNewSoldier = new TiledSprite[4];
    ArrayList<BattleLine> listOfLines = new ArrayList<BattleLine>();

    public ArrayList<Integer> listOfPlayerSoldiers = new ArrayList<Integer>();
    public ArrayList<Integer> listOfEnemySoldiers = new ArrayList<Integer>();

    /**
     * True only while a button is attached and is a touch area; for types with no button it stays
     * false, which keeps enableAddNewSoldierButton from touching a null entry.
     */
    private boolean[] buttonIsRegistered = new boolean[4];

    /**
     * Zero means no soldier type is chosen; 1 to 4 follow the types of the player list.
     */
    private int typeOfNewSoldier = 0;
    private boolean preparedForNewSoldier = false;

    private boolean battleFinish = false;
    // ===========================================================
    // The sounds
    // ===========================================================
    // To represent each sound by its own object.
    public static Sound DEATH_SOUND;
    /**
     * Four variants, loaded from sword1.mp3 to sword4.mp3.
     */
    public static Sound SWORD_SOUND[];

    EnemyLineController enemyController;
    BattleLineController lineController;
    public static TextureHolder textureHolder;

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Needed for android os to handle activity.
     */
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        // Must come first, as the base class builds the engine here and createAddNewSoldierButton
        // needs its texture manager.
        super.onCreate(pSavedInstanceState);
        String pathToSpriteSheet[] = {"gfx/spearman_icon.png", "gfx/halberdier_icon.png", "gfx/swordsman_icon.png",
                "gfx/knight_icon.png"};
        // The asset base path is static and onCreateResources sets it to "gfx/"; these paths are full.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("");
        // The type of soldier sent from the world map which 1=spearman, 2=halberdier, 3=swordsman, 4=knight.
        ArrayList<Integer> enemySoldiers = getIntent().getExtras().getIntegerArrayList("enemySoldier");
        // Needed to determine where each add new button should be displayed.
        int XposFromLeft = 0;

        // Cleared so the lists hold exactly what the world map sent.
        listOfEnemySoldiers.clear();
        listOfPlayerSoldiers.clear();
        // filling up the list with incoming soldiers
        for (Integer i : enemySoldiers) {
            listOfEnemySoldiers.add(i);
        }

        // The type of soldier sent from the world map which 1=spearman, 2=halberdier, 3=swordsman, 4=knight.
        ArrayList<Integer> playerSoldiers = getIntent().getExtras().getIntegerArrayList("playerSoldier");
        // filling up the list with incoming soldiers

        for (Integer i : playerSoldiers) {
            listOfPlayerSoldiers.add(i);
            // Check for which add new button to create depending on the list of soldiers.
            if (buttonsAddNewSoldier[i - 1] == null) {

                /*
                 * The index tell us which kind of button to create 1 to 4.
                 */
                buttonsAddNewSoldier[i - 1] = createAddNewSoldierButton(pathToSpriteSheet[i - 1], XposFromLeft + 40, i);
                // Buttons are laid out left to right in order of first appearance, 40 px gap plus
                // 113 px step: x = 40, 193, 346, 499.
                XposFromLeft = XposFromLeft + 40 + 113;
            }
        }
    }

    /**
     * Creates the EngineOptions, which configure and control the root AndEngine class. These options include which
     * Activities to use, if the screen should be portrait or landscape, the size of the image drawing area (an OpenGL
     * context), and a few others.
     */
    @Override
    public EngineOptions onCreateEngineOptions() {

        m_Camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        // Full screen, locked to landscape; the ratio policy keeps the 16:9 view and letterboxes
        // other screens.
        EngineOptions en = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(
                CAMERA_WIDTH, CAMERA_HEIGHT), m_Camera);

        // Without this the sound manager is not available and the sounds below cannot be created.
        en.getAudioOptions().setNeedsSound(true);
        return en;
    }

    @Override
    public Engine onCreateEngine(EngineOptions pEngineOptions) {
        // The game logic advances in fixed steps of 60 per second, independent of the frame rate.
        return new FixedStepEngine(pEngineOptions, 60);
    }

    @Override
    public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback)
            throws Exception {
        /* Textures. */
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        // File names given to the factories below are resolved under these asset folders.
        SoundFactory.setAssetBasePath("mfx/");

        // Load the highlight line.
        BitmapTextureAtlas lineRegion = new BitmapTextureAtlas(getTextureManager(), 108, 108, TextureOptions.DEFAULT);
        lineRegion.load();

        TiledTextureRegion region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(lineRegion,
                this.getAssets(), "highlight.png", 0, 0, 1, 1);
        highLightLine = new TiledSprite(0, BattleLine.FIRST_LINE_Y, region, this.getVertexBufferObjectManager());
        highLightLine.setScaleX(CAMERA_WIDTH);
        highLightLine.setVisible(false);

        /* Sound. */
        DEATH_SOUND = SoundFactory.createSoundFromAsset(getSoundManager(), this, "deathh.wav");

        SWORD_SOUND = new Sound[4];
        for (int i = 0; i < 4; i++) {
            SWORD_SOUND[i] = SoundFactory.createSoundFromAsset(getSoundManager(), this, "sword" + (i + 1) + ".mp3");
        }
        // Reported only after every texture and sound is created, as the engine moves on to the
        // scene from here.
        pOnCreateResourcesCallback.onCreateResourcesFinished();
    }

    @Override
    public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
            throws Exception {

        // The scene which will contain every sprite and text ...etc object.
        m_Scene = new Scene();
        // The texture atlas for the background.
        mBackgroundTexture = new BitmapTextureAtlas(this.getTextureManager(), CAMERA_WIDTH, CAMERA_HEIGHT,
                TextureOptions.DEFAULT);
        mBackgroundTexture.load();
        mBgTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBackgroundTexture, this.getAssets(),
                "game-battleback1_1.png", 0, 0, 1, 1);

        // The background rectangle.
        background = new TiledSprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, mBgTexture, this.getVertexBufferObjectManager());

        m_Scene.attachChild(background);
        m_Scene.attachChild(highLightLine);

        // draw the add buttons for the soldiers.
        for (Integer soldier : listOfPlayerSoldiers) {

            // Guards against registering and attaching the same button twice when the player list
            // holds several soldiers of one type.
            if (!buttonIsRegistered[soldier - 1]) {
                buttonIsRegistered[soldier - 1] = true;
                m_Scene.registerTouchArea(buttonsAddNewSoldier[soldier - 1]);
                buttonsAddNewSoldier[soldier - 1].setCurrentTileIndex(0);
                m_Scene.attachChild(buttonsAddNewSoldier[soldier - 1]);
            }
        }

        // Once a button receives ACTION_DOWN, the following MOVE and UP events of that touch go to
        // the same button even if the finger leaves it.
        m_Scene.setTouchAreaBindingOnActionDownEnabled(true);

        m_Scene.setOnSceneTouchListener(new IOnSceneTouchListener() {

            @Override
            public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    int lineNumber = getCorrectNumberLine((int) pSceneTouchEvent.getY());
                    int soldierType = getNewSoldierType();
                    // A quick check to ensure player only clicks the battle field area.
                    if (lineNumber != 0) {
                        // get the prepare flag.
                        if (isPreparedForNewSoldier()) {
                            // check if the soldier type is valid so it can be added to the group.
                            if (soldierType != 0) {
                                // check first that there are more soldiers that yet has been dragged into the group.
                                if (!listOfPlayerSoldiers.isEmpty()) {
                                    // check if the chosen line is valid.
                                    if (getBattleLine(lineNumber).isTaken() == false) {
                                        // retrieve the correct battle line and then add the new soldier to the line
                                        BattleLine battleLine = getBattleLine(lineNumber);
                                        BaseSoldier soldier = battleLine.getPlayerSprite();
                                        if (soldier == null) {
                                            // At this moment, the null value is there because, a new soldier will
                                            // be created.

                                            // create new soldier.
                                            addSoldierToBattle(soldierType, -SOLDIER_FRAME_WIDTH, lineNumber,
                                                    AnimatedSoldierSprite.IS_PLAYER, soldier, battleLine);

                                            // disable the button when no soldier of this type is left.
                                            if (!checkIfSoldierTypeExist(soldierType)) {
                                                // addSoldierToBattle has just removed one entry of
                                                // this type, so this checks whether any of that type
                                                // is still waiting.
                                                unregisterAddNewSoldierButton(soldierType);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Runs on every ACTION_UP with a chosen type, placed or not; buttons already
                    // unregistered keep their used-up tile.
                    if (soldierType != 0) {
                        // reset the button of this type to its normal state.
                        enableAddNewSoldierButton(soldierType);
                    }
                    // finally make the highlight line invisible again.
                    cancelHighLightLine();
                } else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
                    // the user should hold the finger on the button to show a highlig line where the
                    // new soldier will be added.
                    if (isPreparedForNewSoldier()) {
                        // the 180 is the position where the lowest line starts.
                        if (((int) pSceneTouchEvent.getY() >= BattleLine.FIRST_LINE_Y)) {

                            showHighLightLine();

                            BattleLine line = getBattleLine(getCorrectNumberLine((int) pSceneTouchEvent.getY()));
                            if (line != null) {
                                int lineY = line.getLineY(getCorrectNumberLine((int) pSceneTouchEvent.getY()));
                                // A y of 0 is treated as no position and leaves the highlight
                                // where it is.
                                if (lineY != 0) {
                                    highLightLine.setPosition(0, lineY);
                                }
                            }
                        } else {

                            highLightLine.setVisible(false);
                        }
                    }
                }
                return false;
            }

        });

        // Built before any soldier exists, since every soldier created below and in
        // onPopulateScene receives it.
        textureHolder = new TextureHolder(listOfPlayerSoldiers, listOfEnemySoldiers, this);

        // Creats the five battlelines.
        for (int i = 1; i <= 5; i++) {
            // Lines are numbered 1 to 5 in list order; 0 is kept free to mean no line.
            BattleLine line = new BattleLine(i, m_Scene);
            listOfLines.add(line);
        }

        pOnCreateSceneCallback.onCreateSceneFinished(m_Scene);

    }

    @Override
    public void onPopulateScene(Scene pScene,
                                IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback)
            throws Exception {

        for (BattleLine line : listOfLines) {

            // Creates the FlagBearer for both player and enemy for each line.
            int xPos = 0;
            FlagBearer bearer = new FlagBearer(xPos, line.getBattleLine(), line, AnimatedSoldierSprite.IS_PLAYER, this,
                    textureHolder);
            addSoldierToBattle(BaseSoldier.SOLDIER_TYPE_FLAGBEARER, xPos, line.getBattleLine(),
                    AnimatedSoldierSprite.IS_PLAYER, bearer, line);
            // 1280 - 192 = 1088, so the enemy flag bearer's frame ends at the right screen edge.
            xPos = CAMERA_WIDTH - SOLDIER_FRAME_WIDTH;
            FlagBearer bearerEnemy = new FlagBearer(xPos, line.getBattleLine(), line, AnimatedSoldierSprite.IS_ENEMY, this,
                    textureHolder);
            addSoldierToBattle(BaseSoldier.SOLDIER_TYPE_FLAGBEARER, xPos, line.getBattleLine(),
                    AnimatedSoldierSprite.IS_ENEMY, bearerEnemy, line);

        }

        enemyController = new EnemyLineController(this);
        lineController = new BattleLineController(this);

        // From API 11 on, execute() runs tasks one after another on a serial executor, so both
        // controllers go to the thread pool to run side by side; below that, execute() already
        // runs them in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            enemyController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listOfEnemySoldiers);
            lineController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listOfLines);
        } else {
            enemyController.execute(listOfEnemySoldiers);
            lineController.execute(listOfLines);
        }

        pOnPopulateSceneCallback.onPopulateSceneFinished();
    }

    @Override
    public void onDestroy() {
        // Both controllers are created only in onPopulateScene, so they may not exist yet.
        if (enemyController != null) {
            enemyController.stopRunning();
        }
        if (lineController != null) {
            lineController.setShowEndBattleDialog(false);
            lineController.stopControl();
        }
        finish();
        super.onDestroy();
    }

    @Override
    public synchronized void onGameDestroyed() {
        super.onGameDestroyed();
    }

    /*
     * If the player tryes to back out from the battle ground this method will be called.
     */

    @Override
    public void onBackPressed() {
        // The engine is stopped before this dialog shows, so leaving it with the back key has to
        // restart the engine or the battle stays frozen.
        final Dialog endDialog = new Dialog(this, R.style.GameDialog) {
            @Override
            public void onBackPressed() {
                MainActivity.this.mEngine.start();
                super.onBackPressed();
            }
        };

        endDialog.setContentView(R.layout.end_battle_layout);
        // Outside touches do not close the dialog, leaving confirm, cancel and back as the only
        // ways out, each of which either restarts the engine or finishes.
        endDialog.setCanceledOnTouchOutside(false);
        TextView endText = (TextView) endDialog.findViewById(R.id.end_game_text);
        endText.setText(R.string.end_battle_ask);
        ImageButton confirmEnd = (ImageButton) endDialog.findViewById(R.id.button_end_battle_confirm);
        ImageButton cancelEnd = (ImageButton) endDialog.findViewById(R.id.button_end_battle_cancel);

        AdView adView = (AdView) endDialog.findViewById(R.id.adViewBattle);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        confirmEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Giving up counts as a defeat. Only soldiers never sent into battle are returned
                // here; those still on the lines are not added back, unlike in
                // showEndBattleDialog.
                data.putExtra("winner", "defeat");
                lineController.setShowEndBattleDialog(false);
                lineController.cancel(true);
                enemyController.cancel(true);
                endDialog.dismiss();
                data.putExtra("player", listOfPlayerSoldiers);
                data.putExtra("enemy", listOfEnemySoldiers);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        cancelEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endDialog.dismiss();
                MainActivity.this.mEngine.start();
            }
        });

        mEngine.stop();
        endDialog.show();
    }

    // ===========================================================
    // Methods for Setting up the battle game
    // ===========================================================

    /*
     * Create a new sprite and place it in the scene.
     */
    public void addSoldierToBattle(int soldierType, int xPos, int line, int master, BaseSoldier soldier,
                                   BattleLine battleLine) {
        int yPos = battleLine.getLineY(line);
        boolean setWalk = true;
        // Type 0 is the flag bearer, which is placed but does not walk. Any value outside 0 to 4
        // keeps the soldier that was passed in.
        switch (soldierType) {
            case BaseSoldier.SOLDIER_TYPE_FLAGBEARER:
                soldier = new FlagBearer(xPos, yPos, battleLine, master, this, textureHolder);
                setWalk = false;
                break;
            case BaseSoldier.SOLDIER_TYPE_SPEARMAN:
                soldier = new SpearmanSprite(xPos, yPos, battleLine, master, this, textureHolder);
                break;
            case BaseSoldier.SOLDIER_TYPE_HALBERDIER:
                soldier = new HalberdierSprite(xPos, yPos, battleLine, master, this, textureHolder);
                break;
            case BaseSoldier.SOLDIER_TYPE_SWORDSMAN:
                soldier = new SwordsmanSprite(xPos, yPos, battleLine, master, this, textureHolder);
                break;
            case BaseSoldier.SOLDIER_TYPE_KNIGHT:
                soldier = new KnightSprite(xPos, yPos, battleLine, master, this, textureHolder);
                break;
        }

        int moveTo = 0;
        // Remove the soldier for the list.
        if (master == AnimatedSoldierSprite.IS_ENEMY) {
            if (setWalk) {
                // remove(Object) is used through Integer.valueOf, so one entry with this soldier
                // type is removed by value; a plain int would call remove(int) and drop whatever
                // sits at that index instead.
                listOfEnemySoldiers.remove(Integer.valueOf(soldierType));
                battleLine.setEnemySprite(soldier);
                moveTo = -SOLDIER_FRAME_WIDTH;
            } else {
                battleLine.setEnemyFlagBearer(soldier);
            }
        } else {
            if (setWalk) {
                listOfPlayerSoldiers.remove(Integer.valueOf(soldierType));
                battleLine.setPlayerSprite(soldier);
                moveTo = CAMERA_WIDTH;
            } else {
                battleLine.setPlayerFlagBearer(soldier);
            }
        }

        // Walking soldiers move towards the opposite side; flag bearers are only placed at their position.
        if (setWalk) {
            soldier.setWalk(new float[]{xPos, yPos}, m_Scene, moveTo, this.getVertexBufferObjectManager());
        } else {
            soldier.moveFlagBearer(new float[]{xPos, yPos}, m_Scene, this.getVertexBufferObjectManager());
        }
    }

    private void enableAddNewSoldierButton(int soldierType) {
        if (buttonIsRegistered[soldierType - 1]) {
            buttonsAddNewSoldier[soldierType - 1].setCurrentTileIndex(0);
        }
    }

    private boolean isPreparedForNewSoldier() {
        return preparedForNewSoldier;
    }

    private void setPreparedForNewSoldier(boolean preparedForNewSoldier) {
        this.preparedForNewSoldier = preparedForNewSoldier;
    }

    public boolean isBattleFinished() {
        return battleFinish;
    }

    /*
     * synchronized because the list will be accessed by different thread.
     */
    public synchronized ArrayList<BattleLine> getListOfBattleLines() {
        return listOfLines;
    }

    public int getNewSoldierType() {
        return typeOfNewSoldier;
    }

    public void setNewSoldierType(int typeOfNewSoldier) {
        this.typeOfNewSoldier = typeOfNewSoldier;
    }

    // ===========================================================
    // Methods for Controlling the soldiers
    // ===========================================================

    public static int getCameraWidth() {
        return CAMERA_WIDTH;
    }

    public static int getCameraHeight() {
        return CAMERA_HEIGHT;
    }

    /**
     * Returns the number of the battle line at the given y position, or 0 if there is none.
     */
    private int getCorrectNumberLine(int yPos) {
        // Zero means no line contains yPos; if several lines match, the last one in the list wins.
        int numberOfLine = 0;
        for (BattleLine line : listOfLines) {
            if (line.checkRightLine(yPos)) {
                numberOfLine = line.getBattleLine();
            }
        }
        return numberOfLine;
    }

    /**
     * Returns the battle line with the given number, or null if there is none.
     */
    private BattleLine getBattleLine(int line) {
        // Returns the first line with that number; callers that pass 0 get null.
        BattleLine battleLine = null;
        for (BattleLine candidate : listOfLines) {
            if (candidate.getBattleLine() == line) {
                battleLine = candidate;
                break;
            }
        }
        return battleLine;
    }

    private void prepareForNewSoldier(int soldierType) {
        setNewSoldierType(soldierType);
        setPreparedForNewSoldier(true);
    }

    private void cancelPrepareForNewSoldier() {
        highLightLine.setVisible(false);
        setPreparedForNewSoldier(false);
        setNewSoldierType(0);
    }

    private void cancelHighLightLine() {
        this.cancelPrepareForNewSoldier();
        // Put back at y 180 so the next showHighLightLine check starts from the lowest line.
        this.highLightLine.setPosition(0, BattleLine.FIRST_LINE_Y);
        this.setPreparedForNewSoldier(false);
        this.setNewSoldierType(0);
    }

    private void showHighLightLine() {
        // CAMERA_HEIGHT / 4 is 720 / 4 = 180, the same y the highlight starts at and is reset to,
        // so the check passes after every reset.
        if (highLightLine.getY() >= CAMERA_HEIGHT / 4) {
            highLightLine.setVisible(true);
        }
    }

    private void unregisterAddNewSoldierButton(int soldierType) {

        m_Scene.unregisterTouchArea(buttonsAddNewSoldier[soldierType - 1]);
        // Tile 2 marks the type as used up; tile 0 is normal and tile 1 pressed.
        buttonsAddNewSoldier[soldierType - 1].setCurrentTileIndex(2);
        buttonIsRegistered[soldierType - 1] = false;
    }

    private boolean checkIfSoldierTypeExist(int type) {

        for (Integer soldier : listOfPlayerSoldiers) {
            // The Integer is unboxed before comparing with the int, so values are compared, not
            // object references.
            if (soldier == type) {
                return true;

            }
        }
        return false;
    }

    // ===========================================================
    // Methods for creating views and textures etc on the scene (GUI)
    // ===========================================================

    private TiledSprite createAddNewSoldierButton(String imagePath, int xPos, int typeOfSoldier) {
        // 345 x 115 holds three tiles of 115 x 115: normal, pressed, used up.
        BitmapTextureAtlas buttonRegion = new BitmapTextureAtlas(getTextureManager(), 345, 115, TextureOptions.DEFAULT);
        buttonRegion.load();

        TiledTextureRegion region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonRegion,
                this.getAssets(), imagePath, 0, 0, 3, 1);
        TiledSprite button = new TiledSprite(xPos, 30, region, this.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Arms placement for this button's soldier type and shows the pressed tile (1).
                if (pSceneTouchEvent.isActionDown()) {
                    // remember which soldier type is being placed.
                    prepareForNewSoldier(typeOfSoldier);
                    setCurrentTileIndex(1);

                }
                // Re-arms placement if the finger moves on the button while nothing is prepared,
                // for example after an earlier release cleared it.
                if (pSceneTouchEvent.isActionMove()) {
                    if (!isPreparedForNewSoldier()) {
                        prepareForNewSoldier(typeOfSoldier);
                        setCurrentTileIndex(1);
                    }
                }

                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }

        };
        // Buttons start pressed; onCreateScene sets the ones it registers back to tile 0.
        button.setCurrentTileIndex(1);
        return button;
    }

    // ===========================================================
    // The End Battle Dialog
    // ===========================================================

    /**
     * Shows the result of the battle and returns the remaining soldiers to the calling activity.
     */
    public void showEndBattleDialog(final String result) {

        final Dialog endDialog = new Dialog(this, R.style.GameDialog);

        endDialog.setContentView(R.layout.dialog_end_battle);
        endDialog.setCanceledOnTouchOutside(false);
        endDialog.setCancelable(false);
        TextView winnerOfBattle = (TextView) endDialog.findViewById(R.id.result_dialog_end_battle);

        AdView adView = (AdView) endDialog.findViewById(R.id.adViewBattleResult);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Any result other than "win" or "defeat" is shown as a draw.
        if (result.equals("win")) {
            winnerOfBattle.setText(R.string.victory_label);
        } else if (result.equals("defeat")) {
            winnerOfBattle.setText(R.string.defeat_label);
        } else {
            winnerOfBattle.setText(R.string.draw_label);
        }

        ImageButton endDialogButton = (ImageButton) endDialog.findViewById(R.id.end_battle_button);
        endDialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                endDialog.cancel();
                if (lineController != null) {
                    lineController.stopControl();
                }
                if (enemyController != null) {
                    enemyController.stopRunning();
                }
                Intent data = new Intent();
                data.putExtra("winner", result);
                // The lists now hold only soldiers never deployed, since each deployed one was
                // removed in addSoldierToBattle; the living soldiers on the lines are appended so
                // the caller gets undeployed plus survivors.
                for (BattleLine line : listOfLines) {
                    BaseSoldier playerS = line.getPlayerSprite();
                    BaseSoldier enemyS = line.getEnemySprite();
                    if (playerS != null) {
                        if (playerS.isAlive()) {
                            listOfPlayerSoldiers.add(playerS.getTypeOfSoldier());
                        }
                    }
                    if (enemyS != null) {
                        if (enemyS.isAlive()) {
                            listOfEnemySoldiers.add(enemyS.getTypeOfSoldier());
                        }
                    }
                }

                lineController.cancel(true);
                enemyController.cancel(true);

                data.putExtra("player", listOfPlayerSoldiers);
                data.putExtra("enemy", listOfEnemySoldiers);

                setResult(RESULT_OK, data);
                finish();
            }
        });
        endDialog.show();
        mEngine.stop();
    }
}
