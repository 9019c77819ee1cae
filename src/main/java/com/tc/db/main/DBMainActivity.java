/*
 * Hosts the guide's main screen inside a TCSlideFragment with a mid map fragment and left and
 * right side panels. The mid fragment is created once and given the current DBData. The left panel
 * is created on first use, and the right panel is rebuilt on each show and fed the mid fragment's
 * filter list and route index. The activity is the listener for all three, so panel events such as
 * a search or a picked point come back here and are forwarded to the mid fragment. It also runs
 * the camera flow, which saves or shares the photo, and controls back behaviour through the
 * KEY_IS_A_DB_APP intent flag.
 */
package com.tc.db.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.db.DBData;
import com.tc.db.DBFragmentActivity;
import com.tc.db.DBService;
import com.tc.db.R;
import com.tc.db.activity.DBSendWeiboActivity;
import com.tc.view.TCSlideFragment;

public class DBMainActivity extends DBFragmentActivity implements DBMainMidFragment.DBMainMidOnClickListner, TCSlideFragment.TCSlideFragmentListener, DBMainRightFragment.DBMainRightSearchDialogShowListner {

	private static final int CALL_CAMERA = 7;

	private static final int SHOW_SAVE_PIC = 17;

	private DBMainLeftFragment mainLeft;
	private DBMainMidFragment mainMid;
	private DBMainRightFragment mainRight;
	private TCSlideFragment tcSlideFragment;

	private String pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_activity_main);

		// The mid fragment must exist before setDBData; getMidView guarantees that by creating it
		// on its first call.
		tcSlideFragment = (TCSlideFragment) fragmentManager.findFragmentById(R.id.activity_main_tcSlideFragment);
		tcSlideFragment.setTCSlideFragmentListener(this);
		tcSlideFragment.showMidFragment(getMidView());
		mainMid.setDBData(DBData.getCurrentDB(getApplicationContext()));
	}

	private Fragment getLeftView() {
		if (mainLeft == null) {
			mainLeft = new DBMainLeftFragment();
		}
		return mainLeft;
	}

	private Fragment getMidView() {
		if (mainMid == null) {
			mainMid = new DBMainMidFragment();
			mainMid.setDBLMainMidOnClickListner(this);
		}
		return mainMid;
	}

	private Fragment getRightView() {
		// Unlike the other panels, a new right fragment is built on every show, so its state comes
		// only from the setFilter call in showRightView.
		mainRight = new DBMainRightFragment();
		return mainRight;
	}

	@Override
	public void showLeftView() {
		// From the app the left button goes back; in the guide's own app, where back leaves the
		// app, it shows the left view.
		if (getIntent().getBooleanExtra("KEY_IS_A_DB_APP", false)) {
			tcSlideFragment.showLeftFragment(getLeftView(), mainMid.getLeftWidth());
		} else {
			onBackPressed();
		}
	}

	@Override
	public void showRightView() {
		tcSlideFragment.showRightFragment(getRightView(), mainMid.getRightWidth());
		// setFilter runs after showRightFragment and passes on the mid fragment's filter list and
		// route index, so the panel's toggles and search act on them.
		mainRight.setFilter(mainMid.getFilter(), mainMid.getRouteIndex(), DBData.getCurrentDB(getApplicationContext()), this);
	}

	@Override
	public void onSearchDialog() {
		tcSlideFragment.showMidFragment(mainMid);
	}

	@Override
	public void onPoiSelect(DBData.Point point) {
		mainMid.showPopView(point);
	}

	@Override
	public void onLeftShow(Fragment midFragment, Fragment leftFragment) {
	}

	@Override
	public void onRightShow(Fragment midFragment, Fragment rightFragment) {
	}

	@Override
	public void onMidShowFromLeft(Fragment formerMidFragment, Fragment toShowMidFragment) {
	}

	@Override
	public void onMidShowFromRight(Fragment formerMidFragment, Fragment toShowMidFragment) {
		// Only the return from the right panel, where filters are toggled, refreshes the POI
		// overlay.
		mainMid.refreshPOIOverlay();
	}

	@Override
	public void startCamera() {
		// The millisecond timestamp gives each photo its own file name under DB_ROOT; the path
		// stays in pic for the dialog listener to use.
		pic = DBData.DB_ROOT + System.currentTimeMillis() + ".jpg";
		getPicFromCamera(pic, CALL_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CALL_CAMERA && resultCode == RESULT_OK) {
			// 弹第二个弹出框，是否保存和分享到微博
			showDialog(SHOW_SAVE_PIC);
			TCTrackAgent.onEvent("SiteGuideCameraSucceed", "siteName", DBData.getCurrentDB(getApplicationContext()).name);
		}
	};

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case SHOW_SAVE_PIC:
			// Option taps go to savePicOnClickListener, which reads the chosen option's index from
			// the tapped view's tag.
			return getIOSDialog(null, getResources().getStringArray(R.array.save_pic_dialog), savePicOnClickListener);
		default:
			return super.onCreateDialog(id);
		}
	};

	private View.OnClickListener savePicOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs for every tapped option before the tag decides what happens next: 0 deletes the
			// file at pic, and 1 compresses it and shares it.
			savePic2DCIM(pic, null);
			switch ((Integer) v.getTag()) {
			case 0:
				TCUtil.deleteFile(pic);
				TCTrackAgent.onEvent("SavetoAlbums", "siteName", DBData.getCurrentDB(getApplicationContext()).name);
				break;
			case 1:
				TCUtil.compressPic2NetSize(pic);
				// The share text is formatted with the current site name, and the compressed
				// picture's path is passed as WEIBO_PIC.
				startActivity(new Intent(getApplicationContext(), DBSendWeiboActivity.class).putExtra("WEIBO_CONTENT", getString(R.string.db_main_camera_share_format, DBData.getCurrentDB(getApplicationContext()).name)).putExtra("WEIBO_PIC", pic));
				TCTrackAgent.onEvent("Save&ShareToWeibo", "siteName", DBData.getCurrentDB(getApplicationContext()).name);
				break;
			default:
				break;
			}
			dismissDialog(SHOW_SAVE_PIC);
		}
	};

	@Override
	public void onBackPressed() {
		// With KEY_IS_A_DB_APP set, back asks for confirmation and finishes only on the positive
		// button; without it, default back handling applies.
		if (getIntent().getBooleanExtra("KEY_IS_A_DB_APP", false)) {
			new AlertDialog.Builder(this).setMessage("确认退出吗？").setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops DBService whenever this activity is destroyed.
		stopService(new Intent(getApplicationContext(), DBService.class));
		super.onDestroy();
	}

}
