/*
 * Asks for the player's name, prefilled from the NAME extra. OK returns the name in NAME under
 * resultOk; Cancel returns only resultCancel. A subclass can swap these two codes.
 */
package com.renvilor.lmou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

/**
 * Demana el nom del jugador: OK el torna a l'extra NAME.
 */
public class RequestNameActivity extends Activity implements OnClickListener {

	protected EditText eName = null;
	protected int resultOk = MainActivity.REQUEST_NAME_OK;
	protected int resultCancel = MainActivity.REQUEST_NAME_CANCEL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entrar_nom);
		this.eName = (EditText) findViewById(R.id.eName);
		this.eName.setText(getIntent().getStringExtra("NAME"));
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The text goes back as typed, even when empty. No check is made here.
		if (v.getId() == R.id.btnOk) setResult(resultOk, new Intent().putExtra("NAME", eName.getText().toString()));
		else setResult(resultCancel);
		finish();
	}
}
