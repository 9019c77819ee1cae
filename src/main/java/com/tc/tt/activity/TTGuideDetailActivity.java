/*
 * Shows one sight's detail screen, looked up by the id in the launching intent: a picture pager,
 * statistics, info rows, visitor photos, suggested sights, a ticket price and a panel for the
 * offline guide package. onCreate finds the views and then calls loadGuide, which fills everything
 * from the local guide object and starts several server requests whose callbacks patch counters
 * and images later. A Handler polls the download record every 500 ms once the download service is
 * bound, and pausing or destroying the screen stops that loop. Sharing builds a screenshot image,
 * posts it with text through the application's weibo client and deletes the file afterwards.
 */
package com.tc.tt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tc.TCApplication;
import com.tc.TCService;
import com.tc.TCStatusListener;
import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.db.activity.DBBindActivity;
import com.tc.db.activity.DBCoverActivity;
import com.tc.db.api.DBApiClient;
import com.tc.db.comment.DBCommentActivity;
import com.tc.db.comment.DBCommentListActivity;
import com.tc.net.httpclient.TCHttpResponseHandler;
import com.tc.tt.TTActivity;
import com.tc.tt.TTApplication;
import com.tc.tt.TTData;
import com.tc.tt.api.TTApiClient;
import com.tc.tt.download.TTDBDownloadData;
import com.tc.tt.download.TTDownloadService;
import com.tc.view.TCImageView;
import com.tc.view.TCListView;
import com.tc.view.TCProgressBar;
import com.tc.view.TCProgressbarImageView;
import com.tc.view.TCScrollView;
import com.tc.view.TCViewPagerIndicator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one guide entry; the guide field stays null only when the id is unknown, in which
 * case loadGuide has already called finish and onCreate returns before wiring any listeners.
 */
public class TTGuideDetailActivity extends TTActivity {
	
	/**
	 * Intent extra holding the guide id; a missing extra reads as 0 and goes through the normal
	 * lookup.
	 */
	public static final String INTENT_GUIDE_ID = "TTGuideDetailActivity_Intent_Guide_ID";
	/**
	 * Key in the "SETTING_INFO" preferences; an absent key counts as true, so the intro overlay
	 * shows on the first qualifying visit only.
	 */
	public static final String IS_FIRST_RUN = "TTGuideDetailActivity_IS_FIRST_RUN";
	/**
	 * Intent extra set when this screen is opened from a suggested sight; it enables the home
	 * button and the BACK2HOME receiver.
	 */
	private static final String IS_SUB = "IS_SUB";
	/**
	 * Broadcast action used both to send and to receive the "close all nested detail screens"
	 * signal.
	 */
	private static final String BACK2HOME = "BACK2HOME";
	/**
	 * Request code for the account binding screen; a RESULT_OK under this code goes straight on to
	 * sharing.
	 */
	private static final int CALL_BIND = 7;
	
	/**
	 * Pager height as a fixed share of screen width, worked out once when the class loads; for a
	 * 640-pixel-wide screen, 0.665625 * 640 = 426 pixels.
	 */
	private static final int VIEW_PAGER_HEIGHT = (int)(0.665625f * TTApplication.screenWidth);
	/**
	 * Path pattern for the share image; %1$d gets the current time in seconds so that each share
	 * writes its own file.
	 */
	private static final String SHARE_PIC_PATH_FORMAT = DBCommentActivity.TT_DRAFT_ROOT + "guide_detail_screenshot_%1$d.jpg";
	/**
	 * Share text: %1$s takes the guide name and %2$d the guide id, which becomes part of the link.
	 */
	private static final String SHARE_TEXT = "@GuideApp #景点通#的#%1$s#导游，" +
			"不但有详尽的游玩攻略，还有精美的景区地图和专业的景点讲解，" +
			"让你旅途尽在掌握！http://s.guideapp.example/tongtian/pages/%2$d/index.html";
	
	/**
	 * Read from the intent before initActionBar runs, because the action bar setup branches on it.
	 */
	private boolean isSub = false;
	private TTData.TTGuide guide = null;
	private TextView guideFavCounter;
	private TextView guideSignCounter;
	private TextView guideGuidebookCounter;
	private Dialog introDialog;
	private RatingBar guideRatingBar;
	private LinearLayout guideIntros;
	private LinearLayout guideYoulikes;
	private TextView guideWhoComesCounter;
	private RelativeLayout guideWhoComesBtn1;
	private RelativeLayout guideWhoComesBtn2;
	private RelativeLayout guideWhoComesBtn3;
	private RelativeLayout guideWhoComesBtn4;
	private TCImageView guideWhoComesImage1;
	private TCImageView guideWhoComesImage2;
	private TCImageView guideWhoComesImage3;
	private TCImageView guideWhoComesImage4;
	private TCImageView guideWhoComesAvatar1;
	private TCImageView guideWhoComesAvatar2;
	private TCImageView guideWhoComesAvatar3;
	private TCImageView guideWhoComesAvatar4;
	private LinearLayout guideComment1Container;
	private TextView guideCommment1;
	private LinearLayout guideComment2Container;
	private TextView guideCommment2;
	private TextView guideCommentCounter;
	private View guideWhoComesBar;
	private RelativeLayout tt_guide_detail_download_area;
	private ImageView tt_guide_detail_download_area_leftbtn;
	private TextView tt_guide_detail_download_area_lefttext;
	private LinearLayout tt_guide_detail_download_area_lefttext_area;
	private LinearLayout tt_guide_detail_download_area_ing_area;
	private TextView tt_guide_detail_download_area_ing_area_info;
	private TCProgressBar tt_guide_detail_download_area_ing_area_progress;
	private ProgressBar tt_guide_detail_download_area_unzip;
	private ImageView tt_guide_detail_download_area_rightbtn;
	private FrameLayout tt_guide_detail_download_area_righttext_area;
	private LinearLayout tt_guide_detail_download_area_righttext_area_vertical;
	private LinearLayout tt_guide_detail_download_area_righttext_area_horizontal;
	private TextView tt_guide_detail_download_area_righttext_area_vertical_text1;
	private TextView tt_guide_detail_download_area_righttext_area_vertical_text2;
	private TextView tt_guide_detail_download_area_righttext_area_horizontal_text1;
	private TextView tt_guide_detail_download_area_righttext_area_horizontal_text2;
	
	/**
	 * Polls the download record and redraws the download panel; created only when the guide has a
	 * package (totalbyte > 0), otherwise left null, which is why every use checks for null.
	 */
	private Handler downloadUIHandler;
	/**
	 * Download record for this guide, taken from the service's map on connection; it stays null
	 * until the service connects, or if the map has no entry for this id.
	 */
	private TTDBDownloadData ttdbDownloadData;
	/**
	 * Set only together with the handler, so onDestroy unbinds only when a bind was made.
	 */
	private ServiceConnection serviceConnection;
	
	private TextView tt_activity_guide_detail_actionbar_button1_title;
	private TextView tt_activity_guide_detail_actionbar_button2_title;
	/**
	 * Local favourite flag; it is flipped on tap before the server answers, and the counter
	 * follows it.
	 */
	private boolean isFavourite;
	private boolean isSigned;

	private BroadcastReceiver back2homeBroadcastReceiver;
	
	private TTPagerAdapter viewPagerAdapter;
	private ViewPager viewPager;
	
	private String shareScreenshotPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isSub must be read before initActionBar, which decides from it whether the home button
		// and receiver exist.
		super.onCreate(savedInstanceState);
		isSub = getIntent().getBooleanExtra(IS_SUB, false);
		setContentView(R.layout.tt_activity_guide_detail);
		initActionBar();
		
