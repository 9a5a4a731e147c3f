// Stand-in for the ad network's SDK, which can't be had here: only the members the player calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Autoplay is ignored; no media plays.
	 */
	public void setAutoplay(boolean autoplay) {
	}

	// Shows a plain grey area where the ad's media would play.
	public void setNativeAd(NativeAd ad) {
		setBackgroundColor(Color.GRAY);
	}
}
