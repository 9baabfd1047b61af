package com.renvilor.lmou.utils;

import android.app.Activity;
import android.content.Intent;

public class AppUtils {

	/** Comparteix el text amb el selector d'aplicacions del sistema. */
	public static void shareToSocialApps(Activity activity, String title, String text){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
