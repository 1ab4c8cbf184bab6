// Stand-in for the AdColony ad SDK's video ad, which no registry here serves: no ad can load here,
// so it is never ready.
package com.jirbo.adcolony;

public class AdColonyVideoAd {

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
