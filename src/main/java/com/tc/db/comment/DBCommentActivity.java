/*
 * Collects a rated comment for a place, with optional text, one picture, a location fix and a grid
 * of tagged friends, then posts it to the comment service and can share it. onCreate fills the
 * screen either from intent extras or from a saved draft row, copies any picture into the draft
 * folder and starts locating. Child activities and option dialogs come back through
 * onActivityResult and the tag-switched listeners, which change the shared fields picPath,
 * thumbnail, friends, la/lo and the sina/weixin flags. The confirm action checks the text and the
 * binding, then doSendWeibo finishes the screen and posts in the background, turning a failure
 * into a new or updated draft and broadcasting the outcome.
 */
package com.tc.db.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tc.TCDraftData;
import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.db.DBActivity;
import com.tc.db.R;
import com.tc.db.activity.DBBindActivity;
import com.tc.weibo.TCUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DBCommentActivity extends DBActivity implements OnClickListener {

	/**
	 * Pictures for comments and drafts are stored under this folder as millisecond-named .jpg
	 * files; the draft table named below is always passed together with TT_USER_DB_PATH to the
	 * draft helpers.
	 */
	public static final String TT_DRAFT_ROOT = TCUtil.getTCPath() + "TT2/Draft/";
	public static final String TT_USER_DB_PATH = TCUtil.getTCPath() + "TT2/user";
	public static final String TT_DRAFT_TABLE_NAME = "ttdraft";
	/**
	 * Intent extra keys that callers fill to open this screen; KEY_COMMENT_CONTENT also carries
	 * text to and from DBCommentEditActivity.
	 */
	public static final String KEY_FROM_TT_OR_DB = "KEY_FROM_TT_OR_DB";
	public static final String KEY_IS_DRAFT = "IS_DRAFT";
	public static final String KEY_DRAFT_ID = "DRAFT_ID";
	/**
	 * Extra on the draft broadcast that carries whether posting succeeded.
	 */
	public static final String KEY_BROADCAST_STATUS = "KEY_BROADCAST_STATUS";
	public static final String KEY_COMMENT_RATING = "COMMENT_RATING";
	public static final String KEY_COMMENT_RATE_COUNT = "COMMENT_RATE_COUNT";
	public static final String KEY_COMMENT_CONTENT = "COMMENT_CONTENT";
	public static final String KEY_COMMENT_PIC = "COMMENT_PIC";
	public static final String KEY_COMMENT_TYPE = "COMMENT_TYPE";
	public static final String KEY_COMMENT_TITLE = "COMMENT_TITLE";
	public static final String KEY_COMMENT_POI_TYPE_ID = "COMMENT_POI_TYPE_ID";
	public static final String KEY_COMMENT_POI_ID = "COMMENT_POI_ID";

	/**
	 * Static handoff of a full-size bitmap from the caller; onCreate takes it once, clears this
	 * field, and recycles the bitmap after cutting a square thumbnail from it.
	 */
	public static Bitmap _thumbnail;

	/**
	 * Request and dialog ids; each value is distinct so onActivityResult and onCreateDialog can
	 * route on the id alone.
	 */
	private static final int CALL_SET_GPS = 7;
	private static final int CALL_FRIEND_OPTION_DIALOG = 27;
	private static final int CALL_EDIT = 47;
	private static final int CALL_PICK_PIC_DIALOG = 57;
	private static final int CALL_DELETE_LOCATION_DIALOG = 37;
	private static final int CALL_LIB = 77;
	private static final int CALL_DELETE_PIC_DIALOG = 87;
	private static final int CALL_BIND = 97;

	private static final int CALL_AT_FRIENDS = 17;
	private static final int CALL_CAMERA = 67;

	private TextView db_activity_comment_main_comment_count;
	private RatingBar db_activity_comment_main_comment_star;
	private TextView db_activity_comment_main_edit_text;
	private GridView db_activity_comment_main_function_friends_gridview;
	private FriendsAdapter friendsAdapter;
	private ImageView db_activity_comment_main_sina;
	private ImageView db_activity_comment_main_weixin_timeline;
	/**
	 * Share toggles, both on at start; sina only counts while the account is authorised, and
	 * weixin only while timeline sharing is supported.
	 */
	private boolean sina;
	private boolean weixin;

	/**
	 * Refreshes the friend grid when the cache reports a download whose URL matches a tagged
	 * friend's avatar, so the placeholder is replaced; the loop stops at the first match because
	 * one refresh redraws every cell.
	 */
	private BroadcastReceiver tcCacheBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("KEY_TC_CACHE_URL");
			for (TCUser friend : friends) {
				if (friend.profile_image_url.equals(url)) {
					friendsAdapter.notifyDataSetChanged();
					break;
				}
			}
		}

	};

	/**
	 * Friends to @-mention; the AtFriendsActivity result replaces the whole list, and the names
	 * are only sent when sina sharing is on.
	 */
	private ArrayList<TCUser> friends;
	private ImageView db_activity_comment_main_function_pic;
	private ImageView db_activity_comment_main_function_location;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * picPath is the picture file this screen owns and will post; tempPicPath is where a pending
	 * camera or library pick is written, and updatePic turns it into picPath.
	 */
	private String picPath;
	private String tempPicPath;
	/**
	 * Latitude and longitude of the last fix; with no fix both hold Integer.MAX_VALUE, which is
	 * 2147483648f as a float.
	 */
	private float la;
	private float lo;
	private int poiid;
	private int poitypeid;
	private int commentType;
	/**
	 * hasLocation means a fix is stored; isLocating means a request is pending, which stops a tap
	 * on the icon from starting a second one.
	 */
	private boolean hasLocation;
	private boolean isLocating;
	/**
	 * Expression names handed to txtToImg every time text is shown.
	 */
	private String[] imageSpans;
	private String title;
	/**
	 * Side length in pixels of the square picture thumbnails, set in onCreate.
	 */
	private int thumbnailSize;
	public Bitmap thumbnail;
	/**
	 * isDraft and draftId identify the draft row that was opened, so that a send can delete or
	 * update that row; draftId defaults to -1.
	 */
	private boolean isDraft;
	private int draftId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_activity_comment_main);

		// Draft mode is read first because it decides where the comment type, the POI ids, the
		// text and the picture come from.
		isDraft = getIntent().getBooleanExtra(KEY_IS_DRAFT, false);
		draftId = getIntent().getIntExtra(KEY_DRAFT_ID, -1);

		db_activity_comment_main_comment_star = (RatingBar) findViewById(R.id.db_activity_comment_main_comment_star);
		// The rating extra is on a doubled scale and is halved with integer division, so the
		// default 10 shows 5 stars and 7 shows 3.
		db_activity_comment_main_comment_star.setRating(getIntent().getIntExtra(KEY_COMMENT_RATING, 10) / 2);

		db_activity_comment_main_comment_count = (TextView) findViewById(R.id.db_activity_comment_main_comment_count);
		db_activity_comment_main_comment_count.setText(getString(R.string.db_comment_count, getIntent().getIntExtra(KEY_COMMENT_RATE_COUNT, 0)));

		db_activity_comment_main_sina = (ImageView) findViewById(R.id.db_activity_comment_main_sina);
		db_activity_comment_main_sina.setOnClickListener(this);
		db_activity_comment_main_weixin_timeline = (ImageView) findViewById(R.id.db_activity_comment_main_weixin_timeline);
		db_activity_comment_main_weixin_timeline.setOnClickListener(this);

		findViewById(R.id.db_activity_comment_main_function_pic_touch_area).setOnClickListener(this);
		db_activity_comment_main_function_pic = (ImageView) findViewById(R.id.db_activity_comment_main_function_pic);

		db_activity_comment_main_function_location = (ImageView) findViewById(R.id.db_activity_comment_main_function_location);
		db_activity_comment_main_function_location.setOnClickListener(this);

		// The location icon is measured before layout so that its width, minus dp2px(7.5f), can
		// size the thumbnail.
		TCUtil.measureView(db_activity_comment_main_function_location);
		thumbnailSize = db_activity_comment_main_function_location.getMeasuredWidth() - dp2px(7.5f);

		db_activity_comment_main_function_friends_gridview = (GridView) findViewById(R.id.db_activity_comment_main_function_friends_gridview);

		db_activity_comment_main_edit_text = (TextView) findViewById(R.id.db_activity_comment_main_edit_text);
		db_activity_comment_main_edit_text.setOnClickListener(this);

		imageSpans = getResources().getStringArray(R.array.tt_expression_name);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			// Takes the first non-null fix and stops further updates, so each request yields one
			// fix; it then marks the icon as located.
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					locationManager.removeUpdates(locationListener);
					la = (float) location.getLatitude();
					lo = (float) location.getLongitude();
					db_activity_comment_main_function_location.setImageResource(R.drawable.db_comment_locationed);
					isLocating = false;
					hasLocation = true;
				}
			}
		};

		String content = getIntent().getStringExtra(KEY_COMMENT_CONTENT);
		picPath = getIntent().getStringExtra(KEY_COMMENT_PIC);

		// A draft's stored values replace the intent's text and picture; the title still comes
		// from the intent.
		if (isDraft) {
			TCDraftData tcDraftData = getDraftById(TT_USER_DB_PATH, getString(R.string.tt_draft_create_if_not_exists), TT_DRAFT_TABLE_NAME, draftId);

			commentType = tcDraftData.commentType;
			poiid = tcDraftData.poiId;
			poitypeid = tcDraftData.poiTypeId;
			content = tcDraftData.content;
			picPath = tcDraftData.picPath;

		} else {
			commentType = getIntent().getIntExtra(KEY_COMMENT_TYPE, 1);
			poiid = getIntent().getIntExtra(KEY_COMMENT_POI_ID, 0);
			poitypeid = getIntent().getIntExtra(KEY_COMMENT_POI_TYPE_ID, 0);
		}
		title = getIntent().getStringExtra(KEY_COMMENT_TITLE);

		setTitle(title + "的评价");

		if (!TextUtils.isEmpty(content)) {
			// Shows the saved text with its expression names rendered through txtToImg at scale
			// 0.6.
			db_activity_comment_main_edit_text.setText(TCUtil.txtToImg(this, 0.6f, imageSpans, content));
		}

		// resetLocation clears any fix before doLocate starts a new request or offers the location
		// settings.
		resetLocation();
		doLocate();

		// The picture is copied to a new millisecond-named file in the draft folder and picPath is
		// switched to it, so files this screen later deletes are only its own copies, never the
		// caller's file.
		if (!TextUtils.isEmpty(picPath)) {
			// 将图片复制到draft目录
			String opPicPath = TT_DRAFT_ROOT + System.currentTimeMillis() + ".jpg";

			TCUtil.cpFile(picPath, opPicPath);
			picPath = opPicPath;
		}
		// No pick is pending when the screen opens.
		tempPicPath = null;

		// A handed-over bitmap takes priority over decoding picPath; the full bitmap is recycled
		// once the square copy exists, and the static field is cleared so no later instance reuses
		// it.
		if (_thumbnail != null) {
			thumbnail = _thumbnail;
			_thumbnail = null;
			Bitmap tempThumbnail = ThumbnailUtils.extractThumbnail(thumbnail, thumbnailSize, thumbnailSize);
			thumbnail.recycle();
			thumbnail = tempThumbnail;
			db_activity_comment_main_function_pic.setImageBitmap(thumbnail);
		} else if (!TextUtils.isEmpty(picPath)) {
			thumbnail = TCUtil.getThumbnail(picPath, thumbnailSize, thumbnailSize);
			db_activity_comment_main_function_pic.setImageBitmap(thumbnail);
		}

		friends = new ArrayList<TCUser>();
		friendsAdapter = new FriendsAdapter();
		db_activity_comment_main_function_friends_gridview.setAdapter(friendsAdapter);
		db_activity_comment_main_function_friends_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any cell opens the picker when nobody is tagged, and the friend options dialog
				// otherwise; position and id are not used.
				if (friends.size() == 0) {
					// The current list goes out under the BACK_USRERS key so the picker can start
					// from it, and the result comes back under the same key.
					startActivityForResult(new Intent(DBCommentActivity.this, AtFriendsActivity.class).putParcelableArrayListExtra(
							"BACK_USRERS", friends), CALL_AT_FRIENDS);
				} else {
					showDialog(CALL_FRIEND_OPTION_DIALOG, null);
				}

			}

		});

		sina = true;
		weixin = true;

		// Registered last, after friends and friendsAdapter exist, because the receiver reads
		// both.
		registerReceiver(tcCacheBroadcastReceiver, new IntentFilter("ACTION_TC_CACHE"));
	}

	/**
	 * Both share icons are refreshed here so that a binding finished in DBBindActivity shows once
	 * this screen is back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkSina();
		checkWeixin();
	}

	/**
	 * Blue only when the sina flag is on and the account is authorised; grey in every other case.
	 */
	private void checkSina() {
		if (sina) {
			if (tcApplication.getTCSinaWeibo().isAuthorised()) {
				db_activity_comment_main_sina.setImageResource(R.drawable.db_comment_sina_blue);
			} else {
				db_activity_comment_main_sina.setImageResource(R.drawable.db_comment_sina_grey);
			}
		} else {
			db_activity_comment_main_sina.setImageResource(R.drawable.db_comment_sina_grey);
		}
	}

	/**
	 * Blue only when timeline sharing is supported and the weixin flag is on; grey otherwise.
	 */
	private void checkWeixin() {
		if (tcApplication.getTCWeiXin().isTimeLineSupport(this, false)) {
			if (weixin) {
				db_activity_comment_main_weixin_timeline.setImageResource(R.drawable.db_comment_weixin_timeline_blue);
			} else {
				db_activity_comment_main_weixin_timeline.setImageResource(R.drawable.db_comment_weixin_timeline_grey);
			}
		} else {
			db_activity_comment_main_weixin_timeline.setImageResource(R.drawable.db_comment_weixin_timeline_grey);
		}
	}

	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case CALL_FRIEND_OPTION_DIALOG:
				dialog = getIOSDialog(null, getResources().getStringArray(R.array.friend_option_dialog), friendOnClickListener);
				break;
			case CALL_DELETE_LOCATION_DIALOG:
				dialog = getIOSDialog(null, getResources().getStringArray(R.array.delete_location_dialog), locationDeleteOnClickListener);
				break;
			case CALL_PICK_PIC_DIALOG:
				dialog = getIOSDialog(null, getResources().getStringArray(R.array.pic_dialog), picPickOnClickListener);
				break;
			case CALL_DELETE_PIC_DIALOG:
				dialog = getIOSDialog(null, getResources().getStringArray(R.array.delete_pic_dialog), picDeleteOnClickListener);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	private OnClickListener friendOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tag 0 clears every tagged friend, tag 1 reopens the picker with the current list,
			// and tag 2 only closes the dialog.
			switch ((Integer) v.getTag()) {
				case 0:
					friends.clear();
					friendsAdapter.notifyDataSetChanged();
					dismissDialog(CALL_FRIEND_OPTION_DIALOG);
					break;
				case 1:
					startActivityForResult(new Intent(DBCommentActivity.this, AtFriendsActivity.class).putParcelableArrayListExtra(
							"BACK_USRERS", friends), CALL_AT_FRIENDS);
					dismissDialog(CALL_FRIEND_OPTION_DIALOG);
					break;
				case 2:
					dismissDialog(CALL_FRIEND_OPTION_DIALOG);
					break;
				default:
					break;
			}
		}

	};

	private OnClickListener locationDeleteOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tag 0 drops the fix and shows the no-location icon; locating does not restart until
			// the icon is tapped again.
			switch ((Integer) v.getTag()) {
				case 0:
					db_activity_comment_main_function_location.setImageResource(R.drawable.db_comment_no_location);
					resetLocation();
					dismissDialog(CALL_DELETE_LOCATION_DIALOG);
					break;
				case 1:
					dismissDialog(CALL_DELETE_LOCATION_DIALOG);
					break;
				default:
					break;
			}
		}
	};

	private OnClickListener picPickOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both picks end in onActivityResult; the camera writes straight to a fresh
			// tempPicPath, while the library pick gets its path there, after the result arrives.
			switch ((Integer) v.getTag()) {
				case 0:
					tempPicPath = TT_DRAFT_ROOT + System.currentTimeMillis() + ".jpg";
					getPicFromCamera(tempPicPath, CALL_CAMERA);

					dismissDialog(CALL_PICK_PIC_DIALOG);
					break;
				case 1:
					getPicFromLib(CALL_LIB);

					dismissDialog(CALL_PICK_PIC_DIALOG);
					break;
				case 2:
					dismissDialog(CALL_PICK_PIC_DIALOG);
					break;
				default:
					break;
			}
		}
	};

	private OnClickListener picDeleteOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tag 0 deletes the picture file and frees its thumbnail. Tags 1 and 2 replace the
			// picture, and updatePic deletes the old file only when the new pick returns
			// RESULT_OK. Tag 3 only closes the dialog.
			switch ((Integer) v.getTag()) {
				case 0:
					db_activity_comment_main_function_pic.setImageDrawable(null);

					TCUtil.deleteFile(picPath);
					picPath = null;
					thumbnail.recycle();
					thumbnail = null;

					dismissDialog(CALL_DELETE_PIC_DIALOG);
					break;
				case 1:
					tempPicPath = TT_DRAFT_ROOT + System.currentTimeMillis() + ".jpg";
					getPicFromCamera(tempPicPath, CALL_CAMERA);

					dismissDialog(CALL_DELETE_PIC_DIALOG);
					break;
				case 2:
					getPicFromLib(CALL_LIB);

					dismissDialog(CALL_DELETE_PIC_DIALOG);
					break;
				case 3:
					dismissDialog(CALL_DELETE_PIC_DIALOG);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The receiver and the location listener are released before super, so no callback reaches a
	 * destroyed screen.
	 */
	protected void onDestroy() {
		unregisterReceiver(tcCacheBroadcastReceiver);
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case CALL_SET_GPS:
				// On return from the location settings the provider is looked up again; if there
				// is still none, isLocating is cleared so the next tap can retry.
				if (TCUtil.getBestProvider(locationManager) != null) {
					locationManager.requestLocationUpdates(TCUtil.getBestProvider(locationManager), 1000, 0, locationListener);
				} else {
					isLocating = false;
				}
				break;
			case CALL_AT_FRIENDS:
				// Replaces the list with the picker's result and refreshes the grid to show the
				// new avatars.
				friends = data.getParcelableArrayListExtra("BACK_USRERS");
				friendsAdapter.notifyDataSetChanged();
				break;
			case CALL_EDIT:
				// Only a non-null text result changes the shown text, so leaving the editor
				// without a result keeps the previous text.
				if (data != null) {
					String string = data.getStringExtra(KEY_COMMENT_CONTENT);
					if (string != null) {
						db_activity_comment_main_edit_text.setText(TCUtil.txtToImg(this, 0.6f, imageSpans, string));
					}
				}
				break;
			case CALL_CAMERA:
				// A cancelled pick leaves picPath and the thumbnail untouched.
				if (resultCode == RESULT_OK) {
					updatePic();
				}
				break;
			case CALL_LIB:
				if (resultCode == RESULT_OK) {
					// A new draft-folder path is chosen for each library pick; getPicFromIntent is
					// given the result and that path, and then updatePic adopts it.
					tempPicPath = TT_DRAFT_ROOT + System.currentTimeMillis() + ".jpg";
					getPicFromIntent(data, tempPicPath);

					updatePic();
				}
				break;
			case CALL_BIND:
				// Sending resumes only after the bind that the confirm action started succeeds.
				if (resultCode == RESULT_OK) {
					doSendWeibo();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Makes tempPicPath the owned picture: the old file is deleted, the old bitmap is freed, and
	 * when a path exists the new file is compressed before its thumbnail is decoded. The view is
	 * cleared first so it never draws the bitmap that is about to be recycled.
	 */
	private void updatePic() {
		db_activity_comment_main_function_pic.setImageDrawable(null);

		TCUtil.deleteFile(picPath);
		picPath = tempPicPath;

		if (thumbnail != null) {
			thumbnail.recycle();
		}

		if (TextUtils.isEmpty(picPath)) {
			thumbnail = null;
		} else {
			TCUtil.compressPic2NetSize(picPath);

			thumbnail = TCUtil.getThumbnail(picPath, thumbnailSize, thumbnailSize);

			db_activity_comment_main_function_pic.setImageBitmap(thumbnail);
		}
	}

	/**
	 * Returns the fields to the no-fix state; the icon tap checks hasLocation, not the coordinate
	 * values.
	 */
	private void resetLocation() {
		la = Integer.MAX_VALUE;
		lo = Integer.MAX_VALUE;
		isLocating = false;
		hasLocation = false;
	}

	/**
	 * With no provider, a dialog offers the location settings screen, and its return retries in
	 * onActivityResult; cancel clears isLocating. With a provider, updates are requested every
	 * 1000 ms with no minimum distance until the first fix arrives.
	 */
	private void doLocate() {
		resetLocation();
		isLocating = true;

		String bestProvider = TCUtil.getBestProvider(locationManager);
		if (bestProvider == null) {
			new AlertDialog.Builder(this).setTitle(R.string.gps_settings).setMessage(R.string.gps_warning)
					.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), CALL_SET_GPS);
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							isLocating = false;
						}
					}).show();
		} else {
			locationManager.requestLocationUpdates(bestProvider, 1000, 0, locationListener);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// With a fix, a tap offers to delete it; without one, it shows a toast and starts locating
		// only when no request is pending.
		if (id == R.id.db_activity_comment_main_function_location) {
			if (hasLocation) {
				showDialog(CALL_DELETE_LOCATION_DIALOG);
			} else {
				Toast.makeText(DBCommentActivity.this, R.string.is_locating, Toast.LENGTH_SHORT).show();
				if (!isLocating) {
					doLocate();
				}
			}
		} else if (id == R.id.db_activity_comment_main_edit_text) {
			// The editor gets the plain text of the view and returns the edited text under the
			// same key, handled in CALL_EDIT.
			startActivityForResult(new Intent(this, DBCommentEditActivity.class).putExtra(KEY_COMMENT_CONTENT, db_activity_comment_main_edit_text.getText()
					.toString()), CALL_EDIT);
		} else if (id == R.id.db_activity_comment_main_function_pic_touch_area) {
			// An empty picPath means there is no picture, so the pick dialog opens; otherwise the
			// delete-or-replace dialog opens.
			if (TextUtils.isEmpty(picPath)) {
				showDialog(CALL_PICK_PIC_DIALOG, null);
			} else {
				showDialog(CALL_DELETE_PIC_DIALOG, null);
			}
		} else if (id == R.id.db_activity_comment_main_sina) {
			if (tcApplication.getTCSinaWeibo().isAuthorised()) {
				// For comment type 0 only a warning is shown and the flag stays as it is. Turning
				// sina off while friends are tagged asks first, because @-mentions are only sent
				// through sina; confirming also clears the friends.
				if (commentType == 0) {
					new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title).setMessage(R.string.sina_cannot_cancel_warning)
							.setPositiveButton(android.R.string.ok, null).show();
				} else {
					if (sina && !friends.isEmpty()) {
						new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title).setMessage(R.string.sns_cancel_warning)
								.setNegativeButton(R.string.cancel_sns_cancel, null)
								.setPositiveButton(R.string.still_sns_cancel, new AlertDialog.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										sina = false;
										friends.clear();
										friendsAdapter.notifyDataSetChanged();
										checkSina();
									}
								}).show();
					} else {
						sina = !sina;
					}
				}
			} else {
				// When the account is not bound, the bind screen opens without a result request;
				// onResume refreshes the icon on return.
				startActivity(new Intent(this, DBBindActivity.class).putExtra("BIND_TYPE", "SINA"));
			}
			checkSina();
		} else if (id == R.id.db_activity_comment_main_weixin_timeline) {
			// The toggle only flips when timeline sharing is supported.
			if (tcApplication.getTCWeiXin().isTimeLineSupport(getApplicationContext(), true)) {
				weixin = !weixin;
			}
			checkWeixin();
		}
	}

	@Override
	protected void onInitActionBar() {
		setLeftAction(R.drawable.tc_action_bar_cross, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		}, TC_NO_RES_ID, TC_NO_RES_ID, null);
		// Checks run in order: more than 140 characters, then no text and no picture, then an
		// unbound sina account, which is bound first and resumed through CALL_BIND.
		setRightAction(R.drawable.tc_action_bar_sure, R.drawable.tc_action_bar_green_bt_bg, new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = db_activity_comment_main_edit_text.getText().toString();

				if (content.length() > 140) {
					new AlertDialog.Builder(DBCommentActivity.this).setCancelable(false).setTitle(R.string.cm_140warnig_title)
							.setMessage(R.string.cm_140warnig_msg).setPositiveButton(android.R.string.ok, null).show();
				} else if (content.length() == 0 && TextUtils.isEmpty(picPath)) {
					new AlertDialog.Builder(DBCommentActivity.this).setCancelable(false).setTitle(R.string.cm_0warnig_title)
							.setMessage(R.string.cm_0warnig_msg).setPositiveButton(android.R.string.ok, null).show();
				} else if (!tcApplication.getTCSinaWeibo().isAuthorised()) {
					startActivityForResult(new Intent(DBCommentActivity.this, DBBindActivity.class).putExtra("BIND_TYPE", "SINA"), CALL_BIND);
				} else {
					doSendWeibo();
				}

			}

		}, TC_NO_RES_ID, TC_NO_RES_ID, null);
	}

	/**
	 * Posts the comment off the main thread. onPreExecute shows a sending notification and
	 * finishes the screen with RESULT_OK at once, so the background step still reads the widgets
	 * and fields of the finishing activity. onPostExecute does the weixin sharing, frees the
	 * thumbnail and shows the outcome.
	 */
	private void doSendWeibo() {
		new AsyncTask<Void, Void, Void>() {
			private boolean status;
			private String weixinUrl;

			@Override
			protected void onPreExecute() {
				// status starts as false, so a parse error or an empty response counts as a
				// failure.
				status = false;
				tcApplication.showSendingNotification();
				setResult(RESULT_OK);
				finish();
			}

			protected Void doInBackground(Void... v) {
				String transmit = null;
				String openId = null;
				StringBuilder sina_repost = new StringBuilder();
				// transmit stays null unless sina sharing is on and authorised; only then are the
				// tagged names appended, so two friends a and b give "@a @b ".
				if (sina && tcApplication.getTCSinaWeibo().isAuthorised()) {
					transmit = "sina";

					for (TCUser user : friends) {
						sina_repost.append("@" + user.screen_name + " ");
					}
				}
				String comment = db_activity_comment_main_edit_text.getText().toString();

				// When weixin sharing applies, 4 is added to the comment type, and type 0 then
				// gets 65536 more: type 1 sends 5 and type 0 sends 65540. Without weixin the type
				// is sent unchanged.
				int iRateMime = commentType;
				if (weixin && tcApplication.getTCWeiXin().isTimeLineSupport(getApplicationContext(), false)) {
					iRateMime += 4;

					if (iRateMime == 4) {
						iRateMime += 65536;
					}
				}

				// The 0-5 rating is sent doubled, so 3.5 stars is sent as 7. la and lo are sent as
				// they stand, so with no fix they carry the resetLocation value.
				String comment_result = TCUtil.doTCComment("https://service.app.example/commentsvcs/comment/", tcApplication.getTCToken(), poitypeid, poiid,
						(int) (db_activity_comment_main_comment_star.getRating() * 2), comment, picPath, transmit,
						tcApplication.getTCSinaWeibo().access_token, openId, null, la, lo, null, null, sina_repost.toString(), iRateMime,
						getSharedPreferences("TC_OAUTH_TOKEN", MODE_PRIVATE).getString("device_token", null));

				// Success needs a JSON object whose "comment" object has the status "OK" in any
				// letter case; its htmlurl, which is "" when absent, becomes the weixin link.
				if (!TCUtil.isStringEmpty(comment_result)) {
					try {
						JSONObject result = new JSONObject(comment_result);
						result = result.getJSONObject("comment");
						status = "OK".equalsIgnoreCase(result.getString("status"));

						if (status) {
							weixinUrl = result.optString("htmlurl");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					status = false;
				}

				// A draft that posted is deleted; a draft that failed is rewritten with the
				// current location, text and picture, with "" standing for no picture.
				if (isDraft) {
					if (status) {
						// 删除草稿
						deleteDraftById(TT_USER_DB_PATH, getString(R.string.tt_draft_create_if_not_exists), TT_DRAFT_TABLE_NAME, draftId);
					} else {
						// 更新草稿
						ContentValues cv = new ContentValues();
						cv.put("la", la);
						cv.put("lo", lo);
						cv.put("content", db_activity_comment_main_edit_text.getText().toString());
						cv.put("picPath", TextUtils.isEmpty(picPath) ? "" : picPath);

						updateDraftById(TT_USER_DB_PATH, getString(R.string.tt_draft_create_if_not_exists), TT_DRAFT_TABLE_NAME, draftId, cv);
					}
				} else {
					// A new comment that fails is saved as a new draft with id 0 and the current
					// time in seconds; a new comment that posts leaves no draft.
					if (!status) {
						// 没有发送成功，增加草稿
						long now = System.currentTimeMillis() / 1000;
						TCDraftData tcDraftData = new TCDraftData(0, (int) now, la, lo, poitypeid, poiid, db_activity_comment_main_edit_text.getText()
								.toString(), TextUtils.isEmpty(picPath) ? "" : picPath, transmit, commentType);
						saveDraft2DB(TT_USER_DB_PATH, getString(R.string.tt_draft_create_if_not_exists), TT_DRAFT_TABLE_NAME, tcDraftData);
					}
				}

				// 发送广播
				sendBroadcast(new Intent(TT_DRAFT_TABLE_NAME).putExtra(KEY_BROADCAST_STATUS, status));

				return null;
			}

			protected void onPostExecute(Void v) {
				// With weixin sharing, text plus a picture goes out as a webpage card built from
				// the thumbnail bytes and the server's htmlurl or a fallback link; a picture alone
				// or text alone uses the matching share. Without weixin, a posted picture's file
				// is deleted because no draft needs it.
				if (weixin && tcApplication.getTCWeiXin().isTimeLineSupport(getApplicationContext(), false)) {
					String comment = db_activity_comment_main_edit_text.getText().toString();
					if (!TextUtils.isEmpty(comment) && !TextUtils.isEmpty(picPath)) {
						if (TextUtils.isEmpty(weixinUrl)) {
							tcApplication.getTCWeiXin().shareWebpage2WeiXin(comment, comment, TCUtil.bitmap2Bytes(thumbnail), "www.app.example",
									false);
						} else {
							tcApplication.getTCWeiXin().shareWebpage2WeiXin(comment, comment, TCUtil.bitmap2Bytes(thumbnail), weixinUrl, false);
						}
					} else if (!TextUtils.isEmpty(picPath)) {
						tcApplication.getTCWeiXin().shareImg2WeiXin(picPath, false);
					} else if (!TextUtils.isEmpty(comment)) {
						tcApplication.getTCWeiXin().shareText2WeiXin(comment, false);
					}
				} else if (status) {
					TCUtil.deleteFile(picPath);
				}

				// The thumbnail is freed only after any share has taken its bytes.
				if (thumbnail != null && !thumbnail.isRecycled()) {
					thumbnail.recycle();
				}
				thumbnail = null;

				// Success logs a CommentSentSucceed event with the place title before the success
				// notification.
				if (status) {
					TCTrackAgent.onEvent("CommentSentSucceed", "siteName", title);
					tcApplication.showSendSuccessNotification();
				} else {
					tcApplication.showSendFailedNotification(true);
				}
			}
		}.execute();
	}

	/**
	 * Always reports six cells; cells past the end of friends show the placeholder, and only the
	 * first six friends can appear.
	 */
	private class FriendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public Object getItem(int position) {
			if (isBeyondFriendsSize(position)) {
				return null;
			} else {
				return friends.get(position);
			}
		}

		private boolean isBeyondFriendsSize(int position) {
			return position >= friends.size();
		}

		@Override
		public long getItemId(int position) {
			// Every cell has id 0; the click handler ignores ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and sets only the background: the cached avatar when the cache
			// reports it present, otherwise the placeholder until the cache broadcast triggers a
			// refresh.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.db_comment_friend_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.record_friend_item_icon);
			TCUser user = (TCUser) getItem(position);

			if (user == null) {
				imageView.setBackgroundResource(R.drawable.no_friend);
			} else {
				if (tcApplication.getTCCache().isCacheExistWithAutoCache(user.profile_image_url)) {
					imageView.setBackgroundDrawable(new BitmapDrawable(tcApplication.getTCCache().getCachePath(user.profile_image_url)));
				} else {
					imageView.setBackgroundResource(R.drawable.no_friend);
				}
			}

			return convertView;
		}

	}
}
