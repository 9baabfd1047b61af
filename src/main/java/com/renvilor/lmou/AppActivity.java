package com.renvilor.lmou;

import android.os.Bundle;

import com.google.gson.Gson;

/**
 * El que el joc (GameView) i l'AppHandler demanen a l'activitat.
 */
public interface AppActivity {

	public void refresh(Bundle bundle);

	public int getPixels(int dps);

	public Gson getJson();

	public void onGameEnd();
}
