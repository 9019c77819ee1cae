/*
 * Composes and posts a Sina Weibo status with optional text, one picture, @-mentions and a
 * location fix. The picture is tracked as a file path: camera and library results go to a fresh
 * timestamped file in tempPic, which replaces pic (deleting the old file) only on success. The
 * location button starts a one-shot request whose listener stores the first fix, with isLocating
 * and hasLocation tracking progress. The action-bar confirm button checks the 140-character limit
 * and the empty case, routes through DBBindActivity when the account is not authorised, and then
 * calls doSendWeibo, which finishes the screen when the send reports back.
 */
package com.tc.db.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tc.TCActivity;
import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.db.DBData;
import com.tc.db.R;
import com.tc.db.comment.AtFriendsActivity;
import com.tc.weibo.TCUser;

import java.util.ArrayList;

public class DBSendWeiboActivity extends TCActivity implements View.OnClickListener {

	private ImageView db_activity_send_weibo_camera;
	private ImageView db_activity_send_weibo_lib;
	private ImageView db_activity_send_weibo_at;
	private ImageView db_activity_send_weibo_location;
	private ImageView db_activity_send_weibo_pic;
	private TextView db_activity_send_weibo_count;
	private EditText db_activity_send_weibo_content;

	/**
	 * Path reserved for the next camera shot or library copy; it becomes pic only after a
	 * RESULT_OK result.
	 */
	private String tempPic;
	/**
	 * Path of the attached picture; null or empty means none. This activity deletes that file when
	 * it is replaced, removed or the screen is destroyed.
	 */
	private String pic;

	/**
	 * Request codes are distinct so onActivityResult can tell which launched screen returned.
	 */
	private static final int CALL_CAMERA = 7;
	private static final int CALL_LIB = 17;
	private static final int CALL_AT_FRIENDS = 27;
	private static final int CALL_SET_GPS = 37;
	private static final int CALL_BIND = 47;

	/**
	 * Intent extra keys a caller can use to prefill the text and the picture path.
	 */
	public static final String WEIBO_CONTENT = "WEIBO_CONTENT";
	public static final String WEIBO_PIC = "WEIBO_PIC";

	private LocationManager locationManager;
	/**
	 * isLocating stops a second request from starting while one is pending; hasLocation means
	 * la/lo hold a fix, and only then does the post carry them.
	 */
	private boolean isLocating;
	private boolean hasLocation;
	/**
	 * Coordinates narrowed to float from the doubles Location returns; resetLocation sets both
	 * back to 0.
	 */
	private float la;
	private float lo;

