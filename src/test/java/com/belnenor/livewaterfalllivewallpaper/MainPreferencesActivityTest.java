/*
 * Robolectric tests of the preference activity. One writes settings and checks that they land in
 * WallpaperRenderEngine's static fields and that only a background change shows an interstitial.
 * The other checks that a list row ends with a banner that asked for an ad.
 */
package com.belnenor.livewaterfalllivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.appbrain.AppBrainBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPreferencesActivityTest {

	/**
	 * setup() drives the activity through create, start and resume, and JUnit builds a fresh
	 * instance for each test method.
	 */
	private final MainPreferencesActivity activity = Robolectric
			.buildActivity(MainPreferencesActivity.class).setup().get();

	@Test
	public void changedSettingsReachTheWallpaperAndBackgroundShowsAnAd() {
		// The key doubles as the assertion message, so a failure names the missing preference.
		for (String key : new String[] {"water_enable", "ripple_size", "random_drops_enable", "background_img"}) {
			assertNotNull(key, activity.findPreference(key));
		}

		// Writes go to the screen's own preferences store, each committed one key at a time.
		SharedPreferences prefs = activity.getPreferenceScreen().getSharedPreferences();
		prefs.edit().putString("ripple_size", "3").commit();
		prefs.edit().putBoolean("water_enable", false).commit();
		prefs.edit().putBoolean("random_drops_enable", true).commit();
		// Runs the tasks queued on the main looper, so work posted by the commits finishes before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// The stored string "3" is expected to arrive as the int 6.
		assertEquals(6, WallpaperRenderEngine.ripple_size);
		assertFalse(WallpaperRenderEngine.water_enable);
		assertTrue(WallpaperRenderEngine.random_drops_enable);
		// None of these three keys may show an interstitial.
		assertEquals(0, activity.interstitial_Ad.shown);

		prefs.edit().putString("background_img", "2").commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, WallpaperRenderEngine.background_img);
		// The background change alone raises the count from 0 to 1.
		assertEquals(1, activity.interstitial_Ad.shown);
	}

	@Test
	public void bannerRowHoldsRequestedBanner() {
		ListView list = activity.getListView();
		AppBrainBanner banner = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Rows that are not ViewGroups would fail the cast. Only the last child of each row is
			// checked.
			if (row.getChildAt(row.getChildCount() - 1) instanceof AppBrainBanner) {
				banner = (AppBrainBanner) row.getChildAt(row.getChildCount() - 1);
			}
		}
		assertNotNull(banner);
		assertTrue(banner.adRequested);
	}
}
