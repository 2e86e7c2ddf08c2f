// A stand-in for Google Analytics v3's MapBuilder, used because no registry serves that SDK and
// tracking is not rebuilt here: it builds the hit as a plain map of the values given.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a hit for Tracker.send.
 */
public class MapBuilder {
	private final Map<String, String> mMap = new HashMap<String, String>();

	private MapBuilder() {
	}

	/**
	 * An event hit.
	 */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.mMap.put("category", category);
		builder.mMap.put("action", action);
		builder.mMap.put("label", label);
		builder.mMap.put("value", value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mMap);
	}
}
