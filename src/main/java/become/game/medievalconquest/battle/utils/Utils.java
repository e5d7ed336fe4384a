/*
 * Collects Android resource ids for the city and building dialogs and for soldier and resource
 * icons as static int tables. Tables for the same thing come in sets of equal length, so one index
 * selects the button, the unlocked image and the locked image of the same slot.
 */
package become.game.medievalconquest.battle.utils;

import become.game.medievalconquest.R;

public final class Utils {

	/**
	 * Main buttons of the city dialog, three entries, and of the building dialog, two entries.
	 */
	public static final int[] ID_DIALOG_CITY_MAIN_BUTTONS = new int[] { R.id.buttonBarracks,
			R.id.buttonRecruitment, R.id.buttonMove};
	public static final int[] ID_DIALOG_BUILDING_MAIN_BUTTONS = new int[] {
			R.id.buttonBuildingEconomy, R.id.buttonBuildingArmy};

	/**
	 * Four entries ordered trooper, axer, archer, knight, the same order as the other soldier
	 * tables below, so an index 0 to 3 picks the same soldier kind in each.
	 */
	public static final int[] SOLDIER_ICON_MAP = new int[] { R.drawable.trooper,
			R.drawable.axer, R.drawable.archer, R.drawable.knight };
	public static final int[] SOLDIER_ICON_MAP_DISABLED = new int[] { R.drawable.trooper_disabled,
		R.drawable.axer_disabled, R.drawable.archer_disabled, R.drawable.knight_disabled };

	/**
	 * Four capacity level images, indices 0 to 3.
	 */
	public static final int[] CAPACITY_IMAGE_ID = new int[] { 
		R.id.dialog_city_capacity_level0_iv, R.id.dialog_city_capacity_level1_iv, 
		R.id.dialog_city_capacity_level2_iv, R.id.dialog_city_capacity_level3_iv
	};
	
	/**
	 * SOLDIER_BUTTON_ID, SOLDIER_IMAGE_UNLOCKED and SOLDIER_IMAGE_LOCKED line up by index, one
	 * slot per soldier kind.
	 */
	public static final int[] SOLDIER_BUTTON_ID = { R.id.dialog_city_capacity_bt_01,  
		R.id.dialog_city_capacity_bt_02, R.id.dialog_city_capacity_bt_03, R.id.dialog_city_capacity_bt_04
	};
	
	public static final int[] SOLDIER_IMAGE_UNLOCKED = new int[] {
			R.drawable.trooper_selector, R.drawable.axer_selector,
			R.drawable.archer_selector, R.drawable.knight_selector };
	
	public static final int[] SOLDIER_IMAGE_LOCKED = new int[] {
		R.drawable.trooper_locked, R.drawable.axer_locked,
		R.drawable.archer_locked, R.drawable.knight_locked };
	
	/**
	 * Recruit buttons and the army images below also have four entries each, one per soldier kind.
	 */
	public static final int[] SOLDIER_BUTTON_RECRUIT = { R.id.dialog_city_recruit_bt_01,  
		R.id.dialog_city_recruit_bt_02, R.id.dialog_city_recruit_bt_03, R.id.dialog_city_recruit_bt_04
	};
	
	public static final int[] SOLDIER_IMAGE_RECRUIT = new int[] {
			R.id.dialog_city_army_01_iv, R.id.dialog_city_army_02_iv, R.id.dialog_city_army_03_iv,
			R.id.dialog_city_army_04_iv};
	
	/**
	 * Food, wood and iron each have three buttons with matching unlocked and locked images at the
	 * same index. The gold buttons below have no image tables of their own.
	 */
	public static final int[] FOOD_BUTTON_ID = { R.id.dialog_city_food_01_bt, 
		R.id.dialog_city_food_02_bt, R.id.dialog_city_food_03_bt};
	public static final int[] FOOD_IMAGE_UNLOCKED = new int[] { 
		R.drawable.growth_food_01_selector, R.drawable.growth_food_02_selector, R.drawable.growth_food_03_selector	
	};
	public static final int[] FOOD_IMAGE_LOCKED = new int[] { 
		R.drawable.growth_food_01, R.drawable.growth_food_02, R.drawable.growth_food_03	
	};
	
