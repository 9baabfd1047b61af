/*
 * Tests the records flow against the server at 127.0.0.1. It covers saving a finished game's score
 * under an edited name and not saving it at all. It also checks the top 20 with the player's own
 * row, the list for each size, and the empty panel when the server is down.
 */
package com.renvilor.lmou;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

public class RecordsTest extends Proves {

	/**
	 * Records sent with this idUser count as the player's own once SETTING_UUID holds it.
	 */
	private static final String UUID = "00000000-0000-0000-0000-000000000001";
	private MainActivity activity = null;

	/** Acaba una partida desada a un moviment del final i n'obre la pantalla de puntuacio. */
	private Activity acabaPartida() throws Exception {
		GameView joc = quasiResolta(9);
		activity = (MainActivity) joc.getContext();
		// Cell 8 slides into the hole and finishes the game with 890, which opens the score
		// screen.
		toca(joc, 8);
		return pantalla(activity);
	}

	private static int color(MainActivity activity, int fila) {
		return ((ColorDrawable) ((ViewGroup) activity.findViewById(R.id.recordSurface)).getChildAt(fila).getBackground()).getColor();
	}

	@Test
	public void desarEnviaElRecordIEsMostraMarcat() throws Exception {
		afegeix("RenviLor0", "altre", "Carla", 950);
		Activity puntuacio = acabaPartida();
		assertEquals("Score: 890", text(puntuacio, R.id.tText));
		// The name field starts with the stored player name.
		assertEquals("Anna", text(puntuacio, R.id.eName));
		((EditText) puntuacio.findViewById(R.id.eName)).setText("Berta");
		clica(puntuacio, R.id.btnOk);
		retorna(activity, puntuacio);
		assertEquals("#1 Carla 950", fila(activity, 0));
		assertEquals("#2 Berta 890", fila(activity, 1));
		// The player's own row gets the translucent red background.
		assertEquals(Color.argb(34, 191, 0, 0), color(activity, 1));
	}

	@Test
	public void noDesarNoEnviaRes() throws Exception {
		Activity puntuacio = acabaPartida();
		clica(puntuacio, R.id.btnCancel);
		retorna(activity, puntuacio);
		// Neither choice leaves a Continue button for the finished game, even after a restart.
		assertFalse(visible(activity, R.id.btnContinue));
		activity = reinicia();
		assertEquals("No records yet", fila(activity, 0));
		assertFalse(visible(activity, R.id.btnContinue));
	}

	@Test
	public void top20AmbElPropiSotaLlistaPerMidaISenseServidor() throws Exception {
		// 21 other players with 1001 to 1021 points, so N1 falls outside the top 20.
		for (int cont = 1; cont <= 21; cont++) afegeix("RenviLor0", "u" + cont, "N" + cont, 1000 + cont);
		afegeix("RenviLor0", UUID, "Anna", 5);
		afegeix("RenviLor1", "altre", "Dani", 77);
		prefs().edit().putString(MainActivity.SETTING_UUID, UUID).commit();
		activity = obre("Anna");
		assertEquals("#1 N21 1021", fila(activity, 0));
		assertEquals("#20 N2 1002", fila(activity, 19));
		// The player's own record, outside the top 20, comes after the list and is labelled +20.
		assertEquals("+20 Anna 5", fila(activity, 20));
		assertEquals(Color.argb(34, 191, 0, 0), color(activity, 20));
		tria(activity, R.id.eMida, 1);
		// The 4x4 list shows only the RenviLor1 record.
		assertEquals("#1 Dani 77", fila(activity, 0));
		servidor.stop();
		// With the server stopped, the restarted panel falls back to No records yet.
		activity = reinicia();
		assertEquals("No records yet", fila(activity, 0));
	}
}
