// Stand-in for Google Analytics v4's HitBuilders (not served): builds a hit's parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class HitBuilder<T extends HitBuilder> {
		final Map<String, String> mParams = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		public T set(String key, String value) {
			// A null key is stored here as given, unlike Google Analytics, which skips it and logs
			// a warning.
			mParams.put(key, value);
			return (T) this;
		}

		public T setNewSession() {
			return set("&sc", "start");
		}

		public T setCustomDimension(int index, String dimension) {
			return set("&cd" + index, dimension);
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public EventBuilder setValue(long value) {
			return set("&ev", String.valueOf(value));
		}
	}
}
