/*
 * Lays out a Text of width 200 inside a fresh Root and draws it into a graphics stub that records
 * each drawn string and its colour. The tests check three things: words wrap within the parent's
 * width, pooled pieces stay correct when the text is laid out again or changed, and inline colour
 * commands apply only up to their reset.
 */
package com.zendarix.ui.component.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendarix.android.application.ZendarixAndroidFont;
import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.ui.component.Root;
import com.zendarix.ui.component.UIComponent;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Text breaks its words into lines that fit its parent, and reuses its pooled pieces without
 * disturbing the text it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

	/** Records the strings drawn and their colours. */
	static class RecordingGraphics implements ZendarixGraphics {
		final Vector strings = new Vector();
		final Vector colors = new Vector();

		public void drawString(String s, int rgb, int x, int y, int z, ZendarixFont font, int alpha) {
			// Trimming drops the spacing around words, so the assertions compare bare words.
			strings.addElement(s.trim());
			// Masking to the low 24 bits drops the alpha byte, so a colour reads as six hex digits
			// such as ff0000.
			colors.addElement(Integer.toHexString(rgb & 0xffffff));
		}

		public void clearScreen(int rgb) {}
		public void drawImage(ZendarixImage i, int x, int y, int z, int s, int a) {}
		public void drawImageRect(ZendarixImage i, int x, int y, int z, int sx, int sy, int sw, int sh, int s, int a) {}
		public void drawImageRect(ZendarixImage i, int x, int y, int z, int dw, int dh, int sx, int sy, int sw, int sh, int a) {}
		public void drawImageTile(ZendarixImage i, int t, int x, int y, int z, int tw, int th, int sp, int s, int a) {}
		public void drawLine(int rgb, int x1, int y1, int x2, int y2, int z) {}
		public void drawRect(int rgb, int x, int y, int z, int w, int h) {}
		public void fillRect(int rgb, int x, int y, int z, int w, int h) {}
		public void setClip(int x, int y, int w, int h) {}
		public void translate(int x, int y) {}
	}

	private Root root;

	private Text text;

	@Before
	public void setUp() {
		root = new Root();
		// Root is static, so each test installs its own before building the Text.
		UIComponent.root = root;
		text = new Text(200, new ZendarixAndroidFont(16));
		root.addChild(text);
	}

	private RecordingGraphics draw() {
		// The layout is measured again before every draw, so drawn strings follow the latest text.
		root.measure(200, 400);
		RecordingGraphics g = new RecordingGraphics();
		text.draw(g);
		return g;
	}

	private Vector drawn() {
		return draw().strings;
	}

	@Test
	public void wordsWrapIntoLinesThatFitTheParent() {
		text.addText("one two three four five six seven eight nine ten eleven twelve");
		root.measure(200, 400);
		assertTrue(text.lineCount() > 1);
		assertTrue(text.getWidth() <= 200);
		// Each word is drawn as its own string, so the first recorded string is the first word.
		assertEquals("one", drawn().firstElement());
	}

	@Test
	public void relayoutAndMoreTextKeepTheWordsShown() {
		text.addText("alpha beta ");
		// Drawing twice before adding more text reuses the pooled pieces of the first layout.
		drawn();
		drawn();
		// The trailing space after beta keeps gamma a separate word.
		text.addText("gamma");
		assertEquals("[alpha, beta, gamma]", drawn().toString());
		// After clear only the new word is drawn, so no piece from the earlier text shows again.
		text.clear();
		text.addText("delta");
		assertEquals("[delta]", drawn().toString());
	}

	@Test
	public void aColourCommandColoursTheWordsUpToItsReset() {
		text.addText("{c:ff0000}low{c} ok");
		RecordingGraphics g = draw();
		// indexOf finds each word's first draw, whose colour is looked up at the same index.
		assertEquals("ff0000", g.colors.elementAt(g.strings.indexOf("low")));
		assertEquals("ffffff", g.colors.elementAt(g.strings.indexOf("ok")));
	}
}
