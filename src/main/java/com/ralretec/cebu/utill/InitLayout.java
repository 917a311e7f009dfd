/*
 * Walks the whole view tree of an activity's window and gives the activity to every ADImageView it
 * finds. The walk happens in the constructor, so the activity must set its content view before
 * this is created. The constructor's context argument is not used.
 */
package com.ralretec.cebu.utill;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Common wiring after a screen has set its content: hands the screen to the ad banner it holds.
 * The title bar is left as the screen set it.
 */
public class InitLayout {

	public InitLayout(Context context, Activity activity) {
		setActivity(activity.getWindow().getDecorView(), activity);
	}

	private void setActivity(View v, Activity activity) {
		// Nothing below an ADImageView is searched; only ViewGroups are entered.
		if (v instanceof ADImageView) {
			((ADImageView) v).setActivity(activity);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				setActivity(group.getChildAt(i), activity);
		}
	}
}
