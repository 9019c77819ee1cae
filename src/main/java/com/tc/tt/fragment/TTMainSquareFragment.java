/*
 * Shows a two-tab waterfall feed of live posts, "latest" and "nearby", each backed by its own
 * inner adapter that pages results from TTLiveProvider. onCreateView builds the views, creates
 * both adapters and selects the latest tab; the nearby tab loads only after a one-shot Baidu
 * location fix, whose callback starts the first page. Scroll-stop events and cache-download
 * broadcasts go to whichever tab is selected, so visible cells can swap thumbnails for medium
 * pictures. The fragment also starts Sina Weibo binding, sends camera captures into the
 * guide-select flow, and reloads the current tab when a draft broadcast arrives.
 */
package com.tc.tt.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tc.TCApplication;
import com.tc.TCBitmap;
import com.tc.TCFragment;
import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.db.activity.DBBindActivity;
import com.tc.tt.TTFragmentActivity;
import com.tc.tt.TTLiveData;
import com.tc.tt.TTLiveProvider;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTGuideSelectActivity;
import com.tc.tt.activity.TTLiveDetailActivity;
import com.tc.view.OnTCFallItemClickListener;
import com.tc.view.TCBaseFallAdapter;
import com.tc.view.TCFallView;
import com.tc.view.TCProgressbarImageView;
import com.tc.view.TCScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TTMainSquareFragment extends TCFragment implements
		View.OnClickListener {
	
	/**
	 * Shown instead of the square area while the Sina Weibo account is not authorised; onResume
	 * switches between the two.
	 */
	private FrameLayout tt_fragment_mainmid_square_nologin_area; // 未登录状态提示
	private ImageView tt_fragment_mainmid_square_login;
	
	/**
	 * The good-network area and the bad-network area below are always toggled as a pair: a failed
	 * load of the selected tab shows the bad one, and a tab switch or getMore shows the good one
	 * again.
	 */
	private RelativeLayout tt_fragment_mainmid_square_netgood_area; // 有网状态
	
	private LinearLayout tt_fragment_mainmid_square_netbad_area; // 没网状态
	
	private LinearLayout tt_fragment_mainmid_square_square_area; // 广场内容
	private TextView tt_fragment_mainmid_square_square_area_tab_latest; // 最新
	private TextView tt_fragment_mainmid_square_square_area_tab_nearby; // 附近
	private TCFallView tt_fragment_mainmid_square_fallview;

	private TTLiveProvider ttLiveProvider;
	private View live_fall_footer;

	/** 获取微博最新数据 */
	private TTSquareFallAdapter latestFallAdapter;
	/** 获取附近微博数据 */
	private TTSquareFallAdapter nearbyFallAdapter;
	/**
	 * Set by the location callback; longitude holds Integer.MAX_VALUE until a fix arrives, and the
	 * nearby tab will not page while it holds that value.
	 */
	private double longitude, latitude;
	/**
	 * True from the start of doLocate until its listener gets a result, so repeated taps or
	 * refreshes do not start a second request.
	 */
	private boolean isLocating;
	private LocationClient locationClient;
	private BDLocationListener locationListener;
	
	/**
	 * Handles broadcasts about finished cache downloads and passes the URL only to the adapter of
	 * the selected tab, which may be waiting to show that medium picture.
	 */
	private BroadcastReceiver tcCacheBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("KEY_TC_CACHE_STATUS", false)) {
				if (tt_fragment_mainmid_square_square_area_tab_latest.isSelected())
					latestFallAdapter.cacheUrlDone(intent.getStringExtra("KEY_TC_CACHE_URL"));
				else if (tt_fragment_mainmid_square_square_area_tab_nearby.isSelected())
					nearbyFallAdapter.cacheUrlDone(intent.getStringExtra("KEY_TC_CACHE_URL"));
						
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so it is not attached here; the fragment
		// framework attaches the returned view.
		View rootView = inflater.inflate(
				R.layout.tt_fragment_mainmid_square, null);

		tt_fragment_mainmid_square_nologin_area = (FrameLayout)rootView.findViewById(R.id.tt_fragment_mainmid_square_nologin_area);
		tt_fragment_mainmid_square_login = (ImageView) rootView
				.findViewById(R.id.tt_fragment_mainmid_square_login);
		tt_fragment_mainmid_square_login.setOnClickListener(this);
		
		tt_fragment_mainmid_square_netgood_area = (RelativeLayout)rootView.findViewById(R.id.tt_fragment_mainmid_square_netgood_area);
		tt_fragment_mainmid_square_netbad_area = (LinearLayout)rootView.findViewById(R.id.tt_fragment_mainmid_square_netbad_area);
		
		tt_fragment_mainmid_square_square_area = (LinearLayout) rootView
				.findViewById(R.id.tt_fragment_mainmid_square_square_area);
		tt_fragment_mainmid_square_square_area_tab_latest = (TextView) rootView
				.findViewById(R.id.tt_fragment_mainmid_square_square_area_tab_latest);
		tt_fragment_mainmid_square_square_area_tab_latest
				.setOnClickListener(this);
		tt_fragment_mainmid_square_square_area_tab_nearby = (TextView) rootView
				.findViewById(R.id.tt_fragment_mainmid_square_square_area_tab_nearby);
		tt_fragment_mainmid_square_square_area_tab_nearby
				.setOnClickListener(this);

		rootView.findViewById(R.id.tt_fragment_mainmid_square_bottom)
				.setOnClickListener(this);

		View camera = rootView
				.findViewById(R.id.tt_fragment_mainmid_square_bottom_camera);
		camera.setOnClickListener(this);
		// Dims the camera button while it is pressed and restores it on release. Returning false
		// leaves the event unconsumed, so the click listener above still fires.
		camera.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView) v).setAlpha(150);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					((ImageView) v).setAlpha(255);
				return false;
			}
		});
		
		
		tt_fragment_mainmid_square_fallview = (TCFallView) rootView
				.findViewById(R.id.tt_fragment_mainmid_square_fallview);
		
		live_fall_footer = inflater.inflate(com.tc.R.layout.tc_loading_footer, null);
		// The fall view gets two equal weights and the shared loading footer; each adapter shows
		// and hides that footer around its loads.
		tt_fragment_mainmid_square_fallview.setWeight(new int[] { 1, 1 },
				live_fall_footer);
		tt_fragment_mainmid_square_fallview.setTCScrollListener(new TCScrollView.TCScrollListener() {

			@Override
			public void onScrollStop() {
				// On scroll stop, the selected adapter redraws its image views so that only
				// visible cells keep bitmaps.
				if (tt_fragment_mainmid_square_square_area_tab_latest.isSelected())
					latestFallAdapter.refreshDispalyUI();
				else if (tt_fragment_mainmid_square_square_area_tab_nearby.isSelected())
					nearbyFallAdapter.refreshDispalyUI();
			}

			@Override
			public void onScroll2Bottom() {
				// Paging is skipped while a load is in flight. For nearby, it also waits until
				// longitude has left its sentinel value, because a real fix is needed first.
				if (tt_fragment_mainmid_square_square_area_tab_latest.isSelected()) {
					if (!latestFallAdapter.isLoading)
						latestFallAdapter.getMore();
				} else if (tt_fragment_mainmid_square_square_area_tab_nearby.isSelected()) {
					if (!nearbyFallAdapter.isLoading && longitude!=Integer.MAX_VALUE)
						nearbyFallAdapter.getMore();
				}
			}
		});
		
		// The provider must exist before the latest adapter is built, because that constructor may
		// call getLive at once.
		ttLiveProvider = new TTLiveProvider(getTCApplication());
		
		latestFallAdapter = new TTSquareFallAdapter("latest"); // 获取最新
		tt_fragment_mainmid_square_fallview.setOnTCFallItemClickListener(new OnTCFallItemClickListener() {

			@Override
			protected void onTCFallItemClick(int position) {
				// The position is read against the selected tab's adapter; getData returns null
				// when the position is past the end, and then nothing opens.
				TTLiveData data = null;
				if (tt_fragment_mainmid_square_square_area_tab_latest.isSelected()) {
					data = latestFallAdapter.getData(position);
				} else if (tt_fragment_mainmid_square_square_area_tab_nearby.isSelected()) {
					data = nearbyFallAdapter.getData(position);
				}
				if (data!=null) {
					Intent intent = new Intent(getActivity(), TTLiveDetailActivity.class);
					// The whole TTLiveData is put into the intent, so it has to be a Parcelable or
					// Serializable type.
					intent.putExtra("INTENT_KEY_LIVEDATA", data);
					getActivity().startActivity(intent);
				}
				
			}
			
		});
		// Paired with the unregisterReceiver calls in onDestroyView; without them the activity
		// would keep a receiver that points at destroyed views.
		getActivity().registerReceiver(tcCacheBroadcastReceiver, new IntentFilter("ACTION_TC_CACHE"));
		
		// The nearby adapter must be built before the onClick call below, because selecting the
		// latest tab calls nearbyFallAdapter.reset().
		nearbyFallAdapter = new TTSquareFallAdapter("nearby"); // 获取附近
		isLocating = false;
		// 未定位时经度取此标记值
		longitude = Integer.MAX_VALUE;
		
		// Neither tab is selected yet, so this click takes the latest-tab branch: it marks the
		// tab, attaches latestFallAdapter and clears the nearby data.
		onClick(tt_fragment_mainmid_square_square_area_tab_latest);
		
		// Listens for the draft action; a status of true reloads the current tab through
		// refreshLive.
		getActivity().registerReceiver(draftBroadcastReceiver, new IntentFilter("ttdraft"));
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so returning from DBBindActivity after a successful bind shows
		// the square area.
		if (getTCApplication().getTCSinaWeibo().isAuthorised()) {
			tt_fragment_mainmid_square_nologin_area.setVisibility(View.GONE);
			tt_fragment_mainmid_square_square_area.setVisibility(View.VISIBLE);
		} else {
			tt_fragment_mainmid_square_nologin_area.setVisibility(View.VISIBLE);
			tt_fragment_mainmid_square_square_area.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Stops any location request still running so its callback cannot touch views that are
		// being destroyed.
		if (locationClient!=null) {
			if (locationListener!=null)
				locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		getActivity().unregisterReceiver(draftBroadcastReceiver);
		getActivity().unregisterReceiver(tcCacheBroadcastReceiver);
		// Clears both adapters' lists, image-view lists and waiting maps, and releases their
		// TCBitmap.
		latestFallAdapter.reset();
		if (nearbyFallAdapter!=null)
			nearbyFallAdapter.reset();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Opens the Sina binding screen; on RESULT_OK, onActivityResult loads the first latest
		// page.
		if (id == R.id.tt_fragment_mainmid_square_login) {
			startActivityForResult(new Intent(getActivity(), DBBindActivity.class).putExtra("BIND_TYPE", "SINA"), CALL_BIND_WEIBO);
		} else if (id == R.id.tt_fragment_mainmid_square_square_area_tab_latest) {
			// A second click on the tab that is already selected does nothing. Switching to latest
			// puts longitude back to its sentinel and empties the nearby adapter, so returning to
			// nearby needs a new fix and starts from an empty list.
			if (!tt_fragment_mainmid_square_square_area_tab_latest.isSelected()) {
				tt_fragment_mainmid_square_netgood_area.setVisibility(View.VISIBLE);
				tt_fragment_mainmid_square_netbad_area.setVisibility(View.GONE);
				longitude = Integer.MAX_VALUE;
				
				tt_fragment_mainmid_square_square_area_tab_latest
						.setSelected(true);
				tt_fragment_mainmid_square_square_area_tab_latest
						.getPaint().setFakeBoldText(true);
				tt_fragment_mainmid_square_square_area_tab_latest
						.setBackgroundResource(R.drawable.tt_fragment_select_selected_bg);

				tt_fragment_mainmid_square_square_area_tab_nearby
						.setSelected(false);
				tt_fragment_mainmid_square_square_area_tab_nearby
						.getPaint().setFakeBoldText(false);
				tt_fragment_mainmid_square_square_area_tab_nearby
						.setBackgroundDrawable(null);

				tt_fragment_mainmid_square_fallview.setAdapter(latestFallAdapter);
				nearbyFallAdapter.reset();
			}
		} else if (id == R.id.tt_fragment_mainmid_square_square_area_tab_nearby) {
			// Switching to nearby keeps the latest adapter's data. The nearby list loads only
			// after doLocate's callback, unless a location request is already running.
			if (!tt_fragment_mainmid_square_square_area_tab_nearby.isSelected()) {
				tt_fragment_mainmid_square_netgood_area.setVisibility(View.VISIBLE);
				tt_fragment_mainmid_square_netbad_area.setVisibility(View.GONE);
				tt_fragment_mainmid_square_square_area_tab_latest
						.setSelected(false);
				tt_fragment_mainmid_square_square_area_tab_latest
						.getPaint().setFakeBoldText(false);
				tt_fragment_mainmid_square_square_area_tab_latest
						.setBackgroundDrawable(null);
	
				tt_fragment_mainmid_square_square_area_tab_nearby
						.setSelected(true);
				tt_fragment_mainmid_square_square_area_tab_nearby
						.getPaint().setFakeBoldText(true);
				tt_fragment_mainmid_square_square_area_tab_nearby
						.setBackgroundResource(R.drawable.tt_fragment_select_selected_bg);
	
				tt_fragment_mainmid_square_fallview.setAdapter(nearbyFallAdapter);
				
				if (!isLocating)
					doLocate();
			}
		} else if (id == R.id.tt_fragment_mainmid_square_bottom) {
			// A click on the bottom bar opens guide selection with no picture.
			jumpToGuideSelect(null);
		} else if (id == R.id.tt_fragment_mainmid_square_bottom_camera) {
			TTFragmentActivity ttfActivity = (TTFragmentActivity)getActivity();
			// The photo path is saved in a field because the camera result arrives later in
			// onActivityResult. The timestamp in the name gives each capture its own file under
			// the external cache directory.
			commentPicFile = ttfActivity.getExternalCacheDir().getAbsolutePath()+File.separator+System.currentTimeMillis()+".jpg";
			File picFile = new File(commentPicFile);
			TCUtil.mkDir(picFile.getParent());
			// With EXTRA_OUTPUT the camera app writes the full-size image to picFile, and
			// CALL_CAMERA lets onActivityResult tell this result from the bind result.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile)), CALL_CAMERA);
		}
	}
	
	/**
	 * Opens guide selection. If a picture path is given, the file is first compressed with
	 * TCUtil.compressPic2NetSize and its name is passed as an extra.
	 */
	public void jumpToGuideSelect(String picFile) {
		Intent intent = new Intent(getActivity(), TTGuideSelectActivity.class);
		if (picFile!=null) {
			TCUtil.compressPic2NetSize(picFile);
			intent.putExtra("intent_picture_file_name", picFile);
		}
		getActivity().startActivity(intent);
	}
	
	/**
	 * 百度定位。
	 */
	private void doLocate() {
		// Set before anything else so that any doLocate call made while this request is running is
		// skipped by the isLocating checks in onClick and refreshLive.
		isLocating = true;
		// The client is created once and reused; a later call only sets options again and restarts
		// it.
		if (locationClient==null)
			locationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);  //打开gps  
        
        option.setCoorType("bd09ll");  // 设置坐标类型
        int span = 5000;  
        option.setScanSpan(span);//  设置 发起定位请求的间隔时间为5000ms  
        locationClient.setLocOption(option);  
        
		// The client is started before the listener is registered and before requestLocation asks
		// for a fix.
		locationClient.start();
		
		if (locationListener==null) {
			// The listener is created once and kept, because onDestroyView needs the same instance
			// to unregister it.
			locationListener = new BDLocationListener() {
				
				@Override
				public void onReceivePoi(BDLocation arg0) {}
				
				@Override
				public void onReceiveLocation(BDLocation location) {
					// A null location leaves the coordinates unchanged, so longitude can stay at
					// its sentinel and nearby paging stays blocked.
					if (location!=null) {
						longitude = location.getLongitude();
						latitude = location.getLatitude();
						System.out.println(longitude+"\t"+latitude);
						// Loads only if the nearby tab is still selected. setAdapter is called
						// again so the fall view shows the adapter that was emptied by reset.
						if (tt_fragment_mainmid_square_square_area_tab_nearby.isSelected()) {
							tt_fragment_mainmid_square_fallview.setAdapter(nearbyFallAdapter);
							nearbyFallAdapter.getMore();
						}
					}
					// Works as a single fix: whether or not a location arrived, the listener is
					// removed, the client stops and isLocating is cleared, so the next doLocate
					// can run.
					locationClient.unRegisterLocationListener(locationListener);
					locationClient.stop();
					isLocating = false;
				}
			};
		}
		// Registered again on each doLocate call, because the callback removes it after every
		// result.
		locationClient.registerLocationListener(locationListener);
		locationClient.requestLocation();
	}

	private final static int CALL_BIND_WEIBO = 17;
	private final static int CALL_CAMERA = 27;
	private String commentPicFile = null;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful bind, the first page of the latest tab is loaded, because the latest
		// adapter's constructor skipped its load while the account was unauthorised.
		if (requestCode == CALL_BIND_WEIBO) {
			if (resultCode == Activity.RESULT_OK) {
				latestFallAdapter.getMore();
			}
		} else if (requestCode == CALL_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				jumpToGuideSelect(commentPicFile);
			}
		}
	}
	
	
	/**
	 * Reloads the selected tab from scratch. Latest starts paging again at once. Nearby only
	 * clears its list and gets a new fix, and the load comes from the location callback.
	 */
	public void refreshLive() {
		if (tt_fragment_mainmid_square_square_area_tab_latest.isSelected()) {
			latestFallAdapter.reset();
			// Called after reset so the fall view drops the old cells before new data arrives.
			latestFallAdapter.notifyDataSetChanged();
			latestFallAdapter.getMore();
		} else {
			nearbyFallAdapter.reset();
			nearbyFallAdapter.notifyDataSetChanged();
			if (!isLocating)
				doLocate();
		}
	}
	
	/**
	 * Keeps one tab's posts in order and uses the weiboId of the last post as the paging cursor.
	 * It also tracks every image view it has created, so pictures can be swapped as cells scroll
	 * into or out of view and as medium pictures finish caching.
	 */
	private class TTSquareFallAdapter extends TCBaseFallAdapter {
		private int cellPicWidth;
		private String type;
		private TCBitmap tcBitmap;

		private ArrayList<TTLiveData> ttLiveDatas;
		/**
		 * Read by the outer scroll listener to skip paging while a request for this adapter is
		 * running.
		 */
		private boolean isLoading;
		/** 中图需要显示，缓存图用于显示的集合 */
		private ArrayList<ImageView> allImageViews;
		/** 中图未缓存，图片缓存完成后需要显示集合 */
		private HashMap<String, ImageView> wait4MidPic;
		private TCStatusListener tcStatusListener;
		
		public TTSquareFallAdapter(String type) {
			// Each cell's picture width is half the screen less 20 dp. For example, on a 720 px
			// screen where dp2px gives 40, the width is 360 - 40 = 320.
			cellPicWidth = TCApplication.screenWidth/2-TCUtil.dp2px(getTCApplication(),20);
			ttLiveDatas = new ArrayList<TTLiveData>();
			tcBitmap = TCBitmap.getInstance();
			allImageViews = new ArrayList<ImageView>();
			wait4MidPic = new HashMap<String, ImageView>();
			
			this.type = type;
			isLoading = false;
			
			tcStatusListener = new TCStatusListener() {
				@Override
				public void onTCStatus(boolean isSuccess, Object object) {
					if (isSuccess) {
						ArrayList<TTLiveData> tempLiveDatas = (ArrayList<TTLiveData>)object;
						if (tempLiveDatas.isEmpty()) {
							isCurrentSelection();
						} else {
							for (TTLiveData ttLiveData : tempLiveDatas)
								ttLiveDatas.add(ttLiveData);
						}
						if (isCurrentSelection()) {
							notifyDataSetAdded();
						}
					} else {
						// The bad-network area is shown only for the selected tab, so a failed
						// load in a hidden tab does not replace the visible content; the toast is
						// shown either way.
						if (isCurrentSelection()) {
							tt_fragment_mainmid_square_netgood_area.setVisibility(View.GONE);
							tt_fragment_mainmid_square_netbad_area.setVisibility(View.VISIBLE);
						}
						Toast.makeText(getTCApplication(), R.string.tt_square_load_failed, Toast.LENGTH_SHORT).show();
					}
					isLoading = false;
					live_fall_footer.setVisibility(View.INVISIBLE);
				}
			};
			
			// Only the latest adapter loads at once, with a null cursor and zero coordinates; the
			// nearby adapter waits for a location fix.
			if (getHostActivty().tcApplication.getTCSinaWeibo().isAuthorised()) {
				if ("latest".equals(type)) {
					isLoading = true;
					ttLiveProvider.getLive(type, null, 0, 0, tcStatusListener);
				}
			}
		}
		
		public void reset() {
			ttLiveDatas.clear();
			allImageViews.clear();
			tcBitmap.release();
			wait4MidPic.clear();
			isLoading = false;
		}
		
		public void getMore() {
			live_fall_footer.setVisibility(View.VISIBLE);
			
			tt_fragment_mainmid_square_netgood_area.setVisibility(View.VISIBLE);
			tt_fragment_mainmid_square_netbad_area.setVisibility(View.GONE);
			
			// The cursor is "0" for an empty list, otherwise the weiboId of the last post. So
			// after reset the next call fetches the first page again, while a call on a filled
			// list asks for posts after the last one shown.
			String currentId = "0";
			if (!ttLiveDatas.isEmpty())
				currentId = ttLiveDatas.get(ttLiveDatas.size()-1).weiboId;
			isLoading = true;
			live_fall_footer.setVisibility(View.VISIBLE);
			ttLiveProvider.getLive(type, currentId, longitude, latitude,
					tcStatusListener);
		};
		
		private boolean isCurrentSelection() {
			return ("latest".equals(type) && tt_fragment_mainmid_square_square_area_tab_latest.isSelected()) 
					|| ("nearby".equals(type) && tt_fragment_mainmid_square_square_area_tab_nearby.isSelected());
		}
		
		/**
		 * 刷新界面可以显示UI.
		 */
		public void refreshDispalyUI() {
			// Visible views get the medium picture if it is cached. Otherwise they get the
			// thumbnail and wait in wait4MidPic for cacheUrlDone. Views off screen lose their
			// background, so their bitmap is no longer used by the view.
			for (ImageView imageView : allImageViews) {
				TTLiveData ttLiveData = (TTLiveData)imageView.getTag();
				if (TCUtil.isViewDisplay(tt_fragment_mainmid_square_fallview.getMeasuredHeight(), imageView)) {
					if (getTCApplication().getTCCache().isCacheExistWithAutoCache(ttLiveData.bmiddle_pic)) {
						imageView.setBackgroundDrawable(new BitmapDrawable(tcBitmap.getBitmap(getTCApplication().getTCCache().getCachePath(ttLiveData.bmiddle_pic), cellPicWidth, imageView.getHeight())));
					} else {
						imageView.setBackgroundDrawable(new BitmapDrawable(tcBitmap.getBitmap(getTCApplication().getTCCache().getCachePath(ttLiveData.thumbnail_pic), 0, 0)));
						wait4MidPic.put(ttLiveData.bmiddle_pic, imageView);
					}
				} else {
					imageView.setBackgroundDrawable(null);
				}
			}
		}
		
		/**
		 * 缓存的图片下载完成，需要显示
		 * @param url 下载完成的URL
		 */
		public void cacheUrlDone(String url) {
			// Keys are medium-picture URLs, so only the last view stored for a URL is updated. The
			// entry is removed even when the view is off screen; refreshDispalyUI will set that
			// view again later.
			if (wait4MidPic.containsKey(url)) {
				ImageView imageView = wait4MidPic.get(url);
				if (TCUtil.isViewDisplay(tt_fragment_mainmid_square_fallview.getMeasuredHeight(), imageView))
					imageView.setBackgroundDrawable(new BitmapDrawable(tcBitmap.getBitmap(getTCApplication().getTCCache().getCachePath(url), cellPicWidth, imageView.getHeight())));
				wait4MidPic.remove(url);
			}
		}
		
		@Override
		public int getCount() {
			return ttLiveDatas==null?0:ttLiveDatas.size();
		}
		
		public TTLiveData getData(int position) {
			return ttLiveDatas!=null && position<ttLiveDatas.size()?ttLiveDatas.get(position):null;
		}

		@Override
		public View getView(int position) {
			// A new cell is inflated on every call, with no view recycling.
			View convertView = getActivity().getLayoutInflater().inflate(R.layout.live_item, null);
			TTLiveData ttLiveData = ttLiveDatas.get(position);
			RelativeLayout live_item_img_area = (RelativeLayout)convertView.findViewById(R.id.live_item_img_area);
			ImageView live_item_img = (ImageView)convertView.findViewById(R.id.live_item_img);
			ImageView live_item_img_profile_frame = (ImageView)convertView.findViewById(R.id.live_item_img_profile_frame);
			TCProgressbarImageView live_item_img_profile = (TCProgressbarImageView)convertView.findViewById(R.id.live_item_img_profile);
			live_item_img_profile_frame.bringToFront();
			View live_item_adress = convertView.findViewById(R.id.live_item_adress);
			TextView live_item_poi_name = (TextView)convertView.findViewById(R.id.live_item_poi_name);
			TextView live_item_content = (TextView)convertView.findViewById(R.id.live_item_content);
			TextView live_item_time = (TextView)convertView.findViewById(R.id.live_item_time);
			TextView live_item_comment = (TextView)convertView.findViewById(R.id.live_item_comment);
			// Posts without a thumbnail hide the whole picture area, and so they also skip the
			// profile image.
			if (TextUtils.isEmpty(ttLiveData.thumbnail_pic)) {
				live_item_img_area.setVisibility(View.GONE);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inJustDecodeBounds reads only the thumbnail's size, without decoding its pixels,
				// to scale the cell height.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(getTCApplication().getTCCache().getCachePath(ttLiveData.thumbnail_pic), options);
				// Keeps the thumbnail's aspect ratio at the cell width, multiplying before
				// dividing so integer division loses less. For example, a 200x300 thumbnail with a
				// width of 320 gives 300*320/200 = 480.
				int height = options.outHeight*cellPicWidth/options.outWidth;
				live_item_img.getLayoutParams().height = height;
				if (getTCApplication().getTCCache().isCacheExistWithAutoCache(ttLiveData.bmiddle_pic)) {
					live_item_img.setBackgroundDrawable(new BitmapDrawable(tcBitmap.getBitmap(getTCApplication().getTCCache().getCachePath(ttLiveData.bmiddle_pic), cellPicWidth, height)));
				} else {
					live_item_img.setBackgroundDrawable(new BitmapDrawable(tcBitmap.getBitmap(getTCApplication().getTCCache().getCachePath(ttLiveData.thumbnail_pic), 0, 0)));
					wait4MidPic.put(ttLiveData.bmiddle_pic, live_item_img);
				}
				// The tag lets refreshDispalyUI find this view's picture URLs later, and
				// allImageViews keeps the view for those refreshes.
				live_item_img.setTag(ttLiveData);
				allImageViews.add(live_item_img);
				
				// The profile frame is a quarter of the cell width, and the corner radius is half
				// of that side, which rounds the picture fully. For example, a width of 320 gives
				// an 80 px frame and a radius of 40.
				live_item_img_profile_frame.getLayoutParams().width = cellPicWidth/4;
				live_item_img_profile_frame.getLayoutParams().height = cellPicWidth/4;
				live_item_img_profile.setCornerRadius(cellPicWidth/8);
				live_item_img_profile.setImageURL(ttLiveData.user_profile_image_url, null);
			}
			live_item_adress.setVisibility(TCUtil.isLocationValiable(ttLiveData.latitude, ttLiveData.longitude)?View.VISIBLE:View.GONE);
			// Shows the guide name, followed by a comma and the POI name only when the POI name is
			// not empty.
			live_item_poi_name.setText(ttLiveData.guideName+(TextUtils.isEmpty(ttLiveData.poiName)?"":","+ttLiveData.poiName));
			live_item_content.setText(ttLiveData.commentContent);
			live_item_time.setText(TCUtil.timeMillis2autoUnit(getActivity().getApplicationContext(), ttLiveData.created_at));
			live_item_comment.setText(String.valueOf(ttLiveData.comments_count));
			return convertView;
		}
	}
	
	/**
	 * Handles the draft action registered in onCreateView and reloads the current tab. It is a
	 * field initializer, so it already exists when onCreateView registers it, even though it is
	 * declared later.
	 */
	private BroadcastReceiver draftBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("KEY_BROADCAST_STATUS", false)) {
				refreshLive();
			}
		}
	};
	
}
