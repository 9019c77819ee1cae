/*
 * Shows the guides of one area in a WebView page, which is filled in by JavaScript render and
 * update calls. The order of the list depends on the tab: popularity by favourite count, price
 * from a per-guide price request, or distance from a device location fix. A category filter
 * narrows the list in every tab. Each tab click rebuilds dataGuides from areaGuides, sorts it and
 * reloads the page, and onPageFinished then pushes that list into the page. pricesObserveable
 * holds the latest price request, so replies to requests that a newer one replaced can be
 * recognised and ignored.
 */
package com.tc.tt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.net.TCNetUtil;
import com.tc.tt.TTActivity;
import com.tc.tt.TTData;
import com.tc.tt.TTData.TTGuide;
import com.tc.tt.TTWebViewClient;
import com.tc.tt.api.TTApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.util.functions.Action1;

/**
 * Lists the guides of one area, sortable by popularity or price and filterable by category.
 */
public class TTGuideAreaActivity extends TTActivity implements View.OnClickListener {

	private static final String AREA_HTML_PATH = "recmd/area/index.html";
	private static final String AREA_RECOMMAND_URL = "https://service.guideapp.example/guidesvcs/areaRecommendation/areaId/";
	/**
	 * Intent extra keys. The area id is required and the area name becomes the title.
	 */
	public static final String INTENT_AREA_NAME = "TTGUIDEGRID_INTENT_AREA_NAME";

	public static final String INTENT_AREA_ID = "TTGUIDEGRID_INTENT_AREA_ID";

	/**
	 * Key prefixes that turn a JSON value into a one-key object, for example "{" + DATA_NAMES[1] +
	 * "[...]" + "}" gives {"scenics":[...]}. Index 0 is used for recommendations and index 1 for
	 * the guide list.
	 */
	private static final String[] DATA_NAMES = { "\"recommendations\":", "\"scenics\":" };

	/**
	 * Every guide of this area, collected once in onCreate and never re-sorted. dataGuides is
	 * always rebuilt from it.
	 */
	private ArrayList<TTGuide> areaGuides;

	/**
	 * The filtered and sorted list the page shows. It is rebuilt in place, so sort comparators and
	 * location callbacks all work on this same list.
	 */
	private ArrayList<TTGuide> dataGuides;
	private int areaId;
	/**
	 * Index into guideTypes. 0 is the "all" entry and means no category filter.
	 */
	private int filterIndex;
	/**
	 * Active ordering: 0 is popularity, 1 is price and 2 is distance. onPageFinished,
	 * renderRecommad and the location listener all branch on it.
	 */
	private int currentIndex;

