/*
 * Exercises ZTEWidget2DBase inside a Robolectric Activity. It covers the swing animation's stages
 * and repeats, the delete listener, long clicks forwarded to the widget's own listener, and which
 * constructors keep an Activity reference. Animations are observed by overriding startAnimation
 * and advancing the main looper by fixed spans.
 */
package zte.lib.calendar;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZTEWidget2DBaseTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void swingPlaysThreeStagesAndCanBeRepeated() {
		List<Animation> started = new ArrayList<>();
		// Recording every Animation passed to startAnimation shows how many stages run and whether
		// the same objects are reused.
		ZTEWidget2DBase widget = new ZTEWidget2DBase(activity) {
			@Override
			public void startAnimation(Animation animation) {
				started.add(animation);
				super.startAnimation(animation);
			}
		};
		activity.setContentView(widget);

		widget.startSrollAnimation();
		// A second call while the first stage is running starts nothing new, so only one animation
		// has begun.
		widget.startSrollAnimation();
		assertEquals(1, started.size());
		ShadowLooper.idleMainLooper(1500, MILLISECONDS);
		// After 1500 ms three distinct Animation objects have started, one per stage.
		assertEquals(3, started.size());
		assertEquals(3, new HashSet<>(started).size());

		widget.startSrollAnimation();
		ShadowLooper.idleMainLooper(1500, MILLISECONDS);
		// A repeated swing starts the same three objects in the same order, so the stages are
		// reused rather than rebuilt.
		assertEquals(started.subList(0, 3), started.subList(3, 6));
	}

	@Test
	public void onDeleteTellsTheRegisteredListenerEachTime() {
		ZTEWidget2DBase widget = new ZTEWidget2DBase(activity);
		// onDelete with no listener set must not throw; only the two later calls reach the
		// counter.
		widget.onDelete();
		int[] deleted = {0};
		widget.setDeleteListener(() -> deleted[0]++);
		widget.onDelete();
		widget.onDelete();
		assertEquals(2, deleted[0]);
	}

	@Test
	public void onLongClickFiresTheWidgetsOwnListener() {
		ZTEWidget2DBase widget = new ZTEWidget2DBase(activity);
		View child = new View(activity);
		widget.addView(child);
		List<View> clicked = new ArrayList<>();
		widget.setOnLongClickListener(v -> clicked.add(v));

		// Long-clicking a child returns true and passes the widget itself, not the child, to the
		// widget's listener.
		assertTrue(widget.onLongClick(child));
		assertEquals(List.of(widget), clicked);
	}

	@Test
	public void holdsItsActivityOnlyWhenMadeInOneOrGivenOne() {
		assertSame(activity, new ZTEWidget2DBase(activity).mActivity);

		Context application = RuntimeEnvironment.getApplication();
		AttributeSet attrs = Robolectric.buildAttributeSet().build();
		// The constructor taking an AttributeSet, given an application Context, leaves mActivity
		// null until setActivity supplies one.
		ZTEWidget2DBase inflated = new ZTEWidget2DBase(application, attrs);
		assertNull(inflated.mActivity);
		inflated.setActivity(activity);
		assertSame(activity, inflated.mActivity);
	}
}