	/**
	 * Held in a field so the same instance can be passed to removeUpdates, both on the first fix
	 * and in onDestroy.
	 */
	private LocationListener locationListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_activity_send_weibo);

		db_activity_send_weibo_camera = (ImageView) findViewById(R.id.db_activity_send_weibo_camera);
		db_activity_send_weibo_camera.setOnClickListener(this);
		db_activity_send_weibo_lib = (ImageView) findViewById(R.id.db_activity_send_weibo_lib);
		db_activity_send_weibo_lib.setOnClickListener(this);
		db_activity_send_weibo_at = (ImageView) findViewById(R.id.db_activity_send_weibo_at);
		db_activity_send_weibo_at.setOnClickListener(this);
		db_activity_send_weibo_location = (ImageView) findViewById(R.id.db_activity_send_weibo_location);
		db_activity_send_weibo_location.setOnClickListener(this);
		db_activity_send_weibo_pic = (ImageView) findViewById(R.id.db_activity_send_weibo_pic);
		db_activity_send_weibo_pic.setOnClickListener(this);

		db_activity_send_weibo_count = (TextView) findViewById(R.id.db_activity_send_weibo_count);
		db_activity_send_weibo_content = (EditText) findViewById(R.id.db_activity_send_weibo_content);
		db_activity_send_weibo_content
				.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					// Shows the characters left out of 140, in red once over. For example, 150
					// characters show -10 in red, and exactly 140 show 0 in the normal colour.
					public void afterTextChanged(Editable s) {
						// remaining characters of the 140 allowed
						int txtCount = 140 - s.length();
						if (txtCount >= 0) {
							db_activity_send_weibo_count
									.setTextColor(Color.parseColor("#A49F95"));
						} else
							db_activity_send_weibo_count
									.setTextColor(Color.RED);
						db_activity_send_weibo_count.setText(String
								.valueOf(txtCount));
					}
				});

		String content = getIntent().getStringExtra(WEIBO_CONTENT);
		if (!TextUtils.isEmpty(content)) {
			db_activity_send_weibo_content.setText(content);
			// Puts the cursor after the prefilled text.
			db_activity_send_weibo_content.setSelection(content.length());
		}

		// A picture handed in by the caller is treated like any other attachment, so it is also
		// deleted on removal or destroy.
		pic = getIntent().getStringExtra(WEIBO_PIC);
		refreshPic();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		locationListener = new LocationListener() {
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			// Only a non-null fix counts. Unregistering here makes the request one-shot, and the
			// icon's selected state marks that a fix is held.
			public void onLocationChanged(Location location) {
				if (location != null) {
					locationManager.removeUpdates(locationListener);
					la = (float) location.getLatitude();
					lo = (float) location.getLongitude();
					db_activity_send_weibo_location.setSelected(true);
					isLocating = false;
					hasLocation = true;
				}
			}
		};
	}

	/**
	 * An empty path hides the preview. Otherwise the file is compressed in place first, then shown
	 * as a 50x50 thumbnail.
	 */
	private void refreshPic() {
		if (TextUtils.isEmpty(pic)) {
			db_activity_send_weibo_pic.setVisibility(View.GONE);
		} else {
			TCUtil.compressPic2NetSize(pic);
			db_activity_send_weibo_pic.setImageBitmap(ThumbnailUtils
					.extractThumbnail(TCUtil.getBitmap(pic, 50, 50), 50, 50));
			db_activity_send_weibo_pic.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops location updates from reaching a destroyed activity.
		TCUtil.deleteFile(pic);
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.db_activity_send_weibo_camera) {
			// The target path is set before launching the camera so onActivityResult knows where
			// the shot was written.
			tempPic = DBData.DB_ROOT + System.currentTimeMillis() + ".jpg";
			getPicFromCamera(tempPic, CALL_CAMERA);
		} else if (id == R.id.db_activity_send_weibo_lib) {
			getPicFromLib(CALL_LIB);
		} else if (id == R.id.db_activity_send_weibo_at) {
			startActivityForResult(new Intent(this, AtFriendsActivity.class),
					CALL_AT_FRIENDS);
		} else if (id == R.id.db_activity_send_weibo_location) {
			// With a fix held, tapping asks to drop it. Without one, it shows a toast and starts
			// locating only if no request is already pending, so repeated taps don't register the
			// listener twice.
			if (hasLocation) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.delete_location)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										db_activity_send_weibo_location
												.setSelected(false);
										resetLocation();
									}
								}).setNegativeButton(android.R.string.cancel,
								null).show();
			} else {
				Toast.makeText(this, R.string.is_locating, Toast.LENGTH_SHORT)
						.show();
				if (!isLocating) {
					doLocate();
				}
			}
		} else if (id == R.id.db_activity_send_weibo_pic) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.delete_this_pic)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						// Deletes the file as well as clearing the path, then hides the preview.
						public void onClick(DialogInterface dialog, int which) {
							TCUtil.deleteFile(pic);
							pic = null;
							refreshPic();
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	/**
	 * Clears any old fix and marks locating before a provider is picked. If none is available, the
	 * dialog either opens location settings (retried under CALL_SET_GPS) or on cancel clears
	 * isLocating so the button can try again. Updates are asked every 1000 ms with a 0 m minimum
	 * distance.
	 */
	private void doLocate() {
		resetLocation();
		isLocating = true;
		final String bestProvider = TCUtil.getBestProvider(locationManager);
		if (bestProvider == null) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.gps_settings)
					.setMessage(R.string.gps_warning)
					.setPositiveButton(R.string.setting,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									startActivityForResult(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS),
											CALL_SET_GPS);
								}
							}).setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									isLocating = false;
								}
							}).show();
		} else {
			locationManager.requestLocationUpdates(bestProvider, 1000, 0,
					locationListener);
		}
	}

	private void resetLocation() {
		la = lo = 0;
		isLocating = false;
		hasLocation = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The previous picture is deleted only after a successful shot, so a cancelled camera
		// keeps the old attachment.
		case CALL_CAMERA:
			if (resultCode == RESULT_OK) {
				TCUtil.deleteFile(pic);
				pic = tempPic;
				refreshPic();
			}
			break;
		case CALL_LIB:
			if (resultCode == RESULT_OK) {
				// Library images are copied from the returned intent into a new timestamped file,
				// so pic always points to a file this activity owns and may delete.
				tempPic = DBData.DB_ROOT + System.currentTimeMillis() + ".jpg";
				getPicFromIntent(data, tempPic);
				TCUtil.deleteFile(pic);
				pic = tempPic;
				refreshPic();
			}
			break;
		// Runs whatever the settings screen returns, since only the provider check tells whether
		// location became available; if still none, locating is abandoned.
		case CALL_SET_GPS:
			if (TCUtil.getBestProvider(locationManager) != null) {
				locationManager.requestLocationUpdates(TCUtil.getBestProvider(locationManager),
						1000, 0, locationListener);
			} else
				isLocating = false;
			break;
		case CALL_AT_FRIENDS:
			// Each returned user is appended as "@name " to the end of the text. For example,
			// users a and b turn "hi" into "hi@a @b ", with the cursor moved to the end.
			ArrayList<TCUser> friends = data.getParcelableArrayListExtra("BACK_USRERS");
			if (friends != null && !friends.isEmpty()) {
				StringBuilder stringBuilder = new StringBuilder();
				for (TCUser friend : friends) {
					stringBuilder.append("@"+friend.screen_name+" ");
				}
				String string = db_activity_send_weibo_content.getText().toString()+stringBuilder.toString();
				db_activity_send_weibo_content.setText(string);
				db_activity_send_weibo_content.setSelection(string.length());
			}
			break;
		case CALL_BIND:
			// Sending resumes only when binding reports RESULT_OK; otherwise the draft stays as it
			// is.
			if (resultCode == RESULT_OK) {
				doSendWeibo();
			}
			break;	
		}
	}

	@Override
	protected void onInitActionBar() {
		// Checks run in order: over 140 characters warns; empty text with no picture warns; an
		// unauthorised account opens binding, which sends on return; otherwise it sends at once.
		// Text only or a picture only is enough to pass.
		setTitle("新浪微博分享");
		setRightAction(R.drawable.tc_action_bar_sure,
				R.drawable.tc_action_bar_green_bt_bg, new View.OnClickListener() {
					public void onClick(View v) {
						String content = db_activity_send_weibo_content
								.getText().toString();
						if (content.length() > 140) {
							new AlertDialog.Builder(DBSendWeiboActivity.this)
									.setCancelable(false)
									.setTitle(R.string.cm_140warnig_title)
									.setMessage(R.string.cm_140warnig_msg)
									.setPositiveButton(android.R.string.ok,
											null).show();
						} else if (content.length() == 0
								&& TextUtils.isEmpty(pic)) {
							new AlertDialog.Builder(DBSendWeiboActivity.this)
									.setCancelable(false)
									.setTitle(R.string.cm_0warnig_title)
									.setMessage(R.string.cm_0warnig_msg)
									.setPositiveButton(android.R.string.ok,
											null).show();
						} else if (!tcApplication.getTCSinaWeibo().isAuthorised()) {
							startActivityForResult(
									new Intent(DBSendWeiboActivity.this,
											DBBindActivity.class).putExtra(
											"BIND_TYPE", "SINA"), CALL_BIND);
						} else {
							doSendWeibo();
						}
					}
				}, TC_NO_RES_ID, TC_NO_RES_ID, null);
	}

	/**
	 * Sends the current text, picture path and coordinates, with hasLocation deciding whether
	 * la/lo apply. The progress dialog is dismissed when the listener reports back, and the screen
	 * finishes on success or failure alike, with a toast only on failure.
	 */
	private void doSendWeibo() {
		getProgressDialog().show();

		String text = db_activity_send_weibo_content.getText().toString();
		tcApplication.getTCSinaWeibo().sendWeibo(text, hasLocation, la, lo, pic,
				new TCStatusListener() {

					public void onTCStatus(boolean status, Object object) {
						getProgressDialog().dismiss();
						if (!status) {
							Toast.makeText(getApplicationContext(),
									R.string.send_failed, Toast.LENGTH_SHORT)
									.show();
						}
						finish();
					}
				});
	}
}
