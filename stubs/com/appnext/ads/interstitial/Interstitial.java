// Stand-in for the Appnext ad SDK's interstitial, which no registry here serves: it shows
// nothing and remembers how often it was asked to.
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {
	public int shown = 0;

	public Interstitial(Context context, String placementId) {
	}

	public void showAd() {
		shown++;
	}
}
