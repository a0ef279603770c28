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

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a start: builds the launcher Activity, lets its surface appear as a device
 * does (the app's own surfaceCreated then starts its main loop), gives the surface a Bitmap to
 * draw on, feeds key presses and taps through the view's own input handling, writes the screen
 * to PNG files, and prints the game's log, Android's log and every intent the app starts. It
 * also answers for the outside world: MediaPlayer is told every data source plays, and the
 * bug-report server stand-in listens for files.example (the JVM needs -Djdk.net.hosts.file).
 * Used by the start command (StartRunner) and by the tests, under Robolectric with
 * {@code @Config(shadows = Host.ScreenSurfaceView.class)} and native graphics.
 */
public class Host {

	private static final String APP_LOG_TAG = "DwellerAndroidActivity";

	ActivityController<DwellerAndroidApplication> controller;
	DwellerAndroidApplication activity;
	private SurfaceView view;
	private ScreenHolder holder;

	File screens = new File(System.getProperty("screens.dir", "target/screens"));
	private int shots = 0;
	private int logsPrinted = 0;
	int inputDelay = Integer.parseInt(System.getProperty("input.delay", "500"));
	/** -Dstorage.dir: the app's stored files are kept there between runs, as on a device's storage. */
	private final String storageDir = System.getProperty("storage.dir");

	// -----------------------------------------------------------------------
	// THE APP'S LIFE
	// -----------------------------------------------------------------------

	/** Builds the launcher Activity and lets its surface appear. */
	void launch() {
		// MediaPlayer: every data source the app opens (its asset file descriptors) is playable, ten
		// minutes long, as the shadow's restarts of short looped tracks pile up messages without end.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(final DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(600000, 0);
			}
		});
		if (controller == null && storageDir != null) {
			copyFiles(new File(storageDir), org.robolectric.RuntimeEnvironment.getApplication().getFilesDir());
		}
		controller = Robolectric.buildActivity(DwellerAndroidApplication.class).setup();
		activity = controller.get();
		view = (SurfaceView) activity.getCanvas();
		holder = (ScreenHolder) view.getHolder();
		if (!view.hasFocus()) {
			view.requestFocus();
		}
		idle();
		System.out.println("Host: view " + view.getWidth() + "x" + view.getHeight());
		// As on a device: the surface is created, then its size is told.
		holder.created = true;
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		report();
	}

	/** The host's part of a debug install: the package manager reports the app as debuggable. */
	static void debuggable() {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				"org.zendedor.dweller.android").applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
	}

	/** Closes the app as a device does when the user leaves it. */
	void close() throws InterruptedException {
		controller.pause();
		holder.created = false;
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
		// The stopped loop ends the frame it is in.
		run(200);
		controller.saveInstanceState(new Bundle()).stop().destroy();
		idle();
		if (storageDir != null) {
			copyFiles(activity.getFilesDir(), new File(storageDir));
		}
	}

	/** Makes the files of to those of from: copies each, deletes the ones from has not. */
	private static void copyFiles(final File from, final File to) {
		try {
			to.mkdirs();
			File[] old = to.listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				if (old[i].isFile() && !new File(from, old[i].getName()).exists()) {
					old[i].delete();
				}
			}
			File[] files = from.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile()) {
					Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(),
							java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
			System.out.println("Host: storage " + from + " -> " + to + " " + Arrays.toString(to.list()));
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	// -----------------------------------------------------------------------
	// INPUT
	// -----------------------------------------------------------------------

	void play(final String step) throws Exception {
		String[] w = step.trim().split("\\s+");
		String verb = w[0].toLowerCase();
		if (verb.equals("key")) {
			for (int i = 1; i < w.length; i++) {
				key(KeyEvent.ACTION_DOWN, keyCode(w[i]));
				run(50);
				key(KeyEvent.ACTION_UP, keyCode(w[i]));
				run(inputDelay);
			}
		} else if (verb.equals("down") || verb.equals("up")) {
			key(verb.equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode(w[1]));
			run(inputDelay);
		} else if (verb.equals("tap")) {
			float x = Float.parseFloat(w[1]);
			float y = Float.parseFloat(w[2]);
			long downTime = SystemClock.uptimeMillis();
			touch(downTime, MotionEvent.ACTION_DOWN, x, y);
			run(150);
			touch(downTime, MotionEvent.ACTION_UP, x, y);
			run(inputDelay);
		} else if (verb.equals("drag")) {
			float x1 = Float.parseFloat(w[1]);
			float y1 = Float.parseFloat(w[2]);
			float x2 = Float.parseFloat(w[3]);
			float y2 = Float.parseFloat(w[4]);
			long downTime = SystemClock.uptimeMillis();
			touch(downTime, MotionEvent.ACTION_DOWN, x1, y1);
			run(100);
			for (int i = 1; i <= 10; i++) {
				touch(downTime, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
				run(50);
			}
			touch(downTime, MotionEvent.ACTION_UP, x2, y2);
			run(inputDelay);
		} else if (verb.equals("wait")) {
			run(Integer.parseInt(w[1]));
		} else if (verb.equals("shot")) {
			save(w.length > 1 ? w[1] : "shot");
		} else if (verb.equals("restart")) {
			close();
			report();
			launch();
			run(Integer.parseInt(System.getProperty("start.wait", "3000")));
		} else {
			System.out.println("Host: unknown step '" + step + "'");
		}
		report();
	}

	/** A key goes through the Activity when the view has the focus, else to the view. */
	void key(final int action, final int code) {
		long now = SystemClock.uptimeMillis();
		KeyEvent event = new KeyEvent(now, now, action, code, 0);
		if (view.isFocused()) {
			activity.dispatchKeyEvent(event);
		} else {
			view.dispatchKeyEvent(event);
		}
	}

	void touch(final long downTime, final int action, final float x, final float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static int keyCode(final String name) throws Exception {
		if (name.matches("\\d+")) {
			return Integer.parseInt(name);
		}
		String field = name.toUpperCase();
		if (!field.startsWith("KEYCODE_")) {
			field = "KEYCODE_" + field;
		}
		return KeyEvent.class.getField(field).getInt(null);
	}

	// -----------------------------------------------------------------------
	// TIME, SCREEN AND REPORTS
	// -----------------------------------------------------------------------

	/** Lets the game's loop thread run for ms while the main thread handles its messages. */
	void run(final long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes the last frame the app posted to its surface. */
	void save(final String label) throws IOException {
		Bitmap frame = holder.frame();
		String tag = label.replaceAll("[^A-Za-z0-9]+", "_");
		String name = String.format("%03d-%s.png", shots++, tag.substring(0, Math.min(40, tag.length())));
		if (frame == null) {
			System.out.println("Host: no frame yet for " + name);
			return;
		}
		screens.mkdirs();
		File file = new File(screens, name);
		OutputStream out = new FileOutputStream(file);
		try {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Host: screen " + file.getPath());
	}

	/** Prints Android's log (the app's own lines are printed by the app) and started intents. */
	void report() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (int i = logsPrinted; i < logs.size(); i++) {
			ShadowLog.LogItem item = logs.get(i);
			if (!APP_LOG_TAG.equals(item.tag)) {
				System.out.println("LOG " + item.tag + ": " + item.msg
						+ (item.throwable != null ? " " + item.throwable : ""));
			}
		}
		logsPrinted = logs.size();
		if (activity == null) {
			return;
		}
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			StringBuilder text = new StringBuilder("INTENT ").append(intent.getAction());
			if (intent.getData() != null) {
				text.append(" data=").append(intent.getData());
			}
			if (intent.getType() != null) {
				text.append(" type=").append(intent.getType());
			}
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					Object value = extras.get(key);
					text.append(' ').append(key).append('=').append(
							value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
				}
			}
			System.out.println(text);
		}
	}

	/** Starts the stand-in for files.example's bug-report server, if port 80 can be had. */
	static BugReportServer startBugReportServer() {
		String hosts = System.getProperty("jdk.net.hosts.file");
		try {
			if (hosts == null) {
				System.out.println("Host: -Djdk.net.hosts.file is not set, files.example will not resolve");
			} else if (!new File(hosts).exists()) {
				new File(hosts).getAbsoluteFile().getParentFile().mkdirs();
				Files.write(new File(hosts).toPath(),
						"127.0.0.1 localhost\n127.0.0.1 files.example\n".getBytes(StandardCharsets.UTF_8));
			}
			BugReportServer server = new BugReportServer(new File("target/bugreports"));
			server.start("127.0.0.1", Integer.parseInt(System.getProperty("bugserver.port", "80")));
			return server;
		} catch (IOException ex) {
			System.out.println("Host: bug-report server not started: " + ex);
			return null;
		}
	}

	// -----------------------------------------------------------------------
	// THE SURFACE
	// -----------------------------------------------------------------------

	/**
	 * SurfaceView shadow whose holder hands out a Canvas on a Bitmap of the view's size, as a
	 * device's surface does; Robolectric's own holder gives no Canvas.
	 */
	@Implements(SurfaceView.class)
	public static class ScreenSurfaceView extends ShadowSurfaceView {

		private final ScreenHolder screenHolder = new ScreenHolder(this);

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return screenHolder;
		}

		int width() {
			return Math.max(1, realView.getWidth());
		}

		int height() {
			return Math.max(1, realView.getHeight());
		}
	}

	/** The surface: one Bitmap drawn on between lock and post, and a copy of the last posted. */
	public static class ScreenHolder extends ShadowSurfaceView.FakeSurfaceHolder {

		private final ScreenSurfaceView surface;
		private Bitmap buffer;
		private Bitmap posted;
		volatile boolean created = false;

		ScreenHolder(final ScreenSurfaceView surface) {
			this.surface = surface;
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public synchronized Canvas lockCanvas(final Rect dirty) {
			if (!created) {
				return null;
			}
			if (buffer == null || buffer.getWidth() != surface.width() || buffer.getHeight() != surface.height()) {
				buffer = Bitmap.createBitmap(surface.width(), surface.height(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(buffer);
		}

		@Override
		public synchronized void unlockCanvasAndPost(final Canvas canvas) {
			posted = buffer.copy(Bitmap.Config.ARGB_8888, false);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, surface.width(), surface.height());
		}

		synchronized Bitmap frame() {
			return posted;
		}
	}

	// -----------------------------------------------------------------------
	// SHARED SEQUENCES
	// -----------------------------------------------------------------------

	/**
	 * From launch() to the map with a new game as hero class 0 (persistent levels), the way a
	 * key user gets there: Enter past the loading screen, the story, the language list (first
	 * start only), the popups and "New game" in the title menu, then Enter on the first hero row.
	 * A launch that resumes a game still held in the statics (an earlier test method's) goes
	 * through the map's menu (M, down to "New game") and taps Yes on the abandon prompt. Ends on
	 * the map with no popup open.
	 */
	void newGame() throws Exception {
		org.zendedor.dweller.action.GameHandler game = org.zendedor.dweller.action.GameHandler.getInstance();
		Object old = game.getGame();
		Object prompted = null;
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			org.zendedor.dweller.ui2.GameUI view = game.getActiveView();
			boolean running = game.isGameRunning();
			if (running && game.getGame() != old && view == game.getMainView() && !view.isModalVisible()) {
				// The map's help popup may come up just after the map: it is closed (Enter) below.
				run(500);
				if (!view.isModalVisible()) {
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no new game, screen " + view);
			}
			if (view instanceof org.zendedor.dweller.ui2.LoadingScreen || view instanceof org.zendedor.dweller.ui2.LoadingUI) {
				// The key fades the screen out: wait for the next one rather than press again.
				play("key ENTER");
				for (int i = 0; i < 50 && game.getActiveView() == view; i++) {
					run(100);
				}
			} else if (view instanceof org.zendedor.dweller.ui2.BirthUI && running && prompted != view) {
				// The abandon prompt: Yes is the right-hand button at the bottom.
				prompted = view;
				play("tap 240 452");
			} else if (running && game.getGame() == old && view != game.getMainView()
					&& !(view instanceof org.zendedor.dweller.ui2.BirthUI)) {
				// A screen an earlier test left open over the resumed game: back to the map.
				synchronized (game) {
					game.showMap();
				}
				run(300);
			} else if (running && game.getGame() == old && view == game.getMainView() && !view.isModalVisible()) {
				play("key M");
				int rows = 3 + (game.getGame().hasQuests() ? 1 : 0) + (activity.getCanvas().isTouchEnabled() ? 0 : 1);
				for (int i = 0; i < rows; i++) {
					play("key DPAD_DOWN");
				}
				play("key ENTER");
			} else {
				play("key ENTER");
			}
		}
	}

	/**
	 * Puts the hero just right of the first creature of this id (through the level, as a step
	 * would), then bumps it with the left key, as a user talks to an NPC. Returns the creature.
	 */
	org.zendedor.dweller.action.Creature bump(final String id) throws Exception {
		org.zendedor.dweller.action.GameHandler game = org.zendedor.dweller.action.GameHandler.getInstance();
		org.zendedor.dweller.action.Creature npc = null;
		synchronized (game) {
			org.zendedor.dweller.action.Level level = game.getWorldMap();
			for (java.util.Enumeration e = level.getEntities(); e.hasMoreElements() && npc == null;) {
				org.zendedor.dweller.action.Entity entity = (org.zendedor.dweller.action.Entity) e.nextElement();
				if (entity.isCreature() && entity.getData().id.equals(id)) {
					npc = (org.zendedor.dweller.action.Creature) entity;
				}
			}
			level.placeEntity(game.getGame(), npc.getX() + 1, npc.getY());
		}
		play("key DPAD_LEFT");
		for (int i = 0; i < 50 && field(game.getActiveView(), "currentModal") == null; i++) {
			run(100);
		}
		return npc;
	}

	/**
	 * Taps the centre of the first component of the modal list shown (else of the screen) that is
	 * a list entry whose text starts with key, or an item cell holding an item of id key.
	 */
	void tap(final String key) throws Exception {
		com.zendarix.ui.component.UIComponent c = find(shown(), key);
		for (int i = 0; i < 50 && c == null; i++) {
			run(100);
			c = find(shown(), key);
		}
		if (c == null) {
			throw new AssertionError("nothing to tap for " + key + " in " + texts());
		}
		tapOn(c);
	}

	/** Waits up to 5 s for the screen shown to be of this class; tells whether it is. */
	boolean shows(final Class screen) throws Exception {
		for (int i = 0; i < 50 && !screen.isInstance(org.zendedor.dweller.action.GameHandler.getInstance().getActiveView()); i++) {
			run(100);
		}
		return screen.isInstance(org.zendedor.dweller.action.GameHandler.getInstance().getActiveView());
	}

	/** Waits up to 5 s for the list entries shown (see texts()) to hold this text; tells whether they do. */
	boolean showsText(final String part) throws Exception {
		for (int i = 0; i < 50 && !texts().contains(part); i++) {
			run(100);
		}
		return texts().contains(part);
	}

	/** Taps the button that the screen shown holds in the field of this name. */
	void button(final String name) throws Exception {
		tapOn((com.zendarix.ui.component.UIComponent) field(org.zendedor.dweller.action.GameHandler.getInstance().getActiveView(), name));
		run(300);
	}

	void tapOn(final com.zendarix.ui.component.UIComponent target) throws Exception {
		// Waits (up to 5 s) for the target to be on the root and laid out, so the tap lands where it shows.
		Object root = org.zendedor.dweller.action.GameHandler.getInstance().getRoot();
		int x = 0;
		int y = 0;
		for (int i = 0; i <= 50; i++) {
			x = target.getWidth() / 2;
			y = target.getHeight() / 2;
			com.zendarix.ui.component.UIComponent top = target;
			for (com.zendarix.ui.component.UIComponent c = target; c != null; c = c.getParent()) {
				x += c.getX();
				y += c.getY();
				top = c;
			}
			if (top == root && !(Boolean) field(root, "layoutInvalid")) {
				break;
			}
			run(100);
		}
		play("tap " + x + " " + y);
	}

	/** The texts of the list entries of the modal list shown, else of the screen, one a line. */
	String texts() throws Exception {
		StringBuilder text = new StringBuilder();
		texts(shown(), text);
		return text.toString();
	}

	private static void texts(final com.zendarix.ui.component.UIComponent c, final StringBuilder text) {
		if (c instanceof com.zendarix.ui.component.list.ListItem) {
			text.append(((com.zendarix.ui.component.list.ListItem) c).getText()).append('\n');
		}
		for (java.util.Enumeration e = c.getChildren(); e.hasMoreElements();) {
			texts((com.zendarix.ui.component.UIComponent) e.nextElement(), text);
		}
	}

	private static com.zendarix.ui.component.UIComponent shown() throws Exception {
		Object view = org.zendedor.dweller.action.GameHandler.getInstance().getActiveView();
		Object modal = field(view, "currentModal");
		return (com.zendarix.ui.component.UIComponent) (modal != null ? modal : view);
	}

	private static com.zendarix.ui.component.UIComponent find(final com.zendarix.ui.component.UIComponent c, final String key) {
		Object tag = c.getTag();
		if ((c instanceof com.zendarix.ui.component.list.ListItem
				&& String.valueOf(((com.zendarix.ui.component.list.ListItem) c).getText()).startsWith(key))
				|| (tag instanceof org.zendedor.dweller.action.Item
						&& ((org.zendedor.dweller.action.Item) tag).getData().id.equals(key))) {
			return c;
		}
		for (java.util.Enumeration e = c.getChildren(); e.hasMoreElements();) {
			com.zendarix.ui.component.UIComponent found = find((com.zendarix.ui.component.UIComponent) e.nextElement(), key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A field of o or of its superclasses, whatever its access. */
	static Object field(final Object o, final String name) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException ex) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** How many items of this id the creature carries. */
	static int count(final org.zendedor.dweller.action.Creature owner, final String id) {
		org.zendedor.dweller.action.Item item = owner.getInventory().findByType(
				org.zendedor.dweller.data.EntityDataHandler.findEntity(id));
		return item == null ? 0 : item.getQuantity();
	}
}
