/*
 * Builds RelativeLayout parameters that place the title text to the right of title_icon, aligned
 * with its top. Sizes are given in dp and converted to pixels for the device's screen.
 */
package com.ralretec.cebu.utill;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.ralretec.cebupaid.R;

/**
 * Layout of the title text: right of the title icon, aligned to its top, the given width in dp.
 */
public class LayoutParamOfTitleText {
	private Context context;

	public LayoutParamOfTitleText(Context context) {
		this.context = context;
	}

	public RelativeLayout.LayoutParams setParam(float widthDip) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.title_icon);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.title_icon);
		// The requested width replaces WRAP_CONTENT. The text is raised by 1 dp and set 5 dp to
		// the right of the icon.
		params.width = pixelFromDip(widthDip);
		params.topMargin = pixelFromDip(-1.0F);
		params.leftMargin = pixelFromDip(5.0F);
		return params;
	}

	private int pixelFromDip(float dip) {
		// applyDimension scales by the screen density, and the cast then drops any fraction. For
		// example, 150 dp at density 1.5 gives 225 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}
}
