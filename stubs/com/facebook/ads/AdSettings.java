// Stand-in for the ad network's SDK, which can't be had here: only the members the player calls.
package com.facebook.ads;

public class AdSettings {
	/**
	 * Does nothing here; the SDK registers the device hash so that device gets test ads.
	 */
	public static void addTestDevice(String deviceHash) {
	}
}
