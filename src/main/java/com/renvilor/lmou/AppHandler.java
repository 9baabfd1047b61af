package com.renvilor.lmou;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Porta el Bundle de cada missatge al refresh de l'activitat, al fil principal.
 */
public class AppHandler extends Handler {

	private AppActivity activity = null;

	public AppHandler(AppActivity activity){
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		this.activity.refresh(msg.getData());
	}
}
