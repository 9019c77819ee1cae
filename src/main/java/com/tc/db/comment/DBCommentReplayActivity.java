/*
 * Reply screen built on DBCommentEditActivity: the cross button goes back, and the confirm button
 * posts the typed text as a reply to the comment whose id arrived in INTENT_COMMENT_ID. The post
 * runs in an AsyncTask. It shows the progress dialog and a sending notification first, then calls
 * TCUtil.doTCReplay off the UI thread with the app token, then reads the response on the UI
 * thread.
 */
package com.tc.db.comment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.tc.TCUtil;
import com.tc.db.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DBCommentReplayActivity extends DBCommentEditActivity {

	public static final String INTENT_COMMENT_ID = "INTENT_COMMENT_ID";

	@Override
	protected void onInitActionBar() {
		this.setTitle("回复评论");

		this.setLeftAction(R.drawable.tc_action_bar_cross, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);

		this.setRightAction(R.drawable.tc_action_bar_sure, R.drawable.tc_action_bar_blue_bt_bg, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				new AsyncTask<Void, Void, Void>() {
					// Raw response, written in doInBackground and read in onPostExecute; a null or
					// empty value counts as a failed send.
					String s = null;

					@Override
					protected void onPreExecute() {
						DBCommentReplayActivity.this.getProgressDialog().show();
						tcApplication.showSendingNotification();
					}

					@Override
					protected Void doInBackground(Void... params) {
						s = TCUtil.doTCReplay("https://comments.example/commentsvcs/comment/", tcApplication.getTCToken(), DBCommentReplayActivity.this.getIntent().getStringExtra(INTENT_COMMENT_ID), record_edit_content
								.getText().toString());
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Dismissed before any branch, so every outcome, including a JSON parse
						// error, hides the dialog.
						DBCommentReplayActivity.this.getProgressDialog().dismiss();

						if (!TextUtils.isEmpty(s)) {
							try {
								JSONObject jsonObject = new JSONObject(s).optJSONObject("comment");
								// Success needs a top-level "comment" object whose "status" is
								// exactly "OK"; for example {"comment":{"status":"ok"}} fails
								// because equals is case-sensitive.
								if (jsonObject != null && "OK".equals(jsonObject.optString("status"))) {
									// RESULT_OK tells the caller a reply was posted; the failure
									// paths leave the screen open with the text still in place.
									DBCommentReplayActivity.this.setResult(RESULT_OK);
									finish();
									tcApplication.showSendSuccessNotification();
								} else {
									tcApplication.showSendFailedNotification(false);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								tcApplication.showSendFailedNotification(false);
							}
						} else {
							tcApplication.showSendFailedNotification(false);
						}
					}
				}.execute(new Void[0]);

			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);
	}

}
