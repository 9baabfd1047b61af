/*
 * Reuses the name screen for a finished game. It shows the SCORE extra, and OK and Cancel then
 * return the save and don't-save codes.
 */
package com.renvilor.lmou;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

/**
 * La puntuacio d'una partida acabada: Desa (amb el nom) o No desis.
 */
public class GameScoreActivity extends RequestNameActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The two codes are read only when a button is clicked, so setting them after
		// super.onCreate still takes effect.
		this.resultOk = MainActivity.RECORD_SAVE;
		this.resultCancel = MainActivity.RECORD_DONT_SAVE;
		((TextView) findViewById(R.id.tText)).setText(getString(R.string.puntuacio, getIntent().getIntExtra("SCORE", 0)));
		((Button) findViewById(R.id.btnOk)).setText(R.string.desar);
		((Button) findViewById(R.id.btnCancel)).setText(R.string.no_desar);
	}
}
