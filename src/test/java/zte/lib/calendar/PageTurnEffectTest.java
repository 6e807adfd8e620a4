/*
 * Renders PageTurnEffect into a 204 x 208 bitmap, with a solid blue current page and a solid
 * yellow next page. Sampled pixels then tell which page shows where. Covers both corner
 * directions, the only-next and only-middle modes, a missing next page, an unhandled direction,
 * the shadow switch and the curl sizes derived by setTouchPoint. setUp gives each test a fresh
 * effect and output bitmap.
 */
package zte.lib.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnEffectTest {
	private static final int CURRENT = Color.rgb(40, 80, 200);
	private static final int NEXT = Color.rgb(240, 200, 40);

	private PageTurnEffect effect;
	private Bitmap out;

	@Before
	public void setUp() {
		effect = new PageTurnEffect(RuntimeEnvironment.getApplication(), 204, 208);
		effect.setBitmap(page(CURRENT), page(NEXT));
		out = Bitmap.createBitmap(204, 208, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void turnsFromBottomLeftCorner() {
		// Touching (60,128) from the bottom-left uncovers the next page at the corner pixel
		// (3,205). The bottom-right and top-right pixels stay on the current page.
		effect.drawEffect(new Canvas(out), 1, 60, 128);
		assertEquals(NEXT, out.getPixel(3, 205));
		assertEquals(CURRENT, out.getPixel(200, 205));
		assertEquals(CURRENT, out.getPixel(190, 20));
	}

	@Test
	public void directionTwoTurnsFromBottomRightCorner() {
		Canvas canvas = new Canvas(out);
		// Comparing save counts before and after shows drawEffect restores every canvas save it
		// makes.
		int saves = canvas.getSaveCount();
		effect.drawEffect(canvas, 2, 144, 128);
		assertEquals(saves, canvas.getSaveCount());
		assertEquals(NEXT, out.getPixel(200, 205));
		assertEquals(CURRENT, out.getPixel(3, 205));
		assertEquals(CURRENT, out.getPixel(13, 20));
	}

	@Test
	public void onePageModesAndDrawChecks() {
		// With only-next on, the whole output is the next page, even at the top right, far from
		// the curl.
		effect.setOnlyNextEnable(true);
		effect.drawEffect(new Canvas(out), 1, 60, 128);
		assertEquals(NEXT, out.getPixel(190, 20));
		assertEquals(NEXT, out.getPixel(3, 205));

		// With no next page, nothing is drawn at the corner, so the fresh bitmap keeps its
		// transparent value 0.
		effect.setNextBitmap(null);
		Bitmap blank = Bitmap.createBitmap(204, 208, Bitmap.Config.ARGB_8888);
		effect.drawEffect(new Canvas(blank), 1, 60, 128);
		assertEquals(0, blank.getPixel(3, 205));

		effect.setOnlyNextEnable(false);
		// Only-middle draws the current page at both the corner and the top right, even without a
		// next page.
		effect.setOnlyMiddleEnable(true);
		effect.drawEffect(new Canvas(blank), 1, 60, 128);
		assertEquals(CURRENT, blank.getPixel(3, 205));
		assertEquals(CURRENT, blank.getPixel(190, 20));

		effect.setOnlyMiddleEnable(false);
		effect.setNextBitmap(page(NEXT));
		Bitmap untouched = Bitmap.createBitmap(204, 208, Bitmap.Config.ARGB_8888);
		// Direction 3 draws nothing: the output still equals a newly created blank bitmap.
		effect.drawEffect(new Canvas(untouched), 3, 60, 128);
		assertTrue(untouched.sameAs(Bitmap.createBitmap(204, 208, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void shadowBesideTheCurlCanBeTurnedOff() {
		effect.drawEffect(new Canvas(out), 1, 60, 128);
		// (68,148) lies just beside the curl; the shadow there pulls blue and green below the
		// current page's values.
		int shadowed = out.getPixel(68, 148);
		assertTrue(Color.blue(shadowed) < Color.blue(CURRENT));
		assertTrue(Color.green(shadowed) < Color.green(CURRENT));

		effect.setShadowEnable(false);
		effect.drawEffect(new Canvas(out), 1, 60, 128);
		assertEquals(CURRENT, out.getPixel(68, 148));
	}

	@Test
	public void curlSizeFollowsTheFoldLineAndIsClamped() {
		// From the bottom-left corner (0,208) the touch is dx 60 and dy 80 away. The expected
		// sizes match (dx²+dy²)/(2·dy) = 10000/160 = 62.5 for curlY and 10000/(2·dx) = 10000/120 =
		// 83.33 for curlX.
		effect.setTouchPoint(60, 128);
		assertEquals(62.5f, effect.curlY, 0.01f);
		assertEquals(83.33f, effect.curlX, 0.01f);

		// Here dx 5 and dy 3 give 34/10 = 3.4 and 34/6 ≈ 5.67; both are raised to the minimum of
		// 10.
		effect.setTouchPoint(5, 205);
		assertEquals(10f, effect.curlX, 0.01f);
		assertEquals(10f, effect.curlY, 0.01f);
	}

	private static Bitmap page(int color) {
		Bitmap page = Bitmap.createBitmap(204, 208, Bitmap.Config.ARGB_8888);
		page.eraseColor(color);
		return page;
	}
}
