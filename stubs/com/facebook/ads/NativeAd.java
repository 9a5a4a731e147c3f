// Stand-in for the ad network's SDK, which can't be had here: only the members the player calls.
// loadAd answers no fill (onError), unless a test has set fill; then it loads at once with plain values.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
	public static boolean fill = false;

	public enum MediaCacheFlag {
		ALL
	}

	public static class Image {
		public int getWidth() {
			return 1200;
		}

		public int getHeight() {
			return 628;
		}
	}

	final String placementId;
	AdListener listener = null;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(MediaCacheFlag flag) {
		if (fill) {
			listener.onAdLoaded(this);
		} else {
			listener.onError(this, new AdError());
		}
	}

	public String getAdTitle() {
		return "Ad for " + placementId;
	}

	public String getAdCallToAction() {
		return "Open";
	}

	public Image getAdIcon() {
		return new Image();
	}

	public Image getAdCoverImage() {
		return new Image();
	}

	/**
	 * Sets no image, unlike the SDK, which downloads it into the view.
	 */
	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
	}

	/**
	 * Registers no click or impression handling.
	 */
	public void registerViewForInteraction(View view) {
	}
}
