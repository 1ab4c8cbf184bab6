// Stand-in for the AppBrain ad SDK, which no registry here serves: only the member the app calls.
package com.appbrain;

import android.content.Context;

public class AppBrain {

	/**
	 * Empty here, unlike the real SDK's initialisation.
	 */
	public static void init(Context context) {
	}
}
