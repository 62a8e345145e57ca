// Stand-in for Google Analytics' HitBuilders: builds a hit as a plain map that the stand-in
// Tracker drops.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {
		protected final Map<String, String> hit = new HashMap<String, String>();

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}

	public static class EventBuilder extends AppViewBuilder {

		public EventBuilder setCategory(String category) {
			// Plain keys here; the real builder stores "&ec", "&ea" and "&el".
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}
	}
}