		viewPager = (ViewPager)findViewById(R.id.tt_activity_guide_detail_viewpager);
		// Applies the width-derived height before the first layout pass so the pager never shows
		// at its XML height.
		viewPager.getLayoutParams().height = VIEW_PAGER_HEIGHT;
		viewPagerAdapter = new TTPagerAdapter(this);
		viewPager.setAdapter(viewPagerAdapter);
		
		TCViewPagerIndicator viewPagerIndicator = (TCViewPagerIndicator)findViewById(R.id.tt_activity_guide_detail_viewpager_indicator);
		viewPagerIndicator.setViewPager(viewPager);
		
		TCScrollView tcScrollView = (TCScrollView)findViewById(R.id.tcScrollView);
		// The scroll view hands touches inside the pager's area to the pager, judged by the
		// controller below.
		tcScrollView.setTCSelfTouchEventView(viewPager);
		tcScrollView.setTCSelfTouchEventController(new TCListView.TCSelfTouchEventController(){
			@Override
			public boolean isWithinView(View view, int x, int y) {
				// Treats a square box, screenWidth on each side, starting at the view's top-left
				// corner, as the pager's area; with a 720-pixel screen and the view at (0, 300), a
				// touch at (100, 900) is inside and one at (100, 1100) is not.
				int x0 = view.getLeft();
				int y0 = view.getTop();
				int width = TCApplication.screenWidth;
				int height = TCApplication.screenWidth;
				return x >= x0 && x <= (x0 + width) && y >= y0 && y <= (y0 + height);
			}
		});
		
		guideFavCounter = (TextView)findViewById(R.id.tt_activity_guide_detail_actionbar_button1_counter);
		guideSignCounter = (TextView)findViewById(R.id.tt_activity_guide_detail_actionbar_button2_counter);
		guideGuidebookCounter = (TextView)findViewById(R.id.tt_activity_guide_detail_actionbar_button3_counter);
		guideRatingBar = (RatingBar)findViewById(R.id.tt_activity_guide_detail_guide_ratebar);
		guideIntros = (LinearLayout)findViewById(R.id.tt_activity_guide_detail_guide_intros);
		guideYoulikes = (LinearLayout)findViewById(R.id.tt_activity_guide_detail_guide_youlikes);
		
