// Stand-in for the ad network's SDK, which can't be had here: only the members the player calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
	public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
		super(context);
		// Shows a plain text label, where the SDK's view shows the AdChoices icon and link.
		setText("AdChoices");
	}
}
