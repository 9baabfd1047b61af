package com.renvilor.lmou.score;

import com.google.gson.annotations.Expose;

/**
 * Un record del servidor: posicio (comença per 1), punts i nom.
 */
public class Record {

	@Expose private int posicio = 0;
	@Expose private long punts = 0;
	@Expose private String nom = null;

	public int getPosicio() {
		return posicio;
	}

	public long getPunts() {
		return punts;
	}

	public String getNom() {
		return nom;
	}
}
