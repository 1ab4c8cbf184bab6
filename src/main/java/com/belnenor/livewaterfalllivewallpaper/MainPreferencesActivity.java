/*
 * Shows the wallpaper settings screen from R.xml.adv_lwp_settings and copies each preference
 * change straight into the static fields of WallpaperRenderEngine, which the running wallpaper
 * reads on its next frame. The change listener is registered in onResume and removed in onPause,
 * so it is active only while the screen is visible. onCreate prepares two ad objects, and a change
 * of the background image shows one of them.
 */
package com.belnenor.livewaterfalllivewallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.appbrain.AppBrain;
import com.appnext.ads.interstitial.Interstitial;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;

public class MainPreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	Interstitial interstitial_Ad;
	AdColonyVideoAd ad;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.adv_lwp_settings);
		AppBrain.init(this);
	
		try {
			// If configuration throws, ad stays null and onSharedPreferenceChanged falls back to
			// the interstitial.
			AdColony.configure(this, "version:1.0,store:google",
					"YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");

			ad = new AdColonyVideoAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
		interstitial_Ad = new Interstitial(this,
				"YOUR_APPNEXT_PLACEMENT_ID");

	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Reads the same keys and defaults as WallpaperRenderEngine.loadPreferences; ripple sizes
		// are stored as strings, so "2" becomes 4.
		WallpaperRenderEngine.water_enable = sharedPreferences.getBoolean(
				"water_enable", true);
		WallpaperRenderEngine.ripple_size = Integer.parseInt(sharedPreferences
				.getString("ripple_size", "2")) * 2;
		WallpaperRenderEngine.random_drops_enable = sharedPreferences
				.getBoolean("random_drops_enable", false);
		WallpaperRenderEngine.setBackground(Integer
				.parseInt(sharedPreferences.getString("background_img", "1")));
		WallpaperRenderEngine.updateParticles();
		// Only a background change shows an ad: the video ad when it is loaded, otherwise the
		// interstitial.
		if (key.equals("background_img")) {
			if (ad != null && ad.isReady()) {
				ad.show();
			} else {
				interstitial_Ad.showAd();
			}
		}
			
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		AdColony.resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		AdColony.pause();
	}
	@Override
	public void onBackPressed() {
	    super.onBackPressed();    
	}
}
