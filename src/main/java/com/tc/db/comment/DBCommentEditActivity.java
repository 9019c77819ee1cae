/*
 * Edit screen for comment text, with a 140-character countdown and an emoticon picker. onCreate
 * loads the emoticon name table, installs the counter watcher, and pre-fills any COMMENT_CONTENT
 * passed in, rendered through TCUtil.txtToImg. The emoticon button shows a cached dialog of
 * images. Tapping an image appends its code, re-renders the text with images and closes the
 * dialog, which reopens the soft keyboard. The confirm action returns the plain text under
 * COMMENT_CONTENT and finishes.
 */
package com.tc.db.comment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.db.DBActivity;
import com.tc.db.R;

public class DBCommentEditActivity extends DBActivity implements View.OnClickListener {
	private static final int SHOW_EXPRESS_DIALOG = 7;

	/**
	 * Emoticon table from resources; in each entry, the text before ':' is the code appended when
	 * its image is tapped.
	 */
	private String[] imageSpans;
	private TextView record_edit_bottom_count;
	protected EditText record_edit_content;

	protected void onInitActionBar() {
		setLeftAction(R.drawable.tc_action_bar_cross, new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);
		setRightAction(R.drawable.tc_action_bar_sure, R.drawable.tc_action_bar_blue_bt_bg, new View.OnClickListener() {
			public void onClick(View v) {
				// The text goes back under COMMENT_CONTENT with result code RESULT_CANCELED.
				setResult(RESULT_CANCELED,
						new Intent().putExtra("COMMENT_CONTENT", DBCommentEditActivity.this.record_edit_content.getText().toString()));
				finish();
			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_activity_comment_edit);
		imageSpans = getResources().getStringArray(R.array.tt_expression_name);
		record_edit_bottom_count = (TextView) findViewById(R.id.record_edit_bottom_count);
		record_edit_content = (EditText) findViewById(R.id.record_edit_content);
		record_edit_content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Characters remaining out of 140; for example, 150 characters give -10 in red,
				// and 100 give 40 in the normal colour.
				int txtCount = 140 - s.length();
				if (txtCount >= 0) {
					record_edit_bottom_count.setTextColor(Color.parseColor("#A49F95"));
				} else {
					record_edit_bottom_count.setTextColor(Color.RED);
				}
				record_edit_bottom_count.setText(String.valueOf(txtCount));
			}
		});

		String string = getIntent().getStringExtra("COMMENT_CONTENT");
		if (string != null) {
			// Pre-filled text is rendered with emoticon images at a 0.6 scale, the same as after
			// each insertion.
			record_edit_content.setText(TCUtil.txtToImg(this, 0.6F, imageSpans, string));
		}
		findViewById(R.id.record_edit_bottom_express).setOnClickListener(this);
		record_edit_content.requestFocus();
	}

	private Dialog expressDialog;

	protected Dialog onCreateDialog(int id) {
		Dialog expressDialog;
		if (id == SHOW_EXPRESS_DIALOG) {
			// The dialog is built once and kept in the field; later showDialog calls reuse it.
			if (this.expressDialog == null) {
				View v = getLayoutInflater().inflate(R.layout.tt_expression_image_layout, null);
				LinearLayout expressionImageLayout = (LinearLayout) v.findViewById(R.id.tt_expression_image_layout);
				ImageView imageView;
				LinearLayout.LayoutParams layoutParams;
				// Builds one image for each of the first length - 1 entries; entry i uses drawable
				// tt_expression_(i+1), so entry 0 pairs with tt_expression_1.
				for (int i = 0; i < imageSpans.length - 1; i++) {
					imageView = new ImageView(getApplicationContext());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = 5;
					layoutParams.rightMargin = 5;
					layoutParams.topMargin = 5;
					layoutParams.bottomMargin = 5;
					imageView.setLayoutParams(layoutParams);
					int drawableResId = getResources().getIdentifier("tt_expression_" + (i + 1), "drawable", getPackageName());
					Drawable drawable = getResources().getDrawable(drawableResId);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					// The tag is "imageSpans" plus the code before ':', which marks the view for
					// onClick's default branch.
					imageView.setTag("imageSpans" + imageSpans[i].split(":")[0]);
					imageView.setOnClickListener(this);
					imageView.setImageResource(drawableResId);
					expressionImageLayout.addView(imageView);
				}
				this.expressDialog = getTCDialog(v, false, false, true, true);
				this.expressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Closing the picker returns the keyboard to the text field.
						TCUtil.showSoftKeyBroad(DBCommentEditActivity.this, DBCommentEditActivity.this.record_edit_content);
					}
				});
			}
			expressDialog = this.expressDialog;

		} else {
			expressDialog = super.onCreateDialog(id);
		}
		return expressDialog;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_edit_bottom_express:
			showDialog(SHOW_EXPRESS_DIALOG, null);
			break;
		default:
			String tag = (String) v.getTag();
			if (tag != null && tag.startsWith("imageSpans")) {
				// The prefix is stripped, so only the code is appended.
				record_edit_content.append(tag.replaceAll("imageSpans", ""));

				String text = record_edit_content.getText().toString();
				// The whole text is re-rendered so that the new code shows as an image, and the
				// cursor then moves to the end.
				SpannableString spannableText = TCUtil.txtToImg(this, 0.6F, imageSpans, text);
				record_edit_content.setText(spannableText);
				record_edit_content.setSelection(spannableText.length());
				// Only image views built inside the dialog carry such tags, so the dialog field is
				// already set when this runs.
				expressDialog.dismiss();
			}
			break;
		}
	}
}
