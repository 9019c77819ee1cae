/*
 * Hosts the app's main screen in a sliding layout: a middle fragment that menu choices and jump
 * schemes swap out, plus a lazily built left menu. onCreate either follows the intent's jump
 * scheme or shows the main fragment, and on the very first launch shows an intro dialog. Menu
 * clicks in onItemClick replace the middle fragment or open share choices. A share to Sina that
 * first needs binding goes through DBBindActivity and resumes in onActivityResult, reusing the
 * attachment path kept in a field. Back presses go to a web page's history first, then to an exit
 * confirmation that also stops the download service.
 */
package com.tc.tt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.db.activity.DBBindActivity;
import com.tc.tt.TTData;
import com.tc.tt.TTFragmentActivity;
import com.tc.tt.TTMainBaseFragment;
import com.tc.tt.download.TTDownloadService;
import com.tc.tt.fragment.TTDraftFragment;
import com.tc.tt.fragment.TTFeedbackFragment;
import com.tc.tt.fragment.TTInfo;
import com.tc.tt.fragment.TTInfoCenterFragment;
import com.tc.tt.fragment.TTMainFragment;
import com.tc.tt.fragment.TTMainLeftFragment;
import com.tc.tt.fragment.TTMainMyAreaFragment;
import com.tc.tt.fragment.TTMainSelectFragment;
import com.tc.tt.fragment.TTSettingFragment;
import com.tc.tt.fragment.TTWebviewFragment;
import com.tc.view.TCSlideFragment;

import java.io.IOException;
import java.io.InputStream;

import junit.framework.Assert;

