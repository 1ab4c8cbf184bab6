/*
 * Runs the wallpaper as a libGDX live wallpaper service. onCreateApplication stores the default
 * display and this instance in static fields, then initializes the backend with LWPListener, which
 * is the water renderer plus empty wallpaper callbacks. The display is stored before initialize
 * because the renderer's create() reads its rotation and size.
 */
package com.belnenor.livewaterfalllivewallpaper;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;

public class MainWallpaperService extends AndroidLiveWallpaperService {
	/**
	 * Read by WallpaperRenderEngine.create(); it stays null until onCreateApplication runs.
	 */
	public static Display display = null;
	public static final String SHARED_PREFS_NAME = "adv_lwp_settings";
	public static MainWallpaperService instance = null;

	@Override
	public void onCreateApplication() {

		super.onCreateApplication();
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		instance = this;
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// Selects the GLES 1.x path, matching the renderer's needsGL20() returning false and its
		// GL10 fixed-function calls.
		cfg.useGL20 = false;
		// Without this the wallpaper would not receive the touches that make ripples.
		cfg.getTouchEventsForLiveWallpaper = true;

		ApplicationListener listener = new LWPListener(
				this.getApplicationContext());
		initialize(listener, cfg);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public static class LWPListener extends WallpaperRenderEngine implements
			AndroidWallpaperListener {

		public LWPListener(Context context) {
			super(context);

		}

		@Override
		public void offsetChange(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
		}

		@Override
		public void previewStateChange(boolean isPreview) {
		}
	}

}
