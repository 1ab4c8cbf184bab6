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

	private final MainPreferencesActivity activity = Robolectric
			.buildActivity(MainPreferencesActivity.class).setup().get();

	private void change(String key, Object value) {
		SharedPreferences.Editor editor = activity.getPreferenceScreen().getSharedPreferences().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changedSettingsReachTheWallpaperAndBackgroundShowsAnAd() {
		for (String key : new String[] {"water_enable", "ripple_size", "random_drops_enable", "background_img"}) {
			assertNotNull(key, activity.findPreference(key));
		}

		change("ripple_size", "3");
		change("water_enable", false);
		change("random_drops_enable", true);
		assertEquals(6, WallpaperRenderEngine.ripple_size);
		assertFalse(WallpaperRenderEngine.water_enable);
		assertTrue(WallpaperRenderEngine.random_drops_enable);
		assertEquals(0, activity.interstitial_Ad.shown);

		change("background_img", "2");
		assertEquals(2, WallpaperRenderEngine.background_img);
		assertEquals(1, activity.interstitial_Ad.shown);
	}

	@Test
	public void bannerRowHoldsRequestedBanner() {
		ListView list = activity.getListView();
		AppBrainBanner banner = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			if (row.getChildAt(row.getChildCount() - 1) instanceof AppBrainBanner) {
				banner = (AppBrainBanner) row.getChildAt(row.getChildCount() - 1);
			}
		}
		assertNotNull(banner);
		assertTrue(banner.adRequested);
	}
}
