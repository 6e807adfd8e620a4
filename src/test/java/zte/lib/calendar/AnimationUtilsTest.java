/*
 * Checks that AnimationUtils.widgetInAnimation tilts a view about its X axis, first to about -30
 * degrees and then to about +30, and leaves it flat at 0. It does this by recording every
 * rotationX the animation sets.
 */
package zte.lib.calendar;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnimationUtilsTest {

	@Test
	public void widgetInAnimationTiltsOutOverAndBack() {
		List<Float> angles = new ArrayList<>();
		// Overriding setRotationX logs each frame's angle in call order, so the assertions can
		// compare where the extremes occur.
		View widget = new View(RuntimeEnvironment.getApplication()) {
			@Override
			public void setRotationX(float rotationX) {
				angles.add(rotationX);
				super.setRotationX(rotationX);
			}
		};

		new AnimationUtils().widgetInAnimation(widget);
		// Advancing the main looper 1700 ms runs the frames; the final-angle check needs the
		// animation to end within that span.
		ShadowLooper.idleMainLooper(1700, MILLISECONDS);

		float lowest = Collections.min(angles);
		float highest = Collections.max(angles);
		assertEquals(-30f, lowest, 3f);
		assertEquals(30f, highest, 3f);
		// The lowest angle must come before the highest, so the tilt goes back first and then
		// over.
		assertTrue(angles.indexOf(lowest) < angles.indexOf(highest));
		assertEquals(0f, angles.get(angles.size() - 1), 0f);
	}
}
