/*
 * Collects the colours the interface shares for backgrounds, fonts and separators, and picks list
 * row backgrounds so that unselected rows alternate between white and a light gray.
 */
package de.valnelio.soulstone.chargen.support;

import java.awt.Color;

public class ColorDB {   
    
    public static final Color BACKGROUND = Color.WHITE;
    public static final Color BACKGROUND_ALTERING = new Color(247, 247, 247); // a really light gray
    public static final Color BACKGROUND_SELECTED = Color.LIGHT_GRAY;
    public static final Color BACKGROUND_DEACTIVATED = Color.DARK_GRAY;
	public static final Color BACKGROUND_DEACTIVATED_SECOND = new Color(91, 91, 91);
    public static final Color BACKGROUND_SUBTITLE = new Color(223, 223, 223);
    public static final Color BACKGROUND_RECHARGE_AT_WILL = new Color(63, 191, 63);
    public static final Color BACKGROUND_RECHARGE_REST = new Color(63, 63, 191);
    public static final Color BACKGROUND_RECHARGE_CHALLENGE = new Color(191, 63, 63);
    public static final Color BACKGROUND_RECHARGE_SPECIAL = new Color(191, 191, 63);
    public static final Color BACKGROUND_MINION = Color.BLACK;
    public static final Color BACKGROUND_MINION_POWER = new Color(223, 223, 223);
    
    public static final Color FONT_POWER_TITLE = Color.white;
	public static final Color FONT_DEACTIVATED = new Color(127, 127, 127);
	public static final Color FONT_HEADER = Color.black;
	public static final Color FONT_SUB_HEADER = Color.black;
	public static final Color FONT_INFO = new Color(127, 127, 127);
	public static final Color FONT_STANDARD = Color.black;
	public static final Color FONT_ERROR = Color.red;
    public static final Color FONT_MINION_TITLE = Color.white;
    public static final Color FONT_MINION_POWER = Color.BLACK;
	
	public static final Color SEPARATOR = Color.white;
    
    /**
     * A selected row always gets the selection colour; otherwise odd indices get the light gray
     * and even ones white, e.g. index 3 gives BACKGROUND_ALTERING and index 4 gives BACKGROUND. A
     * negative odd index such as -1 has remainder -1 and so gets BACKGROUND.
     */
    public static Color getListBackground(boolean isSelected, int index) {
        if(isSelected) {
            return ColorDB.BACKGROUND_SELECTED;
        } else {
            if(index % 2 == 1) {
                return ColorDB.BACKGROUND_ALTERING;
            } else {
                return ColorDB.BACKGROUND;
            }
        }
    }
}
