package com.belnenor.livewaterfalllivewallpaper;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
