/*
 * Base fragment that runs a shared action bar. It finds the bar's views in a given layout, then
 * fills the left, right and middle slots with images, click listeners and optional backgrounds.
 * When only one side has a button, the empty button on the other side is made invisible but given
 * the same measured width, so both sides take equal space. It also offers helpers to start the
 * camera or the image picker for a result, to set a list layout's background and to hide the soft
 * keyboard. initTCActionbarFromView must run before the action setters, which return early while
 * their main button field is null.
 */
package com.tc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class TCFragment extends Fragment{

	/**
	 * Passed in place of a resource id to skip an image or a background. setActionBarBtnBackground
	 * clears the background when it gets this value, and the action setters show a divider
	 * instead.
	 */
	protected static final int TC_NO_RES_ID = -7;

	protected FrameLayout tc_action_bar_middle_container;

	protected TextView tc_action_bar_title;

	protected ImageView tc_action_bar_left_btn;

	protected ImageView tc_action_bar_left_function_btn;
	
	protected View tc_action_bar_left_btn_divider;

	protected View tc_action_bar_left_function_btn_divider;

	protected ImageView tc_action_bar_right_btn;

	protected ImageView tc_action_bar_right_function_btn;
	
	protected View tc_action_bar_right_btn_divider;

	protected View tc_action_bar_right_function_btn_divider;

	public View tc_action_bar_left_msg_tip;

	protected View tc_action_bar_right_msg_tip;

	protected ProgressBar tc_action_bar_right_progressbar;

	
	protected TCApplication getTCApplication() {
		return (TCApplication) getActivity().getApplication();
	}
	
	/**
	 * The cast throws ClassCastException if the host activity is not a TCFragmentActivity;
	 * setActionBarBtnBackground depends on it for dp2px.
	 */
	protected TCFragmentActivity getHostActivty() {
		return (TCFragmentActivity) getActivity();
	}

	
	
	/**
	 * Any id that is missing from v leaves its field null. The action setters check only the main
	 * buttons, so the dividers and function buttons must exist whenever those buttons do.
	 */
	protected void initTCActionbarFromView(View v) {
		tc_action_bar_left_btn = (ImageView) v.findViewById(R.id.tc_action_bar_left_btn);
		tc_action_bar_left_btn_divider = v.findViewById(R.id.tc_action_bar_left_btn_divider);
		
		tc_action_bar_left_function_btn = (ImageView) v.findViewById(R.id.tc_action_bar_left_function_btn);
		tc_action_bar_left_function_btn_divider = v.findViewById(R.id.tc_action_bar_left_function_btn_divider);

		tc_action_bar_right_btn = (ImageView) v.findViewById(R.id.tc_action_bar_right_btn);
		tc_action_bar_right_btn_divider = v.findViewById(R.id.tc_action_bar_right_btn_divider);
		
		tc_action_bar_right_function_btn = (ImageView) v.findViewById(R.id.tc_action_bar_right_function_btn);
		tc_action_bar_right_function_btn_divider = v.findViewById(R.id.tc_action_bar_right_function_btn_divider);
		
		tc_action_bar_middle_container = (FrameLayout) v.findViewById(R.id.tc_action_bar_middle_container);
		tc_action_bar_title = (TextView) v.findViewById(R.id.tc_action_bar_title);
		tc_action_bar_left_msg_tip = v.findViewById(R.id.tc_action_bar_left_msg_tip);
		tc_action_bar_right_msg_tip = v.findViewById(R.id.tc_action_bar_right_msg_tip);
		tc_action_bar_right_progressbar = (ProgressBar) v.findViewById(R.id.tc_action_bar_right_progressbar);
	}

	protected void setActionBarBtnBackground(ImageView btn, int resid) {
		if (TC_NO_RES_ID == resid) {
			btn.setBackgroundDrawable(null);
		} else {
			btn.setBackgroundResource(resid);
		}
		// Both branches get 8 dp of padding on every side, converted to pixels by the host
		// activity.
		int px = getHostActivty().dp2px(8.0F);
		btn.setPadding(px, px, px, px);
	}

	protected void setLeftAction(int leftImgResid, OnClickListener leftListener, int leftFuncImgResid,
			int leftFuncBgResid, OnClickListener leftFuncListener) {
		if (tc_action_bar_left_btn != null) {
			tc_action_bar_left_btn.setImageResource(leftImgResid);
			tc_action_bar_left_btn.setOnClickListener(leftListener);
			tc_action_bar_left_btn.setVisibility(View.VISIBLE);
			
			// Without a function image, only the divider is shown, and the function background and
			// listener arguments are ignored.
			if(TC_NO_RES_ID == leftFuncImgResid) {
				tc_action_bar_left_btn_divider.setVisibility(View.VISIBLE);
			} else {
				tc_action_bar_left_function_btn.setImageResource(leftFuncImgResid);
				tc_action_bar_left_function_btn.setOnClickListener(leftFuncListener);
				if(TC_NO_RES_ID == leftFuncBgResid) {
					tc_action_bar_left_btn_divider.setVisibility(View.VISIBLE);
				} else {
					setActionBarBtnBackground(tc_action_bar_left_function_btn, leftFuncBgResid);
				}
				tc_action_bar_left_function_btn.setVisibility(View.VISIBLE);
				tc_action_bar_left_function_btn_divider.setVisibility(View.VISIBLE);
				
				// Reserves equal space on the right: the left function button is measured, and its
				// width is copied to the right function button, which becomes INVISIBLE, so it
				// still takes up its width but is not drawn.
				if (tc_action_bar_right_function_btn.getVisibility() != View.VISIBLE) {
					TCUtil.measureView(tc_action_bar_left_function_btn);
					LayoutParams layoutParams = tc_action_bar_right_function_btn.getLayoutParams();
					layoutParams.width = tc_action_bar_left_function_btn.getMeasuredWidth();
					tc_action_bar_right_function_btn.setVisibility(View.INVISIBLE);
				}
			}
			
			// The same balancing is done for the main buttons. If setRightAction ran earlier, the
			// right button is already VISIBLE and is left alone.
			if (tc_action_bar_right_btn.getVisibility() != View.VISIBLE) {
				TCUtil.measureView(tc_action_bar_left_btn);
				LayoutParams layoutParams = tc_action_bar_right_btn.getLayoutParams();
				layoutParams.width = tc_action_bar_left_btn.getMeasuredWidth();
				tc_action_bar_right_btn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Unlike the left side, the right main button takes its own background id. Passing
	 * TC_NO_RES_ID as rightFuncImgResid leaves the right function button untouched.
	 */
	protected void setRightAction(int rightImgResid, int rightBgResid, OnClickListener rightListener,
			int rightFuncImgResid, int rightFuncBgResid, OnClickListener rightFuncListener) {
		if (tc_action_bar_right_btn != null) {
			tc_action_bar_right_btn.setImageResource(rightImgResid);
			tc_action_bar_right_btn.setOnClickListener(rightListener);
			if(TC_NO_RES_ID == rightBgResid) {
				tc_action_bar_right_btn_divider.setVisibility(View.VISIBLE);
			} else {
				setActionBarBtnBackground(tc_action_bar_right_btn, rightBgResid);
			}
			tc_action_bar_right_btn.setVisibility(View.VISIBLE);
			
			// Mirrors setLeftAction: an unused left button gets the right button's measured width
			// and stays invisible.
			if (tc_action_bar_left_btn.getVisibility() != View.VISIBLE) {
				TCUtil.measureView(tc_action_bar_right_btn);
				LayoutParams layoutParams = tc_action_bar_left_btn.getLayoutParams();
				layoutParams.width = tc_action_bar_right_btn.getMeasuredWidth();
				tc_action_bar_left_btn.setVisibility(View.INVISIBLE);
			}
			
			if (TC_NO_RES_ID != rightFuncImgResid) {
				tc_action_bar_right_function_btn.setImageResource(rightFuncImgResid);
				tc_action_bar_right_function_btn.setOnClickListener(rightFuncListener);
				
				if(TC_NO_RES_ID == rightFuncBgResid) {
					tc_action_bar_right_function_btn_divider.setVisibility(View.VISIBLE);
				} else {
					setActionBarBtnBackground(tc_action_bar_right_function_btn, rightFuncBgResid);
				}
				tc_action_bar_right_function_btn.setVisibility(View.VISIBLE);
				
				
				if (tc_action_bar_left_function_btn.getVisibility() != View.VISIBLE) {
					TCUtil.measureView(tc_action_bar_right_function_btn);
					LayoutParams layoutParams = tc_action_bar_left_function_btn.getLayoutParams();
					layoutParams.width = tc_action_bar_right_function_btn.getMeasuredWidth();
					tc_action_bar_left_function_btn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Replaces whatever the middle container held before, so each call shows a single view centred
	 * in the container.
	 */
	protected void setMidAction(View midView) {
		if (tc_action_bar_middle_container != null) {
			tc_action_bar_middle_container.removeAllViews();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			tc_action_bar_middle_container.addView(midView, layoutParams);
		}
	}

	protected void setSimpleListviewlayoutBackgroundResource(View view, int bgresid) {
		// view must contain a child with the id tc_simple_listview_layout; otherwise layoutView is
		// null and the next line throws.
		View layoutView = view.findViewById(R.id.tc_simple_listview_layout);
		layoutView.setBackgroundResource(bgresid);
	}

	protected void setSimpleListviewlayoutBackgroundColor(View view, int color) {
		View layoutView = view.findViewById(R.id.tc_simple_listview_layout);
		layoutView.setBackgroundColor(color);
	}

	/**
	 * The parent directory is created first so the camera app can write the full-size photo to
	 * photoPath; the result then arrives in onActivityResult with requestCode.
	 */
	protected void getPicFromCamera(String photoPath, int requestCode) {
		File f = new File(photoPath);
		TCUtil.mkDir(f.getParent());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Lets the user pick an image of any type from any app that can supply one; the chosen item
	 * comes back in the result Intent's data.
	 */
	protected void getPicFromLib(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}
	
	protected void hideSoftKeyBroad(EditText edittext) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// A flag value of 0 hides the keyboard with no conditions; the edit text only supplies the
		// window token.
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}
	
}
