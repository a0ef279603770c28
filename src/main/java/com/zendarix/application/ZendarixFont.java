/*
 * Font metrics for text layout; the baseline offset is zero unless a subclass overrides it.
 */
package com.zendarix.application;

public abstract class ZendarixFont {
	public abstract int stringWidth(String string);
	
	public abstract int getCharacterHeight();
	
	public int getBaselineOffset() {
	    return 0;
	}
}
