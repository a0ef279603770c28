/*
 * Hosts the game as an Android activity and gives it every platform service it asks for. onCreate
 * builds the asset manager, sound manager, music player, a GL or plain canvas picked by the
 * device's OpenGL ES level, the shared GameHandler, the input handler and save storage, in that
 * order. The canvas later calls onCanvasReady, which creates and starts an AndroidMainLoop;
 * showMenu stops and drops it, and onDestroy stops it and waits for its thread. The pause and
 * resume callbacks hand the lifecycle on to the loop, sound, music and canvas. Resources are
 * looked up as drawable or raw resources first and as assets second, and save files can be zipped
 * and uploaded.
 */
package org.zendedor.dweller.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zendarix.android.application.ZendarixAndroidGLImage;
import com.zendarix.android.application.ZendarixAndroidImage;
import com.zendarix.android.application.ZendarixAndroidInputHandler;
import com.zendarix.android.net.FileUpload;
import com.zendarix.android.util.BitmapUtil;
import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.application.input.ZendarixInputHandler;
import com.zendarix.logger.LogTarget;
import com.zendarix.sound.AndroidMusicPlayer;
import com.zendarix.sound.AndroidSoundManager;
import com.zendarix.sound.MusicPlayer;
import com.zendarix.sound.SoundManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.ui.DwellerApplication;
import org.zendedor.dweller.ui.ResourceStore;

/**
 * Implements LogTarget so that logger output reaches handleLogEvent, which passes it to log.
 */
public class DwellerAndroidApplication extends Activity implements LogTarget, DwellerApplication {

	// -----------------------------------------------------------------------
	// INSTANCE VARIABLES
	// -----------------------------------------------------------------------

	private GameHandler game = null;
	/**
	 * Holds the same object as view, set once in onCreate, and is null again after onDestroy.
	 */
	private ZendarixCanvas canvas = null;
	private SaveFileStorage saveManager = null;
	/**
	 * Read once in onCreate from the package flags, and read by the main loop through
	 * isDebuggable.
	 */
	private boolean debuggable = false;

	// -----------------------------------------------------------------------
	// SYSTEM VARIABLES
	// -----------------------------------------------------------------------

	private AndroidMainLoop mainLoop;
	/**
	 * Sound and music both read from the same asset manager created in onCreate.
	 */
	private SoundManager soundManager;
	private MusicPlayer musicPlayer;
	private AssetManager assets;
	/**
	 * Built around the game in onCreate, so it is null before then and getKeyName must not run
	 * earlier.
	 */
	private ZendarixAndroidInputHandler inputHandler;
	private View view;

	// -----------------------------------------------------------------------
	// UTILITIES
	// -----------------------------------------------------------------------

	private boolean supportsGlEs() {
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 means 2.0: a
		// device reporting 0x30000 passes and one reporting 0x10001 (1.1) fails.
		final int deviceSupportsOpenGlEs2 = configurationInfo.reqGlEsVersion >= 0x20000 ? 1 : 0;
		return deviceSupportsOpenGlEs2 == 1;
	}

	// -----------------------------------------------------------------------

	private final boolean isAppDebuggable() {
		boolean debuggable = false;
		try {
			PackageManager manager = getPackageManager();
			// The package name is fixed here; if it is not found, the exception is logged and
			// false is returned.
			ApplicationInfo appInfo = manager.getApplicationInfo(
					"org.zendedor.dweller.android", 0);
			debuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			log("Unable to find Dweller app info " + e.getMessage());
		}
		return debuggable;
	}

	// -----------------------------------------------------------------------

	public final Bitmap loadBitmap(final String fileName) {
		Bitmap b = null;
		// Only ".png" is removed to get the resource name, so "hero.png" looks for drawable
		// "hero"; getIdentifier gives 0 when there is no match.
		int id = getResources().getIdentifier(fileName.replace(".png", ""), "drawable",
				getPackageName());
		if (id > 0) {
			b = BitmapFactory.decodeResource(getResources(), id);
		}
		if (b == null) {
			// Falls back to the assets folder with the full name, including its extension, when no
			// drawable matched or decoding gave null.
			b = BitmapUtil.loadImage(getResources().getAssets(), fileName);
		}
		return b;
	}

	// -----------------------------------------------------------------------

	/**
	 * Return the display name of the given key code.
	 */
	@Override
	public final String getKeyName(final int key) {
		// Converts in two steps: the game's key code to the system code, then the system code to
		// its display text.
		return inputHandler.convertSystemKeyCodeToString(inputHandler.convertToSystemKeyCode(key));
	}

