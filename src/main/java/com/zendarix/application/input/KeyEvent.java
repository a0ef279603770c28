package com.zendarix.application.input;

/**
 * A key press delivered to the input listener. Key codes follow the java.awt VK_ numbering.
 */
public class KeyEvent implements ZendarixInputHandler.InputEvent {

	public final int key;

	/** True when the key is held down and this event repeats it. */
	public final boolean repeat;

	public KeyEvent(int key, boolean repeat) {
		this.key = key;
		this.repeat = repeat;
	}

	public void handle(ZendarixInputHandler.InputListener listener) {
		listener.handleKeyPress(this);
	}

	public String toString() {
		return "KeyEvent(" + key + (repeat ? ", repeat)" : ")");
	}
}
