/*
 * Holds shared constants: the name of the private preferences file and the keys stored in it, font
 * sizes for labels, and an enum naming the two game modes.
 */
package net.zaltetia.WiCrossClear;

public class Config {
	public static final String PREF 		= "net.zaltetia.WiCrossClear";
	public static final String PREF_TIME 	= "time";
	public static final String PREF_SCORE 	= "score";
	public static final String PREF_SOUND 	= "sound";
	public static final String PREF_TOTAL_CLEAR = "total_clear";
	public static final String PREE_EGG 		= "egg";
	public static final String PREE_Activation = "Activation";
	public static final String PREE_NEWTHEME   = "theme";
	
	public static final int SUB_TITLE_FONT_SIZE = 25;
	public static final int MENU_FONT_SIZE = 30;
	public static final int GAME_LABEL_SIZE = 25;
	public static enum enumMode {
		LEVELMODE,
		UNLIMITMODE,
	}
}
