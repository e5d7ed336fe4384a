/*
 * Holds fixed lookup tables for a map of seven cities and twenty-one buildings. One city table and
 * three building tables each hold seven value pairs. Four neighbor tables map a city or building
 * index to the city or building indices listed next to it. Every table is a public static array
 * read directly by index.
 */
package become.game.medievalconquest.battle.utils;

public class Positions {
	/**
	 * Row 0 and row 1 are parallel, so entry i is the pair [0][i] and [1][i]. Both rows have seven
	 * entries, one per index 0 to 6, and the three building tables below follow the same layout.
	 */
	public static final int[][] CITY = new int[][] { new int[] { 170,
			252, 735, 1020, 1450, 1920, 1950 }, new int[] { 410, 30, 480,
			10, 300, 50, 420 } };

	public static final int[][] BUILDING_FARM = new int[][] { new int[] { 30,
			535, 730, 855, 1220, 2200, 2250 }, new int[] { 420, 178, 370,
			25, 340, 60, 420 } };

	public static final int[][] BUILDING_SAWMILL = new int[][] { new int[] {
			340, 513, 638, 930, 1400, 1720, 2200 }, new int[] { 320, 26, 600,
			170, 550, 50, 570 } };

	public static final int[][] BUILDING_IRONMINE = new int[][] { new int[] { 60,
		41, 965, 1270, 1345, 2250, 1750 }, new int[] { 300, 25, 440, 20,
		240, 250, 430 } };
	
	/**
	 * Seven rows, one per city index 0 to 6, each listing building indices from 0 to 20;
	 * NEIGHBOR_CITY_CITY below has the same seven rows but lists city indices.
	 */
	public static final int[][] NEIGHBOR_CITY_BUILDING = new int[][] { { 0, 1, 2, 7, 6 },
			{ 1, 2, 3, 4, 5, 9, 10 }, { 3, 6, 7, 8, 10, 12, 13 },
			{ 3, 4, 6, 9, 10, 11, 12, 14 }, { 8, 11, 12, 13, 14, 16, 20 },
			{ 14, 15, 16, 17, 20 }, { 13, 18, 19, 20, 16 } };

	public static final int[][] NEIGHBOR_CITY_CITY = new int[][] { { 1, 2 }, { 0, 2, 3 }, { 0, 1, 3 },
			{ 1, 2, 4 }, { 2, 3, 5, 6 }, { 4, 6 }, { 4, 5 } };

	/**
	 * Twenty-one rows, one per building index 0 to 20, each listing city indices 0 to 6;
	 * NEIGHBOR_BUILDING_BUILDING below has the same twenty-one rows but lists building indices.
	 */
	public final static int[][] NEIGHBOR_BUILDING_CITY = { { 0 }, { 0, 1 }, { 0 },
			{ 1, 2 }, { 1, 3 }, { 1 }, { 0, 1, 2 },
			{ 0, 2 }, { 2, 4 }, { 1, 3 }, { 2, 3 }, { 3, 4 },
			{ 2, 3, 4 }, { 2, 4 }, { 3, 4, 5 }, { 5, 6 },
			{ 4, 5, 6 }, { 5, 6 }, { 5, 6 }, { 5 }, { 4, 5, 6 } };

	public final static int[][] NEIGHBOR_BUILDING_BUILDING = { { 1, 2 }, { 0, 3, 6, 7 }, { 0, 1 },
			{ 4, 5, 6, 8, 10 }, { 3, 5, 9, 10 }, { 3, 4 }, { 1, 3, 8, 10 },
			{ 8 }, { 6, 10, 12, 13 }, { 4, 10, 11 }, { 3, 6, 8, 9, 11, 12, 4 },
			{ 9, 10, 12, 14 }, { 6, 8, 10, 11, 13, 14 }, { 8, 12, 14, 20 },
			{ 10, 11, 12, 13, 16 }, { 16, 17 }, { 14, 15, 17, 20 },
			{ 15, 16, 18, 19 }, { 17, 19, 20 }, { 18, 20 }, { 13, 16, 18, 19 } };
}
