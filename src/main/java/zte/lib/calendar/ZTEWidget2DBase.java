/*
 * A RelativeLayout base that records its host Activity and plays a three-stage swing. The stages
 * rotate -20→20, 20→-10 and -10→0 degrees, 400 ms each. The widget listens to its own animations
 * and starts each next stage from onAnimationEnd. mIsScrolling blocks restarts until the chain
 * finishes. onDelete forwards to an optional DeleteListener.
 */
package zte.lib.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

public class ZTEWidget2DBase extends RelativeLayout implements AnimationListener {
	protected Activity mActivity = null;
	

	public ZTEWidget2DBase(Context context) {
		super(context);
		// Each constructor builds the animations before anything else, so startSrollAnimation
		// never meets null animations.
		initialAnimation();
		init(context);
	}

	public ZTEWidget2DBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialAnimation();
		init(context);
	}

	public ZTEWidget2DBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialAnimation();
		init(context);
	}

	/**
	 * mActivity is set only for Activity contexts; otherwise it stays null until setActivity is
	 * called.
	 */
	public void init(Context context) {
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		
	}
	
	public void setActivity(Activity activity) {
        mActivity = activity;
    }
	
	public void setDeleteListener(DeleteListener listener) {
		mDeleteListener = listener;
	}
	
	public void onResume() {

	}
	
	public void onPause() {
		
	}
	
	public boolean onLongClick(View v) {
		return performLongClick();
	}

	private Animation mRotateAnimation1;
	private Animation mRotateAnimation2;
	private Animation mRotateAnimation3;
	protected boolean mIsScrolling = false;
	protected boolean mHasPlayedSecond = false;
	/**
	 * Returns at once while a swing runs, so repeated calls do not restart stage one mid-chain.
	 */
	public void startSrollAnimation(){
		if(mIsScrolling){
			return;
		}
		else{
			startAnimation(mRotateAnimation1);
			mIsScrolling = true;
		}
	}
	protected void initialAnimation(){
		// The pivot sits at half the view's width and a tenth of its height from the top.
		mRotateAnimation1 = new RotateAnimation(-20, 20, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.1f);
		mRotateAnimation1.setDuration(400);
		
		mRotateAnimation2 = new RotateAnimation(20, -10, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.1f);
		mRotateAnimation2.setDuration(400);
		
		mRotateAnimation3 = new RotateAnimation(-10, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.1f);
		mRotateAnimation3.setDuration(400);
		
		mRotateAnimation1.setAnimationListener(this);
		mRotateAnimation2.setAnimationListener(this);
		mRotateAnimation3.setAnimationListener(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// chain the swing: first -> second -> third
		if(animation.equals(mRotateAnimation1)){
			startAnimation(mRotateAnimation2);
		}
		else if(animation.equals(mRotateAnimation2)){
			startAnimation(mRotateAnimation3);
			// Marks that stage two finished, which the no-argument onAnimationEnd needs before it
			// clears mIsScrolling.
			mHasPlayedSecond = true;
		}
		else if(animation.equals(mRotateAnimation3)){
			onAnimationEnd();
		}
		
	}

	/**
	 * The framework also calls this hook when each view animation on the widget ends. The flag
	 * keeps stage one's end from clearing mIsScrolling early.
	 */
	protected void onAnimationEnd(){
		super.onAnimationEnd();
		if(mHasPlayedSecond){
			mIsScrolling = false;
			mHasPlayedSecond = false;
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	private DeleteListener mDeleteListener;
	
	/**
	 * Logs every call, and does nothing more when no listener was set.
	 */
	public void onDelete(){
		Log.i("ZTEWidget2DBase", "onDelete Widget");
		if (mDeleteListener != null)
			mDeleteListener.onDelete();
		
	}
}
