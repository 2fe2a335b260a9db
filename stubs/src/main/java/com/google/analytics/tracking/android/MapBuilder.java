// Stand-in for Google Analytics' MapBuilder: not the real library; an event hit as a plain map.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
	private final Map<String, String> hit = new LinkedHashMap<>();

	private MapBuilder() {
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder b = new MapBuilder();
		b.hit.put("type", "event");
		b.hit.put("category", category);
		b.hit.put("action", action);
		b.hit.put("label", label);
		b.hit.put("value", String.valueOf(value));
		return b;
	}

	public Map<String, String> build() {
		return new LinkedHashMap<>(hit);
	}
}