public class TTMainActivity extends TTFragmentActivity implements
		TCSlideFragment.TCSlideFragmentListener, TTMainFragment.TTMainMidActionBarListener,
		TTMainLeftFragment.TTMenuItemClickListener {

	/**
	 * Intent extra key holding a scheme string; read in onCreate and in onNewIntent and handed to
	 * gotoScheme.
	 */
	public static final String INTENT_JUMP_URL = "jump_url";
	private TCSlideFragment tcSlideFragment;
	/**
	 * The fragment in the middle pane; each menu choice or scheme replaces it, and onBackPressed
	 * checks its type.
	 */
	private TTMainBaseFragment midView;
	private TTMainLeftFragment leftView;
	/**
	 * Stays false until a new-info check reports success, so a failed check runs again on the next
	 * onResume.
	 */
	private Boolean hasCheckedInfos = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_activity_main);

		tcSlideFragment = (TCSlideFragment) fragmentManager
				.findFragmentById(R.id.activity_main_tcSlideFragment);
		tcSlideFragment.setTCSlideFragmentListener(this);

		// A non-null extra skips the default main fragment and lets gotoScheme pick the middle
		// view instead.
		String jumpUrl = getIntent().getStringExtra(INTENT_JUMP_URL);
		if (null != jumpUrl) {
			gotoScheme(jumpUrl);
		} else {
			midView = new TTMainFragment();
			((TTMainFragment) midView).setActionBarListener(this);
			tcSlideFragment.showMidFragment(midView);
		}

		// The flag is cleared right after the dialog is shown, so the intro appears on one launch
		// only.
		if (isFirstRun()) {
			popFirstRunDialog();
			setFirstRun(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!hasCheckedInfos) {
			TTInfo.checkNewInfo((TCApplication) getApplication(),
					new TCStatusListener() {
						@Override
						public void onTCStatus(boolean status, Object object) {
							// The listener's status becomes the flag, so only a successful check
							// stops later resumes from checking again.
							hasCheckedInfos = status;
						}
					});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String jumpUrl = intent.getStringExtra(INTENT_JUMP_URL);
		// The extra may be absent here; null equals neither scheme literal in gotoScheme, so
		// nothing changes.
		gotoScheme(jumpUrl);
	}

	@Override
	public void onLeftShow(Fragment midFragment, Fragment leftFragment) {
	}

	@Override
	public void onRightShow(Fragment midFragment, Fragment rightFragment) {
	}

	@Override
	public void onMidShowFromLeft(Fragment formerMidFragment,
			Fragment toShowMidFragment) {
	}

	@Override
	public void onMidShowFromRight(Fragment formerMidFragment,
			Fragment toShowMidFragment) {
	}

	@Override
	public void actionBarLeftButtonClicked() {
		// The menu opens using the middle fragment's left button width as the size argument.
		tcSlideFragment.showLeftFragment(getLeftView(),
				midView.getActionBarLeftButtonWidth());
		TCTrackAgent.onEvent("MenuBtn");// 菜单按钮
	}

	/**
	 * Builds the menu on first use and reuses it afterwards, registering this activity once for
	 * item clicks.
	 */
	private Fragment getLeftView() {
		if (leftView == null) {
			leftView = new TTMainLeftFragment();
			leftView.setItemClickListener(this);
		}
		return leftView;
	}

	/**
	 * Maps a scheme string to a new middle fragment; strings that match neither literal leave the
	 * current view alone.
	 */
	public void gotoScheme(String scheme) {
		if ("app://home/repliedComments".equals(scheme)) {
			midView = new TTInfoCenterFragment();
			tcSlideFragment.showMidFragment(midView);
		} else if ("ACTION_ALL_GUIDES".equals(scheme)) {
			// Sets the static field shared with TTMainSelectFragment before the new main fragment
			// is built.
			TTMainSelectFragment.comeinIndex = 1;
			midView = new TTMainFragment();
			((TTMainFragment) midView).setActionBarListener(this);
			tcSlideFragment.showMidFragment(midView);
		}
	}

	@Override
	public void actionBarRightButtonClicked() {
	}

	private boolean isFirstRun() {
		// A missing key counts as a first run, because the default is true.
		return getSharedPreferences("SETTING_INFO", 0).getBoolean("IsFirstRun",
				true);
	}

	private Dialog introDialog;

	public void popFirstRunDialog() {
		introDialog = getTCDialog(getFirstRunView(), true, true, true, false);
		introDialog.show();
	}

	private View getFirstRunView() {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tt_activity_main_intro_page, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				introDialog.dismiss();
			}
		});
		return view;
	}

	private void setFirstRun(boolean firstRun) {
		SharedPreferences pref = getSharedPreferences("SETTING_INFO", 0);
		// commit() writes synchronously and returns only after the flag is saved.
		pref.edit().putBoolean("IsFirstRun", firstRun).commit();
	}

	@Override
	public void onItemClick(TTMainLeftFragment.TTMenuData itemData) {
		switch (itemData.type) {
		case SEARCHBAR:
			startActivity(new Intent(this, TTMenuSearchActivity.class));
			TCTrackAgent.onEvent("MenuSearchBox");// 菜单搜索框
			break;

		case ALLGUIDES:
			// Main-fragment instances are always given this activity as their action bar listener,
			// as in onCreate and gotoScheme.
			midView = new TTMainFragment();
			((TTMainFragment) midView).setActionBarListener(this);
			tcSlideFragment.showMidFragment(midView);
			TCTrackAgent.onEvent("MenuAllSites");// 菜单所有门票
			break;

		case MYGUIDES:
			midView = new TTMainMyAreaFragment();
			tcSlideFragment.showMidFragment(midView);
			TCTrackAgent.onEvent("MenuMySites");// 菜单我的门票
			break;

		case INFOCENTER:
			midView = new TTInfoCenterFragment();
			tcSlideFragment.showMidFragment(midView);
			TCTrackAgent.onEvent("MenuMessageBox");// 菜单我的消息
			break;

		case DRAFTS:
			midView = new TTDraftFragment();
			tcSlideFragment.showMidFragment(midView);
			TCTrackAgent.onEvent("MenuDrafts");// 菜单草稿箱
			break;

		case SETTING:
			midView = new TTSettingFragment();
			tcSlideFragment.showMidFragment(midView);
			break;

		case FEEDBACK:
			midView = new TTFeedbackFragment();
			tcSlideFragment.showMidFragment(midView);
			break;

		case CHOICES:
			// The web fragment gets its URL and title before it is shown; onBackPressed later
			// sends back presses to its history.
			TTWebviewFragment wv = new TTWebviewFragment();
			wv.setUrl("https://service.travelguide.example/static/uploads/market/partners/promotion/pages/tongtian/Android.html");
			wv.setTitle("精选App");
			midView = wv;
			tcSlideFragment.showMidFragment(midView);
			break;

		case RECOMMEND:
			final TCApplication app = (TCApplication) getApplication();
			final TTMainActivity mainActivity = this;

			Dialog dialog = getRecommendDialog(new TCUtil.TCRecommendListener() {
							
				@Override
				public void onWeixinTimeline() {
					// Each share only proceeds when the check call accepts the device; the final
					// true argument is passed to that check.
					if (app.getTCWeiXin()
							.isTimeLineSupport(mainActivity, true)) {
						app.getTCWeiXin().shareText2WeiXin(weixinBody, false);
					}
				}
							
				@Override
				public void onWeixin() {
					if(app.getTCWeiXin().isWeiXinInstalledOrSupport(mainActivity, true))
						app.getTCWeiXin().shareText2WeiXin(weixinBody, true);
				}
							
				@Override
				public void onTencentWeibo() {
				}
							
				@Override
				public void onSinaWeibo() {
					// The asset path is stored in a field so onActivityResult can reuse it
					// after binding.
					attachment = getAttachmentPath();
					// An authorised account shares at once; otherwise the bind screen starts and
					// onActivityResult finishes the share with the same request code.
					if (app.getTCSinaWeibo().isAuthorised()) {
						doWeiboShare(CALL_SINA_BIND,
								sinaWeiboBody, attachment);
					} else {
						startActivityForResult(
								new Intent(mainActivity, DBBindActivity.class)
										.putExtra("BIND_TYPE", "SINA"),
								CALL_SINA_BIND);
					}
				}
							
				@Override
				public void onSMS() {
					sendSMS(emailSubject, smsBody);
				}
							
				@Override
				public void onMail() {
					attachment = getAttachmentPath();
					sendEmail(emailSubject, emailBody, attachment);
				}
			});

			// The Tencent cell is hidden, matching the empty onTencentWeibo callback.
			dialog.findViewById(R.id.tc_recommend_dialog_tencent_cell)
					.setVisibility(View.GONE);
			dialog.show();
			break;
		}

	}

	/**
	 * Finds the screenshot asset by a case-insensitive name match in the asset root and copies it
	 * under TTData.TT_ROOT once. For an asset named "Screenshot2.2.JPG" the result is TT_ROOT plus
	 * that exact name. It returns "" when no asset matches or listing fails; if opening or copying
	 * fails, the path is still returned.
	 */
	private String getAttachmentPath() {
		String ret = "";
		try {
			Context ctx = this.getApplicationContext();
			Assert.assertNotNull(ctx);
			AssetManager js = ctx.getAssets();
			Assert.assertNotNull(js);
			String[] list = js.list("");
			int i = 0;
			// The loop leaves i equal to list.length when nothing matches, which the check below
			// uses.
			for (; i < list.length; ++i) {
				if (list[i].equalsIgnoreCase("screenshot2.2.jpg"))
					break;
			}
			if (i < list.length) {
				ret = TTData.TT_ROOT + list[i];
				// An existing file is reused, so the asset is copied only once.
				if (!TCUtil.isFileExist(ret)) {
					InputStream in = js.open(list[i]);
					Assert.assertNotNull(in);
					TCUtil.inputStream2File(in, ret);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	final String emailSubject = "『景点通』-  贴身的景点导游";
	final String emailBody = "旅行前没空做功课、景区内有点路痴、蹭导游相当不好意思？这一切都有解啦！ @TravelGuideApp #景点通# ， 提供精美的景区地图、专业的景点讲解、详尽的游玩攻略，轻松旅途尽在掌握！ <a href=\"http://t.cn/zHpfw28\">http://t.cn/zHpfw28</a>";
	final String smsBody = "旅行前没空做功课、景区内有点路痴、蹭导游相当不好意思？这一切都有解啦！ @TravelGuideApp #景点通# ， 提供精美的景区地图、专业的景点讲解、详尽的游玩攻略，轻松旅途尽在掌握！ http://t.cn/zHpfw28";
	final String weixinBody = "旅行前没空做功课、景区内有点路痴、蹭导游相当不好意思？这一切都有解啦！ @TravelGuideApp #景点通# ， 提供精美的景区地图、专业的景点讲解、详尽的游玩攻略，轻松旅途尽在掌握！ http://t.cn/zHpfw28";
	final String sinaWeiboBody = "旅行前没空做功课、景区内有点路痴、蹭导游相当不好意思？这一切都有解啦！ @TravelGuideApp #景点通# ， 提供精美的景区地图、专业的景点讲解、详尽的游玩攻略，轻松旅途尽在掌握！ http://t.cn/zHpfw28";
	/**
	 * Set by the share callbacks before a share starts, so onActivityResult can send the same file
	 * after binding.
	 */
	String attachment = "";

	/**
	 * Request code for the bind activity; doWeiboShare also takes it as the action type.
	 */
	private static final int CALL_SINA_BIND = 7;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CALL_SINA_BIND) {
			// A cancelled or failed bind sends nothing; other request codes go to the superclass.
			if (resultCode == RESULT_OK) {
				doWeiboShare(CALL_SINA_BIND, sinaWeiboBody,
						attachment);
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	protected void doWeiboShare(int actionType, String text, String filename) {
		// Only CALL_SINA_BIND is handled; any other action type does nothing.
		if (actionType == CALL_SINA_BIND) {
			final TCApplication app = (TCApplication) getApplication();
			// The sending notice shows first; the listener then replaces it with a success or
			// failure notice.
			app.showSendingNotification();

			app.getTCSinaWeibo().sendWeibo(text, false, 0, 0, filename,
					new TCStatusListener() {
						@Override
						public void onTCStatus(boolean status, Object object) {
							if (status) {
								app.showSendSuccessNotification();
							} else {
								app.showSendFailedNotification(false);
							}
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		// A web page that can go back takes the back press; only when goBack returns false, or the
		// middle view is not a web page, is the exit dialog shown.
		if (!(midView instanceof TTWebviewFragment)
				|| !((TTWebviewFragment) midView).goBack())
			new AlertDialog.Builder(this)
					.setMessage(R.string.tc_exit_dialog_msg)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 离线图File DownLoad Service结束
									stopService(new Intent(getApplicationContext(), TTDownloadService.class));
									finish();
								}
							}).show();
	}
}
