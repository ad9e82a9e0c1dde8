package jp.jalvodor.KanjiApp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (not part of mvn test): starts the app in Robolectric as a
 * launcher does, lets the splash pass, prints the texts of the start screen and writes a picture
 * of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity top = Host.launch().get();
		Host.idle(3500);
		View screen = top.getWindow().getDecorView();
		System.out.println("Start screen " + top.getClass().getSimpleName() + ":");
		for (String text : Host.texts(screen)) {
			System.out.println("  " + text);
		}
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Host.draw(screen, new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/app-start.png");
	}
}
