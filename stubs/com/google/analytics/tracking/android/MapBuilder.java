package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder (com.google.analytics.tracking.android), which no
 * registry serves. It builds the hit parameters that EasyTracker.send takes.
 */
public final class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder(final String hitType) {
		map.put("&t", hitType);
	}

	/**
	 * An event hit with its category, action, label and value.
	 */
	public static MapBuilder createEvent(final String category, final String action,
			final String label, final Long value) {
		MapBuilder builder = new MapBuilder("event");
		builder.map.put("&ec", category);
		builder.map.put("&ea", action);
		builder.map.put("&el", label);
		builder.map.put("&ev", value == null ? null : value.toString());
		return builder;
	}

	/**
	 * A screen view hit.
	 */
	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	/**
	 * Return the hit parameters.
	 */
	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
