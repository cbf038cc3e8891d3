package com.startapp.android.publish.inappbrowser;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

/**
 * A simple subclass of ProgressBar, that animates progress changes on APIs >= 11.
 * When setProgress(progress) is called, the bar animates to the value specified.
 * resetProgress() can be used to reset the progress immediately, without the animation.
 */
public class AnimatingProgressBar extends ProgressBar {

    private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();
	
	private ValueAnimator animator;
	
	private boolean animationSupported = false;
	
	public AnimatingProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			animationSupported = true;
	}
	
	@Override
	public void setProgress(int progress) {
		if (!animationSupported) {
			super.setProgress(progress);
		} else {
			if (animator != null) {
				animator.cancel();
				if (getProgress() >= progress)
					return;// we do not wish to trigger reverse animation.
							// (current value is greater, or
							// equal to target value)
			} else {
				animator = ValueAnimator.ofInt(getProgress(), progress);
				animator.setInterpolator(interpolator);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// we must call the super method so we don't
						// cancel the animation.
						AnimatingProgressBar.super.setProgress((Integer) animation.getAnimatedValue());
					}
				});
			}

			animator.setIntValues(getProgress(), progress);
			animator.start();
		}
	}
	
	/**
	 * Returns the animator in use. This method is intended for extending
	 * classes which need to access the animator in some manner.
	 */
	protected ValueAnimator getAnimator() {
		return animator;
	}
	
	public void resetProgress() {
		// calling the super method directly bypasses the animated setProgress() of this class
		super.setProgress(0);
		if (animator != null)
			animator.cancel();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		//prevent memory leaks!
		if (animator != null) {
			animator.cancel();
		}
	}
	
}
