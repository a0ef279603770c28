package org.zendedor.dweller.a.platform;

import com.zendarix.application.ZendarixCanvas;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

import org.zendedor.dweller.ui.CanvasUtil;

/**
 * What the game knows of the device it runs on: touch input and the canvas size. The values are
 * read from the application canvas on first use and again on each refresh().
 */
public final class Device {

	private static final LogInstance log = Logger.createLogger("Device");

	private static boolean loaded = false;
	private static boolean touchEnabled;
	private static int canvasWidth;
	private static int canvasHeight;

	private Device() {
	}

	/**
	 * Re-reads the device state from the application canvas, which must be set.
	 */
	public static void refresh() {
		ZendarixCanvas canvas = UIComponent.canvas;
		touchEnabled = canvas.isTouchEnabled();
		canvasWidth = canvas.getCanvasWidth();
		canvasHeight = canvas.getCanvasHeight();
		loaded = true;
		log.debug("refresh() touch " + touchEnabled + " " + canvasWidth + "x" + canvasHeight);
	}

	/**
	 * @return true when the device takes touch input
	 */
	public static boolean isTouchEnabled() {
		if (!loaded) {
			refresh();
		}
		return touchEnabled;
	}

	/**
	 * @return the canvas width in pixels
	 */
	public static int getCanvasWidth() {
		if (!loaded) {
			refresh();
		}
		return canvasWidth;
	}

	/**
	 * @return the canvas height in pixels
	 */
	public static int getCanvasHeight() {
		if (!loaded) {
			refresh();
		}
		return canvasHeight;
	}

	/**
	 * @return true when the canvas is wider than it is high
	 */
	public static boolean isLandscape() {
		return CanvasUtil.isLandscape();
	}
}
