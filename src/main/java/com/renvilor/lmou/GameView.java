/*
 * Holds what every game view shares: the host activity seen as an AppActivity, the audio switch,
 * the best score read from the game properties and a beep generator. The generator is created on
 * first use and released by finish.
 */
package com.renvilor.lmou;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;

import java.util.Properties;

/**
 * La part comuna de qualsevol joc: l'activitat, el so i la millor puntuacio.
 */
public abstract class GameView extends View {

	protected AppActivity activity = null;
	protected boolean audio = true;
	protected long maxScore = 0;
	private ToneGenerator tone = null;

	public GameView(Activity activity, Properties gameProps) {
		super(activity);
		this.activity = (AppActivity) activity;
		// A missing game.maxScore gives 0. A non-numeric value makes parseLong throw, so the view
		// is not built.
		this.maxScore = Long.parseLong(gameProps.getProperty("game.maxScore", "0"));
	}

	public void setAudio(boolean audio) {
		this.audio = audio;
	}

	public void refresh() {
		invalidate();
	}

	public long getMaxScore() {
		return this.maxScore;
	}

	/** Un to curt, nomes amb el so activat. */
	protected void playTone() {
		if (!this.audio) return;
		// Created lazily at volume 80 of 100. If a beep is played after finish, a new generator is
		// built.
		if (this.tone == null) this.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
		this.tone.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
	}

	public void finish() {
		if (this.tone != null) this.tone.release();
		this.tone = null;
	}

	public abstract long getScore();

	public abstract boolean isGameOver();

	public abstract String getJsonGame();
}
