/*
 * Loads a font description from JSON with Jackson and pairs it with a separately supplied bitmap.
 * Each character maps to a glyph record, and the font's height is the JSON size value. Text width
 * is the sum of glyph widths, cached per string.
 */
package com.zendarix.android.bitmapfont;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class BitmapFont {
	private static ObjectMapper mapper = new ObjectMapper();

	public static class Glyph {
		@Override
		public String toString() {
			return glyph + " " + x + ":" + y + " " + w;
		}

		@JsonProperty("glyph")
		public Character glyph;

		@JsonProperty("x")
		public int x;

		@JsonProperty("y")
		public int y;

		@JsonProperty("w")
		public int w;
		
		/**
		 * Jackson needs this no-argument constructor to build glyphs before filling the annotated
		 * fields.
		 */
		public Glyph() {}

		public Glyph(Character ch, int x, int y, int w) {
			this.glyph = ch;
			this.x = x;
			this.y = y;
			this.w = w;
		}
	}

	@JsonProperty("glyphs")
	private Map<Character, Glyph> glyphMap;

	@JsonProperty("size")
	private int size;
	
	@JsonIgnore
	private Bitmap bitmap;
	
	/**
	 * Widths are keyed by the whole string and never removed, so each distinct string is measured
	 * once per font.
	 */
	private Map<String, Integer> cachedStringWidths = new HashMap<String, Integer>();
	
	/**
	 * Any parse, mapping or I/O failure is printed and null is returned, so callers must check the
	 * result. The bitmap is ignored by Jackson and attached only after parsing succeeds.
	 */
	public static BitmapFont load(InputStream in, Bitmap bitmap) {
		BitmapFont bf = null;
		
		try {
			bf = mapper.readValue(in, BitmapFont.class);
			bf.setBitmap(bitmap);
		} catch (JsonParseException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return bf;
	}
	
	public static BitmapFont load(String json, Bitmap bitmap) {
		BitmapFont bf = null;
		
		try {
			
			bf = mapper.readValue(json, BitmapFont.class);
			bf.setBitmap(bitmap);
		} catch (JsonParseException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return bf;
	}
	
	private void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public BitmapFont() { }

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Glyph getGlyph(char c) {
		return this.glyphMap.get(c);
	}

	public int getHeight() {
		return this.size;
	}
	
	public boolean hasGlyph(String glyphName) {
		// Only a one-character string can name a glyph; null, empty or longer strings give false.
		return glyphName != null && glyphName.length() == 1 && glyphMap.containsKey(glyphName.charAt(0));
	}
	
	public int stringWidth(String str) {
		int width = 0;
		
		if (cachedStringWidths.containsKey(str)) {
			width = cachedStringWidths.get(str);
		} else {
			// Characters without a glyph add nothing, e.g. 'a' (w 5), 'b' (w 7) and an unknown
			// character measure 12.
			for (int i = 0, n = str.length(); i < n; ++i) {
				Glyph glyph = this.getGlyph(str.charAt(i));
				
				if (glyph != null) {
					width += glyph.w;
				}
			}
			
			cachedStringWidths.put(str, width);
		}
		
		return width;
	}
}
