package com.renvilor.lmou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Una llista per triar: la fila i torna com a resultat i.
 */
public class ComboActivity extends Activity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combo);
		// Cancel·lar i Back no trien res: RETURN_NONE es l'unic resultat que MainActivity ignora.
		setResult(MainActivity.RETURN_NONE);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.caption)).setText(intent.getStringExtra("CAPTION"));
		TextView subCaption = (TextView) findViewById(R.id.subCaption);
		subCaption.setText(intent.getStringExtra("SUBCAPTION"));
		if (intent.getStringExtra("SUBCAPTION") == null) subCaption.setVisibility(View.GONE);
		View btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		if (!intent.getBooleanExtra("SHOW_CANCEL_BUTTON", true)) btnCancel.setVisibility(View.GONE);

		// Una entrada null no es mostra, i cada fila guarda el seu index.
		LinearLayout llista = (LinearLayout) findViewById(R.id.llista);
		String[] strings = intent.getStringArrayExtra("STRINGS");
		for (int cont = 0; cont < strings.length; cont++) {
			if (strings[cont] == null) continue;
			Button fila = new Button(this);
			fila.setText(strings[cont]);
			fila.setTag(cont);
			fila.setOnClickListener(this);
			llista.addView(fila);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) setResult((Integer) v.getTag());
		finish();
	}
}
