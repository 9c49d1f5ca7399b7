/*
 * Derives level settings linearly from the level number. Time is 500 plus 250 per level, capped at
 * 3000. The clear count is 10 plus 20 per level, with no cap. Fruit types are 2 plus 1 per level,
 * capped at 8.
 */
package net.zaltetia.WiCrossClear;

public class LevelInfo {
	public int LEVEL_CLEAR_COUNT;
	public int LEVEL_TIME;
	public int LEVEL_FRUIT_TYPE_COUNT;
	private int level;
	private int base_time = 500;
	private int span_time = 250;
	
	private int max_time = 3000;
	
	private int base_fruit_type = 2;
	private int span_fruit_type = 1;
	
	private int max_fruit_type = 8;
	
	private int base_clear_count = 10;
	private int span_clear_count = 20;
	public LevelInfo(int _level) {
		level = _level;
		LEVEL_TIME = base_time + (level-1)*span_time;
		LEVEL_CLEAR_COUNT = base_clear_count + (level-1)*span_clear_count;
		LEVEL_FRUIT_TYPE_COUNT = base_fruit_type + (level-1)*span_fruit_type;
		
		// Example: level 4 gives 500+3*250=1250. Level 12 gives 3250, which is cut to 3000.
		if(LEVEL_TIME > max_time) {
			LEVEL_TIME = max_time;
		}
		if(LEVEL_FRUIT_TYPE_COUNT >= max_fruit_type) {
			LEVEL_FRUIT_TYPE_COUNT = max_fruit_type;
		}
		
	}

}
