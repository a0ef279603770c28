package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android), which no
 * registry serves. It keeps the fields set on it and sends nothing.
 */
public final class EasyTracker {

	private static EasyTracker instance = null;

	private final Hashtable fields = new Hashtable();

	private EasyTracker() {
	}

	/**
	 * Return the one tracker; the context is not used.
	 */
	public static synchronized EasyTracker getInstance(final Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	/**
	 * Set a field that later hits would carry, for example "&cd" (the screen name).
	 */
	public synchronized void set(final String key, final String value) {
		fields.put(key, value);
	}

	/**
	 * Send a hit: this stand-in sends nothing.
	 */
	public void send(final Map<String, String> hit) {
	}
}
