/*
 * An AnimationDrawable that can show every frame for one fixed time and reports each frame change
 * to a listener. setDuration sets that time, and scheduleSelf applies it to each next frame.
 * selectDrawable records the frame index and notifies the listener.
 */
package com.ralretec.cebu.utill;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An AnimationDrawable that tells its listener each time another frame is shown and gives the index
 * of the frame shown (the ad banner rotates its ads with it).
 */
public class HHAnimationDrawable extends AnimationDrawable {

	public interface OnDrawableChangeListener {
		void onDrawableChanged(int currentFrame);
	}

	private OnDrawableChangeListener listener;
	/**
	 * A value of 0 keeps the per-frame durations given to addFrame.
	 */
	private int duration = 0;
	/**
	 * The index passed most recently to selectDrawable, even when that call did not change the
	 * frame.
	 */
	private int currentFrame = 0;

	public HHAnimationDrawable() {
	}

	/** A frame that could not be loaded (null) stays empty. */
	@Override
	public void addFrame(Drawable frame, int duration) {
		// A transparent drawable keeps the frame count and indexes lined up with the frames the
		// caller added.
		super.addFrame(frame == null ? new ColorDrawable(Color.TRANSPARENT) : frame, duration);
	}

	/** How long each frame is shown, in ms, in place of the durations given to addFrame. */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setOnDrawableChangeListener(OnDrawableChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void scheduleSelf(Runnable what, long when) {
		// The next frame is scheduled for now plus the fixed duration. For example,
		// setDuration(3000) shows each frame for 3 s whatever addFrame was given.
		super.scheduleSelf(what, duration > 0 ? SystemClock.uptimeMillis() + duration : when);
	}

	@Override
	public boolean selectDrawable(int index) {
		boolean changed = super.selectDrawable(index);
		currentFrame = index;
		// The listener is called only when the frame actually changed, so selecting the frame
		// already shown is silent.
		if (changed && listener != null) {
			listener.onDrawableChanged(index);
		}
		return changed;
	}

	public int getCurrenFrame() {
		return currentFrame;
	}
}
