// Stand-in for Google's AdMob SDK (an ad service, not rebuilt here): initialize does nothing and
// no ads are shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/**
	 * In the real SDK this call starts Google's ad services.
	 */
	public static void initialize(Context context) {
	}
}
