// Stand-in for the AppBrain ad SDK's banner, which no registry here serves: an empty view that
// remembers it was asked for an ad; no ad can load here.
package com.appbrain;

import android.content.Context;
import android.view.View;

public class AppBrainBanner extends View {
	public boolean adRequested = false;

	public AppBrainBanner(Context context) {
		super(context);
	}

	public void requestAd() {
		adRequested = true;
	}
}
