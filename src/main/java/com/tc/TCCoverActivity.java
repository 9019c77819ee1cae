/*
 * Shows a full-screen cover with a background and three logo images, and leaves it to subclasses
 * to choose the images and place each logo through the protected setters. Logo sizes and top
 * margins are given as fractions of TCApplication.screenWidth and written into each view's
 * existing RelativeLayout parameters. getProgressDialog creates one non-cancelable dialog on first
 * use and reuses it afterwards.
 */
package com.tc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TCCoverActivity extends Activity {

	private View tc_cover_layout;

	private ImageView tc_cover_app_logo;

	private ImageView tc_cover_tc_logo;

	private ImageView tc_cover_partner_logo;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are set before the content view is installed.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_cover_activity);

		// The views are looked up only here, so the setters below work only after onCreate has
		// run; before that these fields are null.
		tc_cover_layout = findViewById(R.id.tc_cover_layout);
		tc_cover_app_logo = (ImageView) findViewById(R.id.tc_cover_app_logo);
		tc_cover_tc_logo = (ImageView) findViewById(R.id.tc_cover_tc_logo);
		tc_cover_partner_logo = (ImageView) findViewById(R.id.tc_cover_partner_logo);
	}

	protected ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}

	protected void setBackgroundResource(int id) {
		tc_cover_layout.setBackgroundResource(id);
	}

	protected void setBackgroundDrawable(Drawable d) {
		tc_cover_layout.setBackgroundDrawable(d);
	}

	// topMargin 代表margin-top占屏幕宽的比例
	// width height 代表占屏幕宽的比例
	private void setLayoutParams(View imgView, float topMargin, float width, float height) {
		// Height is also scaled by screen width, which keeps a logo's aspect ratio on every
		// screen. Example: with screenWidth 720 and topMargin 0.333, the product 239.76 is
		// truncated by the cast to 239 px.
		int topMarginVal = (int) (TCApplication.screenWidth * topMargin);
		int widthVal = (int) (TCApplication.screenWidth * width);
		int heightVal = (int) (TCApplication.screenWidth * height);
		// The cast requires each logo's parent in the layout to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
		layoutParams.topMargin = topMarginVal;
		layoutParams.width = widthVal;
		layoutParams.height = heightVal;
	}

	/**
	 * Each setter sets the image first and then applies size and position; the Resource variants
	 * take a drawable id, and the Bitmap variants take an already decoded bitmap.
	 */
	protected void setAppLogoResource(int resid, float topMargin, float width, float height) {
		tc_cover_app_logo.setImageResource(resid);
		setLayoutParams(tc_cover_app_logo, topMargin, width, height);
	}

	protected void setAppLogoBitmap(Bitmap bitmap, float topMargin, float width, float height) {
		tc_cover_app_logo.setImageBitmap(bitmap);
		setLayoutParams(tc_cover_app_logo, topMargin, width, height);
	}

	protected void setTCLogoResource(int resid, float topMargin, float width, float height) {
		tc_cover_tc_logo.setImageResource(resid);
		setLayoutParams(tc_cover_tc_logo, topMargin, width, height);
	}

	protected void setTCLogoBitmap(Bitmap bitmap, float topMargin, float width, float height) {
		tc_cover_tc_logo.setImageBitmap(bitmap);
		setLayoutParams(tc_cover_tc_logo, topMargin, width, height);
	}

	protected void setPartnerLogoResource(int resid, float topMargin, float width, float height) {
		tc_cover_partner_logo.setImageResource(resid);
		setLayoutParams(tc_cover_partner_logo, topMargin, width, height);
	}

	protected void setPartnerLogoBitmap(Bitmap bitmap, float topMargin, float width, float height) {
		tc_cover_partner_logo.setImageBitmap(bitmap);
		setLayoutParams(tc_cover_partner_logo, topMargin, width, height);
	}

}
