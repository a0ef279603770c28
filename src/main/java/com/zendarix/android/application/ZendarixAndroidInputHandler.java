/*
 * Translates key codes between Android's KeyEvent constants and the engine's own numeric codes
 * through one lookup table filled in the constructor. Android codes are looked up directly, while
 * engine codes are found by scanning the table's values. Both directions answer 0 when no entry
 * matches, and key names come straight from KeyEvent in Android terms.
 */
package com.zendarix.android.application;

import android.view.KeyEvent;

import com.zendarix.application.input.ZendarixInputHandler;

import java.util.HashMap;
import java.util.Map;

public class ZendarixAndroidInputHandler extends ZendarixInputHandler {
	/**
	 * Keys are Android key codes and values are engine codes; each Android code appears once, but
	 * several Android codes can share one engine code. The table is only written in the
	 * constructor.
	 */
	private HashMap<Integer, Integer> systemKeyCodeMapping = new HashMap<Integer, Integer>();
	
	public ZendarixAndroidInputHandler(InputListener listener) {
		super(listener);

		// Android key codes mapped to the engine's own key codes
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_ENTER, 10);
		// Android's back key becomes engine code 8, while Android's DEL key is mapped separately
		// further down and becomes 127.
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_BACK, 8);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_TAB, 9);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_CLEAR, 12);
		// Left and right variants of shift, ctrl and alt share one engine code, so the engine
		// cannot tell them apart, and converting 16, 17 or 18 back yields whichever variant
		// HashMap iteration meets first.
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_SHIFT_LEFT, 16);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_SHIFT_RIGHT, 16);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_CTRL_LEFT, 17);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_CTRL_RIGHT, 17);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_ALT_LEFT, 18);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_ALT_RIGHT, 18);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_CAPS_LOCK, 20);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_ESCAPE, 27);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_SPACE, 32);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_PAGE_UP, 33);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_PAGE_DOWN, 34);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_MOVE_END, 35);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_MOVE_HOME, 36);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_DPAD_LEFT, 37);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_DPAD_UP, 38);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_DPAD_RIGHT, 39);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_DPAD_DOWN, 40);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_COMMA, 44);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_MINUS, 45);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_PERIOD, 46);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_SLASH, 47);
		// Digits map to the consecutive run 48 to 57, so an engine digit code minus 48 gives the
		// digit, e.g. KEYCODE_7 becomes 55 and 55 - 48 = 7.
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_0, 48);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_1, 49);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_2, 50);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_3, 51);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_4, 52);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_5, 53);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_6, 54);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_7, 55);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_8, 56);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_9, 57);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_SEMICOLON, 59);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_EQUALS, 61);
		// Letters map to the consecutive run 65 to 90 in alphabetical order, e.g. KEYCODE_C
		// becomes 67.
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_A, 65);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_B, 66);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_C, 67);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_D, 68);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_E, 69);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F, 70);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_G, 71);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_H, 72);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_I, 73);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_J, 74);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_K, 75);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_L, 76);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_M, 77);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_N, 78);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_O, 79);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_P, 80);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_Q, 81);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_R, 82);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_S, 83);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_T, 84);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_U, 85);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_V, 86);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_W, 87);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_X, 88);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_Y, 89);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_Z, 90);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_LEFT_BRACKET, 91);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_BACKSLASH, 92);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_RIGHT_BRACKET, 93);
		// Numpad digits get their own run from 96 to 105, so they stay distinct from the main
		// digit row.
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_0, 96);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_1, 97);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_2, 98);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_3, 99);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_4, 100);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_5, 101);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_6, 102);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_7, 103);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_8, 104);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_9, 105);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 106);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_ADD, 107);
		// These numpad lines are out of numeric order, which does not matter because each Android
		// code is put only once.
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_DOT, 110);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 109);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_COMMA, 108);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, 111);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_DEL, 127);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUM_LOCK, 144);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_SCROLL_LOCK, 145);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F1, 112);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F2, 113);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F3, 114);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F4, 115);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F5, 116);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F6, 117);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F7, 118);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F8, 119);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F9, 120);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F10, 121);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F11, 122);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_F12, 123);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_SYSRQ, 154);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_INSERT, 155);
		// These last entries use engine codes above 255 or outside the surrounding sequence.
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_AT, 512);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN, 519);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_PLUS, 521);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN, 522);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_KANA, 21);
		systemKeyCodeMapping.put(KeyEvent.KEYCODE_SWITCH_CHARSET, 25);
	}
	
	@Override
	public int convertFromSystemKeyCode(int systemKeyCode) {
		// The Android code is autoboxed to an Integer key, and an unmapped code gives null, which
		// becomes 0. No entry maps to 0, since the smallest value is 8, so 0 always means
		// unmapped; e.g. KEYCODE_A returns 65 while KEYCODE_VOLUME_UP returns 0.
		Integer mapping = systemKeyCodeMapping.get(systemKeyCode);
		return mapping == null ? 0 : mapping;
	}

	@Override
	public String convertSystemKeyCodeToString(int keyCode) {
		// The argument goes to KeyEvent.keyCodeToString as an Android key code, so an engine code
		// must first pass through convertToSystemKeyCode to get a matching name.
		return KeyEvent.keyCodeToString(keyCode);
	}

	@Override
	public int convertToSystemKeyCode(int keyCode) {
		// Reverse lookup is a linear scan of the whole table. getValue() is unboxed against the
		// int argument, so == compares numbers, not Integer references.
		for (Map.Entry<Integer, Integer> pair : systemKeyCodeMapping.entrySet()) {
			if (pair.getValue() == keyCode) {
				return pair.getKey();
			}
		}
		// 0 is Android's KEYCODE_UNKNOWN, returned when no entry holds the engine code, e.g. for 0
		// or 200.
		return 0;
	}

}
