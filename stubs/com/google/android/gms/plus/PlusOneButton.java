// Stand-in for Google Play services' +1 button: initialize shows "+1" and keeps the URL as the
// view's tag. No sign-in or Google+ service is contacted.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PlusOneButton extends TextView {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * activityRequestCode is ignored, while the real button uses it on click.
	 */
	public void initialize(String url, int activityRequestCode) {
		setText("+1");
		setTag(url);
	}
}
