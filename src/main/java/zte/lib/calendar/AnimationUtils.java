/*
 * Plays a one-shot wobble on a given view. After a 600 ms delay, keyframes tilt it about its X
 * axis between -30 and 30 degrees for one second, and it settles at 0. Each call replaces the
 * stored animator.
 */
package zte.lib.calendar;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimationUtils {
	
	private ObjectAnimator mAnimator;
	
	public void widgetInAnimation(View widget) {
		// Keyframe fractions are parts of the 1000 ms duration, so -30 degrees is reached at 100
		// ms.
		Keyframe kf0 = Keyframe.ofFloat(0, 0);
		Keyframe kf1 = Keyframe.ofFloat(.1f, -30f);
		Keyframe kf2 = Keyframe.ofFloat(.2f, 0);
		Keyframe kf3 = Keyframe.ofFloat(.3f, 10f);
		Keyframe kf4 = Keyframe.ofFloat(.4f, 20f);
		Keyframe kf5 = Keyframe.ofFloat(.5f, 30f);
		Keyframe kf6 = Keyframe.ofFloat(.8f, 0);
		Keyframe kf7 = Keyframe.ofFloat(.9f, -20f);
		Keyframe kf8 = Keyframe.ofFloat(1, 0);
		PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe("rotationX",
				kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7, kf8);
		mAnimator = ObjectAnimator.ofPropertyValuesHolder(widget, holder);
		mAnimator.setDuration(1000);
		mAnimator.setRepeatCount(0);
		mAnimator.setStartDelay(600);
		mAnimator.start();
	}
}