	private TextView tt_guide_area_btn0, tt_guide_area_btn1_text, tt_guide_area_btn3_text;
	private LinearLayout tt_guide_area_btn1, tt_guide_area_btn3;
	private ImageView tt_guide_area_divider0, tt_guide_area_divider1, tt_guide_area_btn1_img;
	private WebView tt_guide_area_webview;
	private String recommendations;
	private ArrayList<String> guideTypes;
	private LinearLayout tt_area_type_filter_view;
	private OnClickListener filterOnClickListener;
	private Animation filterShowAnimation, filterDismissAnimation;
	/**
	 * The latest price request. Subscribers keep their own reference and compare it with this
	 * field, so any reply from a replaced request is dropped.
	 */
	Observable<JSONArray> pricesObserveable;
	/**
	 * True for ascending price order. It decides both the comparator and the arrow icon.
	 */
	private boolean priceUpOrDown;
	private LocationClient locationClient;
	private BDLocationListener locationListener;
	/**
	 * Set after recommendations have been rendered, so each visit to the popularity tab renders
	 * them only once.
	 */
	private boolean recommendationsLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_guide_area);

		areaId = getIntent().getIntExtra(INTENT_AREA_ID, 0);
		// Without an area id only the layout is shown. No list, listeners or page are set up.
		if (areaId == 0) {
			return;
		}
		areaGuides = new ArrayList<TTGuide>();
		dataGuides = new ArrayList<TTGuide>();
		// Holds the "all" label at index 0, then each distinct category of the area in the order
		// it is first seen. This lines up with the filter item tags.
		guideTypes = new ArrayList<String>();
		guideTypes.add(getString(R.string.tt_guide_area_type_all));
		for (TTGuide guide : TTData.getInstance().getAllGuides()) {
			if (guide.areaid == areaId) {
				areaGuides.add(guide);
				if (!guideTypes.contains(guide.category)) {
					guideTypes.add(guide.category);
				}
			}
		}
		filterIndex = 0;

		((TextView) findViewById(R.id.tt_guide_area_count)).setText(getString(R.string.tt_guide_area_format,
				areaGuides.size()));

		tt_guide_area_btn0 = (TextView) findViewById(R.id.tt_guide_area_btn0);
		tt_guide_area_btn0.setOnClickListener(this);
		tt_guide_area_btn1 = (LinearLayout) findViewById(R.id.tt_guide_area_btn1);
		tt_guide_area_btn1.setOnClickListener(this);
		tt_guide_area_btn1_text = (TextView) findViewById(R.id.tt_guide_area_btn1_text);
		tt_guide_area_btn1_img = (ImageView) findViewById(R.id.tt_guide_area_btn1_img);
		tt_guide_area_btn3 = (LinearLayout) findViewById(R.id.tt_guide_area_btn3);
		tt_guide_area_btn3.setOnClickListener(this);
		tt_guide_area_btn3_text = (TextView) findViewById(R.id.tt_guide_area_btn3_text);
		tt_guide_area_divider0 = (ImageView) findViewById(R.id.tt_guide_area_divider0);
		tt_guide_area_divider1 = (ImageView) findViewById(R.id.tt_guide_area_divider1);

		tt_area_type_filter_view = (LinearLayout) findViewById(R.id.tt_area_type_filter_view);

		currentIndex = 0;
		priceUpOrDown = true;
		getGuidesIds(dataGuides);
		final BehaviorSubject<String> behaviorSubject = BehaviorSubject.createWithDefaultValue(null);

		tt_guide_area_webview = (WebView) findViewById(R.id.tt_guide_area_webview);
		tt_guide_area_webview.getSettings().setJavaScriptEnabled(true);
		// Every page load, whether from loadUrl or reload, ends here. This is where the current
		// dataGuides is pushed into the page.
		tt_guide_area_webview.setWebViewClient(new TTWebViewClient(TTGuideAreaActivity.this) {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				behaviorSubject.onNext("pageFinished");
				if (currentIndex == 0) {
					// The popularity tab renders with prices disabled (rate -1). Prices arrive
					// later through update(). The price tab renders the rates already stored on
					// the guides.
					runJavaScriptRender("{" + DATA_NAMES[1] + guides2JSONString(dataGuides, true) + "}");
				} else {
					runJavaScriptRender("{" + DATA_NAMES[1] + guides2JSONString(dataGuides, false) + "}");
				}

				if (currentIndex == 0) {
					if (TextUtils.isEmpty(recommendations)) {
						// Fetches the area recommendations off the UI thread. optString yields an
						// empty string when the key is absent, and renderRecommad then does
						// nothing.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								String recommendationsJSONString = TCNetUtil.httpGet2String(AREA_RECOMMAND_URL
										+ areaId, null);
								if (!TextUtils.isEmpty(recommendationsJSONString)) {
									try {
										JSONObject json = new JSONObject(recommendationsJSONString);
										recommendations = json.optString("recommendations");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Runs on the UI thread after the fetch. If the user has left the
								// popularity tab by then, renderRecommad returns without
								// rendering.
								renderRecommad();
							}
						}.execute();

					} else {
						renderRecommad();
					}
					
					// Copies the current request, so the reply below can be checked against
					// whatever request is current when it arrives.
					final Observable<JSONArray> request = pricesObserveable;
					pricesObserveable.subscribe(new Action1<JSONArray>() {

						@Override
						public void call(final JSONArray v) {
							// The reply is handed to the UI thread, because calls on a WebView
							// must be made there.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// A reply to a request another tab or filter replaced is ignored.
									if (request == pricesObserveable)
										runJavaScriptUpdate(v.toString());
								}
							});
						}
					});
				}
			}

			@Override
			protected void onEventCategory(int position) {
				TCTrackAgent.onEvent("ProvinceCategory", "position", String.valueOf(position));
			}
		});
		tt_guide_area_webview.loadUrl(TCUtil.assetsFile2WebView(AREA_HTML_PATH));
		// loadUrl returns before the page finishes. Clearing this here makes the first finished
		// load fetch recommendations.
		recommendations = null;

		// Selects the popularity tab at startup. This also sets pricesObserveable, which
		// onPageFinished subscribes to on tab 0.
		onClick(tt_guide_area_btn0);

	}

	@Override
	protected void onDestroy() {
		cancelLocate();
		super.onDestroy();
	}

	/**
	 * Hides an open category filter, then highlights the button of currentIndex. The filter view
	 * can only be visible after showFilter has loaded filterDismissAnimation.
	 */
	private void refreshTab() {
		if (tt_area_type_filter_view.getVisibility() == View.VISIBLE) {
			tt_area_type_filter_view.setVisibility(View.GONE);
			tt_area_type_filter_view.startAnimation(filterDismissAnimation);
		}
		switch (currentIndex) {
		case 0:
			tt_guide_area_btn0.setSelected(true);
			tt_guide_area_btn0.getPaint().setFakeBoldText(true);
			tt_guide_area_btn1.setSelected(false);
			tt_guide_area_btn1_text.getPaint().setFakeBoldText(false);
			tt_guide_area_btn1_img.setImageResource(R.drawable.tt_area_price);
			tt_guide_area_btn3.setSelected(false);
			tt_guide_area_btn3_text.getPaint().setFakeBoldText(false);
			tt_guide_area_btn3_text.setText(filterIndex == 0 ? getString(R.string.tt_guide_area_type) : guideTypes
					.get(filterIndex));

			tt_guide_area_divider0.setBackgroundResource(R.drawable.tt_area_btn_divider_g_w);
			tt_guide_area_divider1.setBackgroundResource(R.drawable.tt_area_btn_divider_w_g);
			break;
		case 1:
			tt_guide_area_btn0.setSelected(false);
			tt_guide_area_btn0.getPaint().setFakeBoldText(false);
			tt_guide_area_btn1.setSelected(true);
			tt_guide_area_btn1_text.getPaint().setFakeBoldText(true);
			tt_guide_area_btn1_img.setImageResource(priceUpOrDown ? R.drawable.tt_area_price_up
					: R.drawable.tt_area_price_down);
			tt_guide_area_btn3.setSelected(false);
			tt_guide_area_btn3_text.getPaint().setFakeBoldText(false);
			tt_guide_area_btn3_text.setText(filterIndex == 0 ? getString(R.string.tt_guide_area_type) : guideTypes
					.get(filterIndex));
			tt_guide_area_divider0.setBackgroundResource(R.drawable.tt_area_btn_divider_w_g);
			tt_guide_area_divider1.setBackgroundResource(R.drawable.tt_area_btn_divider_g_w);
			break;
		// Distance ordering: no tab button is highlighted.
		case 2:
			tt_guide_area_btn0.setSelected(false);
			tt_guide_area_btn0.getPaint().setFakeBoldText(false);
			tt_guide_area_btn1.setSelected(false);
			tt_guide_area_btn1_text.getPaint().setFakeBoldText(false);
			tt_guide_area_btn1_img.setImageResource(R.drawable.tt_area_price);
			tt_guide_area_btn3.setSelected(false);
			tt_guide_area_btn3_text.getPaint().setFakeBoldText(false);
			tt_guide_area_btn3_text.setText(filterIndex == 0 ? getString(R.string.tt_guide_area_type) : guideTypes
					.get(filterIndex));

			tt_guide_area_divider0.setBackgroundResource(R.drawable.tt_area_btn_divider_w_g);
			tt_guide_area_divider1.setBackgroundResource(R.drawable.tt_area_btn_divider_w_g);
			break;
		}
	}

	/**
	 * Builds the filter items once, on first use, then shows the view with its animation. Later
	 * calls reuse the same children and listener.
	 */
	private void showFilter() {
		if (filterOnClickListener == null) {
			filterOnClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the item's index into guideTypes, set when the item was inflated.
					filterIndex = (Integer) v.getTag();
					TCTrackAgent.onEvent("ProvinceTypeTab", "TypeName", guideTypes.get(filterIndex));

					for (int i = 0; i < tt_area_type_filter_view.getChildCount(); i++) {
						tt_area_type_filter_view.getChildAt(i).setSelected(false);
					}
					v.setSelected(true);
					tt_area_type_filter_view.setVisibility(View.GONE);
					tt_area_type_filter_view.startAnimation(filterDismissAnimation);

					// Re-runs the active tab's click handling, so dataGuides is rebuilt and sorted
					// with the new filter.
					switch (currentIndex) {
					case 0:
						TTGuideAreaActivity.this.onClick(tt_guide_area_btn0);
						break;
					case 1:
						TTGuideAreaActivity.this.onClick(tt_guide_area_btn1);
						break;
					}
				}
			};

			for (int i = 0; i < guideTypes.size(); i++) {
				TextView view = (TextView) getLayoutInflater().inflate(R.layout.tt_area_type_filter_item, null);
				view.setText(guideTypes.get(i));
				if (i == 0) {
					view.setSelected(true);
				}
				view.setTag(i);
				view.setOnClickListener(filterOnClickListener);
				tt_area_type_filter_view.addView(view);
				// Dividers go only between items. For example, 3 types give item, divider, item,
				// divider, item, which is 5 children.
				if (i != guideTypes.size() - 1) {
					ImageView divider = new ImageView(tt_area_type_filter_view.getContext());
					divider.setBackgroundResource(R.drawable.tt_area_type_filter_divier);
					tt_area_type_filter_view.addView(divider);
				}
			}

			filterShowAnimation = AnimationUtils.loadAnimation(this, R.anim.tt_area_filter_appear);
			filterDismissAnimation = AnimationUtils.loadAnimation(this, R.anim.tt_area_filter_disappear);
		}
		tt_area_type_filter_view.setVisibility(View.VISIBLE);
		tt_area_type_filter_view.startAnimation(filterShowAnimation);
	}

	/**
	 * Stops location updates and detaches the listener. It does nothing if locate never ran.
	 */
	private void cancelLocate() {
		if (locationClient != null) {
			if (locationListener != null) {
				locationClient.unRegisterLocationListener(locationListener);
			}
			locationClient.stop();
		}
	}

	/**
	 * Starts location updates with GPS, a 5000 ms scan span and the "bd09ll" coordinate type. The
	 * listener is created once and registered again on each call.
	 */
	private void doLocate() {
		if (locationClient == null) {
			locationClient = new LocationClient(this);
		}
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.start();
		if (locationListener == null) {
			locationListener = new BDLocationListener() {

				@Override
				public void onReceivePoi(BDLocation poi) {

				}

				@Override
				public void onReceiveLocation(BDLocation bdlocation) {
					// Fixes are ignored unless the distance ordering is active.
					if (currentIndex != 2) {
						return;
					}
					if (bdlocation != null) {
						// Rebuilds the filtered list and stores each guide's distance from the
						// fix. It then sorts nearest first, reloads the page and stops locating
						// after the first usable fix.
						getData2Sort();
						for (TTGuide guide : dataGuides) {
							guide.distance = TCUtil.getDistance(bdlocation.getLatitude(), bdlocation.getLongitude(),
									guide.la, guide.lo);
						}
						Collections.sort(dataGuides, new Comparator<TTGuide>() {

							@Override
							public int compare(TTGuide lhs, TTGuide rhs) {
								return lhs.distance < rhs.distance ? -1 : (lhs.distance > rhs.distance ? 1 : 0);
							}
						});
						tt_guide_area_webview.reload();
						cancelLocate();
					}
				}
			};
		}
		locationClient.registerLocationListener(locationListener);
		locationClient.requestLocation();
	}

	private void runJavaScriptUpdate(String updateJSON) {
		// escape so the JSON stays inside the single-quoted JavaScript string
		String escaped = updateJSON.replace("\\", "\\\\").replace("'", "\\'");
		// Calls the page's update function with one string argument. Backslashes are escaped
		// before quotes, so that the backslash added before a quote is not doubled. For example,
		// it's becomes it\'s.
		tt_guide_area_webview.loadUrl("javascript:update" + "('" + escaped + "')");

	}

	private void runJavaScriptRender(String renderJSON) {
		// escape so the JSON stays inside the single-quoted JavaScript string
		String escaped = renderJSON.replace("\\", "\\\\").replace("'", "\\'");
		tt_guide_area_webview.loadUrl("javascript:render" + "('" + escaped + "')");

	}

	/**
	 * Renders recommendations only on the popularity tab, only once they are non-empty, and only
	 * once per visit to that tab.
	 */
	private void renderRecommad() {
		if (currentIndex != 0) {
			return;
		}
		if (TextUtils.isEmpty(recommendations)) {
			return;
		}
		if (recommendationsLoaded) {
			return;
		}
		runJavaScriptRender("{" + DATA_NAMES[0] + recommendations + "}");
		recommendationsLoaded = true;
	}

	private ArrayList<String> getGuidesIds(ArrayList<TTGuide> guides) {
		ArrayList<String> ids = new ArrayList<String>();
		for (TTGuide guide : guides) {
			ids.add("" + guide.id);
		}
		return ids;

	}

	/**
	 * Builds one JSON object per guide: a guide link, an album image keyed by the decimal id,
	 * name, category, rate, favourite count and check-in count. If a put fails, that guide is left
	 * out of the array. With disablePrice set, every rate is -1.
	 */
	private String guides2JSONString(ArrayList<TTGuide> guides, boolean disablePrice) {
		final Map<String, String> albumurl = TTData.getInstance().loadAlbumUrl(guides);
		JSONArray array = new JSONArray();
		int i = 0;
		for (TTGuide guide : guides) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("action", "app" + "://guide/" + guide.id);
				obj.put("image", albumurl.get(String.format("%d", guide.id)));
				obj.put("name", guide.name);
				obj.put("category", guide.category);
				if (disablePrice) {
					obj.put("rate", -1);
				} else {
					obj.put("rate", (int) guide.price);
				}
				obj.put("favorite", guide.favcount);
				obj.put("checkin", guide.checkincount);
				array.put(obj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			i++;
		}
		return array.toString();
	}

	@Override
	protected void onInitActionBar() {
		((TextView) findViewById(R.id.tt_guide_area_title)).setText(getIntent().getStringExtra(INTENT_AREA_NAME));
		setLeftJustBack();
		setRightAction(R.drawable.tc_action_bar_search, TC_NO_RES_ID, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TTGuideAreaActivity.this, TTMenuSearchActivity.class);
				intent.putExtra(INTENT_AREA_ID, areaId);
				startActivity(intent);
			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);
	}

	/**
	 * Refills dataGuides from areaGuides. Index 0 copies every guide; any other index keeps guides
	 * whose category equals guideTypes[filterIndex].
	 */
	private void getData2Sort() {
		if (filterIndex == 0) {
			dataGuides.clear();
			dataGuides.addAll(areaGuides);
		} else {
			String filter = guideTypes.get(filterIndex);
			dataGuides.clear();
			for (TTGuide guide : areaGuides) {
				if (guide.category.equals(filter)) {
					dataGuides.add(guide);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.tt_guide_area_btn0:

			// Lets recommendations render again on the next finished page load of this tab.
			recommendationsLoaded = false;
			cancelLocate();
			currentIndex = 0;
			refreshTab();
			getData2Sort();
			Collections.sort(dataGuides, new Comparator<TTGuide>() {

				@Override
				public int compare(TTGuide lhs, TTGuide rhs) {
					// Sorts by favourite count, highest first. For example, counts 5, 12, 0 give
					// 12, 5, 0.
					return lhs.favcount < rhs.favcount ? 1 : (lhs.favcount > rhs.favcount ? -1 : 0);
				}
			});

			ArrayList<String> idsprice = getGuidesIds(dataGuides);
			// Must be set before the reload finishes, because onPageFinished subscribes to this
			// request on tab 0.
			pricesObserveable = TTApiClient.getPoiPricesObservable(idsprice);
			tt_guide_area_webview.reload();
			TCTrackAgent.onEvent("ProvinceHotTab");

			break;
		case R.id.tt_guide_area_btn1:
			cancelLocate();
			// A second tap on the price tab flips the direction. Arriving from another tab always
			// starts ascending.
			if (currentIndex == 1) {
				priceUpOrDown = !priceUpOrDown ? true : false;
			} else {
				priceUpOrDown = true;
			}
			currentIndex = 1;
			refreshTab();
			getData2Sort();
			idsprice = getGuidesIds(dataGuides);
			final Observable<JSONArray> request = TTApiClient.getPoiPricesObservable(idsprice);
			pricesObserveable = request;
			pricesObserveable.subscribe(new Action1<JSONArray>() {

				@Override
				public void call(JSONArray v) {
					// A reply to a request another tab or filter replaced is ignored.
					if (request != pricesObserveable) {
						return;
					}
					for (int i = 0; i < dataGuides.size(); i++) {
						try {
							// The i-th reply entry is taken as the price of the i-th guide, in the
							// same order idsprice was built. A missing or malformed entry throws,
							// is caught, and leaves that guide's previous price.
							dataGuides.get(i).price = v.getJSONObject(i).getInt("minPrice");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// guides without a price (-1) are placed last when sorting ascending
					Collections.sort(dataGuides, new Comparator<TTGuide>() {

						@Override
						public int compare(TTGuide lhs, TTGuide rhs) {
							// Ascending order puts -1 after real prices: 30, -1, 10 becomes 10,
							// 30, -1. Descending order falls out naturally as 30, 10, -1.
							if (priceUpOrDown) {
								if (lhs.price < rhs.price) {
									return lhs.price == -1 ? 1 : -1;
								} else if (lhs.price > rhs.price) {
									return rhs.price == -1 ? -1 : 1;
								} else {
									return 0;
								}
							} else {
								if (lhs.price < rhs.price) {
									return 1;
								} else if (lhs.price > rhs.price) {
									return -1;
								} else {
									return 0;
								}
							}
						}
					});
					// The reload renders the sorted list with its rates, because currentIndex is
					// 1.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tt_guide_area_webview.reload();
						}
					});
				}
			});

			TCTrackAgent.onEvent("ProvincePriceTab", "PriceSortType", priceUpOrDown ? "Ascending" : "Decending");
			break;

		case R.id.tt_guide_area_btn3:
			// A second tap closes the filter and restores the highlight of the active tab.
			// Otherwise only the filter button is highlighted and the list opens.
			if (tt_area_type_filter_view.getVisibility() == View.VISIBLE) {
				refreshTab();
			} else {
				tt_guide_area_btn0.setSelected(false);
				tt_guide_area_btn0.getPaint().setFakeBoldText(false);
				tt_guide_area_btn1.setSelected(false);
				tt_guide_area_btn1_text.getPaint().setFakeBoldText(false);
				tt_guide_area_btn1_img.setImageResource(R.drawable.tt_area_price);
				tt_guide_area_btn3.setSelected(true);
				tt_guide_area_btn3_text.getPaint().setFakeBoldText(true);
				tt_guide_area_btn3_text.setText(R.string.tt_guide_area_type);

				tt_guide_area_divider0.setBackgroundResource(R.drawable.tt_area_btn_divider_w_g);
				tt_guide_area_divider1.setBackgroundResource(R.drawable.tt_area_btn_divider_w_g);
				showFilter();
			}
			break;
		}
	}

}
