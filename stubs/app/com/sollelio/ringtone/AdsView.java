package com.sollelio.ringtone;

import android.app.Activity;

/**
 * Stand-in for the ad banner service, which is not rebuilt here: the screens call it as they
 * would the real banner, and it shows nothing.
 */
public class AdsView {

	public static void createAdWhirl(Activity activity) {
	}
}
