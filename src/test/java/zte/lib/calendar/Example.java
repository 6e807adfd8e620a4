/*
 * Drives the library as an app would. An Activity hosts a ZTEWidget2DBase, which is swung twice,
 * given the fly-in tilt and then deleted, with each step printed to stdout. A PageTurnEffect then
 * renders a blue page turning onto a yellow one from each bottom corner and saves each frame as a
 * PNG under target. The main looper is idled after every animation start so its frames actually
 * run before the next step begins.
 */
package zte.lib.calendar;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The library as an app uses it, on Robolectric's stand-in for a phone:
 * mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZTEWidget2DBase widget = new ZTEWidget2DBase(activity);
		activity.setContentView(widget);
		widget.setDeleteListener(() -> System.out.println("the widget was deleted"));

		// Swing the widget twice, then give it the fly-in tilt.
		for (int swing = 1; swing <= 2; swing++) {
			widget.startSrollAnimation();
			// 1500 ms lets the whole three-stage swing finish; a second start while one is still
			// running would not begin a new swing.
			ShadowLooper.idleMainLooper(1500, MILLISECONDS);
			System.out.println("swing " + swing + " played");
		}
		new AnimationUtils().widgetInAnimation(widget);
		ShadowLooper.idleMainLooper(1700, MILLISECONDS);
		System.out.println("fly-in tilt ended at rotationX " + widget.getRotationX());
		// Fires the listener registered above, so the deleted message is printed.
		widget.onDelete();

		// Turn a blue page onto a yellow one, from each bottom corner.
		PageTurnEffect effect = new PageTurnEffect(activity, 204, 208);
		effect.setBitmap(page(Color.rgb(40, 80, 200)), page(Color.rgb(240, 200, 40)));
		for (int direction = 1; direction <= 2; direction++) {
			Bitmap out = Bitmap.createBitmap(204, 208, Bitmap.Config.ARGB_8888);
			// Direction 1 curls from the bottom-left at touch x 60; direction 2 curls from the
			// bottom-right at x 144, which mirrors 60 across the 204-pixel width (204 - 60 = 144).
			effect.drawEffect(new Canvas(out), direction, direction == 1 ? 60 : 144, 128);
			File file = new File("target/page-turn-" + direction + ".png");
			try (FileOutputStream stream = new FileOutputStream(file)) {
				out.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("page turn " + direction + ": " + file.getAbsolutePath());
		}
	}

	/**
	 * Solid-colour page, the same 204 x 208 size the effect was built with.
	 */
	private static Bitmap page(int color) {
		Bitmap page = Bitmap.createBitmap(204, 208, Bitmap.Config.ARGB_8888);
		page.eraseColor(color);
		return page;
	}
}
