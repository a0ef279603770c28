package org.zendedor.dweller.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui.DwellerLoop;

/**
 * The AndroidMainLoop runs the game loop in its own thread.
 */
public final class AndroidMainLoop extends DwellerLoop {

	// -----------------------------------------------------------------------
	// INSTANCE VARIABLES
	// -----------------------------------------------------------------------

	private static final LogInstance LOG = Logger.createLogger("AndroidMainLoop");

	// -----------------------------------------------------------------------

	private Context context;

	// -----------------------------------------------------------------------
	// CONSTRUCTORS
	// -----------------------------------------------------------------------

	public AndroidMainLoop(final DwellerAndroidApplication app, final GameHandler game) {
		// The game and app are handed to DwellerLoop, which runs the loop thread.
		super(app, game, 40);
		LOG.debug("AndroidMainLoop() " + this);
		this.context = app;
	}

	// -----------------------------------------------------------------------
	// UTILITIES
	// -----------------------------------------------------------------------

	/**
	 * Returns true if we have permission to write to external storage.
	 */
	private boolean redraw() {
		// Also covers permissions held by an IPC caller, not just this process.
		return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	// -----------------------------------------------------------------------

	/**
	 * This stops the loop cleanly
	 */
	@Override
	protected final void stopLoop() {
		if (this.app.isDebuggable()) {
			this.redraw();
		}

		// Stop the loop
		this.stopMainLoop();

		// Now wait for the thread to stop
		boolean pending = true;
		boolean interrupted = false;
		// An interrupt does not end the wait; join is retried until the loop thread has finished.
		// The interrupt status is restored once the wait is over.
		while (pending) {
			try {
				this.join();
				pending = false;
			} catch (InterruptedException ex) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	// -----------------------------------------------------------------------

	@Override
	protected final void init() {
		LOG.debug("init() " + this);
		// The permission check runs before the base initialisation, and only in debuggable builds.
		if (this.app.isDebuggable()) {
			this.redraw();
		}
		// Let the super class do the main init
		super.init();
	}

	// -----------------------------------------------------------------------
}