		//who come here
		guideWhoComesCounter = (TextView)findViewById(R.id.tt_activity_guide_detail_whocomes_counter);
		guideWhoComesImage1 = (TCImageView)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_image1);
		guideWhoComesImage2 = (TCImageView)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_image2);
		guideWhoComesImage3 = (TCImageView)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_image3);
		guideWhoComesImage4 = (TCImageView)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_image4);
		guideWhoComesBtn1 = (RelativeLayout)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_btn1);
		guideWhoComesBtn2 = (RelativeLayout)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_btn2);
		guideWhoComesBtn3 = (RelativeLayout)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_btn3);
		guideWhoComesBtn4 = (RelativeLayout)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_btn4);
		guideWhoComesAvatar1 = (TCImageView)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_avatar1);
		guideWhoComesAvatar2 = (TCImageView)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_avatar2);
		guideWhoComesAvatar3 = (TCImageView)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_avatar3);
		guideWhoComesAvatar4 = (TCImageView)findViewById(R.id.tt_activity_guide_detail_who_comes_comment_avatar4);
		// Measures the first photo slot up front so the avatars can be sized before layout; all
		// four slots are assumed to share this size.
		TCUtil.measureView(guideWhoComesImage1);
		// Avatars take the same fraction of the photo size in both directions; a 100 x 100 slot
		// gives 48 x 48 avatars with a corner radius of 24, which makes them round.
		int width = (int)(guideWhoComesImage1.getMeasuredWidth() * 0.48375862);
		int height = (int)(guideWhoComesImage1.getMeasuredHeight() * 0.48375862);
		guideWhoComesAvatar1.getLayoutParams().width = width;
		guideWhoComesAvatar1.getLayoutParams().height = height;
		guideWhoComesAvatar1.setCornerRadius(width / 2);
		guideWhoComesAvatar2.getLayoutParams().width = width;
		guideWhoComesAvatar2.getLayoutParams().height = height;
		guideWhoComesAvatar2.setCornerRadius(width / 2);
		guideWhoComesAvatar3.getLayoutParams().width = width;
		guideWhoComesAvatar3.getLayoutParams().height = height;
		guideWhoComesAvatar3.setCornerRadius(width / 2);
		guideWhoComesAvatar4.getLayoutParams().width = width;
		guideWhoComesAvatar4.getLayoutParams().height = height;
		guideWhoComesAvatar4.setCornerRadius(width / 2);
		//who come here
		
		final int guideId = getIntent().getIntExtra(INTENT_GUIDE_ID, 0);
		// Must run after every view above is found, since it writes into the rating bar, info
		// list, counters and photo slots, and it also sets tt_guide_detail_download_area, which
		// the first-run dialog measures later.
		loadGuide(guideId);
		// 查无此点时界面已结束
		if (guide == null){
			// Stops here because loadGuide has already finished the activity and shown a toast.
			return;
		}
		
		// Tapping the "who came here" bar opens the comment list and logs two tracking events for
		// the same tap.
		final View.OnClickListener gotoCommentListListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoCommentList();
				TCTrackAgent.onEvent("SitesDetailCheckInlist", "SiteName", guide.name);
				TCTrackAgent.onEvent("SiteWhoWasHere", "siteName", guide.name);
			}
		};
		guideWhoComesBar = findViewById(R.id.tt_activity_guide_detail_guide_whocomes);
		guideWhoComesBar.setOnClickListener(gotoCommentListListener);
		
		final View.OnClickListener ticketBtnButtonClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String url = "http://tickets.guideapp.example/sgapi/sgtickets?sgid=" + guideId;
				Intent intent = new Intent(TTGuideDetailActivity.this, TTWebViewActivity.class);
				intent.putExtra(TTWebViewActivity.URL_NAME, url);
				startActivity(intent);
			}
		};
		final View ticketBtn = findViewById(R.id.tt_activity_ticketbar); 
		// Hidden until the price request reports a real minimum price; when no price comes back it
		// stays hidden.
		ticketBtn.setVisibility(View.GONE);
		ticketBtn.setOnClickListener(ticketBtnButtonClickListener);
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("" + guideId);
		// Asks for prices for a one-element id list and reads only the first entry of "content".
		TTApiClient.getPoiPrices(ids, new TCHttpResponseHandler<JSONObject>(){
			@Override
			public void onSuccess(JSONObject content) {
				if (content != null){
					try {
						TextView nameTV = (TextView)ticketBtn.findViewById(R.id.tt_activity_ticket_price_name);
						TextView priceTV = (TextView)ticketBtn.findViewById(R.id.tt_activity_ticket_price);
						int minPrice = content.getJSONArray("content").getJSONObject(0).getInt("minPrice");
						// A minPrice of -1 means there is no ticket to show, so the bar keeps its
						// GONE state.
						if (minPrice != -1){
							nameTV.setText(guide.name + "门票");
							priceTV.setText("" + minPrice);
							ticketBtn.setVisibility(View.VISIBLE);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});

		View.OnClickListener functionButtonClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// One listener serves all three function buttons and dispatches on the clicked
				// view's id.
				if (v.getId() == R.id.tt_activity_guide_detail_functionbar_button2){
					gotoComment(1);
					TCTrackAgent.onEvent("SitesDetailCheckIn", "SiteName", guide.name);
				} else if (v.getId() == R.id.tt_activity_guide_detail_functionbar_button3){
					// Guidebooks open only when the guide has at least one book; with none, the
					// tap does nothing.
					if (guide.getGuideBooks().size() > 0){
						startActivity(new Intent(getApplicationContext(), TTGuideBooksActivity.class).putExtra("KEY_GUIDE_ID", guide.id));
						TCTrackAgent.onEvent("SitesDetailRaiders", "SiteName", guide.name);
					}
				} else if (v.getId() == R.id.tt_activity_guide_detail_functionbar_button1){
					// Optimistic favourite toggle: the flag is stored, the counter moves by one
					// and the button is redrawn at once; sendFavourite2Server then replaces the
					// count with the server's figure when it is positive.
					isFavourite = !isFavourite;
					setGuideFavourite(guide.id, isFavourite);
					if (isFavourite){
						TCTrackAgent.onEvent("SitesDetailFav", "SiteName", guide.name);
						guide.favcount++;
					} else {
						guide.favcount--;
					}
					guide.updateQuotas();
					refreshFavouriteButton();
					sendFavourite2Server();
				}
			}
		};
		findViewById(R.id.tt_activity_guide_detail_functionbar_button1).setOnClickListener(functionButtonClickListener);
		findViewById(R.id.tt_activity_guide_detail_functionbar_button2).setOnClickListener(functionButtonClickListener);
		findViewById(R.id.tt_activity_guide_detail_functionbar_button3).setOnClickListener(functionButtonClickListener);
		
		final TCImageView viewPagerType = (TCImageView)findViewById(R.id.tt_activity_guide_detail_viewpager_type);
		final TextView viewPagerTitle = (TextView)findViewById(R.id.tt_activity_guide_detail_viewpager_title);
		// Only books with a cover image count, which matches the first entries loadGuide gives the
		// pager, so page index i below maps to booksList.get(i).
		final ArrayList<TTData.TTGuideBook> booksList = new ArrayList<TTData.TTGuideBook>();
		for (TTData.TTGuideBook b : guide.getGuideBooks()){
			if (TCUtil.isStringEmpty(b.coverImage)){
				continue;
			}
			booksList.add(b);
		}
		
		// Pages before this index are book covers and the rest are album images; with 2 covered
		// books and 3 album pictures, pages 0–1 are books and pages 2–4 are album images.
		// loadGuide caps the pager at five pages while this count is not capped, so with six
		// covered books every page counts as a book.
		final int guideBooksCount = booksList.size();
		viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Book pages show the book's icon and title over the picture; album pages hide
				// both overlays.
				if (arg0 < guideBooksCount){
					viewPagerType.setVisibility(View.VISIBLE);
					viewPagerTitle.setVisibility(View.VISIBLE);
					TTData.TTGuideBook b = booksList.get(arg0);
					viewPagerType.setImageURL(b.coverIcon);
					viewPagerTitle.setText(b.title);
				} else {
					viewPagerType.setVisibility(View.GONE);
					viewPagerTitle.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Called by hand so that the overlay matches page 0 straight away, since no page change
		// has happened yet.
		viewPagerIndicator.onPageSelected(0);
		viewPagerAdapter.setOnItemClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TCTrackAgent.onEvent("SitesDetailSlides", "SiteName", guide.name);
				int curPos = viewPager.getCurrentItem();
				// A tap on a book page opens the guidebook list; a tap on an album page opens the
				// album screen for this guide.
				if (curPos < guideBooksCount){
					startActivity(new Intent(getApplicationContext(), TTGuideBooksActivity.class).putExtra("KEY_GUIDE_ID", guide.id));
				} else {
					Intent intent = new Intent(TTGuideDetailActivity.this, TTAlbumActivity.class);
					intent.putExtra("TTAlbumActivity_Intent_Guide_ID", guide.id);
					startActivity(intent);
				}
			}
		});
		
		// The intro overlay needs a download panel to point at, so it is shown only for guides
		// with a package; the flag is written right after, so it appears once.
		if (guide.totalbyte > 0 && isFirstRun()){
			popFirstRunDialog();
			setFirstRun(false);
		}
	}
	
	/**
	 * Default true makes a fresh install count as a first run.
	 */
	private boolean isFirstRun(){
		return getSharedPreferences("SETTING_INFO", MODE_PRIVATE).getBoolean(IS_FIRST_RUN, true);
	}
	
	public void popFirstRunDialog() {
		// The content view is built before the dialog is stored in introDialog; its click listener
		// reads that field only when tapped, by which time it is set.
		introDialog = getTCDialog(getFirstRunView(), true, true, true, false);
		introDialog.show();
	}
	
	private View getFirstRunView(){
		View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tt_activity_guide_detail_intro, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				introDialog.dismiss();
			}
		});
		View tt_activity_guidedetail_intro_downview = view.findViewById(R.id.tt_activity_guidedetail_intro_downview);
		// Measures the download panel and gives the overlay's spacer the same height so that the
		// overlay lines up with the panel; loadGuide must have assigned the panel first.
		TCUtil.measureView(tt_guide_detail_download_area);
		tt_activity_guidedetail_intro_downview.getLayoutParams().height = tt_guide_detail_download_area.getMeasuredHeight();
		return view;
	}
	
	private void setFirstRun(boolean bool){
		SharedPreferences pref = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the next screen reads it.
		pref.edit().putBoolean(IS_FIRST_RUN, bool).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the polling loop after a pause; this runs only for guides with a package,
		// because the handler exists only then.
		if (downloadUIHandler != null)
			downloadUIHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		// Removing pending polls stops the 500 ms loop while the screen is not visible.
		if (downloadUIHandler != null)
			downloadUIHandler.removeMessages(0);
		super.onPause();
	}

	/**
	 * Redraws the favourite title, icon and counter from isFavourite and guide.favcount; it
	 * assumes loadGuide has found the title view.
	 */
	private void refreshFavouriteButton(){
		if (isFavourite){
			tt_activity_guide_detail_actionbar_button1_title.setText(getString(R.string.tt_guide_has) + getString(R.string.tt_guide_favourite));
			Drawable leftDrawable = getResources().getDrawable(R.drawable.tt_activity_guidedetail_functionbar_icon_faved);
			tt_activity_guide_detail_actionbar_button1_title.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		} else {
			tt_activity_guide_detail_actionbar_button1_title.setText(getString(R.string.tt_guide_favourite));
			Drawable leftDrawable = getResources().getDrawable(R.drawable.tt_activity_guidedetail_functionbar_icon_fav);
			tt_activity_guide_detail_actionbar_button1_title.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		}
		// tt_xx_people is a format string filled with the count, for example 12 people.
		guideFavCounter.setText(getString(R.string.tt_xx_people, guide.favcount));
	}
	
	/**
	 * The sign counter shows check-ins only, while the "who came" counter adds comments; 3
	 * check-ins and 2 comments give "5 人到此一游", and 0 + 0 gives the "nobody yet" text.
	 */
	private void refreshSignButton(){
		guideSignCounter.setText(getString(R.string.tt_xx_people, guide.checkincount));
		if ((guide.checkincount + guide.cmtcount) > 0){
			guideWhoComesCounter.setText((guide.checkincount + guide.cmtcount) + " 人到此一游");
		} else {
			guideWhoComesCounter.setText("还没有人在这里到此一游");
		}
	}
	
	private void sendFavourite2Server(){
		// Sends the new favourite state; the reply's "count" replaces the local estimate only when
		// it is above 0, so a reply of 0 or one without the field keeps the optimistic value.
		TTApiClient.setPoiStatus(guide.id, isFavourite, new TCHttpResponseHandler<JSONObject>(){
			@Override
			public void onSuccess(JSONObject content) {
				if (content != null){
					int serverFavouriteCount = content.optInt("count");
					if (serverFavouriteCount > 0){
						guide.favcount = serverFavouriteCount;
						guide.updateQuotas();
						refreshFavouriteButton();
					}
				} 				
			}
		});
	}
	
	private void loadGuide(int guideId){
		// The guide comes from the local data store; a null result sends control to the
		// finish-and-toast branch at the end.
		guide = TTData.getInstance().getGuideById(guideId);
		if (guide != null){
			setTitle(guide.name);
			// Builds up to five pager pictures: book covers first, then album images fill any free
			// slots; entries with an empty URL are skipped.
			List<String> pagerUrls = new ArrayList<String>();
			for (TTData.TTGuideBook b : guide.getGuideBooks()){
				if (TCUtil.isStringEmpty(b.coverImage)){
					continue;
				}
				pagerUrls.add(b.coverImage);
				if (pagerUrls.size() >= 5){
					break;
				}
			}
			if (pagerUrls.size() < 5){
				for (TTData.TTAlbum b : guide.getGuideAlbums()){
					if (TCUtil.isStringEmpty(b.imageurl)){
						continue;
					}
					pagerUrls.add(b.imageurl);
					if (pagerUrls.size() >= 5){
						break;
					}
				}
			}
			// The adapter gets the URL list and is told to rebuild; the pager is already attached,
			// so its pages appear at once.
			viewPagerAdapter.initWithUrls(pagerUrls);
			viewPagerAdapter.notifyDataSetChanged();
			// The rating bar gets half the average mark; an average of 8.6 shows as 4.3.
			guideRatingBar.setRating(guide.avgmark / 2);
			fillIntroSection();
			fillLikesSection();
			
			// Statistics are fetched only if this guide object has not been filled yet; the flag
			// lives on the guide object, so a second visit with the same object skips the request.
			if (!guide.hasCheckedQuotas){
				TTApiClient.poiStatistic(guide.id, new TCHttpResponseHandler<JSONObject>(){
					@Override
					public void onSuccess(int statusCode, JSONObject content) {
						try {
							// Only an "OK" status with at least one statistic entry updates the
							// counters; any other reply leaves the local numbers as they are.
							if ("OK".equalsIgnoreCase(content.getString("status"))){
								JSONArray resultArray = content.getJSONArray("statistic");
								if (resultArray.length() > 0){
									JSONObject obj = resultArray.getJSONObject(0);
									// optDouble and optInt fall back to NaN and 0 for missing
									// fields, so a partial reply can set counters to 0.
									guide.avgmark = (float)obj.optDouble("averageMark");
									guide.favcount = obj.optInt("favorCount");
									guide.cmtcount = obj.optInt("commentCount");
									guide.checkincount = obj.optInt("checkinCount");
									guide.sharecount = obj.optInt("shareCount");
									guide.hasCheckedQuotas = true;
									guide.updateQuotas();
									refreshFavouriteButton();
									refreshSignButton();
								}
							}
						} catch (JSONException e){
							e.printStackTrace();
						}
					}
				});
			}

			// The comment-photo callback holds the twelve slot views only through weak references,
			// so a finished screen is not kept alive by a pending request.
			WeakReference<TCImageView> weakGuideWhoComesImage1 = new WeakReference<TCImageView>(guideWhoComesImage1);
			WeakReference<TCImageView> weakGuideWhoComesImage2 = new WeakReference<TCImageView>(guideWhoComesImage2);
			WeakReference<TCImageView> weakGuideWhoComesImage3 = new WeakReference<TCImageView>(guideWhoComesImage3);
			WeakReference<TCImageView> weakGuideWhoComesImage4 = new WeakReference<TCImageView>(guideWhoComesImage4);
			WeakReference<RelativeLayout> weakGuideWhoComesBtn1 = new WeakReference<RelativeLayout>(guideWhoComesBtn1);
			WeakReference<RelativeLayout> weakGuideWhoComesBtn2 = new WeakReference<RelativeLayout>(guideWhoComesBtn2);
			WeakReference<RelativeLayout> weakGuideWhoComesBtn3 = new WeakReference<RelativeLayout>(guideWhoComesBtn3);
			WeakReference<RelativeLayout> weakGuideWhoComesBtn4 = new WeakReference<RelativeLayout>(guideWhoComesBtn4);
			WeakReference<TCImageView> weakGuideWhoComesAvatar1 = new WeakReference<TCImageView>(guideWhoComesAvatar1);
			WeakReference<TCImageView> weakGuideWhoComesAvatar2 = new WeakReference<TCImageView>(guideWhoComesAvatar2);
			WeakReference<TCImageView> weakGuideWhoComesAvatar3 = new WeakReference<TCImageView>(guideWhoComesAvatar3);
			WeakReference<TCImageView> weakGuideWhoComesAvatar4 = new WeakReference<TCImageView>(guideWhoComesAvatar4);

			// Asks for at most four comment images for this area and fills slots 1 to 4 in order.
			TTApiClient.commentImages(DBApiClient.POIType.AREA, guide.id, 4, new TCHttpResponseHandler<JSONObject>(){
				
				@Override
				public void onSuccess(int statusCode, JSONObject content) {
					try {
						if ("OK".equalsIgnoreCase(content.getString("status"))){
							JSONArray imgArray = content.getJSONArray("images");
							// With no comment images, slot 1 shows the first album thumbnail
							// instead and the other slots keep their layout state.
							if (imgArray.length() == 0){
								final TCImageView img = weakGuideWhoComesImage1.get();
								if (img != null){
									img.setImageURL(guide.getGuideAlbums().get(0).thumburl);
								}
							} else {
								
								RelativeLayout btn1 = weakGuideWhoComesBtn1.get();
								if (btn1 != null){
									// Each slot i is shown when the array has more than i - 1
									// entries and is otherwise made INVISIBLE, which keeps its
									// space in the row; with 2 images, slots 1 and 2 show and
									// slots 3 and 4 are invisible.
									btn1.setVisibility(imgArray.length() > 0 ? View.VISIBLE : View.INVISIBLE);
								}
								
								final TCImageView img1 = weakGuideWhoComesImage1.get();
								if (imgArray.length() > 0 && img1 != null){
									JSONObject obj1 = imgArray.getJSONObject(0);
									String url = obj1.getString("image");
									// Image paths without an http prefix are treated as relative
									// to the service host and have it prepended.
									if (!url.startsWith("http")){
										url = "https://service.guideapp.example/" + url;
									}
									img1.setImageURL(url);
									String avatarUrl = obj1.getString("avatarUrl");
									// getString yields the text "null" for a JSON null value, so
									// that text is checked as well as a Java null before loading
									// an avatar.
									if (avatarUrl != null && !avatarUrl.equalsIgnoreCase("null")){
										final TCImageView avatar = weakGuideWhoComesAvatar1.get();
										if (avatar != null){
											avatar.setImageURL(avatarUrl);
										}
									}
								}
								
								RelativeLayout btn2 = weakGuideWhoComesBtn2.get();
								if (btn2 != null){
									btn2.setVisibility( imgArray.length() > 1 ? View.VISIBLE : View.INVISIBLE);
								}
								
								final TCImageView img2 = weakGuideWhoComesImage2.get();
								if (imgArray.length() > 1 && img2 != null){
									JSONObject obj1 = imgArray.getJSONObject(1);
									String url = obj1.getString("image");
									if (!url.startsWith("http")){
										url = "https://service.guideapp.example/" + url;
									}
									img2.setImageURL(url);
									String avatarUrl = obj1.getString("avatarUrl");
									if (avatarUrl != null && !avatarUrl.equalsIgnoreCase("null")){
										final TCImageView avatar = weakGuideWhoComesAvatar2.get();
										if (avatar != null){
											avatar.setImageURL(avatarUrl);
										}
									}
								}
								
								RelativeLayout btn3 = weakGuideWhoComesBtn3.get();
								if (btn3 != null){
									btn3.setVisibility( imgArray.length() > 2 ? View.VISIBLE : View.INVISIBLE);
								}
								
								final TCImageView img3 = weakGuideWhoComesImage3.get();
								if (imgArray.length() > 2 && img3 != null){
									JSONObject obj1 = imgArray.getJSONObject(2);
									String url = obj1.getString("image");
									if (!url.startsWith("http")){
										url = "https://service.guideapp.example/" + url;
									}
									img3.setImageURL(url);
									String avatarUrl = obj1.getString("avatarUrl");
									if (avatarUrl != null && !avatarUrl.equalsIgnoreCase("null")){
										final TCImageView avatar = weakGuideWhoComesAvatar3.get();
										if (avatar != null){
											avatar.setImageURL(avatarUrl);
										}
									}
								}
								
								RelativeLayout btn4 = weakGuideWhoComesBtn4.get();
								if (btn4 != null){
									btn4.setVisibility( imgArray.length() > 3 ? View.VISIBLE : View.INVISIBLE);
								}
								
								final TCImageView img4 = weakGuideWhoComesImage4.get();
								if (imgArray.length() > 3 && img4 != null){
									JSONObject obj1 = imgArray.getJSONObject(3);
									String url = obj1.getString("image");
									if (!url.startsWith("http")){
										url = "https://service.guideapp.example/" + url;
									}
									img4.setImageURL(url);
									String avatarUrl = obj1.getString("avatarUrl");
									if (avatarUrl != null && !avatarUrl.equalsIgnoreCase("null")){
										final TCImageView avatar = weakGuideWhoComesAvatar4.get();
										if (avatar != null){
											avatar.setImageURL(avatarUrl);
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						// A malformed reply stops filling at the failing slot; slots filled before
						// the error keep their images.
						e.printStackTrace();
					}
				}});
			
			// The count covers all guidebooks, including those without a cover image.
			guideGuidebookCounter.setText(String.format("%1$d个", guide.getGuideBooks().size()));
			// Both title views are looked up here rather than in onCreate, and before the refresh
			// calls that write to them.
			isFavourite = isGuideFavourite(guideId);
			tt_activity_guide_detail_actionbar_button1_title = (TextView)findViewById(R.id.tt_activity_guide_detail_actionbar_button1_title);
			refreshFavouriteButton();
			isSigned = isGuideSigned(guideId);
			tt_activity_guide_detail_actionbar_button2_title = (TextView)findViewById(R.id.tt_activity_guide_detail_actionbar_button2_title);
			refreshSignButton();
			
			// Looked up for every guide because the first-run view and the margin code measure it;
			// it is hidden when there is no package.
			tt_guide_detail_download_area = (RelativeLayout)findViewById(R.id.tt_guide_detail_download_area);
			if (guide.totalbyte > 0){
				tt_guide_detail_download_area.setVisibility(View.VISIBLE);
				
				tt_guide_detail_download_area_leftbtn = (ImageView)findViewById(R.id.tt_guide_detail_download_area_leftbtn);
				tt_guide_detail_download_area_rightbtn = (ImageView)findViewById(R.id.tt_guide_detail_download_area_rightbtn);
				tt_guide_detail_download_area_righttext_area = (FrameLayout)findViewById(R.id.tt_guide_detail_download_area_righttext_area);
				tt_guide_detail_download_area_righttext_area_vertical = (LinearLayout)findViewById(R.id.tt_guide_detail_download_area_righttext_area_vertical);
				tt_guide_detail_download_area_righttext_area_horizontal = (LinearLayout)findViewById(R.id.tt_guide_detail_download_area_righttext_area_horizontal);
				tt_guide_detail_download_area_righttext_area_vertical_text1 = (TextView)findViewById(R.id.tt_guide_detail_download_area_righttext_area_vertical_text1);
				tt_guide_detail_download_area_righttext_area_vertical_text2 = (TextView)findViewById(R.id.tt_guide_detail_download_area_righttext_area_vertical_text2);
				tt_guide_detail_download_area_righttext_area_horizontal_text1 = (TextView)findViewById(R.id.tt_guide_detail_download_area_righttext_area_horizontal_text1);
				tt_guide_detail_download_area_righttext_area_horizontal_text2 = (TextView)findViewById(R.id.tt_guide_detail_download_area_righttext_area_horizontal_text2);
				tt_guide_detail_download_area_lefttext_area = (LinearLayout)findViewById(R.id.tt_guide_detail_download_area_lefttext_area);
				tt_guide_detail_download_area_lefttext = (TextView)findViewById(R.id.tt_guide_detail_download_area_lefttext);
				tt_guide_detail_download_area_unzip = (ProgressBar)findViewById(R.id.tt_guide_detail_download_area_unzip);
				tt_guide_detail_download_area_ing_area = (LinearLayout)findViewById(R.id.tt_guide_detail_download_area_ing_area);
				tt_guide_detail_download_area_ing_area_info = (TextView)findViewById(R.id.tt_guide_detail_download_area_ing_area_info);
				tt_guide_detail_download_area_ing_area_progress = (TCProgressBar)findViewById(R.id.tt_guide_detail_download_area_ing_area_progress);
				
				// When the download service connects, the record for this guide id is taken from
				// its map and the first redraw is triggered.
				serviceConnection = new ServiceConnection(){
					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						TTDownloadService ttDownloadService = (TTDownloadService) ((TCService.TCServiceBinder)service).getTCService();
						ttdbDownloadData = (TTDBDownloadData) ttDownloadService.downloadDataHashMap.get(guide.id);
						downloadUIHandler.sendEmptyMessage(0);
					}
					
				};
				
				// Redraws the download panel from the record and, while a record exists, posts
				// itself again after 500 ms. A null record hides the panel and ends the loop; this
				// is what happens when onResume fires before the service has connected, and the
				// connection callback restarts the loop later.
				downloadUIHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if (ttdbDownloadData == null){
							tt_guide_detail_download_area.setVisibility(View.GONE);
						} else {
							tt_guide_detail_download_area.setVisibility(View.VISIBLE);
							tt_guide_detail_download_area_leftbtn.setOnClickListener(downloadOnClickListener);
							tt_guide_detail_download_area_rightbtn.setOnClickListener(downloadOnClickListener);
							
							// Busy states (downloading, unzipping, waiting) show the progress row
							// and hide the start button and the size text.
							if (ttdbDownloadData.isDownloading() || ttdbDownloadData.isUnzipping() || ttdbDownloadData.isWaiting()){
								tt_guide_detail_download_area_leftbtn.setVisibility(View.INVISIBLE);
								tt_guide_detail_download_area_righttext_area.setVisibility(View.GONE);
								tt_guide_detail_download_area_lefttext_area.setVisibility(View.VISIBLE);
								tt_guide_detail_download_area_ing_area.setVisibility(View.VISIBLE);
								tt_guide_detail_download_area_ing_area_info.setText(TCUtil.getFileSize(ttdbDownloadData.getDownloadedSize()) + "/" + TCUtil.getFileSize(ttdbDownloadData.getTotalSize()));
								tt_guide_detail_download_area_ing_area_progress.start();
								long percent = 0;
								// Percent is computed as a long product divided by the total,
								// guarded against a zero total; 3,000,000 of 12,000,000 bytes
								// gives 25.
								if (ttdbDownloadData.getTotalSize() != 0){
									percent = ttdbDownloadData.getDownloadedSize() * 100L / ttdbDownloadData.getTotalSize();
								}
								tt_guide_detail_download_area_ing_area_progress.setProgress(percent);
								// Downloading and waiting offer a cancel button; unzipping shows a
								// spinner and no right button, since it cannot be cancelled from
								// here.
								if (ttdbDownloadData.isDownloading()){
									tt_guide_detail_download_area_lefttext.setText(getString(R.string.tt_downloading) + "  " + percent + "%");
									tt_guide_detail_download_area_unzip.setVisibility(View.GONE);
									tt_guide_detail_download_area_rightbtn.setImageResource(R.drawable.tt_guide_detail_cancel);
									tt_guide_detail_download_area_rightbtn.setVisibility(View.VISIBLE);
								} else if (ttdbDownloadData.isUnzipping()){
									tt_guide_detail_download_area_lefttext.setText(R.string.tt_unzipping);
									tt_guide_detail_download_area_unzip.setVisibility(View.VISIBLE);
									tt_guide_detail_download_area_rightbtn.setVisibility(View.GONE);
								} else if (ttdbDownloadData.isWaiting()){
									tt_guide_detail_download_area_lefttext.setText(R.string.tt_waiting);
									tt_guide_detail_download_area_unzip.setVisibility(View.GONE);
									tt_guide_detail_download_area_rightbtn.setImageResource(R.drawable.tt_guide_detail_cancel);
									tt_guide_detail_download_area_rightbtn.setVisibility(View.VISIBLE);
								}
							} else {
								tt_guide_detail_download_area_lefttext_area.setVisibility(View.GONE);
								tt_guide_detail_download_area_ing_area.setVisibility(View.GONE);
								tt_guide_detail_download_area_leftbtn.setVisibility(View.VISIBLE);
								tt_guide_detail_download_area_righttext_area.setVisibility(View.VISIBLE);
								// Idle states: a finished package shows the start button and
								// either an update offer with its size or the installed size
								// marked as downloaded; otherwise the download button is shown
								// next to the first-download size.
								if (ttdbDownloadData.isDownloaded()){
									tt_guide_detail_download_area_leftbtn.setImageResource(R.drawable.tt_guide_detail_startdb_bg);
									if (ttdbDownloadData.hasUpdate()){
										tt_guide_detail_download_area_righttext_area_vertical.setVisibility(View.VISIBLE);
										tt_guide_detail_download_area_righttext_area_horizontal.setVisibility(View.GONE);
										tt_guide_detail_download_area_righttext_area_vertical_text1.setText(R.string.tt_has_update);
										tt_guide_detail_download_area_righttext_area_vertical_text2.setText(TCUtil.getFileSize(ttdbDownloadData.getTotalSize()));
										tt_guide_detail_download_area_rightbtn.setImageResource(R.drawable.tt_guide_detail_update);
										tt_guide_detail_download_area_rightbtn.setVisibility(View.VISIBLE);
									} else {
										tt_guide_detail_download_area_righttext_area_vertical.setVisibility(View.GONE);
										tt_guide_detail_download_area_righttext_area_horizontal.setVisibility(View.VISIBLE);
										tt_guide_detail_download_area_righttext_area_horizontal_text1.setText(TCUtil.getFileSize(ttdbDownloadData.getFirstSize()));
										tt_guide_detail_download_area_righttext_area_horizontal_text2.setText(R.string.tt_downloaded);
										tt_guide_detail_download_area_rightbtn.setVisibility(View.GONE);
									}
								} else {
									tt_guide_detail_download_area_leftbtn.setImageResource(R.drawable.tt_guide_detail_download_bg);
									tt_guide_detail_download_area_righttext_area_vertical.setVisibility(View.VISIBLE);
									tt_guide_detail_download_area_righttext_area_horizontal.setVisibility(View.GONE);
									tt_guide_detail_download_area_righttext_area_vertical_text1.setText(R.string.tt_map_locate_speech);
									tt_guide_detail_download_area_righttext_area_vertical_text2.setText(TCUtil.getFileSize(ttdbDownloadData.getFirstSize()));
									tt_guide_detail_download_area_rightbtn.setVisibility(View.GONE);
								}
							}
							// Posted on this handler, so onPause and onDestroy can cancel it by
							// message code 0.
							sendEmptyMessageDelayed(0, 500);
						}
					}
				};
				
				// The handler and the connection both exist before the bind, so the connection
				// callback always has a handler to send to.
				bindService(new Intent(getApplicationContext(), TTDownloadService.class), serviceConnection, BIND_AUTO_CREATE);
				
				TCUtil.measureView(tt_guide_detail_download_area);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)guideYoulikes.getLayoutParams();
				// Pushes the suggestions block up by the panel's height plus 5 dp so that the
				// panel does not cover it.
				params.bottomMargin = tt_guide_detail_download_area.getMeasuredHeight() + dp2px(5f);
				
			} else {
				tt_guide_detail_download_area.setVisibility(View.GONE);
			}
		} else {
			// Unknown id: the screen closes and a short toast tells the user that no such sight
			// exists.
			finish();
			Toast.makeText(this, "悲了个催的，查无此点", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills up to four suggestion tiles; unused tiles are made INVISIBLE so the grid keeps its
	 * spacing, and an empty list hides the whole block.
	 */
	private void fillLikesSection(){
		ArrayList<TTData.TTGuide> guides = guide.getLikeGuides();
		if (guides.size() > 0){
			guideYoulikes.setVisibility(View.VISIBLE);
			int count = Math.min(4, guides.size());
			int[] viewIds = new int[]{ R.id.tt_activity_guide_detail_guide_youlikes_1, R.id.tt_activity_guide_detail_guide_youlikes_2,
					R.id.tt_activity_guide_detail_guide_youlikes_3, R.id.tt_activity_guide_detail_guide_youlikes_4 };
			for (int i = 0; i < viewIds.length; i++){
				View sectionView = guideYoulikes.findViewById(viewIds[i]);
				if (i < count){
					sectionView.setVisibility(View.VISIBLE);
					TTData.TTGuide g = guides.get(i);
					TCProgressbarImageView iconView = (TCProgressbarImageView)sectionView.findViewById(R.id.tt_activity_grid_item_icon);
					// Uses each suggested guide's first album thumbnail as its tile icon.
					iconView.setImageURL(g.getGuideAlbums().get(0).thumburl, null);
					TextView nameView = (TextView)sectionView.findViewById(R.id.tt_activity_grid_item_name);
					nameView.setText(g.name);
					// The tile's tag carries the guide id, so one listener shape can open
					// whichever sight was tapped.
					sectionView.setTag(g.id);
					sectionView.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							int guideId = (Integer)v.getTag();
							// Opens a nested detail screen marked IS_SUB, which gives it a home
							// button that closes every nested screen through the BACK2HOME
							// broadcast.
							startActivity(new Intent(getApplicationContext(), TTGuideDetailActivity.class).putExtra(INTENT_GUIDE_ID, guideId).putExtra(IS_SUB, true));
							TCTrackAgent.onEvent("SitesDetailFGuessULike", "SiteName", TTData.getInstance().getGuideById(guideId).name);
							TCTrackAgent.onEvent("SiteUWillLike", "siteName", TTData.getInstance().getGuideById(guideId).name);
						}
					});

				} else {
					sectionView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			guideYoulikes.setVisibility(View.GONE);
		}
	}
	
	private void fillIntroSection() {
		// Clears earlier rows so a repeated call does not add duplicates.
		guideIntros.removeAllViews();
		// The address row is the one row with an icon, tap actions and a blue bold text; tapping
		// the row opens the map view, and the action button opens the same map screen with
		// KEY_NAV_OR_VIEW set to true.
		if (!TCUtil.isStringEmpty(guide.address)) {
			View sectionView = LayoutInflater.from(this).inflate(R.layout.tt_activity_guide_detail_info_section,null);
			((ImageView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_icon)).setImageResource(R.drawable.tt_activity_guidedetail_intro_icon_address);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_disclosure).setVisibility(View.GONE);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_title).setVisibility(View.GONE);
			TextView infoView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_info);
			infoView.setVisibility(View.VISIBLE);

			infoView.setText(Html.fromHtml("<b>" + guide.address + "</b>"));
			infoView.setTextColor(Color.parseColor("#278ddc"));
		
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			guideIntros.addView(sectionView, tvLayoutParams);
			
			sectionView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TTGuideDetailActivity.this, TTBMapviewActivity.class);
					intent.putExtra("KEY_GUIDE_ID", guide.id);
					startActivity(intent);
					TCTrackAgent.onEvent("SiteAddress", "siteName", guide.name);
				}
				
			});
			
			ImageView imageView= (ImageView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_action_button);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.tt_activity_guidedetail_zhilu_btn_bg);
			imageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					startActivity(new Intent(TTGuideDetailActivity.this, TTBMapviewActivity.class).putExtra("KEY_GUIDE_ID", guide.id).putExtra("KEY_NAV_OR_VIEW", true));
					TCTrackAgent.onEvent("SitesDetailRoutes", "SiteName", guide.name);
				}
				
			});
		}
		
		// One transport row is added if bus or subway text exists; the subway text wins when both
		// exist, and the bus text is used otherwise.
		if (!TCUtil.isStringEmpty(guide.bus) || !TCUtil.isStringEmpty(guide.subway)) {
			View sectionView = LayoutInflater.from(this).inflate(R.layout.tt_activity_guide_detail_info_section,
					null);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_icon).setVisibility(View.GONE);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_disclosure).setVisibility(
					View.GONE);
			TextView titleView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText("交通：");
			TextView infoView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_info);
			infoView.setVisibility(View.VISIBLE);

			infoView.setText((TCUtil.isStringEmpty(guide.subway)) ? guide.bus : guide.subway);
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          
			guideIntros.addView(sectionView, tvLayoutParams);
		}

		// The remaining rows follow one pattern: each non-empty text field adds one titled row, in
		// a fixed order, so empty fields leave no gap.
		if (!TCUtil.isStringEmpty(guide.recmdfestival)) {
			View sectionView = LayoutInflater.from(this).inflate(R.layout.tt_activity_guide_detail_info_section,
					null);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_icon).setVisibility(View.GONE);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_disclosure).setVisibility(
					View.GONE);
			TextView titleView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText("推荐游览节日：");
			TextView infoView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_info);
			infoView.setVisibility(View.VISIBLE);

			infoView.setText(guide.recmdfestival);
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          
			guideIntros.addView(sectionView, tvLayoutParams);
		}
		if (!TCUtil.isStringEmpty(guide.recmdseason)) {
			View sectionView = LayoutInflater.from(this).inflate(R.layout.tt_activity_guide_detail_info_section,
					null);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_icon).setVisibility(View.GONE);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_disclosure).setVisibility(
					View.GONE);
			TextView titleView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText("推荐游览季节：");
			TextView infoView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_info);
			infoView.setVisibility(View.VISIBLE);

			infoView.setText(guide.recmdseason);
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          
			guideIntros.addView(sectionView, tvLayoutParams);
		}
		if (!TCUtil.isStringEmpty(guide.spendtime)) {
			View sectionView = LayoutInflater.from(this).inflate(R.layout.tt_activity_guide_detail_info_section,
					null);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_icon).setVisibility(View.GONE);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_disclosure).setVisibility(
					View.GONE);
			TextView titleView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText("一般游览用时：");
			TextView infoView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_info);
			infoView.setVisibility(View.VISIBLE);

			infoView.setText(guide.spendtime);
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          
			guideIntros.addView(sectionView, tvLayoutParams);
		}
		if (!TCUtil.isStringEmpty(guide.parprice)) {
			View sectionView = LayoutInflater.from(this).inflate(R.layout.tt_activity_guide_detail_info_section,
					null);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_icon).setVisibility(View.GONE);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_disclosure).setVisibility(
					View.GONE);
			TextView titleView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText("票价：");
			TextView infoView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_info);
			infoView.setVisibility(View.VISIBLE);

			infoView.setText(guide.parprice);
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          
			guideIntros.addView(sectionView, tvLayoutParams);
		}
		if (!TCUtil.isStringEmpty(guide.parpricenote)) {
			View sectionView = LayoutInflater.from(this).inflate(R.layout.tt_activity_guide_detail_info_section,
					null);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_icon).setVisibility(View.GONE);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_disclosure).setVisibility(
					View.GONE);
			TextView titleView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText("票价备注：");
			TextView infoView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_info);
			infoView.setVisibility(View.VISIBLE);

			infoView.setText(guide.parpricenote);
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          
			guideIntros.addView(sectionView, tvLayoutParams);
		}
		if (!TCUtil.isStringEmpty(guide.opentime)) {
			View sectionView = LayoutInflater.from(this).inflate(R.layout.tt_activity_guide_detail_info_section,
					null);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_icon).setVisibility(View.GONE);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_disclosure).setVisibility(
					View.GONE);
			TextView titleView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText("开放时间：");
			TextView infoView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_info);
			infoView.setVisibility(View.VISIBLE);

			infoView.setText(guide.opentime);
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          
			guideIntros.addView(sectionView, tvLayoutParams);
		}
		if (!TCUtil.isStringEmpty(guide.opentimenote)) {
			View sectionView = LayoutInflater.from(this).inflate(R.layout.tt_activity_guide_detail_info_section,
					null);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_icon).setVisibility(View.GONE);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_disclosure).setVisibility(
					View.GONE);
			TextView titleView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText("开放时间备注：");
			TextView infoView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_info);
			infoView.setVisibility(View.VISIBLE);

			infoView.setText(guide.opentimenote);
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          
			guideIntros.addView(sectionView, tvLayoutParams);
		}
		// The free-text description goes last and has no title label.
		if (!TCUtil.isStringEmpty(guide.detail)) {
			View sectionView = LayoutInflater.from(this).inflate(R.layout.tt_activity_guide_detail_info_section,
					null);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_icon).setVisibility(View.GONE);
			sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_disclosure).setVisibility(
					View.GONE);
			TextView titleView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_title);
			titleView.setVisibility(View.GONE);
			TextView infoView = (TextView) sectionView.findViewById(R.id.tt_activity_guide_detail_info_section_info);
			infoView.setVisibility(View.VISIBLE);

			infoView.setText(guide.detail);
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          
			guideIntros.addView(sectionView, tvLayoutParams);
		}
	}
	
	/**
	 * Opens the comment list for this area; the rating is passed truncated to an int, so 8.6
	 * becomes 8.
	 */
	private void gotoCommentList(){
		Intent intent = new Intent(this, DBCommentListActivity.class);
		intent.putExtra("intent_poi_id",guide.id);
		intent.putExtra("intent_poi_type", DBApiClient.POIType.AREA.name());
		intent.putExtra("COMMENT_RATING", (int)guide.avgmark);
		intent.putExtra("COMMENT_RATE_COUNT", guide.cmtcount);
		intent.putExtra("COMMENT_TITLE", guide.name);
		startActivity(intent);
	}
	
	/**
	 * The comment type doubles as the request code, so onActivityResult can tell which kind of
	 * post came back; the check-in button passes 1.
	 */
	private void gotoComment(int commentType){
		Intent intent = new Intent(this, DBCommentActivity.class);
		intent.putExtra("KEY_FROM_TT_OR_DB", true);
		intent.putExtra("COMMENT_POI_ID", guide.id);
		intent.putExtra("COMMENT_POI_TYPE_ID", TCUtil.poiType2PoiTypeId("area"));
		intent.putExtra("COMMENT_RATING", (int)guide.avgmark);
		intent.putExtra("COMMENT_RATE_COUNT", guide.cmtcount);
		intent.putExtra("COMMENT_TYPE", commentType);
		intent.putExtra("COMMENT_TITLE", guide.name);
		startActivityForResult(intent, commentType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing; only RESULT_OK updates counters or continues the share
		// flow.
		if (resultCode == RESULT_OK){
			if (requestCode == 2){
				guide.sharecount++;
				guide.updateQuotas();
			} else if (requestCode == 1){
				// A successful check-in adds one to the local count, marks the guide and redraws
				// the sign counters without another server round trip.
				guide.checkincount++;
				guide.updateQuotas();
				isSigned = true;
				setGuideShared(guide.id);
				refreshSignButton();
			} else if (requestCode == CALL_BIND){
				// Returning from a successful account bind picks up the share that was waiting on
				// it.
				shareWeibo();
			}
		}
	}

	/**
	 * Runs from onCreate before the guide is loaded, so its listeners read the guide only when
	 * tapped.
	 */
	private void initActionBar(){
		View backView = findViewById(R.id.tc_action_bar_left_btn);
		backView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
			
		});
		
		View homeView = findViewById(R.id.tc_action_bar_left_function_btn);
		View homeViewDiv = findViewById(R.id.tc_action_bar_left_function_btn_divider);
		// The home button and its divider appear only on nested detail screens.
		homeView.setVisibility(isSub ? View.VISIBLE : View.GONE);
		homeViewDiv.setVisibility(isSub ? View.VISIBLE : View.GONE);
		if (isSub){
			homeView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					sendBroadcast(new Intent(BACK2HOME));
				}
				
			});
			// Every nested screen registers this receiver, so one BACK2HOME broadcast closes all
			// of them; the screen that was opened without IS_SUB registers nothing and stays.
			back2homeBroadcastReceiver = new BroadcastReceiver(){

				@Override
				public void onReceive(Context context, Intent intent) {
					if (isSub){
						finish();
					}
				}
				
			};
			registerReceiver(back2homeBroadcastReceiver, new IntentFilter(BACK2HOME));
		}
		
		View shareView = findViewById(R.id.tc_action_bar_right_btn);
		shareView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Shares at once when the weibo account is authorised; otherwise it opens the bind
				// screen under CALL_BIND, and onActivityResult starts the share after a successful
				// bind.
				if (tcApplication.getTCSinaWeibo().isAuthorised()){
					shareWeibo();
				} else {
					startActivityForResult(new Intent(getApplicationContext(), DBBindActivity.class).putExtra("BIND_TYPE", "SINA"), CALL_BIND);
				}
			}
			
		});
	}
	
	/**
	 * Stacks first above second in one bitmap as wide as the narrower input; the wider one is
	 * scaled down in proportion. A 720-wide header over a 480-wide screenshot gets scale 480 / 720
	 * ≈ 0.667, so the header becomes 480 wide and the result is 480 wide by the sum of both
	 * heights.
	 */
	private Bitmap add2Bitmap(Bitmap first, Bitmap second){
		// Requires both bitmaps to be non-null; the assertion throws otherwise.
		Assert.assertEquals(first != null && second != null, true);
		Bitmap result;
		if (first != null && second != null){
			int width = Math.min(first.getWidth(), second.getWidth());
			if (first.getWidth() != width){
				float scale = (float)second.getWidth() / first.getWidth();
				first = scale2Small(first, scale);
			} else if (second.getWidth() != width){
				float scale = (float)first.getWidth() / second.getWidth();
				second = scale2Small(second, scale);
			}
			int height = (first.getHeight() + second.getHeight());
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(first, 0, 0, null);
			// The second image starts right at the bottom edge of the first, with no gap.
			canvas.drawBitmap(second, 0, first.getHeight(), null);
		} else if (first != null){
			result = first;
		} else if (second != null){
			result = second;
		} else {
			result = Bitmap.createBitmap(0, 0, Bitmap.Config.ARGB_8888);
		}
		return result;
	}
	
	/** 
	   * 按比例缩小图片，比例不在(0,1)之间时保持原大小
	   * @return 缩放后的bitmap 
	   */ 
	    private static Bitmap scale2Small(Bitmap bitmap, float scale) { 
	        Matrix matrix = new Matrix();  
	        // Scales only when 0 < scale < 1; any other value, including 0 or a negative value,
	        // gives an unscaled copy at the same size.
	        if ( 0f < scale && scale < 1f ) {
	            matrix.postScale(scale, scale);   
	        } else {
	            matrix.postScale(1f, 1f);
	        }
	        // The filter flag smooths the image when it is shrunk.
	        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);   
	        return resizeBmp; 
	    }
	    
	    private void shareWeibo(){
	    	// The "sending" notification goes up first; the send callback or the catch block later
	    	// swaps it for success or failure.
	    	tcApplication.showSendingNotification();
			
			// The share image is the app header picture stacked above a screenshot of the info
			// rows as they are drawn at this moment.
			Bitmap bmpCenter = TCUtil.takeViewShot(guideIntros);
			Bitmap bmpHeader = BitmapFactory.decodeResource(this.getResources(), R.drawable.tt_poi_share_header);
			
			Bitmap bitmap = add2Bitmap(bmpHeader, bmpCenter);
			TCUtil.mkDir(DBCommentActivity.TT_DRAFT_ROOT);
			shareScreenshotPath = String.format(SHARE_PIC_PATH_FORMAT, System.currentTimeMillis() / 1000);
			
			try {
				// Saves as JPEG at quality 90 to the timestamped draft path, then posts the text
				// with the image file.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(shareScreenshotPath));
				tcApplication.getTCSinaWeibo().sendWeibo(
						String.format(SHARE_TEXT, guide.name, guide.id),
						false, 0.0, 0.0, shareScreenshotPath, new TCStatusListener(){

							@Override
							public void onTCStatus(boolean status, Object object) {
								if (status){
									TCTrackAgent.onEvent("SitesDetailShare", "SiteName", guide.name);
									tcApplication.showSendSuccessNotification();
								} else {
									tcApplication.showSendFailedNotification(false);
								}
								// The temporary image is deleted after both success and failure,
								// and the catch block below does the same when the file cannot be
								// opened.
								TCUtil.deleteFile(shareScreenshotPath);
							}
					
				});
			} catch (FileNotFoundException e) {
				tcApplication.showSendFailedNotification(false);
				TCUtil.deleteFile(shareScreenshotPath);
				e.printStackTrace();
			}

			
	    }
	    
	    @Override
		protected void onDestroy() {
			super.onDestroy();
			if (isSub){
				unregisterReceiver(back2homeBroadcastReceiver);
			}
			if (downloadUIHandler != null)
				downloadUIHandler.removeMessages(0);
			if (serviceConnection != null)
				unbindService(serviceConnection);
		}
	
	/**
	 * Shared by the left and right panel buttons; it is a field initialiser, so it exists before
	 * the handler first attaches it. Both branches assume the handler has set a non-null record,
	 * which is true whenever the buttons are visible.
	 */
	private View.OnClickListener downloadOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.tt_guide_detail_download_area_leftbtn:
				// The left button starts the installed guide if the package is downloaded and
				// starts the download otherwise.
				if (ttdbDownloadData.isDownloaded()){
					startActivity(new Intent(getApplicationContext(), DBCoverActivity.class)
						.putExtra("KEY_IS_NEED_COVER", false)
						.putExtra("KEY_DB_ID", guide.id));
					TCTrackAgent.onEvent("SiteGuideStart", "siteName", guide.name);
				} else {
					ttdbDownloadData.start();
					TCTrackAgent.onEvent("SitesDetailDownload", "SiteName", guide.name);
				}
				break;
			case R.id.tt_guide_detail_download_area_rightbtn:
				// The right button asks for confirmation before cancelling a running or queued
				// download; in any other visible state it is the update button, and it starts the
				// download again.
				if (ttdbDownloadData.isDownloading() || ttdbDownloadData.isWaiting()){
					new AlertDialog.Builder(TTGuideDetailActivity.this)    
		            .setMessage(R.string.tt_cancel_download)    
		            .setNegativeButton(android.R.string.no, null)    
		            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){ 
		                @Override    
		                public void onClick(DialogInterface dialog, int which) {
		                	ttdbDownloadData.stop();
		                }    
	        		}).show();
				} else {
					ttdbDownloadData.start();
				}
				break;
			}
		}
		
	};
}
