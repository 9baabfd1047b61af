/*
 * Asks the player to rate the app and returns the chosen button as the result code.
 */
package com.renvilor.lmou;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Demana el vot a la botiga: Vota, Un altre dia o Ja he votat.
 */
public class GooglePlayVoteActivity extends Activity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.votar);
		findViewById(R.id.btnVotar).setOnClickListener(this);
		findViewById(R.id.btnUnAltreDia).setOnClickListener(this);
		findViewById(R.id.btnJaHeVotat).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnVotar) {
			// Opens the store page for APP_PACKAGE and then finishes with GOOGLE_PLAY_VOTAR.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.APP_PACKAGE)));
			setResult(MainActivity.GOOGLE_PLAY_VOTAR);
		} else if (v.getId() == R.id.btnJaHeVotat) setResult(MainActivity.GOOGLE_PLAY_JA_HE_VOTAT);
		else setResult(MainActivity.GOOGLE_PLAY_UN_ALTRE_DIA);
		finish();
	}
}
