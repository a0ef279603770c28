/*
 * Drives the Android input handler through a recording listener, checking three things: key events
 * wait in a queue until handleQueuedEvents delivers them, drags report their direction and keep
 * the press point, and the numpad keys map to engine key codes. Each callback that records
 * something appends one string to the shared events vector, so the tests read the delivery order
 * by index.
 */
package com.zendarix.application.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.zendarix.Direction;
import com.zendarix.Point;
import com.zendarix.android.application.ZendarixAndroidInputHandler;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Keys reach the listener on release, mapped to the engine's key codes; drags carry their
 * direction.
 */
@RunWith(RobolectricTestRunner.class)
public class ZendarixInputHandlerTest {

	/**
	 * Shared by the listener and the assertions, so delivered events can be checked in order.
	 */
	private final Vector events = new Vector();

	private final ZendarixInputHandler.InputListener listener = new ZendarixInputHandler.InputListener() {
		public void handlePointerPressed(int x, int y) {
			events.addElement("pressed " + x + "," + y);
		}

		public void handlePointerDragged(Direction direction, Point to, Point pressed, int dx, int dy) {
			events.addElement("dragged " + direction + " to " + to + " from " + pressed);
		}

		public void handlePointerReleased(int upx, int upy, int startx, int starty, long duration, boolean dragging) {
			events.addElement("released " + upx + "," + upy + (dragging ? " dragging" : ""));
		}

		// Repeats and flings add nothing, so index positions in the assertions count only presses,
		// drags, releases and keys.
		public void handlePointerRepeat(int x, int y, long timeSinceDown, boolean dragging) {
		}

		public void handlePointerFlinged(int flingx, int flingy, int speedx, int speedy) {
		}

		public void handleKeyPress(com.zendarix.application.input.KeyEvent keyEvent) {
			events.addElement(keyEvent.toString());
		}
	};

	private final ZendarixAndroidInputHandler handler = new ZendarixAndroidInputHandler(listener);

	@Test
	public void keyIsQueuedOnReleaseNotOnPress() {
		// A press alone leaves the queue empty; only the release queues the key event.
		handler.handleKeyPress(KeyEvent.KEYCODE_DPAD_UP);
		assertFalse(handler.hasQueuedEvent());
		handler.handleKeyRelease(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(handler.hasQueuedEvent());
		handler.handleQueuedEvents();
		// The recorded text is the engine's KeyEvent string with the mapped code, not the Android
		// key code.
		assertEquals("KeyEvent(38)", events.elementAt(0));
		assertFalse(handler.hasQueuedEvent());
	}

	@Test
	public void dragCarriesItsDirectionAndPressPoint() {
		handler.handlePointerPressed(100, 100);
		handler.handleQueuedEvents();
		// Both drags are queued before one handleQueuedEvents call, and the next assertions show
		// no separate event for the point (130,110).
		handler.handlePointerDragged(130, 110);
		handler.handlePointerDragged(160, 100);
		handler.handleQueuedEvents();
		handler.handlePointerDragged(160, 160);
		handler.handleQueuedEvents();
		assertEquals("pressed 100,100", events.elementAt(0));
		assertEquals("dragged east to (160,100) from (100,100)", events.elementAt(1));
		// The reported press point stays (100,100) for every drag of the same press.
		assertEquals("dragged south to (160,160) from (100,100)", events.elementAt(2));
	}

	@Test
	public void numpadDecimalPointIsVkDecimal() {
		// The numpad dot and comma map to two different codes, 110 and 108.
		assertEquals(110, handler.convertFromSystemKeyCode(KeyEvent.KEYCODE_NUMPAD_DOT));
		assertEquals(108, handler.convertFromSystemKeyCode(KeyEvent.KEYCODE_NUMPAD_COMMA));
	}
}
