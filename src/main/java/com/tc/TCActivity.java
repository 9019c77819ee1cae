/*
 * Base activity that screens extend to get a shared custom action bar, analytics lifecycle calls,
 * ready-made dialogs, picture helpers and SQLite draft storage. Each setContentView overload binds
 * the action-bar views, applies an optional title from the launching intent, then calls
 * onInitActionBar, where a subclass can call setLeftAction, setRightAction or setMidAction on the
 * bound views. The dialog builders all go through getTCDialog, which sizes the window from the
 * static screen size in TCApplication. The draft methods share no connection: each opens the
 * database at the given path, runs the caller's create statement, does its work and closes it
 * again.
 */
package com.tc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class TCActivity extends Activity {

	/**
	 * Intent extra key read in onSetContentView; a non-empty value replaces the action-bar title
	 * text.
	 */
	public static final String KEY_TC_TITLE = "KEY_TC_TITLE";// 用于自定义标题
	/**
	 * Created lazily by getProgressDialog and then reused for the life of this activity.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Assigned in onCreate by a cast, so the app's Application class must be a TCApplication or
	 * onCreate throws ClassCastException.
	 */
	public TCApplication tcApplication;// 用于保存全局Application，方便获取flurryId
	/**
	 * Sentinel passed in place of a drawable id to the action-bar setters; each setter checks for
	 * it before touching the matching image or background.
	 */
	protected static final int TC_NO_RES_ID = -7;// 表示不使用资源

	// UI Base
	protected TextView tc_action_bar_title;
	/**
	 * The right and left buttons, their function buttons and their dividers are found by id in
	 * onSetContentView; each stays null when the layout lacks that id.
	 */
	protected ImageView tc_action_bar_right_btn;
	protected View tc_action_bar_right_btn_divider;
	protected ImageView tc_action_bar_right_function_btn;
	protected View tc_action_bar_right_function_btn_divider;
	protected ImageView tc_action_bar_left_btn;
	protected View tc_action_bar_left_btn_divider;
	protected ImageView tc_action_bar_left_function_btn;
	protected View tc_action_bar_left_function_btn_divider;
	protected FrameLayout tc_action_bar_middle_container;
	protected View tc_action_bar_right_msg_tip;
	protected View tc_action_bar_left_msg_tip;
	protected ProgressBar tc_action_bar_right_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tcApplication = (TCApplication) getApplication();
	}

	/**
	 * Builds the dialog on first use only, so any message or style set by one caller persists for
	 * later callers; it cannot be dismissed with the back key.
	 */
	protected ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCTrackAgent.onTalkingDataResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCTrackAgent.onTalkingDataPause(this);
	}

	/**
	 * A Flurry session starts only when the application holds a non-empty id; onStop ends the
	 * session either way.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!TextUtils.isEmpty(tcApplication.getFlurryId())) {
			TCTrackAgent.onFlurryStartSession(this, tcApplication.getFlurryId());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		TCTrackAgent.onFlurryEndSession(this);
	}

	/**
	 * Both overrides run onSetContentView after the layout is attached, because findViewById can
	 * only see the action bar once the content exists.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onSetContentView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onSetContentView();
	}

	/**
	 * Binds every action-bar view; any id the layout lacks leaves its field null, and setTitle,
	 * setLeftAction, setRightAction and setMidAction each null-check only one of those views.
	 */
	private void onSetContentView() {
		tc_action_bar_left_btn = (ImageView) findViewById(R.id.tc_action_bar_left_btn);
		tc_action_bar_left_btn_divider = findViewById(R.id.tc_action_bar_left_btn_divider);
		tc_action_bar_left_function_btn = (ImageView) findViewById(R.id.tc_action_bar_left_function_btn);
		tc_action_bar_left_function_btn_divider = findViewById(R.id.tc_action_bar_left_function_btn_divider);
		tc_action_bar_right_btn = (ImageView) findViewById(R.id.tc_action_bar_right_btn);
		tc_action_bar_right_btn_divider = findViewById(R.id.tc_action_bar_right_btn_divider);
		tc_action_bar_right_function_btn = (ImageView) findViewById(R.id.tc_action_bar_right_function_btn);
		tc_action_bar_right_function_btn_divider = findViewById(R.id.tc_action_bar_right_function_btn_divider);
		tc_action_bar_middle_container = (FrameLayout) findViewById(R.id.tc_action_bar_middle_container);
		tc_action_bar_title = (TextView) findViewById(R.id.tc_action_bar_title);
		tc_action_bar_left_msg_tip = findViewById(R.id.tc_action_bar_left_msg_tip);
		tc_action_bar_right_msg_tip = findViewById(R.id.tc_action_bar_right_msg_tip);
		tc_action_bar_right_progressbar = (ProgressBar) findViewById(R.id.tc_action_bar_right_progressbar);

		// Runs after the views are bound so setTitle can reach tc_action_bar_title; an empty or
		// absent extra leaves the layout's own text in place.
		String title = getIntent().getStringExtra(KEY_TC_TITLE);
		if (!TCUtil.isStringEmpty(title)) {
			setTitle(title);
		}

		// Called last, so a subclass override sees every field bound and any intent title already
		// applied.
		onInitActionBar();
	}

	/**
	 * Overloads Activity.setTitle for String arguments and changes only the custom action-bar
	 * text, not the window title; it does nothing when the layout has no title view.
	 */
	protected void setTitle(String title) {
		if (tc_action_bar_title != null) {
			tc_action_bar_title.setText(title);
		}
	}

	/**
	 * Default is empty, so activities that do not override it keep the action bar exactly as
	 * inflated.
	 */
	protected void onInitActionBar() {
		// use me when you want to set a config. such as leftaction / rightaction
	}

	/**
	 * TC_NO_RES_ID clears the background instead of loading a resource; either way the padding is
	 * reset to 8dp on every side.
	 */
	protected void setActionBarBtnBackground(ImageView tcActionBarBtn, int bgResId) {
		if (TC_NO_RES_ID == bgResId) {
			tcActionBarBtn.setBackgroundDrawable(null);
		} else {
			tcActionBarBtn.setBackgroundResource(bgResId);
		}
		// dp2px converts to pixels for the current density, e.g. 8dp at density 2.0 gives 16px.
		int padding = dp2px(8);
		tcActionBarBtn.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Null-checks only the left button; the dividers, the function buttons and both right-side
	 * buttons must also exist in the layout or this throws NullPointerException.
	 */
	protected void setLeftAction(int leftImgResId, OnClickListener leftOnClickListener, int leftFuncImgResId, int leftFuncBgResId,
			OnClickListener leftFuncClickListener) {
		if (tc_action_bar_left_btn != null) {
			tc_action_bar_left_btn.setImageResource(leftImgResId);
			tc_action_bar_left_btn.setOnClickListener(leftOnClickListener);
			tc_action_bar_left_btn.setVisibility(View.VISIBLE);
			// With no function image only the main button's divider is shown; with an image but no
			// function background that divider is shown too and the function button keeps its
			// layout background.
			if (TC_NO_RES_ID == leftFuncImgResId) {
				tc_action_bar_left_btn_divider.setVisibility(View.VISIBLE);
			} else {
				tc_action_bar_left_function_btn.setImageResource(leftFuncImgResId);
				tc_action_bar_left_function_btn.setOnClickListener(leftFuncClickListener);
				if (TC_NO_RES_ID == leftFuncBgResId) {
					tc_action_bar_left_btn_divider.setVisibility(View.VISIBLE);
				} else {
					setActionBarBtnBackground(tc_action_bar_left_function_btn, leftFuncBgResId);
				}
				tc_action_bar_left_function_btn.setVisibility(View.VISIBLE);
				tc_action_bar_left_function_btn_divider.setVisibility(View.VISIBLE);
				// Mirrors the left function button on the right: an unused right slot gets the
				// same measured width and is made INVISIBLE, which keeps its space unlike GONE, so
				// both sides take equal width.
				if (tc_action_bar_right_function_btn.getVisibility() != View.VISIBLE) {
					TCUtil.measureView(tc_action_bar_left_function_btn);
					tc_action_bar_right_function_btn.getLayoutParams().width = tc_action_bar_left_function_btn.getMeasuredWidth();
					tc_action_bar_right_function_btn.setVisibility(View.INVISIBLE);
				}
			}
			// Same balancing for the main buttons, e.g. a 48px-wide left button leaves an
			// invisible 48px placeholder on the right.
			if (tc_action_bar_right_btn.getVisibility() != View.VISIBLE) {
				TCUtil.measureView(tc_action_bar_left_btn);
				tc_action_bar_right_btn.getLayoutParams().width = tc_action_bar_left_btn.getMeasuredWidth();
				tc_action_bar_right_btn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Unlike setLeftAction this takes a background for the main button; TC_NO_RES_ID there shows
	 * the divider instead of applying a background.
	 */
	protected void setRightAction(int rightImgResId, int rightBgResId, OnClickListener rightOnClickListener, int rightFuncImgResId,
			int rightFuncBgResId, OnClickListener rightFuncOnClickListener) {
		if (tc_action_bar_right_btn != null) {
			tc_action_bar_right_btn.setImageResource(rightImgResId);
			tc_action_bar_right_btn.setOnClickListener(rightOnClickListener);
			if (TC_NO_RES_ID == rightBgResId) {
				tc_action_bar_right_btn_divider.setVisibility(View.VISIBLE);
			} else {
				setActionBarBtnBackground(tc_action_bar_right_btn, rightBgResId);
			}
			tc_action_bar_right_btn.setVisibility(View.VISIBLE);
			// Reserves matching width on the left when no left button is visible, so a bar with
			// only a right action stays symmetric.
			if (tc_action_bar_left_btn.getVisibility() != View.VISIBLE) {
				TCUtil.measureView(tc_action_bar_right_btn);
				tc_action_bar_left_btn.getLayoutParams().width = tc_action_bar_right_btn.getMeasuredWidth();
				tc_action_bar_left_btn.setVisibility(View.INVISIBLE);
			}
			// The function button is set up only when an image id is given; otherwise it keeps
			// whatever visibility setLeftAction may have given it as a placeholder.
			if (TC_NO_RES_ID != rightFuncImgResId) {
				tc_action_bar_right_function_btn.setImageResource(rightFuncImgResId);
				tc_action_bar_right_function_btn.setOnClickListener(rightFuncOnClickListener);
				if (TC_NO_RES_ID == rightFuncBgResId) {
					tc_action_bar_right_function_btn_divider.setVisibility(View.VISIBLE);
				} else {
					setActionBarBtnBackground(tc_action_bar_right_function_btn, rightFuncBgResId);
				}
				tc_action_bar_right_function_btn.setVisibility(View.VISIBLE);
				if (tc_action_bar_left_function_btn.getVisibility() != View.VISIBLE) {
					TCUtil.measureView(tc_action_bar_right_function_btn);
					tc_action_bar_left_function_btn.getLayoutParams().width = tc_action_bar_right_function_btn.getMeasuredWidth();
					tc_action_bar_left_function_btn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Shows the left arrow wired to onBackPressed, with no function button, so that divider
	 * becomes visible.
	 */
	protected void setLeftJustBack() {
		setLeftAction(R.drawable.tc_action_bar_arrow_left_normal, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);
	}

	/**
	 * Replaces any earlier middle content, so calling this twice leaves only the last view.
	 */
	protected void setMidAction(View midView) {
		if (tc_action_bar_middle_container != null) {
			tc_action_bar_middle_container.removeAllViews();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			tc_action_bar_middle_container.addView(midView, layoutParams);
		}
	}

	/**
	 * Both background setters require the current layout to contain tc_simple_listview_layout,
	 * otherwise findViewById returns null and the call throws.
	 */
	protected void setSimpleListviewlayoutBackgroundResource(int resId) {
		findViewById(R.id.tc_simple_listview_layout).setBackgroundResource(resId);
	}

	protected void setSimpleListviewlayoutBackgroundColor(int color) {
		findViewById(R.id.tc_simple_listview_layout).setBackgroundColor(color);
	}

	/**
	 * Dim and no-dim differ only by dialog style; width and height are changed on the window's
	 * attributes, and an unmatched dimension keeps the style's value.
	 */
	protected Dialog getTCDialog(View view, boolean isMatchWidth, boolean isMatchHeight, boolean cancelable, boolean backgroundDimEnabled) {
		Dialog fullScreenDialog = new Dialog(TCActivity.this, backgroundDimEnabled ? R.style.tc_bg_dim_enable_dialog
				: R.style.tc_bg_dim_disable_dialog);
		fullScreenDialog.setCancelable(cancelable);
		fullScreenDialog.setContentView(view);
		WindowManager.LayoutParams layoutParams = fullScreenDialog.getWindow().getAttributes();
		if (isMatchWidth) {
			layoutParams.width = TCApplication.screenWidth;
		}
		if (isMatchHeight) {
			// Subtracts the status bar so a full-height dialog fits below it; getStatusBarHeight
			// returns 0 when it cannot be read, which leaves the full screen height.
			layoutParams.height = TCApplication.screenHeight - getStatusBarHeight();
		}

		return fullScreenDialog;
	}

	/**
	 * Builds a bottom action sheet: an optional title, then one row per string, where the last
	 * string is always styled as the cancel row.
	 */
	protected Dialog getIOSDialog(String title, String[] strings, OnClickListener onClickListener) {
		int margin = 15;// px
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundResource(R.drawable.tc_ios_dialog_bg);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		if (!TextUtils.isEmpty(title)) {
			TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			textView.setText(title);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(18f);
			LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(TCApplication.screenWidth - 30,
					LayoutParams.WRAP_CONTENT);
			linearLayout.addView(textView, textViewLayoutParams);
		}

		// Each row is screenWidth - 30 px wide, matching the 15px side margins; e.g. on a 720px
		// screen rows are 690px.
		for (int i = 0; i < strings.length; i++) {
			TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			textView.setText(strings[i]);
			textView.setTextSize(18f);
			LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(TCApplication.screenWidth - 30,
					LayoutParams.WRAP_CONTENT);
			// For {"Save", "Cancel"} index 0 gets black text and the normal background with no
			// bottom margin, while index 1 gets white text, the cancel background and a 12px
			// bottom margin.
			if (i < strings.length - 1) {
				textView.setTextColor(Color.BLACK);
				textView.setBackgroundResource(R.drawable.tc_ios_normal_btn);
				textViewLayoutParams.setMargins(margin, 12, margin, 0);
			} else {
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundResource(R.drawable.tc_ios_cancel_btn);
				textViewLayoutParams.setMargins(margin, 12, margin, 12);
			}
			// The tag holds the row index as an Integer, so the shared listener can tell rows
			// apart with (Integer) v.getTag(); the dialog is not dismissed here, so the listener
			// must do it.
			textView.setTag(i);
			textView.setOnClickListener(onClickListener);
			linearLayout.addView(textView, textViewLayoutParams);
		}

		// Full width, content height, cancelable and dimmed; gravity is then changed to pin it to
		// the bottom of the screen.
		final Dialog dialog = getTCDialog(linearLayout, true, false, true, true);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		return dialog;
	}

	/**
	 * Shows the bitmap fit-centred in a full-width dialog sized to the screen height minus the
	 * status bar; tapping the image area or outside it closes the dialog.
	 */
	protected Dialog getFullScreenPicDialog(Bitmap bitmap) {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setImageBitmap(bitmap);

		LinearLayout linearLayout = new LinearLayout(this);
		// The dialog is created before the click listener because the listener needs the final
		// dialog reference to dismiss it.
		final Dialog dialog = getTCDialog(linearLayout, true, true, true, true);
		dialog.setCanceledOnTouchOutside(true);
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return dialog;
	}

	/**
	 * Inflates the share sheet, maps each share icon's tag to a callback on recommendListener, and
	 * dismisses after any tap; a null listener just closes the dialog.
	 */
	protected Dialog getRecommendDialog(final TCUtil.TCRecommendListener recommendListener) {
		View view = LayoutInflater.from(TCActivity.this).inflate(R.layout.tc_recommend_dialog, null);

		final Dialog dialog = getTCDialog(view, true, false, true, true);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

		// Shared by the six share icons, so each of those views must be an ImageView or the cast
		// throws.
		OnTouchListener srcOnTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setAlpha(150);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setAlpha(255);
				}
				// Returning false lets the event reach the click listener, so the alpha feedback
				// does not swallow taps.
				return false;
			}
		};

		OnTouchListener bgOnTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setAlpha(150);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getBackground().setAlpha(255);
				}
				return false;
			}
		};

		// The tags on the share views are expected to be strings "0" to "5" set in the layout; a
		// digit string outside that range only dismisses, while a missing or non-numeric tag
		// throws.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// e.g. a view tagged "4" calls onWeixin, then falls through to the dismiss below.
				int type = Integer.parseInt((String) v.getTag());
				switch (type) {
				case 0:
					if (recommendListener != null) {
						recommendListener.onMail();
					}
					break;
				case 1:
					if (recommendListener != null) {
						recommendListener.onSMS();
					}
					break;
				case 2:
					if (recommendListener != null) {
						recommendListener.onSinaWeibo();
					}
					break;
				case 3:
					if (recommendListener != null) {
						recommendListener.onTencentWeibo();
					}
					break;
				case 4:
					if (recommendListener != null) {
						recommendListener.onWeixin();
					}
					break;
				case 5:
					if (recommendListener != null) {
						recommendListener.onWeixinTimeline();
					}
					break;
				}
				dialog.dismiss();
			}
		};

		view.findViewById(R.id.tc_recommend_dialog_mail).setOnTouchListener(srcOnTouchListener);
		view.findViewById(R.id.tc_recommend_dialog_mail).setOnClickListener(onClickListener);

		view.findViewById(R.id.tc_recommend_dialog_message).setOnTouchListener(srcOnTouchListener);
		view.findViewById(R.id.tc_recommend_dialog_message).setOnClickListener(onClickListener);

		view.findViewById(R.id.tc_recommend_dialog_sina).setOnTouchListener(srcOnTouchListener);
		view.findViewById(R.id.tc_recommend_dialog_sina).setOnClickListener(onClickListener);

		view.findViewById(R.id.tc_recommend_dialog_tencent).setOnTouchListener(srcOnTouchListener);
		view.findViewById(R.id.tc_recommend_dialog_tencent).setOnClickListener(onClickListener);

		view.findViewById(R.id.tc_recommend_dialog_weixin).setOnTouchListener(srcOnTouchListener);
		view.findViewById(R.id.tc_recommend_dialog_weixin).setOnClickListener(onClickListener);

		view.findViewById(R.id.tc_recommend_dialog_weixin_timeline).setOnTouchListener(srcOnTouchListener);
		view.findViewById(R.id.tc_recommend_dialog_weixin_timeline).setOnClickListener(onClickListener);

		// The cancel view gets its own listener because it has no numeric tag; it fades its
		// background rather than its image.
		view.findViewById(R.id.tc_recommend_dialog_cancel).setOnTouchListener(bgOnTouchListener);
		view.findViewById(R.id.tc_recommend_dialog_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	protected void showSoftKeyBroad(EditText edittext) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
	}

	protected void hideSoftKeyBroad(EditText edittext) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}

	/**
	 * Rounds half up by adding 0.5 before truncation, e.g. 3dp at density 1.5 gives 4.5 + 0.5 =
	 * 5px.
	 */
	protected int dp2px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Same rounding the other way, e.g. 25px at density 1.5 gives 16.67 + 0.5, truncated to 17dp.
	 */
	protected int px2dp(float px) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Targets the named messaging compose activity by class and supplies both the
	 * "subject"/"sms_body" extras and the standard EXTRA_SUBJECT/EXTRA_TEXT, plus an image when
	 * one is given.
	 */
	protected void sendEmail(String subject, String content, String pic) {
		Intent intentPic = new Intent(Intent.ACTION_SEND);
		intentPic.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		intentPic.putExtra("subject", subject);
		intentPic.putExtra("sms_body", content);
		intentPic.putExtra(Intent.EXTRA_SUBJECT, subject);
		intentPic.putExtra(Intent.EXTRA_TEXT, content);
		intentPic.setType("image/*");
		// The attachment is added only when the path is non-empty and the file exists; otherwise
		// the intent is sent with text alone.
		if (!TextUtils.isEmpty(pic)) {
			File file = new File(pic);
			if (file.exists()) {
				intentPic.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
		}
		// If no activity can take the intent, it falls back to a plain text message with the same
		// subject and content.
		try {
			startActivity(Intent.createChooser(intentPic, null));
		} catch (ActivityNotFoundException ex) {
			sendSMS(subject, content);
		}
	}

	/**
	 * The "smsto:" URI has no recipient, so the user picks one in the messaging app; content
	 * arrives as the pre-filled body.
	 */
	protected void sendSMS(String subject, String content) {
		Intent intentPic = new Intent(Intent.ACTION_SEND);
		Uri smsToUri = Uri.parse("smsto:");
		intentPic = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intentPic.putExtra("subject", subject);
		intentPic.putExtra("sms_body", content);
		startActivity(intentPic);
	}

	/**
	 * Reads the internal dimen id by reflection and resolves it to pixels; any failure is printed
	 * and 0 is returned.
	 */
	protected int getStatusBarHeight() {
		// 获取status_bar_height资源的ID
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field value is the resource id, turned into an int through its string form.
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Creates the parent directory first so the camera app can write the photo to the given path;
	 * the result arrives in onActivityResult with requestCode.
	 */
	protected void getPicFromCamera(String pic, int requestCode) {
		File file = new File(pic);
		TCUtil.mkDir(file.getParent());
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pic))), requestCode);
	}

	/**
	 * Lets the user pick any image content; getPicFromIntent later turns the returned Uri into a
	 * file copy.
	 */
	protected void getPicFromLib(int requestCode) {
		startActivityForResult(
				new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
	}

	/**
	 * Returns the source path of the picked image, not pic, and copies that file to pic; null data
	 * or a null Uri returns null and copies nothing.
	 */
	protected String getPicFromIntent(Intent data, String pic) {
		String srcPic = null;
		if (data != null) {
			File file = new File(pic);
			TCUtil.mkDir(file.getParent());

			Uri uri = data.getData();
			if (uri != null) {
				// Asks the media provider for the file path; managedQuery ties the cursor to this
				// activity's lifecycle.
				Cursor cursor = managedQuery(uri, new String[] { Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(Media.DATA);
					if (columnIndex != -1) {
						srcPic = cursor.getString(columnIndex);
					}
				}
				// When the provider has no path column or no row, the Uri's own path is used,
				// which only works for file-style Uris.
				if (srcPic == null) {
					srcPic = uri.getPath();
				}
				TCUtil.cpFile(srcPic, pic);
			}
		}
		return srcPic;
	}

	/**
	 * Copies into DCIM/Camera under the SD path, then broadcasts a media scan so the gallery lists
	 * the copy.
	 */
	protected void savePic2DCIM(String picPath, String newName) {
		// TCUtil.getSDPath is joined directly to "DCIM/...", so it must end with a separator; an
		// empty newName falls back to the current time in milliseconds plus ".jpg".
		String newPath = TCUtil.getSDPath() + "DCIM/Camera/"
				+ (TextUtils.isEmpty(newName) ? (System.currentTimeMillis() + ".jpg") : newName);
		TCUtil.cpFile(picPath, newPath);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(newPath));
		intent.setData(uri);
		sendBroadcast(intent);// 发送广播
	}

	/**
	 * Inserts one row built by reflection from tcDraftData's fields; the column names in the
	 * create statement must match those field names.
	 */
	protected void saveDraft2DB(String dbPath, String dbCreateIfNotExists, String tableName, TCDraftData tcDraftData) {
		SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
		sqLiteDatabase.execSQL(dbCreateIfNotExists);
		ContentValues contentValues = new ContentValues();
		// getFields returns public fields only, including inherited ones.
		Field[] fields = tcDraftData.getClass().getFields();
		for (Field field : fields) {
			// Requires the modifiers to be exactly PUBLIC, so public static or public final fields
			// are left out.
			if (field.getModifiers() == Modifier.PUBLIC) {
				try {
					// The id field is never written, so insert does not set it; every other value
					// is stored as its String.valueOf form, e.g. a null field becomes "null".
					if (!"id".equals(field.getName())) {
						contentValues.put(field.getName(), String.valueOf(field.get(tcDraftData)));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		sqLiteDatabase.insert(tableName, null, contentValues);
		sqLiteDatabase.close();
	}

	/**
	 * Looks up the row before deleting it, because the stored picture path is only readable while
	 * the row still exists.
	 */
	protected void deleteDraftById(String dbPath, String dbCreateIfNotExists, String tableName, int id) {
		SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
		sqLiteDatabase.execSQL(dbCreateIfNotExists);
		// The select statement comes from a string resource formatted with the table name and id.
		Cursor cursor = sqLiteDatabase.rawQuery(getString(R.string.tc_db_select_item_by_id, tableName, id), null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			int picColumnIndex = cursor.getColumnIndex("picPath");
			if (picColumnIndex != -1) {
				String picPath = cursor.getString(picColumnIndex);
				TCUtil.deleteFile(picPath);
			}
		}
		cursor.close();
		// Runs whether or not a matching row was found; deleting a missing id is a no-op.
		sqLiteDatabase.execSQL(getString(R.string.tc_db_delete_item_by_id, tableName, id));
		sqLiteDatabase.close();
	}

	/**
	 * Only the columns present in contentValues are changed on the row whose id column equals the
	 * given id.
	 */
	protected void updateDraftById(String dbPath, String dbCreateIfNotExists, String tableName, int id, ContentValues contentValues) {
		SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
		sqLiteDatabase.execSQL(dbCreateIfNotExists);
		// The id is bound as a string argument rather than formatted into the SQL.
		sqLiteDatabase.update(tableName, contentValues, "id=?", new String[] { String.valueOf(id) });
		sqLiteDatabase.close();
	}

	/**
	 * Returns null when no row has the given id.
	 */
	protected TCDraftData getDraftById(String dbPath, String dbCreateIfNotExists, String tableName, int id) {
		SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
		sqLiteDatabase.execSQL(dbCreateIfNotExists);
		Cursor cursor = sqLiteDatabase.rawQuery(getString(R.string.tc_db_select_item_by_id, tableName, id), null);
		cursor.moveToFirst();
		// moveToFirst on an empty result leaves the cursor after the last row, which is why
		// isAfterLast is the test below.
		TCDraftData tcDraftData = null;
		if (!cursor.isAfterLast()) {
			tcDraftData = readDraftCursor(cursor);
		}
		cursor.close();
		sqLiteDatabase.close();
		return tcDraftData;
	}

	/**
	 * Returns an empty list, never null, when the table has no rows.
	 */
	protected ArrayList<TCDraftData> getAllDrafts(String dbPath, String dbCreateIfNotExists, String tableName) {
		SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
		sqLiteDatabase.execSQL(dbCreateIfNotExists);
		Cursor cursor = sqLiteDatabase.rawQuery(getString(R.string.tc_db_select_all, tableName), null);
		ArrayList<TCDraftData> tcDraftDatas = new ArrayList<TCDraftData>();
		// A new cursor starts before the first row, so moveToNext visits every row once.
		while (cursor.moveToNext()) {
			tcDraftDatas.add(readDraftCursor(cursor));
		}
		cursor.close();
		sqLiteDatabase.close();
		return tcDraftDatas;
	}

	/**
	 * Reads columns 0 to 9 by position, so the table's column order must match the TCDraftData
	 * constructor's parameter order.
	 */
	protected TCDraftData readDraftCursor(Cursor cursor) {
		return new TCDraftData(cursor.getInt(0), cursor.getInt(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
				cursor.getInt(9));
	}
}
