package com.renvilor.lmou;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.tcpIP.HttpUtils;

import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.*;

import recordsweb2.ServidorRecords;

/**
 * El que comparteixen les proves: el servidor de records, l'app arrencada com ho fa Android i
 * les pantalles que obre.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Proves {

	/** L'estat d'una partida, llegit del seu JSON. */
	static class Estat {
		int size;
		int[] tiles;
		int moves;
		boolean over;
	}

	protected ServidorRecords servidor = null;
	private ActivityController<MainActivity> controller = null;
	private Intent demanada = null;

	/** El servidor a 127.0.0.1: l'app hi arriba pel proxy, i RECORDS_URL es queda com es. */
	@Before
	public void arrencaServidor() throws IOException {
		servidor = ServidorRecords.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(servidor.getPort()));
	}

	@After
	public void aturaServidor() {
		servidor.stop();
	}

	/** Espera les peticions de records (fils sense nom) i passa els missatges del fil principal. */
	static void espera() throws Exception {
		for (Thread fil : Thread.getAllStackTraces().keySet()) if (fil.getName().startsWith("Thread-")) fil.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
	}

	MainActivity obre(String nom) throws Exception {
		if (nom != null) prefs().edit().putString(MainActivity.SETTING_PLAYER_NAME, nom).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		espera();
		return controller.get();
	}

	MainActivity reinicia() throws Exception {
		controller.pause().stop().destroy();
		return obre(null);
	}

	/** Obre la pantalla que MainActivity ha demanat; retorna() li porta el resultat. */
	@SuppressWarnings("unchecked")
	Activity pantalla(MainActivity activity) throws Exception {
		demanada = shadowOf(activity).getNextStartedActivity();
		Class<Activity> classe = (Class<Activity>) Class.forName(demanada.getComponent().getClassName());
		return Robolectric.buildActivity(classe, demanada).setup().get();
	}

	void retorna(MainActivity activity, Activity pantalla) throws Exception {
		shadowOf(activity).receiveResult(demanada, shadowOf(pantalla).getResultCode(), shadowOf(pantalla).getResultIntent());
		espera();
	}

	/** Tria la fila i de la llista que obre el boto id. */
	void tria(MainActivity activity, int id, int i) throws Exception {
		clica(activity, id);
		Activity combo = pantalla(activity);
		((ViewGroup) combo.findViewById(R.id.llista)).getChildAt(i).performClick();
		retorna(activity, combo);
	}

	static void clica(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		espera();
	}

	static void enrere(MainActivity activity) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		espera();
	}

	/** El text de la vista id, o del primer fill d'un boto fet de LinearLayout. */
	static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view instanceof ViewGroup) view = ((ViewGroup) view).getChildAt(0);
		return ((TextView) view).getText().toString();
	}

	/** Els textos de la fila i del panell de records. */
	static String fila(MainActivity activity, int i) {
		ViewGroup fila = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recordSurface)).getChildAt(i);
		String res = "";
		for (int cont = 0; cont < 3; cont++) res += " " + ((TextView) fila.getChildAt(cont)).getText();
		return res.trim();
	}

	static GameView joc(MainActivity activity) throws Exception {
		espera();
		return (GameView) ((ViewGroup) activity.findViewById(R.id.surface)).getChildAt(0);
	}

	static GameView juga(MainActivity activity) throws Exception {
		clica(activity, R.id.btnPlay);
		return joc(activity);
	}

	static Estat estat(GameView joc) {
		return new Gson().fromJson(joc.getJsonGame(), Estat.class);
	}

	/** Continua una partida de 3x3 desada a un moviment del final: la peça 8 al costat del forat. */
	GameView quasiResolta(int moviments) throws Exception {
		prefs().edit().putString(MainActivity.SETTING_PARTIDA, "{\"size\":3,\"tiles\":[1,2,3,4,5,6,7,0,8],\"moves\":" + moviments + "}").commit();
		MainActivity activity = obre("Anna");
		clica(activity, R.id.btnContinue);
		return joc(activity);
	}

	/** Toca el centre de la casella pos. */
	static void toca(GameView joc, int pos) {
		int n = estat(joc).size, costat = Math.min(joc.getWidth(), joc.getHeight()) / n;
		joc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (pos % n + 0.5f) * costat, (pos / n + 0.5f) * costat, 0));
	}

	/** Una casella que toca el forat. */
	static int movible(GameView joc) {
		Estat estat = estat(joc);
		int forat = 0;
		while (estat.tiles[forat] != 0) forat++;
		return forat % estat.size > 0 ? forat - 1 : forat + 1;
	}

	/** Un record d'un altre jugador, enviat al servidor com ho fa l'app. */
	static void afegeix(String game, String idUser, String nom, long punts) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "addRecord");
		params.put("game", game);
		params.put("idUser", idUser);
		params.put("name", nom);
		params.put("sco", CriptUtils.bookCript(String.valueOf(punts), new ErrorEx()));
		params.put("crc", CriptUtils.md5Cript(String.valueOf(punts)));
		ErrorEx error = new ErrorEx();
		HttpUtils.disconnect(HttpUtils.requestUrlConnection(MainActivity.RECORDS_URL + "/apis", 1, HttpUtils.encodeParams(params), null, null, 5000, error), error);
		assertNull(error.getError());
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
