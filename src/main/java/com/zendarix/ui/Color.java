package com.zendarix.ui;

/**
 * Provides a representation of an ARGB color.
 *
 */
public class Color {
	final public static int ALPHA_0 = 0;
	/**
	 * Steps of ten percent of 255, truncated: 10% is 25.5 and is stored as 25.
	 */
	final public static int ALPHA_10 = 25;
	final public static int ALPHA_20 = 51;
	final public static int ALPHA_30 = 76;
	final public static int ALPHA_40 = 102;
	final public static int ALPHA_50 = 127;
	final public static int ALPHA_60 = 153;
	final public static int ALPHA_70 = 178;
	final public static int ALPHA_80 = 204;
	final public static int ALPHA_90 = 229;
	final public static int ALPHA_100 = 255;

	/**
	 * A channel is dark at 85 or below, one third of 255. The byte is widened to int when
	 * compared.
	 */
	final private static byte DARK_THRESHOLD = 85;

	final public static Color BLACK = new Color(0xFF000000); 
	final public static Color DARKGREY = new Color(0xFF555555); 
	final public static Color MEDIUMGREY = new Color(0xFF888888); 
	final public static Color LIGHTGREY = new Color(0xFFBBBBBB); 
	final public static Color VERYLIGHTGREY = new Color(0xFFCCCCCC); 
	final public static Color WHITE = new Color(0xFFFFFFFF); 
	final public static Color ALMOSTWHITE = new Color(0xFFEEEEEE); 
	final public static Color RED = new Color(0xFFFF0000); 
	final public static Color GREEN = new Color(0xFF00AA00); 
	final public static Color BLUE = new Color(0xFF0000FF); 
	final public static Color YELLOW = new Color(0xFFFFFF00); 
	final public static Color PURPLE = new Color(0xFFFF00FF); 
	final public static Color BROWN = new Color(0xFFAA5500); 
	final public static Color DARKGREEN = new Color(0xFF005500); 
	final public static Color DARKBLUE = new Color(0xFF000055); 
	final public static Color ALMOSTBLACK = new Color(0xFF222222); 
	final public static Color DARKBROWN = new Color(0xFF773300); 
	final public static Color TRANSPARENT = new Color(0x00000000); 
	/**
	 * Packed as 0xAARRGGBB. Being final, it never changes after construction.
	 */
	final public int argb;
	
	/**
	 * Creates a Color using the given ARGB value.
	 * 
	 * @param argb is the ARGB version of this color.
	 */
	public Color(int argb) {
		this.argb = argb;
	}
	
	/**
	 * Creates a Color using the given hexidecimal ARGB value.
	 * 
	 * @param hex is the hexidecimal ARGB value of this color.
	 */
	public Color(String hex) {
		// Parsed as long because eight hex digits with alpha 0x80 or above overflow int. The cast
		// keeps the low 32 bits. A leading '#' throws NumberFormatException.
		this.argb = (int)Long.parseLong(hex, 16);
	}
	
	/**
	 * Returns the integer representation of the color with the alpha value applied.
	 * 
	 * @param alpha is the alpha to apply to the color.
	 * @param color is the integer representation of the color to apply an alpha to.
	 * @return the integer representation of the color with the alpha value applied.
	 */
	static public int applyAlpha(int alpha, int color) {
		// Scales the existing alpha by the given one over 256: alpha 255 with 128 gives 255 * 128
		// >> 8 = 127.
		int a = (getAlpha(color) * alpha >> 8) & 255;
		
		return (a << 24) | (color & 0x00FFFFFF);
	}
	
	/**
	 * Returns the alpha component for the given color.
	 * 
	 * @param argb the ARGB color value to get the alpha component for.
	 * @return the alpha component for the given color.
	 */
	static public int getAlpha(int argb) {
		// The unsigned shift gives 0 to 255 without a mask; a signed shift would go negative from
		// alpha 0x80 up.
		return (argb >>> 24);
	}
	
	/**
	 * Returns the blue component for the given color.
	 * 
	 * @param argb is the ARGB color value to get the blue component for.
	 * @return the blue component for the given color.
	 */
	static public int getBlue(int argb) {
		return (argb & 255);
	}
	
	/**
	 * Returns the green component for the given color.
	 * 
	 * @param argb is the ARGB color value to get the green component for.
	 * @return the green component for the given color.
	 */
	static public int getGreen(int argb) {
		return ((argb >> 8) & 255);
	}
	
	/**
	 * Returns the red component for the given color.
	 * 
	 * @param argb is the ARGB color value to get the red component for.
	 * @return the red component for the given color.
	 */
	static public int getRed(int argb) {
		return ((argb >> 16) & 255);
	}
	
	/**
	 * Returns true if the given color is dark.
	 * 
	 * @param argb the given color.
	 * @return true if the given color is dark.
	 */
	static public boolean isDark(int argb) {
		// Alpha is ignored; all three colour channels must be at or below the threshold.
		return getRed(argb) <= DARK_THRESHOLD && getGreen(argb) <= DARK_THRESHOLD && getBlue(argb) <= DARK_THRESHOLD;
	}
	
	/**
	 * Returns the integer representation of the color with the alpha value replaced.
	 * 
	 * @param alpha is the alpha to apply to the color.
	 * @param color is the integer representation of the color to replace the alpha value.
	 * @return the integer representation of the color with the alpha value replaced.
	 */
	static public int setAlpha(int alpha, int color) {
		// Only the low 8 bits of alpha survive the shift, so 256 gives alpha 0.
		return (alpha << 24) | (color & 0x00FFFFFF);
	}
	
	/**
	 * Returns the integer value for the given ARGB values.
	 * 
	 * @return the integer value for the given ARGB values.
	 */
	static public int toARGB(int a, int r, int g, int b) {
		// Each component must be 0 to 255. Larger values spill into the next channel: r = 256 sets
		// the lowest alpha bit.
		int argb = (a << 24);
		
		argb = argb | (r << 16);
		argb = argb | (g << 8);
		argb = argb | b;
		
		return argb;
	}
	
	static public String toHexString(int argb) {
		StringBuffer buf = new StringBuffer("#");
		
		buf.append(Integer.toString(0x100 | getAlpha(argb),16).substring(1))
		.append(Integer.toString(0x100 | getRed(argb),16).substring(1))
		.append(Integer.toString(0x100 | getGreen(argb),16).substring(1))
		.append(Integer.toString(0x100 | getBlue(argb),16).substring(1));
		
		return buf.toString();
	}

	public int getAlpha() {
		return (argb >>> 24);
	}
	
	public int getBlue() {
		return (argb & 255);
	}
	
	public int getGreen() {
		return ((argb >> 8) & 255);
	}

	public int getRed() {
		return ((argb >> 16) & 255);
	}
	
	public boolean isDark() {
		return getRed() <= DARK_THRESHOLD && getGreen() <= DARK_THRESHOLD && getBlue() <= DARK_THRESHOLD;
	}
	
}
