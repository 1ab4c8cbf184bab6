/*
 * Robolectric tests of the live wallpaper service with libGDX's native loading switched off. One
 * drives an engine through onCreate and onSurfaceCreated and checks the static state this sets:
 * the service instance, the display, settings copied from preferences, the Gdx globals and the
 * touchability flags. The other calls the listener's composeTexture twice under mocked Texture
 * construction and checks that the first texture is disposed and the second kept.
 */
package com.belnenor.livewaterfalllivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainWallpaperServiceTest.ShadowEngine.class)
public class MainWallpaperServiceTest {

	static {
		// libGDX's desktop natives are x86-only, and no test draws
		GdxNativesLoader.disableNativesLoading = true;
	}

	/** Robolectric never attaches the engine to the wallpaper system, which answers isPreview(). */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		@Implementation
		protected boolean isPreview() {
			// Fixed at false, so any code that branches on isPreview() takes the non-preview path
			// in every test here.
			return false;
		}
	}

	@Test
	public void surfaceCreatedStartsListenerWithStoredSettings() {
		// Stored before the service exists, so surface creation can read them. water_enable is
		// left unset, and the test expects it to be true.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ripple_size", "3").putBoolean("random_drops_enable", true)
				.putString("background_img", "2").commit();

		MainWallpaperService service = Robolectric.buildService(MainWallpaperService.class).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		// Follows the order the wallpaper system uses: onCreate, then onSurfaceCreated.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());

		assertSame(service, MainWallpaperService.instance);
		assertNotNull(MainWallpaperService.display);
		assertEquals(6, WallpaperRenderEngine.ripple_size);
		assertTrue(WallpaperRenderEngine.random_drops_enable);
		assertTrue(WallpaperRenderEngine.water_enable);
		assertEquals(2, WallpaperRenderEngine.background_img);
		// Gdx.app is a process-wide global, so this checks which listener the last-created app
		// holds.
		assertTrue(Gdx.app.getApplicationListener() instanceof MainWallpaperService.LWPListener);
		assertSame(service.getLiveWallpaper(), Gdx.app);
		assertNotNull(Gdx.graphics);
		// touches reach the wallpaper, for render()'s ripples
		int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
		assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Test
	public void recomposedTextureReleasesThePreviousOne() {
		Context context = RuntimeEnvironment.getApplication();
		// The listener is used without a service, so Gdx.files is set by hand over the app's
		// assets.
		Gdx.files = new AndroidFiles(context.getAssets());
		// Built directly, with no surface or GL context.
		WallpaperRenderEngine engine = new MainWallpaperService.LWPListener(context);
		// no OpenGL here: the textures are mocks
		try (MockedConstruction<Texture> textures = Mockito.mockConstruction(Texture.class)) {
			// composeTexture is not public, so it is invoked by reflection.
			ReflectionHelpers.callInstanceMethod(engine, "composeTexture");
			ReflectionHelpers.callInstanceMethod(engine, "composeTexture");

			// One Texture is built per call. The first must be disposed, and the second stays as
			// the current one.
			assertEquals(2, textures.constructed().size());
			Mockito.verify(textures.constructed().get(0)).dispose();
			Mockito.verify(textures.constructed().get(1), Mockito.never()).dispose();
		}
	}
}
