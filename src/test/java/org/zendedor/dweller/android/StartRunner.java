package org.zendedor.dweller.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import bugreport.BugReportServer;

import com.zendarix.logger.Logger;
import com.zendarix.logger.StdOutTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command: starts the game in its host and plays the user's input. It is not a test
 * (its name does not end in Test, so the normal test run skips it); run it with
 * {@code mvn test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false -Dinput="..."}.
 *
 * <p>It does the host's part only: it builds the launcher Activity, lets its surface appear as a
 * device does (the app's own surfaceCreated then starts its main loop), gives the surface a
 * Bitmap to draw on, feeds key presses and taps through the view's own input handling, writes
 * the screen to PNG files under target/screens as it goes, and prints the game's log, Android's
 * log and every intent the app starts. It also answers for the outside world: MediaPlayer is
 * told every data source plays (ShadowMediaPlayer), and the bug-report server stand-in listens
 * on port 80 for files.example (the JVM needs -Djdk.net.hosts.file=target/hosts).
 *
 * <p>Input (system property {@code input}, and/or a file named by {@code input.file}): steps
 * separated by ';' or new lines, '#' starts a comment line. Each step is saved as a PNG after it.
 * <ul>
 * <li>{@code key NAME...}: press and release each key; NAME is a KeyEvent.KEYCODE_ name without
 * the prefix (ENTER, DPAD_UP, NUMPAD_8, A, BACK, ESCAPE, ...) or a number</li>
 * <li>{@code down NAME} / {@code up NAME}: press or release one key</li>
 * <li>{@code tap X Y}: touch down and up at view pixel (X, Y)</li>
 * <li>{@code drag X1 Y1 X2 Y2}: touch down at (X1, Y1), move to (X2, Y2), release</li>
 * <li>{@code wait MS}: let the game run MS milliseconds</li>
 * <li>{@code shot NAME}: save the screen as NAME.png</li>
 * <li>{@code restart}: close the app as a device does (pause, surface gone, save state, stop,
 * destroy) and start it again</li>
 * </ul>
 * Other properties: {@code input.delay} (ms the game runs after each input, default 500),
 * {@code start.wait} (ms before the first step, default 3000), {@code screens.dir} (default
 * target/screens), {@code bugserver.port} (default 80), {@code debuggable} (true: start the debug
 * build, whose map menu offers the debug tools and autoplay).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { Host.ScreenSurfaceView.class })
public class StartRunner {

	private final Host host = new Host();

	/**
	 * Starts the game, plays the steps, closes the game.
	 */
	@Test
	public void start() throws Exception {
		List<String> steps = readSteps();

		// The game's own log goes to the console.
		Logger.addLogTarget(new StdOutTarget());

		BugReportServer server = host.startBugReportServer();
		try {
			if (Boolean.getBoolean("debuggable")) {
				Host.debuggable();
			}
			host.launch();
			host.run(Integer.parseInt(System.getProperty("start.wait", "3000")));
			host.save("start");
			for (String step : steps) {
				System.out.println("StartRunner: step " + step);
				host.play(step);
				host.save(step);
				if (host.activity.isFinishing()) {
					// The app ended itself (quit): the system closes it; no one is left for input.
					System.out.println("StartRunner: the app finished itself");
					break;
				}
			}
			host.close();
			host.report();
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static List<String> readSteps() throws IOException {
		StringBuilder text = new StringBuilder(System.getProperty("input", ""));
		String file = System.getProperty("input.file");
		if (file != null && file.length() > 0) {
			text.append('\n').append(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
		}
		List<String> steps = new ArrayList<String>();
		for (String step : text.toString().split("[;\n]")) {
			step = step.trim();
			if (step.length() > 0 && !step.startsWith("#")) {
				steps.add(step);
			}
		}
		return steps;
	}

}
