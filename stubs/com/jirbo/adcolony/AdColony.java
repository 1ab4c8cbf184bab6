// Stand-in for the AdColony ad SDK, which no registry here serves: only the members the app calls.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
	}

	public static void resume(Activity activity) {
	}

	public static void pause() {
	}
}
