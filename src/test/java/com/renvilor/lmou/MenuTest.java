/*
 * Tests the menu screen: the records panel and name prompt on first start, the language and size
 * pickers and the sound toggle. It also covers sharing, other apps, the ad info dialog, back from
 * the menu and settings kept across a restart.
 */
package com.renvilor.lmou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.*;

public class MenuTest extends Proves {

	private static int imatge(Activity activity, int id) {
		// Returns the drawable resource the ImageView was created from, so icons can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void iniciMostraMenuRecordsIDemanaNom() throws Exception {
		// Adds a record under game RenviLor0, the list shown here for the default 3x3 size.
		afegeix("RenviLor0", "altre", "Carla", 500);
		MainActivity activity = obre(null);
		assertEquals("3x3", text(activity, R.id.eMida));
		assertTrue(visible(activity, R.id.btnPlay));
		assertFalse(visible(activity, R.id.progressSurface));
		// Each row reads position, name and points.
		assertEquals("#1 Carla 500", fila(activity, 0));
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.publicitatSurfaceBottom)).getChildCount());
		// With no stored name, the first screen started is the name request.
		assertEquals(RequestNameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void idiomaCanviaTextosIBanderaICancelNoCanviaRes() throws Exception {
		MainActivity activity = obre("Anna");
		// L'alemany no surt a la llista, i el portugues, la fila 5, torna el seu index 6.
		tria(activity, R.id.btnLanguage, 5);
		assertEquals(R.drawable.idioma_pt, imatge(activity, R.id.btnLanguage));
		assertEquals("Jogar", text(activity, R.id.btnPlay));
		// Cancel in the picker returns RETURN_NONE, which must leave both the text and the flag in
		// Portuguese.
		clica(activity, R.id.btnLanguage);
		Activity combo = pantalla(activity);
		clica(combo, R.id.btnCancel);
		retorna(activity, combo);
		assertEquals("Jogar", text(activity, R.id.btnPlay));
		assertEquals(R.drawable.idioma_pt, imatge(activity, R.id.btnLanguage));
	}

	@Test
	public void soSonaEnCadaMovimentNomesActivat() throws Exception {
		MainActivity activity = obre("Anna");
		GameView joc = juga(activity);
		// The first click turns sound off, which the audio2 icon shows.
		clica(activity, R.id.btnAudio);
		assertEquals(R.drawable.audio2, imatge(activity, R.id.btnAudio));
		toca(joc, movible(joc));
		// ShadowToneGenerator logs every tone started, and none may play while sound is off.
		assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
		clica(activity, R.id.btnAudio);
		assertEquals(R.drawable.audio, imatge(activity, R.id.btnAudio));
		toca(joc, movible(joc));
		// Exactly one beep is expected for the single move made with sound back on.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void compartirObreElSelectorAmbEnllacINom() throws Exception {
		MainActivity activity = obre("Anna");
		clica(activity, R.id.btnShare);
		Intent selector = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent text = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Play Puzzlet, a sliding puzzle: " + MainActivity.GOOGLE_PLAY, text.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void altresAppsDemanaUnIntersticial() throws Exception {
		MainActivity activity = obre("Anna");
		clica(activity, R.id.btnApps);
		assertEquals("Ad 3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enrereAlMenuDesaITanca() throws Exception {
		MainActivity activity = obre("Anna");
		enrere(activity);
		// Back on the menu closes the activity and still stores a game under SETTING_PARTIDA.
		assertTrue(activity.isFinishing());
		assertTrue(prefs().contains(MainActivity.SETTING_PARTIDA));
	}

	@Test
	public void infoAnuncisNomesPerDevuser() throws Exception {
		MainActivity activity = obre("DevUser");
		clica(activity, R.id.btnPubliInfo);
		// For DevUser the dialog message carries the developer line. Any other name hides the
		// button.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("developer=DevStudio"));
		activity = obre("Anna");
		assertFalse(visible(activity, R.id.btnPubliInfo));
	}

	@Test
	public void configuracioEsManteAlReiniciar() throws Exception {
		MainActivity activity = obre("Anna");
		// The UUID made on first start must survive the restart unchanged.
		String uuid = prefs().getString(MainActivity.SETTING_UUID, null);
		clica(activity, R.id.btnAudio);
		// Row 3 is Italian and row 2 of the size list is 5x5, as the checks after the restart
		// confirm.
		tria(activity, R.id.btnLanguage, 3);
		tria(activity, R.id.eMida, 2);
		activity = reinicia();
		assertEquals(R.drawable.audio2, imatge(activity, R.id.btnAudio));
		assertEquals(R.drawable.idioma_it, imatge(activity, R.id.btnLanguage));
		assertEquals("5x5", text(activity, R.id.eMida));
		assertEquals("Gioca", text(activity, R.id.btnPlay));
		assertEquals(uuid, prefs().getString(MainActivity.SETTING_UUID, null));
	}
}
