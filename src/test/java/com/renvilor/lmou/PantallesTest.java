/*
 * Tests the screens that MainActivity opens and reads back: the name prompt, the size picker and
 * the rating request.
 */
package com.renvilor.lmou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

public class PantallesTest extends Proves {

	/** Escriu el nom a la pantalla que MainActivity ha obert i prem el boto. */
	private void nom(MainActivity activity, String nom, int boto) throws Exception {
		Activity pantalla = pantalla(activity);
		((EditText) pantalla.findViewById(R.id.eName)).setText(nom);
		// The click sets the result and finishes; retorna then hands that result to MainActivity.
		clica(pantalla, boto);
		retorna(activity, pantalla);
	}

	@Test
	public void nomEsDesaAmbOkINoBuitNiCancel() throws Exception {
		MainActivity activity = obre(null);
		nom(activity, "Anna", R.id.btnOk);
		clica(activity, R.id.btnName);
		// An empty name and a cancelled one must both leave Anna stored.
		nom(activity, "", R.id.btnOk);
		clica(activity, R.id.btnName);
		nom(activity, "Bruna", R.id.btnCancel);
		activity = reinicia();
		assertEquals("Anna", prefs().getString(MainActivity.SETTING_PLAYER_NAME, null));
		// With a name stored, the restarted menu starts no name prompt.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void midaTriadaEsMostraIMarcaLaPartida() throws Exception {
		MainActivity activity = obre("Anna");
		tria(activity, R.id.eMida, 1);
		assertEquals("4x4", text(activity, R.id.eMida));
		clica(activity, R.id.eMida);
		Activity combo = pantalla(activity);
		// Back returns the RETURN_NONE set in onCreate, so 4x4 stays.
		combo.onBackPressed();
		retorna(activity, combo);
		assertEquals("4x4", text(activity, R.id.eMida));
		assertEquals(4, estat(juga(activity)).size);
	}

	@Test
	public void votEsDemanaALes5i15PartidesFinsQueEsVota() throws Exception {
		MainActivity activity = obre("Anna");
		for (int partida = 1; partida <= 25; partida++) {
			juga(activity);
			if (partida == 5 || partida == 15) {
				Activity vot = pantalla(activity);
				// Choosing Un altre dia at game 5 brings the request back at 15. Choosing Votar at
				// 15 stops it, so games 16 to 25 start nothing.
				clica(vot, partida == 5 ? R.id.btnUnAltreDia : R.id.btnVotar);
				if (partida == 15) assertEquals("market://details?id=com.renvilor.lmou", shadowOf(vot).getNextStartedActivity().getDataString());
				retorna(activity, vot);
			}
			// Apart from the vote screen, starting a game opens no other screen.
			assertNull(shadowOf(activity).getNextStartedActivity());
			enrere(activity);
		}
	}
}
