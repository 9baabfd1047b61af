package com.renvilor.lmou;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * L'inici de l'app (mvn test -Dtest=Inici): arrenca MainActivity com ho fa Android, amb el
 * servidor de records a 127.0.0.1, espera el panell de records, escriu els textos de la pantalla
 * i la desa a target/inici.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inici extends Proves {

	@Test
	public void inicia() throws Exception {
		MainActivity activity = obre(null);
		View pantalla = activity.getWindow().getDecorView();
		escriu(pantalla);
		Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/inici.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void escriu(View view) {
		if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) for (int cont = 0; cont < ((ViewGroup) view).getChildCount(); cont++) escriu(((ViewGroup) view).getChildAt(cont));
	}
}