	// -----------------------------------------------------------------------

	/**
	 * Return an error message for the given throwable...
	 */
	@Override
	public final String getErrorText(final Throwable t) {
		if (t == null) {
			return "";
		}
		final StackTraceElement[] stackTrace = t.getStackTrace();
		// The length is only a starting capacity. Just the stack frames are written, one per line;
		// the throwable's message and cause are left out.
		final StringBuffer buffer = new StringBuffer(stackTrace.length);
		for (StackTraceElement element : stackTrace) {
			buffer.append(element.toString());
			buffer.append('\n');
		}
		return buffer.toString();
	}

	// -----------------------------------------------------------------------

	/**
	 * Return the interface for storing resource data
	 */
	@Override
	public final ResourceStore getStorage() {
		// Null before onCreate and after onDestroy.
		return this.saveManager;
	}

	// -----------------------------------------------------------------------

	@Override
	public final void saveRecord(final String category, final String action, final String label,
			final long value) {
		// Send the event to Google Analytics
		EasyTracker.getInstance(this).send(
				MapBuilder.createEvent(category, action, label, Long.valueOf(value)).build());
	}

	// -----------------------------------------------------------------------

	/**
	 * Open an input stream to the given resource, looking in the drawable and
	 * raw resources before the /assets/* folder.
	 */
	public final InputStream openStream(final String path) {
		InputStream is = null;
		// Keeps the text before the first dot, so "maps/level1.dat" becomes "maps/level1". The
		// path needs a dot, since substring(0, -1) throws.
		String name = path.substring(0, path.indexOf('.'));
		// Ok so check to see if this is a bitmap asset or not
		int id = getResources().getIdentifier(name, "drawable", getPackageName());
		// A drawable match wins; raw resources are tried only when no drawable has that name.
		if (id <= 0) {
			// Just check to see if it is a raw asset in fact
			id = getResources().getIdentifier(name, "raw", getPackageName());
		}
		if (id > 0) {
			is = getResources().openRawResource(id);
		}

		if (is == null) {
			// The assets lookup uses the full path. If it fails, the trace is printed and null is
			// returned.
			try {
				is = getResources().getAssets().open(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return is;
	}

	// ?------------------------------------------------------------------------

	/**
	 * Set up the default key bindings.
	 */
	@Override
	public final void initKeyBindings() {
		Command.setKeys(Command.CMD_LOOK, 96, 76, false, false);
		Command.setKeys(Command.CMD_MOVE_DOWNLEFT, 97, 97, false, false);
		Command.setKeys(Command.CMD_MOVE_DOWN, 40, 98, true, false);
		Command.setKeys(Command.CMD_MOVE_DOWNRIGHT, 99, 99, false, false);
		Command.setKeys(Command.CMD_MOVE_LEFT, 37, 100, true, false);
		Command.setKeys(Command.CMD_MOVE_CENTER, 10, 101, true, false);
		// Key 10 is also the first key of CMD_MOVE_CENTER above, so both commands are bound to it.
		Command.setKeys(Command.SELECT, 10, Integer.MAX_VALUE, true, false);
		// Back, which the canvas hands on as key 8.
		Command.setKeys(Command.CANCEL, 8, Integer.MAX_VALUE, true, false);
		Command.setKeys(Command.CMD_MOVE_RIGHT, 39, 102, true, false);
		Command.setKeys(Command.CMD_MOVE_UPLEFT, 103, 103, false, false);
		Command.setKeys(Command.CMD_MOVE_UP, 38, 104, true, false);
		Command.setKeys(Command.CMD_MOVE_UPRIGHT, 105, 105, false, false);
		Command.setKeys(Command.CMD_INVENTORY, 107, 73, false, false);
		Command.setKeys(Command.CMD_EQUIPMENT, 69, 69, false, false);
		Command.setKeys(Command.CMD_CHARACTER, 67, 67, false, false);
		Command.setKeys(Command.CMD_CYCLETARGET,
				9, 9, false, false);
		Command.setKeys(Command.CMD_MENU,
				106, 77, false, false);
		Command.setKeys(Command.CMD_EXIT,
				45, 27, false, false);
		// Tab is the target cycling key above; the minimap keeps the numpad point alone.
		Command.setKeys(Command.CMD_MINIMAP,
				110, Integer.MAX_VALUE, false, false);
		Command.setKeys(Command.CMD_QUICKSLOT1, 49, 112, false, false);
		Command.setKeys(Command.CMD_QUICKSLOT2, 50, 113, false, false);
		Command.setKeys(Command.CMD_QUICKSLOT3, 51, 114, false, false);
		Command.setKeys(Command.CMD_QUICKSLOT4, 52, 115, false, false);
		Command.setKeys(Command.CMD_QUICKSLOT5, 53, 116, false, false);
		Command.setKeys(Command.CMD_QUICKSLOT6, 54, 117, false, false);
		Command.setKeys(Command.CMD_QUICKSLOT7, 55, 118, false, false);
		Command.setKeys(Command.CMD_QUICKSLOT8, 56, 119, false, false);
		Command.setKeys(Command.CMD_QUICKSLOT9, 57, 120, false, false);
		Command.setKeys(Command.CMD_QUICKSLOT10, 48, 121, false, false);
	}

	// -----------------------------------------------------------------------

	/**
	 * Called by the canvas once its surface exists: creates and starts the main loop.
	 */
	@Override
	public final void onCanvasReady() {
		log("DwellerAndroidApplication.startMainLoop() " + mainLoop);
		// A loop is created only the first time or after showMenu has cleared it; otherwise the
		// existing one is started again.
		if (mainLoop == null) {
			mainLoop = new AndroidMainLoop(this, game);
		}
		mainLoop.startMainLoop();
	}

	// -----------------------------------------------------------------------

	@Override
	public final boolean uploadReport(final String option) {

		log("sendSaveGame() " + option);
		// Upload the save game file...
		// Residual zip files in the save folder are deleted on the way
		boolean c = false;
		// Both streams start as null so that the finally block closes only the ones still open.
		ZipOutputStream zos = null;
		FileInputStream is = null;
		// The name is built from the save folder, the version and the current time, e.g. version
		// "1.2" gives "1.2_android_<millis>_savegame.zip". The list is read before this file is
		// opened, so the new zip never zips itself.
		File zipname = new File(saveManager.getSaveDir() + File.separator + getVersion()
				+ "_android_" + System.currentTimeMillis() + "_savegame.zip");
		log("sendSaveGame() " + zipname.getName());
		try {
			String path = saveManager.getSaveDir();
			String[] files = saveManager.list();

			zos = new ZipOutputStream(new FileOutputStream(zipname));

			// Send each of the save files over...
			byte[] bytes = new byte[1024];
			int length;
			for (String file : files) {
				log("sendSaveGame() adding " + file);
				// Only non-zip files go into the archive; zips left in the folder from earlier
				// runs are deleted.
				if (!file.endsWith(".zip")) {
					// This is for zipping...
					zos.putNextEntry(new ZipEntry(file));
					is = new FileInputStream(path + file);
					while ((length = is.read(bytes)) > 0) {
						zos.write(bytes, 0, length);
					}
					zos.closeEntry();
					is.close();
					is = null;
				} else {
					// Delete the zip file...
					File old = new File(saveManager.getSaveDir() + File.separator + file);
					old.delete();
				}
			}

			// The zip is closed before the upload so that its central directory is on disk; zos is
			// nulled so finally does not close it twice.
			zos.close();
			zos = null;
			// c becomes true only when the upload reports success; any exception above leaves it
			// false.
			c = FileUpload.uploadFile(option, zipname, "savegame");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes whatever an exception left open mid-entry.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (zos != null) {
				try {
					zos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This runs even after an exception; c is then still false and the caller reports the
			// failure.
			if (c) {
				sendEmail("bugs@reports.example", "Dweller bug report (" + zipname.getName()
						+ ")", "Please describe your problem here");
			}
			// The zip is removed whether or not the upload worked.
			zipname.delete();
		}
		log("sendSaveGame() DONE");
		return c;
	}

	// -----------------------------------------------------------------------

	/**
	 * Stops the main loop and drops it: called when the canvas surface goes, and on quit.
	 */
	@Override
	public final void showMenu() {
		// Stop the main loop
		log("DwellerAndroidApplication.stopMainLoop()");
		// Nulling the loop makes onCanvasReady create a new one next time.
		if (mainLoop != null) {
			// stopMainLoop only signals the loop; unlike AndroidMainLoop.stopLoop, used in
			// onDestroy, this does not wait for the thread to end.
			mainLoop.stopMainLoop();
			mainLoop = null;
		}
	}

	// -----------------------------------------------------------------------

	/**
	 * Redraws the canvas; screens call this while they are being built.
	 */
	@Override
	public final void refreshDisplay() {
		// canvas is null after onDestroy, so this must not run once the activity is gone.
		canvas.redraw();
	}

	// -----------------------------------------------------------------------

	@Override
	public final void showMessage(final String msg) {
		// Sets the tracker's screen name field to msg, so the screen view hit sent next carries
		// the message as its screen name.
		EasyTracker.getInstance(this).set("&cd", msg);
		// Send the screen view.
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
	}

	// -----------------------------------------------------------------------

	@Override
	public void disableFullscreenMode() {
		final DwellerAndroidApplication context = this;
		// Window flags must be changed on the UI thread; the Thread object is used only as a
		// Runnable and is never started.
		this.runOnUiThread(new Thread() {
			@Override
			public final void run() {
				// The force-not-fullscreen flag is added before fullscreen is cleared, so the
				// window ends with only the non-fullscreen flag set.
				context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// The view is laid out again to pick up the window size that the flag change
				// brings.
				if (view != null) {
					view.requestLayout();
				}
			};
		});
	}

	// -----------------------------------------------------------------------

	@Override
	public final void closeMenu() {
		// Pause the main loop
		if (mainLoop != null) {
			// Only pauses the loop; the loop object is kept, unlike in showMenu.
			mainLoop.pauseMainLoop();
		}

	}

	// -----------------------------------------------------------------------

	@Override
	public void enableFullscreenMode() {
		final DwellerAndroidApplication context = this;
		this.runOnUiThread(new Thread() {
			@Override
			public final void run() {
				context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Mirrors disableFullscreenMode with the two flags swapped.
				context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				if (view != null) {
					view.requestLayout();
				}
			};
		});

	}

	// -----------------------------------------------------------------------

	@Override
	public void exit() {
		finish();
	}

	// -----------------------------------------------------------------------

	@Override
	public final boolean isRunning() {
		return false;
	}

	// -----------------------------------------------------------------------

	@Override
	public ZendarixCanvas getCanvas() {
		return canvas;
	}

	// -----------------------------------------------------------------------

	@Override
	public DataInputStream getFile(final String filename) {
		// Returns null when the asset cannot be opened, so callers must check.
		DataInputStream dis = null;
		try {
			InputStream is = assets.open(filename);
			BufferedInputStream bis = new BufferedInputStream(is);
			dis = new DataInputStream(bis);
		} catch (Exception ex) {
			System.err.println(ex);
		}
		return dis;
	}

	// -----------------------------------------------------------------------

	@Override
	public final ZendarixInputHandler getInputHandler() {
		return inputHandler;
	}

	// -----------------------------------------------------------------------

	@Override
	public MusicPlayer getMusicPlayer() {
		return musicPlayer;
	}

	// -----------------------------------------------------------------------

	@Override
	public String getPreferredLocale() {
		Locale locale = Locale.getDefault();
		// The language code ("sv", "vi"), which Localiser matches; the country ("SE") would not.
		return locale.getLanguage();
	}

	// -----------------------------------------------------------------------

	@Override
	public SoundManager getSoundManager() {
		return soundManager;
	}

	// -----------------------------------------------------------------------

	@Override
	public String getVersion() {
		// "?" is returned when the package info cannot be found.
		String version = "?";
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo("org.zendedor.dweller.android",
					0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log("Unable to find Dweller package info " + e.getMessage());
		}
		return version;
	}

	// -----------------------------------------------------------------------

	@Override
	public void handleLogEvent(final int level, final String text) {
		// The level is ignored; every event goes to log.
		log(text);
	}

	// -----------------------------------------------------------------------

	@Override
	public boolean hasBrowserSupport() {
		return true;
	}

	// -----------------------------------------------------------------------

	@Override
	public boolean hasEmailSupport() {
		return true;
	}

	// -----------------------------------------------------------------------

	/**
	 * Return true if the current application is debuggable...
	 */
	@Override
	public boolean isDebuggable() {
		return debuggable;
	}

	// -----------------------------------------------------------------------

	@Override
	public boolean launchURL(final String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		boolean callable = false;
		try {
			startActivity(browserIntent);
			// Reached only when startActivity did not throw, for example when some app can handle
			// the view intent.
			callable = true;
		} catch (Exception ex) {
			// Unable to invoke browser intent...
		}
		return callable;
	}

	// -----------------------------------------------------------------------

	@Override
	public ZendarixImage loadImage(final String filename) {
		// loadBitmap can return null, and that null is passed on into the image.
		Bitmap b = loadBitmap(filename);
		// The cast matches the canvas built in onCreate, because both use the same supportsGlEs
		// test.
		return supportsGlEs() ? new ZendarixAndroidGLImage(b,
				(DwellerAndroidGLCanvas) canvas) : new ZendarixAndroidImage(b,
				(DwellerAndroidCanvas) canvas);
	}

	// -----------------------------------------------------------------------

	@Override
	public void log(final String text) {
		// Each line is written both to the Android log and to standard output.
		Log.d("DwellerAndroidActivity", text);
		System.out.println(text);
	}

	// -----------------------------------------------------------------------

	/** Called at first creation */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("DwellerAndroidApplication.onCreate()");
		// No title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Makes the hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		assets = getAssets();

		// Create sound manager
		soundManager = new AndroidSoundManager(assets);
		musicPlayer = new AndroidMusicPlayer(assets);

		if (supportsGlEs()) {
			DwellerAndroidGLCanvas glCanvas = new DwellerAndroidGLCanvas(this, assets, this);
			this.view = glCanvas;
			this.canvas = glCanvas;
		} else {
			DwellerAndroidCanvas plainCanvas = new DwellerAndroidCanvas(this, assets);
			this.view = plainCanvas;
			this.canvas = plainCanvas;
		}
		// The game singleton gets this activity before the input handler is built around it.
		this.game = GameHandler.getInstance();
		this.game.setApplication(this);

		inputHandler = new ZendarixAndroidInputHandler(game);
		this.saveManager = new SaveFileStorage(this);
		this.debuggable = isAppDebuggable();

		// Request focus so initial keyboard events are recognised
		this.view.requestFocus();
		// The view that was chosen above becomes the whole content of the activity.
		setContentView(view);
	}

	// -----------------------------------------------------------------------

	@Override
	public void onDestroy() {
		log("DwellerAndroidApplication.onDestroy()");

		// Stop the main loop...
		if (mainLoop != null) {
			// stopLoop waits for the loop thread to end, so the game statics below are reset only
			// after the loop has finished.
			mainLoop.stopLoop();
		}

		if (game != null) {
			GameHandler.resetStatics();
		}

		if (soundManager != null) {
			soundManager.stop();
		}

		// mainLoop is not cleared here, only the game, canvas, storage and asset references.
		game = null;
		canvas = null;
		saveManager = null;
		assets = null;
		super.onDestroy();
	}

	// -----------------------------------------------------------------------

	@Override
	public void onPause() {
		log("DwellerAndroidApplication.onPause()");

		// Pause the main loop
		if (mainLoop != null) {
			mainLoop.pauseMainLoop();
		}

		// Pause the sound output
		if (soundManager != null) {
			soundManager.pause();
		}

		// Pause the music playing
		if (musicPlayer != null) {
			musicPlayer.pause();
		}

		// Notify the canvas that the application has been paused
		if (canvas != null) {
			canvas.onApplicationPaused();
		}
		// The superclass is called last here, while onResume calls it first, before the loop and
		// sound restart.
		super.onPause();
	}

	// -----------------------------------------------------------------------

	@Override
	public void onResume() {
		log("DwellerAndroidApplication.onResume()");
		super.onResume();

		// Resume the main loop
		if (mainLoop != null) {
			mainLoop.resumeMainLoop();
		}

		// Resume the sound output
		if (soundManager != null) {
			soundManager.resume();
		}

		// Resume the music playing
		if (musicPlayer != null) {
			musicPlayer.resume();
		}

		// Notify the canvas that the application has been resumed
		if (canvas != null) {
			canvas.onApplicationResumed();
		}
	}

	// -----------------------------------------------------------------------

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			if (game != null) {
				// The game is saved whenever Android asks for instance state; a failure is printed
				// and the Bundle is left unchanged.
				game.saveGame();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}

	// -----------------------------------------------------------------------

	@Override
	public void render(final ZendarixGraphics graphics) {
		if (game != null) {
			// Nothing is drawn once onDestroy has cleared game.
			game.render(graphics);
		}
	}

	// -----------------------------------------------------------------------

	@Override
	public void screenSizeChanged() {
		// The canvas has changed size so we update the game view elements to
		// reflect the change accordingly...
		if (game != null) {
			// Tells the root view element to lay itself out again for the new canvas size.
			game.getRoot().canvasSizeChanged();
		}
	}

	// -----------------------------------------------------------------------

	@Override
	public boolean sendEmail(final String address, final String subject, final String body) {
		Intent mail = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type makes Android offer only apps that handle email.
		mail.setType("message/rfc822");
		mail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
		mail.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		mail.putExtra(android.content.Intent.EXTRA_TEXT, body);
		// false is returned even when the mail app opens; if no app handles the intent,
		// startActivity throws.
		startActivity(mail);
		return false;
	}

	// -----------------------------------------------------------------------

}
