/*
 * Shows a two-page swipeable introduction whose second page holds a share toggle and a continue
 * button, with isChecked as the state the two share. With the toggle on, continuing posts a fixed
 * promotional status with an image attachment through the application's getTCSinaWeibo() client.
 * If that client is not yet authorised, the user is sent to DBBindActivity first, and
 * onActivityResult shares only when the binding returns RESULT_OK. Every path through the button
 * ends by starting TTMainActivity and finishing this activity.
 */
package com.tc.tt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.db.activity.DBBindActivity;
import com.tc.tt.TTActivity;
import com.tc.tt.TTData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import junit.framework.Assert;

public class TTIntroActivity extends TTActivity {
	/**
	 * Request code for the bind screen, also checked by doWeiboShare as a guard, so both uses must
	 * keep the same value.
	 */
	final private static int CALL_SINA_BIND = 7;
	final String sinaWeiboBody = "旅行前没空做功课、景区内有点路痴、蹭导游相当不好意思？这一切都有解啦！ @ScenicGuide #景点通# ， 提供精美的景区地图、专业的景点讲解、详尽的游玩攻略，轻松旅途尽在掌握！ http://t.cn/zHpfw28";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tt_activity_intro);

		// Sharing defaults to on at each creation; the checkbox drawable changes only on clicks,
		// so its first look comes from the layout.
		isChecked = true;
		
		initViewPager();
	}
	private ViewPager viewPager;
	private ArrayList<View> viewList;
	private View page1;
	private View page2;
	private Button button;
	private ImageButton checkBox;
	private boolean isChecked = true;

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.tt_activity_intro_viewpager);
		viewList = new ArrayList<View>();

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent because the adapter attaches each page to the pager's
		// container itself.
		page1 = inflater.inflate(R.layout.tt_activity_intro_page1, null);
		page2 = inflater.inflate(R.layout.tt_activity_intro_page2, null);
		
		checkBox = (ImageButton) page2.findViewById(R.id.tt_activity_intro_page2_checkbox);
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click flips the flag and the drawable together, e.g. the first click turns
				// true into false and shows the unchecked image.
				if (isChecked) {
					checkBox.setBackgroundResource(R.drawable.tt_activity_intro_page2_nocheck);
					isChecked = false;
				} else {
					checkBox.setBackgroundResource(R.drawable.tt_activity_intro_page2_checked);
					isChecked = true;
				}
			}
		});
		
		button = (Button) page2.findViewById(R.id.tt_activity_intro_page2_button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isChecked) {
					// When already authorised, the share starts at once and the activity finishes
					// without waiting; its outcome is reported only through the application's
					// notifications.
					if (tcApplication.getTCSinaWeibo().isAuthorised()) {
						doWeiboShare(CALL_SINA_BIND, sinaWeiboBody, getAttachmentPath());
						startActivity(new Intent(getApplicationContext(), TTMainActivity.class));
						finish();
					} else {
						startActivityForResult(new Intent(TTIntroActivity.this, DBBindActivity.class).putExtra("BIND_TYPE", "SINA"), CALL_SINA_BIND);
					}
				} else {
					startActivity(new Intent(getApplicationContext(), TTMainActivity.class));
					finish();
				}
			}
		});

		
		viewList.add(page1);
		viewList.add(page2);


		viewPager.setAdapter(new MyPagerAdapter(viewList));

		// 设置viewpager的初始界面为第一个界面
		viewPager.setCurrentItem(0);

		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Pages are fixed views held in the activity's list, so instantiateItem returns the view
	 * itself as the page key and isViewFromObject matches by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		ArrayList<View> viewList = null;

		MyPagerAdapter(ArrayList<View> list) {
			viewList = list;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position), 0);
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Only prints the selected page index; page changes have no other effect.
			System.out.println(viewPager.getCurrentItem());
		}

	}

	protected void doWeiboShare(int callSinaBind, String sinaWeiboBody,
			final String postFile) {
		// Any other request code does nothing, so callers must pass CALL_SINA_BIND.
		if (callSinaBind == CALL_SINA_BIND) {
			final TCApplication tcApplication = ((TCApplication) getApplication());
			// The sending notification is replaced by success or failure once the listener fires.
			tcApplication.showSendingNotification();
			tcApplication.getTCSinaWeibo().sendWeibo(sinaWeiboBody, false,
					0.0, 0.0, postFile, new TCStatusListener() {

						@Override
						public void onTCStatus(boolean result, Object userData) {
							if (result) {
								tcApplication.showSendSuccessNotification();
							} else {
								tcApplication.showSendFailedNotification(false);
							}
						}
					});
		}
	}

	/**
	 * Whatever the request code, including those handed to super, the screen then opens
	 * TTMainActivity and finishes; a cancelled binding skips sharing but still proceeds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CALL_SINA_BIND) {
			if (resultCode == RESULT_OK) {
				doWeiboShare(CALL_SINA_BIND, sinaWeiboBody, getAttachmentPath());
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		startActivity(new Intent(getApplicationContext(), TTMainActivity.class));
		finish();
	}

	/**
	 * Returns the path of a copy of the asset screenshot2.2.jpg under TTData.TT_ROOT, or an empty
	 * string if no such asset is found or listing fails.
	 */
	private String getAttachmentPath() {
		String attachmentPath = "";

		try {
			Context context = getApplicationContext();
			Assert.assertEquals(true, context != null);
			AssetManager assetManager = context.getAssets();
			Assert.assertEquals(true, assetManager != null);
			String[] list = assetManager.list("");
			int index;
			// Linear case-insensitive scan that stops at the match or at list.length.
			for (index = 0; index < list.length
					&& !list[index].equalsIgnoreCase("screenshot2.2.jpg"); ++index)
				;
			if (index < list.length) {
				attachmentPath = TTData.TT_ROOT
						+ list[index];
				// Copies only when the file is absent, so later calls reuse it; a failed copy
				// still returns the path already set.
				if (!TCUtil.isFileExist(attachmentPath)) {
					InputStream inputStream = assetManager.open(list[index]);
					Assert.assertEquals(true, inputStream != null);
					TCUtil.inputStream2File(inputStream, attachmentPath);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return attachmentPath;
	}
}
