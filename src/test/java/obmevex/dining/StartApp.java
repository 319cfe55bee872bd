/*
 * Launches Splash on the host setup and advances the main looper two seconds, so that work Splash
 * posts within that time runs and starts the next screen. It then builds that screen, prints every
 * text it shows and renders its decor view to a PNG file. Native graphics mode makes the drawing
 * produce real pixels.
 */
package obmevex.dining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import obmevex.dining.ui.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches Splash as Android would on a tablet, lets it run on to the
 * screen it opens, prints that screen's texts and draws it to target/start-screen.png. Left out of
 * the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity screen = next(splash);
		// Idles again so that whatever the new screen posts while starting is finished before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : texts(root))
			System.out.println("  " + text);
		// The decor view has to be laid out already, since its size sets the image size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Fails with an exception if the target directory does not exist.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Drawn to target/start-screen.png");
	}
}
