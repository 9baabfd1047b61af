/*
 * Plays a sliding puzzle whose whole state is one Partida: size, tiles row by row, moves, score
 * and the over flag. getJsonGame saves exactly that object. The constructor restores the saved
 * JSON and falls back to a freshly shuffled board when the JSON is missing, broken or not a full
 * permutation. A tap is mapped to a cell and moves only if that cell borders the hole. The solving
 * move sets the score, raises maxScore and tells the activity the game has ended.
 */
package com.renvilor.lmou;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

/**
 * Trencaclosques de peces lliscants: un tauler N x N amb les peces 1 ... N*N-1 i un forat (0).
 */
public class GameViewPuzzlet extends GameView {

	/** L'estat de la partida, el que es desa en JSON. */
	private static class Partida {
		@Expose int size = 3;
		@Expose int[] tiles = null;
		@Expose int moves = 0;
		@Expose long score = 0;
		@Expose boolean over = false;
	}

	private Partida partida = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GameViewPuzzlet(Activity activity, Properties gameProps) {
		super(activity, gameProps);
		try {
			this.partida = this.activity.getJson().fromJson(gameProps.getProperty("game.jsonSaved"), Partida.class);
		} catch (RuntimeException e) {
			this.partida = null;
		}
		// A missing game.size gives 0, which means a 3x3 board.
		if (!llegible()) novaPartida(Integer.parseInt(gameProps.getProperty("game.size", "0")));
	}

	/** La partida desada te un tauler sencer: cada peça i el forat un cop. */
	private boolean llegible() {
		if (partida == null || partida.tiles == null || partida.tiles.length != partida.size * partida.size) return false;
		int[] peces = partida.tiles.clone();
		Arrays.sort(peces);
		// After sorting, a 3x3 board must read 0..8. A repeated or out-of-range tile makes some
		// index differ.
		for (int cont = 0; cont < peces.length; cont++) if (peces[cont] != cont) return false;
		return true;
	}

	/** mida: 0, 1, 2 son 3x3, 4x4, 5x5; 3 (Auto) en tria una a l'atzar. */
	private void novaPartida(int mida) {
		Random random = new Random();
		// Example: mida 1 gives n = 4, and mida 3 gives n of 3, 4 or 5.
		int n = (mida == 3 ? random.nextInt(3) : mida) + 3;
		partida = new Partida();
		partida.size = n;
		partida.tiles = new int[n * n];
		// The last cell keeps 0, so shuffling starts from the solved board with the hole at the
		// bottom right.
		for (int cont = 0; cont < n * n - 1; cont++) partida.tiles[cont] = cont + 1;
		// Moviments legals a l'atzar des del tauler resolt: sempre te solucio i mai comença resolt.
		for (int cont = 0; cont < n * n * n * 20 || resolt(); cont++) {
			int pos = random.nextInt(n * n);
			// A random cell that does not touch the hole is just a wasted try. For 3x3, at least
			// 3*3*3*20 = 540 tries are made.
			if (veiForat(pos)) intercanvia(pos);
		}
	}

	private int forat() {
		int res = 0;
		while (partida.tiles[res] != 0) res++;
		return res;
	}

	/** Una peça es pot moure si toca el forat per un costat. */
	private boolean veiForat(int pos) {
		int n = partida.size, forat = forat();
		// Horizontal neighbours must share a row: on 3x3, cells 2 and 3 differ by 1 but are not
		// neighbours. The hole itself differs by 0, so it never qualifies.
		return (pos / n == forat / n && Math.abs(pos - forat) == 1) || Math.abs(pos - forat) == n;
	}

	private void intercanvia(int pos) {
		// The hole index is looked up before pos is zeroed, because afterwards pos would also hold
		// 0.
		partida.tiles[forat()] = partida.tiles[pos];
		partida.tiles[pos] = 0;
	}

	private boolean resolt() {
		// Only the first n*n-1 cells are checked. The last one must then be the hole, because the
		// tiles form a permutation.
		for (int cont = 0; cont < partida.tiles.length - 1; cont++) if (partida.tiles[cont] != cont + 1) return false;
		return true;
	}

	private void mou(int pos) {
		// Taps after the end, or on cells away from the hole, change nothing, not even the move
		// count.
		if (partida.over || !veiForat(pos)) return;
		intercanvia(pos);
		partida.moves++;
		playTone();
		if (resolt()) {
			partida.over = true;
			// Example: a 3x3 board solved in 10 moves scores 900 - 10 = 890. With 5001 moves the
			// result would be negative, so it is floored at 1.
			partida.score = Math.max(1, partida.size * partida.size * 100 - partida.moves);
			this.maxScore = Math.max(this.maxScore, partida.score);
			this.activity.onGameEnd();
		}
		invalidate();
	}

	private int costat() {
		// Cell side in pixels, for a square board fitted to the shorter edge. It is 0 before
		// layout, which makes onTouchEvent ignore taps.
		return Math.min(getWidth(), getHeight()) / partida.size;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && costat() > 0) {
			int col = (int) event.getX() / costat(), fila = (int) event.getY() / costat();
			// The sign check is needed because the int cast turns small negative coordinates into
			// column or row 0.
			if (event.getX() >= 0 && event.getY() >= 0 && col < partida.size && fila < partida.size) mou(fila * partida.size + col);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// marge insets each tile by 2 dp on every side, so neighbouring tiles show a gap.
		int n = partida.size, costat = costat(), marge = this.activity.getPixels(2);
		canvas.drawColor(Color.rgb(224, 224, 224));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(costat / 2f);
		for (int pos = 0; pos < n * n; pos++) {
			if (partida.tiles[pos] == 0) continue;
			int x = pos % n * costat, y = pos / n * costat;
			paint.setColor(partida.over ? Color.rgb(46, 125, 50) : Color.rgb(40, 53, 147));
			canvas.drawRect(x + marge, y + marge, x + costat - marge, y + costat - marge, paint);
			paint.setColor(Color.WHITE);
			// Putting the baseline at 68% of the cell height roughly centres the digits
			// vertically.
			canvas.drawText(String.valueOf(partida.tiles[pos]), x + costat / 2f, y + costat * 0.68f, paint);
		}
	}

	@Override
	public long getScore() {
		return partida.score;
	}

	@Override
	public boolean isGameOver() {
		return partida.over;
	}

	@Override
	public String getJsonGame() {
		return this.activity.getJson().toJson(partida);
	}
}
