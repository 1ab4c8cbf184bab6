package com.belnenor.livewaterfalllivewallpaper;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appbrain.AppBrainBanner;

/**
 * Settings row that shows the preference's own content with an AppBrain banner appended
 * underneath.
 */
public class BannerWrapper extends Preference {

    public BannerWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BannerWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerWrapper(Context context) {
        super(context);
    }

    /**
     * The cast below needs the view from super.onCreateView to be a LinearLayout. A layout with
     * any other root throws ClassCastException.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        // Create the original Preference View
        View view = super.onCreateView(parent);

        // Create the AppBrainBanner you would like to be contained inside this preference.
        AppBrainBanner banner = new AppBrainBanner(getContext());

        // Add the banner to the LinearLayout.
        ((LinearLayout) view).addView(banner);

        // Request that the banner loads an ad.
        banner.requestAd();

        return view;
    }

}
