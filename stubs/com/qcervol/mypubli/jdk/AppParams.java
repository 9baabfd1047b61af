// Plain stand-in for the ad library com.qcervol.mypubli (not to be had): it keeps the values the
// app gives it, shows a placeholder where a banner or an interstitial would go, and no ad.
package com.qcervol.mypubli.jdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;
import java.util.TreeMap;

public class AppParams {

	private final Activity activity;
	private final PubliInterface app;
	private final Map<String, String> valors = new TreeMap<String, String>();
	private LinearLayout surfaceTop = null;
	private LinearLayout surfaceBottom = null;
	private int position = 0;

	public AppParams(Activity activity, String packageName){
		this.activity = activity;
		this.app = (PubliInterface) activity;
		valors.put("package", packageName);
	}

	public void setDefaultBanner(int network, String id){
		valors.put("banner", network + " " + id);
	}

	public void setDefaultInterstitial(int network, String id){
		valors.put("interstitial", network + " " + id);
	}

	public void setDefaultPopup(int network, String id, int delay, int interval){
		valors.put("popup", network + " " + id + " " + delay + " " + interval);
	}

	public void setDefaultPosition(int position){
		this.position = position;
		valors.put("position", String.valueOf(position));
	}

	public void setSurface(LinearLayout top, LinearLayout bottom){
		this.surfaceTop = top;
		this.surfaceBottom = bottom;
	}

	public void setAppLanguage(String language){
		valors.put("language", language);
	}

	public void setDeveloper(String developer){
		valors.put("developer", developer);
	}

	public void setSelfPromotion(String selfPromotion){
		valors.put("selfPromotion", String.valueOf(selfPromotion));
	}

	public void init(){
		app.onHandle(this, "INIT_PUBLICITAT", null);
	}

	/** Un rotul on aniria el banner: a dalt amb la posicio 0, a baix amb qualsevol altra. */
	public void initPublicitat(){
		LinearLayout surface = position == 0 ? surfaceTop : surfaceBottom;
		if (surface == null) return;
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		surface.removeAllViews();
		surface.addView(banner);
	}

	public void showInterstitial(int network){
		Toast.makeText(activity, "Ad " + network, Toast.LENGTH_SHORT).show();
	}

	public boolean showPopup(){
		return false;
	}

	public void showVariables(){
		new AlertDialog.Builder(activity).setMessage(valors.toString().replace(", ", "\n")).show();
	}

	/** Sense anunci, la sortida acaba de seguida. */
	public void exit(){
		app.onHandle(this, "INTERTITIAL_COMPLITED", null);
	}

	public void destroy(){
	}
}