	public static final int[] WOOD_BUTTON_ID = { R.id.dialog_city_wood_01_bt, 
		R.id.dialog_city_wood_02_bt, R.id.dialog_city_wood_03_bt};
	public static final int[] WOOD_IMAGE_UNLOCKED = new int[] {R.drawable.growth_wood_01_selector,
		R.drawable.growth_wood_02_selector, R.drawable.growth_wood_03_selector};
	public static final int[] WOOD_IMAGE_LOCKED = new int[] {R.drawable.growth_wood_01,
		R.drawable.growth_wood_02, R.drawable.growth_wood_03};
	
	public static final int[] IRON_BUTTON_ID = { R.id.dialog_city_iron_01_bt, 
		R.id.dialog_city_iron_02_bt, R.id.dialog_city_iron_03_bt};
	public static final int[] IRON_IMAGE_UNLOCKED = new int[] { 
		R.drawable.growth_iron_01_selector, R.drawable.growth_iron_02_selector, R.drawable.growth_iron_03_selector	
	};
	public static final int[] IRON_IMAGE_LOCKED = new int[] { 
		R.drawable.growth_iron_01, R.drawable.growth_iron_02, R.drawable.growth_iron_03	
	};
	
	public static final int[] GOLD_BUTTON_ID = { R.id.dialog_city_gold_01_bt, 
		R.id.dialog_city_gold_02_bt, R.id.dialog_city_gold_03_bt};
	/**
	 * Three building level images. The three growth buttons below pair by index with either the
	 * food selectors or the wood and iron selectors.
	 */
	public static final int[] BUILDING_LEVEL_IMAGE_ID = { R.id.dialog_building_assets_level0_iv, 
		R.id.dialog_building_assets_level1_iv, R.id.dialog_building_assets_level2_iv};
	public static final int[] BUTTONS_UNLOCK_LEVEL = { R.id.dialog_city_growth_level_bt_01, R.id.dialog_city_growth_level_bt_02,
		R.id.dialog_city_growth_level_bt_03};
	public static final int[] BUTTONS_FOOD_LEVEL_SELECTOR = { R.drawable.growth_food_selector_01, R.drawable.growth_food_selector_02,
		R.drawable.growth_food_selector_03};
	public static final int[] BUTTONS_WOOD_IRON_LEVEL_SELECTOR = {R.drawable.growth_selector_01, R.drawable.growth_selector_02,
		R.drawable.growth_selector_03};
	/**
	 * Four entries where the last repeats the third drawable, so indices 2 and 3 show the same
	 * locked image; ICON_ARMY_LEVEL_LOCKED below repeats its third entry the same way.
	 */
	public static final int[] BUTTON_CAPACITY_LEVEL_LOCKED = {R.drawable.button_capacity_00_disabled,
		R.drawable.button_capacity_01_disabled, R.drawable.button_capacity_02_disabled, R.drawable.button_capacity_02_disabled};
	public static final int[] ICON_ARMY_LEVEL_LOCKED = {R.drawable.img_army_01_disabled,
		R.drawable.img_army_02_disabled, R.drawable.img_army_03_disabled,  R.drawable.img_army_03_disabled};
	/**
	 * Capacity icons in unlocked and locked forms, four entries each, matched by index.
	 */
	public static final int[] ICON_CAPACITY_LEVEL_UNLOCKED = {R.drawable.img_capacity_01_00,
		R.drawable.img_capacity_01_01, R.drawable.img_capacity_01_02, R.drawable.img_capacity_01_03};
	public static final int[] ICON_CAPACITY_LEVEL_LOCKED = {R.drawable.img_capacity_01_00_disabled,
		R.drawable.img_capacity_01_01_disabled, R.drawable.img_capacity_01_02_disabled, R.drawable.img_capacity_01_03_disabled};
	/**
	 * The unlocked table points at the locked_recruit drawables and the locked table at their
	 * disabled variants, both in soldier order.
	 */
	public static final int[] ICON_RECRUIT_UNLOCKED = {R.drawable.trooper_locked_recruit, R.drawable.axer_locked_recruit,
		R.drawable.archer_locked_recruit, R.drawable.knight_locked_recruit};
	public static final int[] ICON_RECRUIT_LOCKED = {R.drawable.trooper_locked_recruit_disabled, R.drawable.axer_locked_recruit_disabled,
		R.drawable.archer_locked_recruit_disabled, R.drawable.knight_locked_recruit_disabled};
}
