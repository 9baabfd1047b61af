/*
 * Tests the puzzle through the real menu. New games must be shuffled and solvable, and only tiles
 * beside the hole may move. The solving move must end the game with its score, and a game must
 * survive going back and a restart.
 */
package com.renvilor.lmou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;

public class JocTest extends Proves {

	@Test
	public void jugaDonaTaulersBarrejatsIResolubles() throws Exception {
		MainActivity activity = obre("Anna");
		Estat primer = estat(juga(activity));
		enrere(activity);
		Estat segon = estat(juga(activity));
		assertFalse(Arrays.equals(primer.tiles, segon.tiles));
		for (Estat estat : new Estat[] {primer, segon}) {
			assertEquals(0, estat.moves);
			// En un 3x3 es resoluble si el nombre d'inversions es parell; el resolt en te 0.
			int inversions = 0;
			for (int i = 0; i < 9; i++) for (int j = i + 1; j < 9; j++) if (estat.tiles[j] != 0 && estat.tiles[i] > estat.tiles[j]) inversions++;
			assertEquals(0, inversions % 2);
			assertFalse(Arrays.equals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 0}, estat.tiles));
		}
	}

	@Test
	public void nomesEsMouLaPecaVeinaILUltimaAcabaLaPartida() throws Exception {
		// The board is 1..7, hole, 8 with 9 moves already made, so only a tap on cell 8 solves it.
		GameView joc = quasiResolta(9);
		// Cell 0 is far from the hole at cell 7, so the tap is ignored and moves stays at 9.
		toca(joc, 0);
		assertEquals(9, estat(joc).moves);
		toca(joc, 8);
		Estat estat = estat(joc);
		assertTrue(estat.over);
		assertEquals(10, estat.moves);
		// 890 = 3*3*100 - 10 moves.
		assertEquals(890, joc.getScore());
		assertEquals(890, joc.getMaxScore());
		// The end of the game makes MainActivity start the score screen carrying the same score.
		Intent puntuacio = shadowOf((MainActivity) joc.getContext()).getNextStartedActivity();
		assertEquals(GameScoreActivity.class.getName(), puntuacio.getComponent().getClassName());
		assertEquals(890, puntuacio.getIntExtra("SCORE", 0));
		// A finished game ignores taps, even on a cell beside the hole.
		toca(joc, 7);
		assertEquals(10, estat(joc).moves);
	}

	@Test
	public void puntuacioMaiBaixaD1IMillorPuntuacioEsMante() throws Exception {
		prefs().edit().putInt(MainActivity.SETTING_MAX_SCORE, 950).commit();
		GameView joc = quasiResolta(5000);
		toca(joc, 8);
		// 5000 + 1 moves would give 900 - 5001, so the floor of 1 applies, and the stored best of
		// 950 stays.
		assertEquals(1, joc.getScore());
		assertEquals(950, joc.getMaxScore());
	}

	@Test
	public void partidaIllegibleComencaUnaDeNova() throws Exception {
		// The JSON is cut short, so reading it fails and the view deals a new 3x3 board.
		prefs().edit().putString(MainActivity.SETTING_PARTIDA, "{\"size\":3,\"tiles\":[1,2,3]").commit();
		MainActivity activity = obre("Anna");
		clica(activity, R.id.btnContinue);
		Estat estat = estat(joc(activity));
		assertEquals(9, estat.tiles.length);
		assertEquals(0, estat.moves);
	}

	@Test
	public void enrereDesaLaPartidaIContinuaLaRecupera() throws Exception {
		MainActivity activity = obre("Anna");
		GameView joc = juga(activity);
		toca(joc, movible(joc));
		String partida = joc.getJsonGame();
		enrere(activity);
		assertTrue(visible(activity, R.id.btnContinue));
		clica(activity, R.id.btnContinue);
		// Continue in the same session shows the same view object, not a rebuilt one.
		assertSame(joc, joc(activity));
		enrere(activity);
		activity = reinicia();
		clica(activity, R.id.btnContinue);
		// After a restart the view is rebuilt from the saved JSON, which must match exactly.
		assertEquals(partida, joc(activity).getJsonGame());
		assertEquals(1, estat(joc(activity)).moves);
	}
}
