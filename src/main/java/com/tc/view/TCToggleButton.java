/*
 * Picture switch that shows the on or off image for its checked flag; only setToggle changes the
 * flag, and a disabled switch is drawn faded.
 */
package com.tc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tc.R;

/**
 * On/off switch picture. A click does not change it: the owner calls setToggle.
 */
public class TCToggleButton extends ImageView {

	private boolean checked = false;

	public TCToggleButton(Context context) {
		this(context, null);
	}

	public TCToggleButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TCToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setImageResource(R.drawable.tc_off);
	}

	public void setToggle(boolean checked) {
		this.checked = checked;
		// The picture follows the flag, so isChecked and the image always agree.
		setImageResource(checked ? R.drawable.tc_on : R.drawable.tc_off);
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * A disabled switch is drawn faded.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// 120 of 255 is a little under half opacity.
		setAlpha(enabled ? 255 : 120);
	}
}
