// Stand-in for the licence service: it always refuses, so App.licensed stays false.
package com.obvaro.splspectrumanalyzer;

import android.app.Activity;

public class LicenseChecker {

	public static void check(Activity activity) {
		App.licensed = false;
	}
}
