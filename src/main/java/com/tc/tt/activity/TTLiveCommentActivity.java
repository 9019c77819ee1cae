/*
 * Edits a reply to a live item: the confirm action reads TTLiveData from the intent, posts the
 * text as a comment on its weiboId, and also sends it against its commentId to a comment service
 * in the background. Only a successful Weibo comment sets RESULT_OK and closes the screen.
 */
package com.tc.tt.activity;

import android.os.AsyncTask;
import android.view.View;

import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.db.comment.DBCommentEditActivity;
import com.tc.tt.TTLiveData;

public class TTLiveCommentActivity extends DBCommentEditActivity {
	public static final String INTENT_LIVE_DATA = "INTENT_LIVE_DATA";

	@Override
	protected void onInitActionBar() {
		setTitle("回复微博");

		setLeftAction(R.drawable.tc_action_bar_cross,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, TC_NO_RES_ID, TC_NO_RES_ID, null);

		setRightAction(R.drawable.tc_action_bar_sure,
				R.drawable.tc_action_bar_blue_bt_bg,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Callers must supply this parcelable under INTENT_LIVE_DATA; it is read
						// at click time.
						final TTLiveData ttLiveData = (TTLiveData) getIntent()
								.getParcelableExtra(INTENT_LIVE_DATA);

						getProgressDialog().show();

						// 显示通知通知
						tcApplication.showSendingNotification();

						tcApplication.getTCSinaWeibo().commentWeibo(
								record_edit_content.getText().toString(),
								ttLiveData.weiboId, new TCStatusListener() {

									@Override
									public void onTCStatus(boolean result,
											Object userData) {
										// On failure the dialog is dismissed but the screen stays
										// open so the text can be sent again.
										getProgressDialog().dismiss();

										if (result) {
											setResult(RESULT_OK);
											finish();

											tcApplication
													.showSendSuccessNotification();
										} else {
											tcApplication
													.showSendFailedNotification(false);
										}
									}
								});

						// Runs independently of the Weibo callback and its outcome is not checked.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								TCUtil.doTCReplay(
										"https://service.example/commentsvcs/comment/",
										tcApplication.getTCToken(),
										ttLiveData.commentId,
										record_edit_content.getText()
												.toString());
								return null;
							}
						}.execute();

					}
				}, TC_NO_RES_ID, TC_NO_RES_ID, null);
	}
}
