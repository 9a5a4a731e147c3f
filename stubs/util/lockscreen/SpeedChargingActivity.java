// Stand-in for the lock-screen ad network, which can't be had here: AdHelper fills the container
// with a plain view that names the ad unit.
package util.lockscreen;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SpeedChargingActivity {
	public static class AdHelper {
		public static String adUnitId = "lockscreen_native";

		public static void showNativeAd(Activity activity, ViewGroup container, boolean option1,
				boolean option2, String adUnitId) {
			TextView adView = new TextView(activity);
			adView.setText("Ad: " + adUnitId);
			container.removeAllViews();
			container.addView(adView);
		}
	}
}
