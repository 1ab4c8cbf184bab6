/*
 * Base libGDX listener: subclasses declare needsGL20, and dispose does nothing.
 */
package com.belnenor.livewaterfalllivewallpaper;

import com.badlogic.gdx.ApplicationListener;

public abstract class GdxTemplate implements ApplicationListener {

	public abstract boolean needsGL20();

	@Override
	public void dispose() {
	}
}
