/*
 * Shows a site's tile map with point-of-interest markers, header buttons, a route chooser, zoom,
 * locate and camera buttons, and a detail popup for a chosen point. setDBData must run before
 * onCreateView, because onCreateView sizes the map from dbData. setDBData also schedules a start
 * message 500 ms later, which builds the markers, sets up locating and binds DBService.
 * updatePOIOverlay rebuilds every marker from dbData.points, poiFilters, routeIndex and, on GIS
 * maps, the zoom level; an RTree of occupied boxes picks which side of each icon its title goes.
 * The bound service's play state is reflected on the markers and on the popup's audio button.
 */
package com.tc.db.main;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tc.TCApplication;
import com.tc.TCFragment;
import com.tc.TCService;
import com.tc.TCStatusListener;
import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.db.DBData;
import com.tc.db.DBService;
import com.tc.db.R;
import com.tc.db.RTree;
import com.tc.db.activity.DBPOIActivity;
import com.tc.db.api.DBApiClient;
import com.tc.tilemap.TCTileMapItemizedOverlay;
import com.tc.tilemap.TCTileMapOverlayItem;
import com.tc.tilemap.TCTileMapPopViewOverlay;
import com.tc.tilemap.TCTileMapView;
import com.tc.view.TCProgressbarImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Implements the header buttons' clicks and press feedback, and zoom callbacks from the map.
 */
public class DBMainMidFragment extends TCFragment implements OnClickListener,
		View.OnTouchListener, TCTileMapView.TCZoomListener {
	/**
	 * Share of the screen width given to the route list, e.g. a 1080 px screen gives a 648 px
	 * list.
	 */
	private static final float ROUTE_SELECTOR_WIDTH_PERCENT = 0.6f;
	/**
	 * Boxes of icons and titles already placed, in pixels of the shown level; calculateTitleParams
	 * counts overlaps against them.
	 */
	private RTree<Object> rtree = new RTree<Object>();
	/**
	 * Filled at the end of onCreateView; its scaledDensity sets the height of title boxes.
	 */
	DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Replaced by a new overlay on every rebuild; updatePOIView searches it for a point's marker.
	 */
	TCTileMapItemizedOverlay<TCMapOverlayItem> mapItemizedOverlay;
	private TCTileMapPopViewOverlay popViewOverlay;

	/**
	 * Callbacks to the host for the side panels and the camera; clicks skip them while no listener
	 * is set.
	 */
	public interface DBMainMidOnClickListner {
		void showLeftView();

		void showRightView();

		void startCamera();
	}

	private ImageView db_main_mid_head_area_left_btn;
	private ImageView db_main_mid_head_area_right_btn;
	private LinearLayout db_main_mid_head_title_area;
	private TextView db_main_mid_head_title_area_title;
	private ImageView db_main_mid_head_title_area_arrow;
	private LinearLayout db_main_route_selector;

	private TCTileMapView db_main_map;
	private ImageView db_main_location;
	private ImageView db_main_camera;
	private ImageView db_main_zoom_in;
	private ImageView db_main_zoom_out;
	private DBMainMidOnClickListner mainMidOnClickListner;
	/**
	 * Last point started from the popup's audio button; the audio listener redraws its marker on
	 * play and pause.
	 */
	private DBData.Point curPoint;

	/**
	 * Created only when dbData supports locating, inside the start handler, and kept hidden until
	 * a fix falls inside the map.
	 */
	private DBMapVisionFieldView visionFieldView;

	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * One-shot listener set in onCreateView that logs whether the app started inside the site,
	 * then unregisters itself.
	 */
	private LocationListener startLocationListener;
	/**
	 * Toggled by the location button; onDestroyView removes locationListener only while it is
	 * true.
	 */
	private boolean isLocating;
	private boolean isServiceBound;
	/**
	 * True only while onZoomChanged rebuilds, so updatePOIOverlay keeps the current centre instead
	 * of recentring.
	 */
	private boolean isZoomRebuild;
	private Handler startHandler;

	/**
	 * Copy of dbData.poiTypes made in setDBData; getFilter hands out this same list, and edits
	 * show after refreshPOIOverlay.
	 */
	private ArrayList<String> poiFilters;
	private DBData dbData;
	/**
	 * Inflated once on the first rebuild and reused; its tag holds the DBData.Point the popup
	 * shows.
	 */
	private View popview;
	/**
	 * Index into dbData.routes, or POI_INDEX_NONE when the site has no routes; starts at 0
	 * otherwise.
	 */
	private int routeIndex;
	private Animation routeSelectorShowAnimation;
	private Animation routeSelectorDismissAnimation;
	private TextView db_popview_content;
	private TextView db_popview_count;
	private RatingBar db_popview_rate;
	private TextView db_popview_name;
	private TCProgressbarImageView db_popview_pic;
	private View db_popview_user_area;
	private View[] db_popview_users;
	private View db_popview_audio;
	private DBService dbService;
	/**
	 * Set by showPopView and cleared by each rebuild; the friends reply redraws only while it is
	 * true.
	 */
	private boolean isPopViewShowing;

	/**
	 * Marker index codes passed to TCMapOverlayItem: 0 draws the start icon, -2 the end icon, -1
	 * no route number, and other values are shown as the stop number.
	 */
	private static final int POI_INDEX_START = 0;
	private static final int POI_INDEX_END = -2;
	private static final int POI_INDEX_NONE = -1;
	/**
	 * Handles clicks on marker views; showPopView then replaces the popup's tag with the point
	 * itself.
	 */
	private OnClickListener poiOnClickListener;

	/**
	 * Wires every header and map button to this fragment, then starts a one-shot location request
	 * and reads the display metrics.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View midView = inflater.inflate(R.layout.db_activity_main_midview,
				null);

		db_main_mid_head_area_left_btn = (ImageView) midView
				.findViewById(R.id.db_main_mid_head_area_left_btn);
		db_main_mid_head_area_left_btn.setOnTouchListener(this);
		db_main_mid_head_area_left_btn.setOnClickListener(this);

		db_main_mid_head_area_right_btn = (ImageView) midView
				.findViewById(R.id.db_main_mid_head_area_right_btn);
		db_main_mid_head_area_right_btn.setOnTouchListener(this);
		db_main_mid_head_area_right_btn.setOnClickListener(this);

		db_main_mid_head_title_area = (LinearLayout) midView
				.findViewById(R.id.db_main_mid_head_title_area);
		db_main_mid_head_title_area.setOnClickListener(this);

		db_main_mid_head_title_area_title = (TextView) midView
				.findViewById(R.id.db_main_mid_head_title_area_title);

		db_main_mid_head_title_area_arrow = (ImageView) midView
				.findViewById(R.id.db_main_mid_head_title_area_arrow);

		db_main_route_selector = (LinearLayout) midView
				.findViewById(R.id.db_main_route_selector);

		db_main_map = (TCTileMapView) midView.findViewById(R.id.db_main_map);
		// Map size and tile root come from dbData, so setDBData must have run already.
		db_main_map.init(dbData.map.width, dbData.map.height, "map",dbData.getTileRoot());
		
		
		// Only GIS maps get a real size, a left limit and the zoom listener, so zoom-driven
		// rebuilds happen only there.
		if(dbData.isGisMap()){
			 Point p = dbData.getRealSize();
		     db_main_map.setRealMapSize(p.x, p.y);
		     p =dbData.getLeftLimit();
		     db_main_map.setLeftLimit(p.x, p.y);
			db_main_map.setTCTileMapZoomListener(this);
		}
		 

		db_main_location = (ImageView) midView
				.findViewById(R.id.db_main_location);
		db_main_location.setOnClickListener(this);

		db_main_camera = (ImageView) midView.findViewById(R.id.db_main_camera);
		db_main_camera.setOnClickListener(this);
		db_main_zoom_in = (ImageView) midView.findViewById(R.id.db_main_zoom_in);
		db_main_zoom_in.setOnClickListener(this);
		db_main_zoom_out = (ImageView) midView
				.findViewById(R.id.db_main_zoom_out);
		db_main_zoom_out.setOnClickListener(this);

		routeSelectorShowAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.db_route_selector_appear);
		routeSelectorDismissAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.db_route_selector_disappear);

		poiOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				popview.setTag(v);
				showPopView((DBData.Point) v.getTag());
			}
		};

		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		// Requests with 0 ms and 0 m minimums only when a provider exists; the first fix is all
		// that is used.
		if (TCUtil.getBestProvider(locationManager) != null) {
			locationManager.requestLocationUpdates(TCUtil
					.getBestProvider(locationManager), 0, 0,
					startLocationListener = new LocationListener() {
						@Override
						public void onStatusChanged(String provider,
								int status, Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
						}

						@Override
						public void onLocationChanged(Location location) {
							final Point point = dbData
									.gps2MapPoint(location.getLatitude(),
											location.getLongitude());
							// The start event is logged only when the first fix maps to a point
							// inside the site.
							if (dbData.isInMap(point)) {
								TCTrackAgent.onEvent(
										"StartWithInSite",
										"siteName", dbData.name);
							}
							// Unregisters after the first fix, whether or not it was inside the
							// map.
							locationManager.removeUpdates(this);
						}
					});
		}

		// Fills dm so calculateTitleParams can size title boxes.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return midView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * On connect, keeps the service and registers a listener that redraws curPoint's marker
	 * whenever playback starts or pauses.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName componentname) {

		}

		@Override
		public void onServiceConnected(ComponentName componentname,
				IBinder ibinder) {
			dbService = (DBService) ((TCService.TCServiceBinder) ibinder)
					.getTCService();
			audioListener = new DBService.DBAudioListener() {
				@Override
				public void onPlay() {
					updatePOIView(curPoint);
				}

				@Override
				public void onPause() {
					updatePOIView(curPoint);
				}
			};
			dbService.addDBLAudioListener(audioListener);
		}
	};

	private DBService.DBAudioListener audioListener;

	/**
	 * Stores the site, picks the first route or POI_INDEX_NONE when there are none, and schedules
	 * the delayed start that touches views made in onCreateView.
	 */
	public void setDBData(DBData dbData) {
		this.dbData = dbData;
		if (dbData.routes == null || dbData.routes.size() == 0) {
			routeIndex = POI_INDEX_NONE;
		} else {
			routeIndex = 0;
		}
		isLocating = false;

		// Built with the no-argument constructor, so it runs on the looper of the thread that
		// calls setDBData.
		startHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Sets the title and builds the markers before locating and binding start.
				refreshRoute();
				if (DBMainMidFragment.this.dbData.isLoactionSupport) {
					locationListener = new LocationListener() {

						@Override
						public void onStatusChanged(String provider, int status,
								Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
						}

						@Override
						public void onLocationChanged(Location location) {
							// A null fix is ignored.
							if (location != null) {
								final Point point = DBMainMidFragment.this.dbData
										.gps2MapPoint(location.getLatitude(),
												location.getLongitude());
								if (DBMainMidFragment.this.dbData
										.isInMap(point)) {
									DBMainMidFragment.this.visionFieldView
											.setVisibility(View.VISIBLE);
									// The view covers the map view: it draws at screen points.
									Point screen = db_main_map.map2Screen(point.x, point.y);
									DBMainMidFragment.this.visionFieldView
											.setLocation(screen.x, screen.y);
								} else {
									// A fix outside the site stops locating, greys the button and
									// shows a dialog that needs OK to close.
									isLocating = false;
									DBMainMidFragment.this.locationManager
											.removeUpdates(locationListener);
									DBMainMidFragment.this.db_main_location
											.setImageResource(R.drawable.db_location_grey);
									new AlertDialog.Builder(getActivity())
											.setCancelable(false)
											.setTitle(
													android.R.string.dialog_alert_title)
											.setMessage("\u7039\ufffd\u6d63\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u3126\ufffd\ufffd\ufffd\ufffd\u54c4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")
											.setPositiveButton(
													android.R.string.ok, null)
											.show();
								}
							}
						}
					};

					// Added as a child of the map view so it is drawn over it, and hidden until
					// the first in-map fix.
					visionFieldView = new DBMapVisionFieldView(getActivity());
					DBMainMidFragment.this.db_main_map
							.addView(visionFieldView);
					visionFieldView.setVisibility(View.GONE);

				} else {
					// 如果不支持定位，则隐藏定位按钮
					DBMainMidFragment.this.db_main_location
							.setVisibility(View.GONE);
				}

				// Holds bindService's result, so onDestroyView unbinds only after a bind that
				// succeeded.
				isServiceBound = getActivity().bindService(
						new Intent(getActivity(), DBService.class),
						serviceConnection, Context.BIND_AUTO_CREATE);
			}
		};
		// Message code 0 is the one onDestroyView cancels if the start has not run yet.
		startHandler.sendEmptyMessageDelayed(0, 500);

		// A shallow copy, so filter edits leave dbData.poiTypes unchanged.
		this.poiFilters = (ArrayList<String>) dbData.poiTypes.clone();
	}

	public int getRouteIndex() {
		return routeIndex;
	}

	public ArrayList<String> getFilter() {
		return poiFilters;
	}

	public void refreshPOIOverlay() {
		updatePOIOverlay();
	}

	/**
	 * -1 is POI_INDEX_NONE: with no route the header shows the site name and hides the chooser
	 * arrow; either way the markers are rebuilt.
	 */
	private void refreshRoute() {
		if (routeIndex == -1) {
			db_main_mid_head_title_area_title.setText(dbData.name);
			db_main_mid_head_title_area_arrow.setVisibility(View.GONE);
		} else {
			db_main_mid_head_title_area_title
					.setText(dbData.routes.get(routeIndex).name);
			db_main_mid_head_title_area_arrow.setVisibility(View.VISIBLE);
		}
		refreshPOIOverlay();
	}

	/**
	 * Cancels the pending start first, so the handler cannot bind or register after the view is
	 * gone, then drops listeners, unbinds and releases the map.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		startHandler.removeMessages(0);
		if (dbService != null) {
			dbService.removeDBLAudioListener(audioListener);
		}
		// locationListener is registered only while isLocating is true.
		if (isLocating) {
			locationManager.removeUpdates(locationListener);
		}
		if (startLocationListener != null) {
			locationManager.removeUpdates(startLocationListener);
		}

		if (isServiceBound) {
			getActivity().unbindService(serviceConnection);
			isServiceBound = false;
		}
		db_main_map.release();
	}

	public void setDBLMainMidOnClickListner(
			DBMainMidOnClickListner mainMidOnClickListner) {
		this.mainMidOnClickListner = mainMidOnClickListner;
	}

	/**
	 * Measures the button on demand, since it may not have been laid out yet.
	 */
	public int getLeftWidth() {
		TCUtil.measureView(db_main_mid_head_area_left_btn);
		return db_main_mid_head_area_left_btn.getMeasuredWidth();
	}

	public int getRightWidth() {
		TCUtil.measureView(db_main_mid_head_area_right_btn);
		return db_main_mid_head_area_right_btn.getMeasuredWidth();
	}

	/**
	 * Dispatches on view id; popup buttons reach here too because popview's head, more, content
	 * and audio views use this listener.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.db_main_mid_head_area_left_btn) {
			if (mainMidOnClickListner != null) {
				mainMidOnClickListner.showLeftView();
			}
		} else if (id == R.id.db_main_mid_head_area_right_btn) {
			if (mainMidOnClickListner != null) {
				mainMidOnClickListner.showRightView();
				TCTrackAgent.onEvent("SiteGuideSearchBtn",
						"siteName", dbData.name);
			}
		} else if (id == R.id.db_main_mid_head_title_area) {
			// A visible chooser is closed; a hidden one opens only when the site has routes,
			// rebuilt for the current selection.
			if (db_main_route_selector.getVisibility() == View.VISIBLE) {
				db_main_route_selector.setVisibility(View.GONE);
				db_main_route_selector
						.startAnimation(routeSelectorDismissAnimation);
			} else if (routeIndex != POI_INDEX_NONE) {
				initRouteSelector();
				db_main_route_selector.setVisibility(View.VISIBLE);
				db_main_route_selector.startAnimation(routeSelectorShowAnimation);
			}
			TCTrackAgent.onEvent("SiteGuideChooseRoute",
					"siteName", dbData.name);
		} else if (id == R.id.db_main_zoom_in) {
			db_main_map.zoomIn();
			TCTrackAgent.onEvent("SiteGuideZoomINBtn",
					"siteName", dbData.name);
		} else if (id == R.id.db_main_zoom_out) {
			db_main_map.zoomOut();
			TCTrackAgent.onEvent("SiteGuideZoomINBtn",
					"siteName", dbData.name);
		} else if (id == R.id.db_main_location) {
			// If no provider exists, the button still turns blue but no updates are requested.
			isLocating = !isLocating;
			if (isLocating) {
				if (TCUtil.getBestProvider(locationManager) != null) {
					locationManager.requestLocationUpdates(TCUtil
							.getBestProvider(locationManager), 0, 0,
							locationListener);
				}
				db_main_location.setImageResource(R.drawable.db_location_blue);
			} else {
				locationManager.removeUpdates(locationListener);
				db_main_location.setImageResource(R.drawable.db_location_grey);
			}
			TCTrackAgent.onEvent("SiteGuideLocateMe",
					"siteName", dbData.name);
		} else if (v.getId() == R.id.db_popview_head
				|| v.getId() == R.id.db_popview_more
				|| v.getId() == R.id.db_popview_content) {
			// The popup's tag is the point set by showPopView.
			DBData.Point point = (DBData.Point) popview.getTag();
			startActivity(new Intent(getActivity(), DBPOIActivity.class)
					.putExtra("INIT_POI_ID", point.id));
			if (v.getId() == R.id.db_popview_more) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("siteName", dbData.name);
				hashMap.put("poiName", point.title);
				TCTrackAgent.onEvent("POIPinMoreBtn", hashMap);
			} else {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("siteName", dbData.name);
				hashMap.put("poiName", point.title);
				TCTrackAgent.onEvent("POIPinBubble", hashMap);
			}
		} else if (v.getId() == R.id.db_popview_audio) {
			DBData.Point point = (DBData.Point) popview.getTag();
			if (dbService != null) {
				// A second tap on the point that is playing stops it; otherwise the service plays
				// this point and it becomes curPoint.
				if (dbService.isThisPointPlaying(point)) {
					dbService.stop();
					db_popview_audio.setSelected(false);
				} else {
					dbService.play(point);
					db_popview_audio.setSelected(true);
					curPoint = point;
				}
			}
			// Redraws this point's marker so its wave and icon follow the new play state.
			updatePOIView(point);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("siteName", dbData.name);
			hashMap.put("poiName", point.title);
			TCTrackAgent.onEvent("POIPinPlayBtn", hashMap);
		} else if (v.getId() == R.id.db_main_camera) {
			if (mainMidOnClickListner != null) {
				mainMidOnClickListner.startCamera();
				TCTrackAgent.onEvent("SiteGuideCameraBtn","siteName", dbData.name);
			}
		}
	}

	/**
	 * Fills the chooser with every route except the current one, and picks backgrounds by
	 * position. E.g. with 4 routes and routeIndex 1, routes 0, 2 and 3 get itemCount 1, 2, 3:
	 * head, middle (2+1≠4), bottom (3+1=4); with 2 routes the single item gets the single
	 * background.
	 */
	private void initRouteSelector() {
		db_main_route_selector.removeAllViews();
		db_main_route_selector.getLayoutParams().width = (int) (TCApplication
				.screenWidth * ROUTE_SELECTOR_WIDTH_PERCENT);
		int itemCount = 0;
		for (int i = 0; i < dbData.routes.size(); i++) {
			if (i != routeIndex) {
				itemCount++;

				TextView textView = new TextView(getActivity());
				textView.setTextColor(0xffffffff);
				textView.setTextSize(20);
				textView.setText(dbData.routes.get(i).name);
				// The route index travels in the tag and is read back when the item is clicked.
				textView.setTag(i);
				textView.setGravity(Gravity.CENTER);
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						routeIndex = (Integer) v.getTag();
						refreshRoute();
						db_main_route_selector.setVisibility(View.GONE);
						db_main_route_selector.startAnimation(routeSelectorDismissAnimation);
					}
				});
				if (dbData.routes.size() == 2) {
					textView.setBackgroundResource(R.drawable.db_route_single_bg);
				} else {
					if (itemCount == 1) {
						textView.setBackgroundResource(R.drawable.db_route_multi_head_bg);
					} else if (itemCount + 1 == dbData.routes.size()) {
						textView.setBackgroundResource(R.drawable.db_route_multi_bottom_bg);
					} else {
						textView.setBackgroundResource(R.drawable.db_route_multi_mid_bg);
					}
				}
				db_main_route_selector.addView(textView);
			}
		}
	}

	/**
	 * Dims a header button while pressed and restores it on release; returning false lets the
	 * click listener still fire.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((ImageView) v).setAlpha(150);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			((ImageView) v).setAlpha(255);
		}
		return false;
	}

	/**
	 * Finds the marker holding this exact point object and redraws it; only the first match is
	 * updated.
	 */
	private void updatePOIView(DBData.Point poi) {
		for (int i = 0; i < mapItemizedOverlay.size(); i++) {
			if (((TCMapOverlayItem) mapItemizedOverlay
					.getTCTileMapOverlayItem(i)).getPOI() == poi) {
				((TCMapOverlayItem) mapItemizedOverlay
						.getTCTileMapOverlayItem(i)).updateView();
				break;
			}
		}
	}
	/**
	 * Point types whose markers are drawn without a title.
	 */
	boolean hideTitle(DBData.Point p){
		return  p.type.equalsIgnoreCase("dock")||p.type.equalsIgnoreCase("bus")||p.type.equalsIgnoreCase("ticket")
				||p.type.equalsIgnoreCase("park")||p.type.equalsIgnoreCase("restroom");
	}
	/**
	 * Tries the title on the right, left, top and bottom of the icon, in that order, and counts
	 * RTree boxes each overlaps. It keeps the side with the fewest hits, stopping at the first
	 * with none, and stores that box under the title. The returned 0–3 selects the matching marker
	 * layout. E.g. with poi_width 40 and textLength 60, the right box starts at viewx+20 and the
	 * left one at viewx-80.
	 */
	private int calculateTitleParams(int viewx, int viewy, float textLength,
			String title, int poi_width, int pow) {

		int poihalf = poi_width / 2;
		// 12 px per whole unit of scaledDensity, because the cast applies before the multiply;
		// e.g. 2.0 gives 24.
		int height = (int) dm.scaledDensity * 12;
		AbsoluteLayout.LayoutParams rightLayout = new AbsoluteLayout.LayoutParams(
				(int) textLength, height, viewx + poihalf, viewy - height / 2);
		AbsoluteLayout.LayoutParams leftLayout = new AbsoluteLayout.LayoutParams(
				(int) textLength, height, viewx - poihalf - (int) textLength,
				viewy - height / 2);
		AbsoluteLayout.LayoutParams topLayout = new AbsoluteLayout.LayoutParams(
				(int) textLength, height, viewx - (int) textLength / 2, viewy
						- poihalf - height);
		AbsoluteLayout.LayoutParams bottomLayout = new AbsoluteLayout.LayoutParams(
				(int) textLength, height, viewx - (int) textLength / 2, viewy
						+ poihalf);

		ArrayList<AbsoluteLayout.LayoutParams> layoutArray = new ArrayList<AbsoluteLayout.LayoutParams>(
				4);
		layoutArray.add(rightLayout);
		layoutArray.add(leftLayout);
		layoutArray.add(topLayout);
		layoutArray.add(bottomLayout);

		int minpos = 0;
		// Larger than any possible hit count, so the first side tried always sets minpos.
		int minlen = 99999;
		for (int i = 0; i < 4; i++) {
			AbsoluteLayout.LayoutParams p = layoutArray.get(i);
			float coordinates[] = { (float) p.x / pow, (float) p.y / pow };
			float dimensions[] = { p.width, p.height };
			List<Object> results = rtree.search(coordinates, dimensions);
			// Ties keep the earlier side, so right wins over left, top and bottom.
			if (results.size() < minlen) {
				minlen = results.size();
				minpos = i;
				if (minlen == 0) {
					break;
				}
			}
		}
		AbsoluteLayout.LayoutParams p = layoutArray.get(minpos);

		float coordinates[] = { (float) p.x / pow, (float) p.y / pow };
		float dimensions[] = { textLength, height };
		// Inserting the chosen box makes later titles avoid this one.
		rtree.insert(coordinates, dimensions, title);
		return minpos;
	}

	/**
	 * Rebuilds the whole marker layer: drops the old overlay and popup, adds filtered point
	 * markers and route markers, prepares the popup view once, then recentres unless a zoom
	 * triggered the rebuild.
	 */
	private void updatePOIOverlay() {
		boolean isGisMap = DBData.getCurrentDB(getActivity()
				.getApplicationContext()).isGisMap();
		if (mapItemizedOverlay != null) {
			db_main_map.removeTCTileMapOverlay(mapItemizedOverlay);
		}
		// The popup overlay is removed too, so the next showPopView creates and adds a fresh one.
		hidePopView();
		removePopView();

		mapItemizedOverlay = new TCTileMapItemizedOverlay<TCMapOverlayItem>(
				null) {
			@Override
			protected void onItemTap(int indexInOverlay) {
				final TCMapOverlayItem overlayItem = (TCMapOverlayItem) getTCTileMapOverlayItem(indexInOverlay);
				popview.setTag(overlayItem.getPOI());
				showPopView(overlayItem.getPOI());
			}
		};
        db_main_map.addTCTileMapOverlay(mapItemizedOverlay);
        // A single tap on the map hides the popup and a double tap zooms in at the tapped point.
        db_main_map.setTCTileMapListener(new TCTileMapView.TCTileMapListener() {

			@Override
			public void onClick(int x, int y) {
				hidePopView();
			}

			@Override
			public void onDoubleClick(int x, int y) {
				 db_main_map.zoomIn(x, y);
			}
		});

		// The marker background's width is used as the side of each square icon box.
		Drawable d = getResources().getDrawable(R.drawable.db_poi_blue_bg);
		int poi_width = d.getIntrinsicWidth();
		int level = db_main_map.getLevel();
		// rtree boxes are in pixels of the level shown, where the titles have their screen size
		// (levels below 0, on maps smaller than the screen, count as 0).
		int pow = (int) Math.pow(2, Math.max(0, level));
		// 生成整个站点的rtree
		if (isGisMap) {
			// The tree is refilled with icon boxes for every point visible at this level before
			// any titles are placed, so titles avoid all icons.
			rtree.clear();

			for (final DBData.Point point : dbData.points) {
				// 显示当前比该点等级高的点
				level = db_main_map.getLevel();
				// A point shows when its level is at most 2 minus the map level; e.g. map level 0
				// shows levels up to 2, and map level 2 shows only level 0 and below.
				if ((2 - level) >= point.level) {
					Point p = dbPoint2Point(point);
					// The payload is a fresh Object; calculateTitleParams only counts hits.
					Object poi = new Object();
					// Shifting by half the icon width makes the box's corner sit so the box is
					// centred on the point.
					float coordinates[] = { (float) p.x / pow - poi_width / 2,
							(float) p.y / pow - poi_width / 2 };
					float dimensions[] = { poi_width, poi_width };
					rtree.insert(coordinates, dimensions, poi);
				}
			}
		}
		// Used only for its Paint, so titles are measured at the 12 sp size the markers use.
		OutlinedTextView tv =new OutlinedTextView(getActivity());
		
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		final Paint p = tv.getPaint();

		for (final DBData.Point point : dbData.points) {
			
			// A point is shown when its type is filtered in, it is not an attraction while a route
			// is shown (route markers stand for those), and on GIS maps its level is visible.
			if (poiFilters.contains(point.type)
					&& !(routeIndex != POI_INDEX_NONE && "attract"
							.equals(point.type))&& (!isGisMap|| (2 - level) >= point.level)) {
				int x = point.x;
				int y = point.y;
				if (isGisMap) {
					Point pos = dbPoint2Point(point);
					x = pos.x;
					y = pos.y;
				}
				float textLength = p.measureText(point.title);
				int titlepos = -1;
				// Only GIS maps place titles; titlepos stays -1 for the hidden types and for other
				// maps, which selects the icon-only layout.
				if (isGisMap &&!hideTitle(point)) {
					 titlepos = calculateTitleParams(x,y,textLength,point.title,poi_width,pow);
				}

				TCMapOverlayItem poiitem = new TCMapOverlayItem(new Point(x, y), point, point.type,titlepos,POI_INDEX_NONE) {
					@Override
					protected void initOffset() {
						// Offsets put the icon's centre on the point whatever side the title is
						// on. E.g. for a right title with a 100 px view, textLength 60 and
						// poi_width 40, X offset is -100+60+20 = -20, half the icon.
						View view = getView();
						TCUtil.measureView(view);
						if (isGisMap) {
							switch (this.titlepos) {
							case -1:
								setOffsetX(-view.getMeasuredWidth() / 2);
								setOffsetY(-view.getMeasuredHeight() / 2);
								break;
							case 0:
								
								setOffsetX((int)(-view.getMeasuredWidth()+ textLength+poi_width/2));
								setOffsetY(-view.getMeasuredHeight() / 2);
								break;
								
							case 1:
								setOffsetX((int) (-textLength-poi_width/2));
								setOffsetY(-view.getMeasuredHeight() / 2);
								break;
								
							case 2:
								setOffsetX(-view.getMeasuredWidth() / 2);
								setOffsetY(-view.getMeasuredHeight() +poi_width/2);
								break;
							case 3:
								setOffsetX(-view.getMeasuredWidth() / 2);
								setOffsetY( - poi_width / 2);
								break;
							}
						} else {
							// On other maps the view's bottom sits on the point, shifted right by
							// 8 dp.
							setOffsetX(-view.getMeasuredWidth() / 2 + getHostActivty().dp2px(8));
							setOffsetY(-view.getMeasuredHeight());
						}
					}
				};
				mapItemizedOverlay.addTCTileMapOverlayItem(poiitem);
			}
		}

		// Route markers come from the first content of the current route and appear only while
		// attractions are filtered in.
		if (routeIndex != POI_INDEX_NONE && poiFilters.contains("attract")) {
			ArrayList<DBData.Point> currentPoints = dbData.routes
					.get(routeIndex).contents.get(0).routePoints;
			// Stop i is passed as its own number, except the last, which gets POI_INDEX_END; a
			// one-stop route therefore shows only the end icon.
			for (int i = 0; i < currentPoints.size(); i++) {
				final DBData.Point point = currentPoints.get(i);
				int x = point.x;
				int y = point.y;

				// The last stop gets the end marker.
				TCMapOverlayItem poiitem = new TCMapOverlayItem(new Point(x, y),
						point, point.type, -1, i == currentPoints.size() - 1 ? POI_INDEX_END : i) {
					@Override
					protected void initOffset() {
						View view = getView();
						TCUtil.measureView(view);
						if (isGisMap) {
							setOffsetX(-view.getMeasuredWidth() / 2);
							setOffsetY(-view.getMeasuredHeight());
						} else {
							setOffsetX(-view.getMeasuredWidth() / 2
									+ getHostActivty().dp2px(8));
							setOffsetY(-view.getMeasuredHeight());
						}
					}
				};
				mapItemizedOverlay.addTCTileMapOverlayItem(poiitem);
			}
		}

		// Made on the first rebuild only; the six friend slots are found by the ids
		// db_popview_user0 to db_popview_user5 and each keeps its image view in its tag.
		if (popview == null) {
			popview = getActivity().getLayoutInflater().inflate(
					R.layout.db_popview, null);

			popview.findViewById(R.id.db_popview_head)
					.setOnClickListener(this);
			db_popview_pic = (TCProgressbarImageView) popview
					.findViewById(R.id.db_popview_pic);
			db_popview_name = (TextView) popview
					.findViewById(R.id.db_popview_name);
			db_popview_rate = (RatingBar) popview
					.findViewById(R.id.db_popview_rate);
			db_popview_count = (TextView) popview
					.findViewById(R.id.db_popview_count);
			db_popview_user_area = popview
					.findViewById(R.id.db_popview_user_area);
			db_popview_users = new View[6];
			for (int i = 0; i < 6; i++) {
				db_popview_users[i] = popview.findViewById(getResources()
						.getIdentifier("db_popview_user" + i, "id",
								getActivity().getPackageName()));
				db_popview_users[i].setTag(db_popview_users[i]
						.findViewById(R.id.db_popview_user_img));
			}
			db_popview_audio = popview.findViewById(R.id.db_popview_audio);
			db_popview_audio.setOnClickListener(this);
			popview.findViewById(R.id.db_popview_more).setOnClickListener(this);
			db_popview_content = (TextView) popview
					.findViewById(R.id.db_popview_content);
			// Lets long chapter text scroll inside the popup.
			db_popview_content.setMovementMethod(ScrollingMovementMethod
					.getInstance());
			db_popview_content.setOnClickListener(this);
		}
		isPopViewShowing = false;

		DBData.Point toCenterDBpoint = null;
		// Centres on the first marker when no route is shown, or on the route's first stop; when
		// no marker exists nothing is centred.
		if (routeIndex == POI_INDEX_NONE) {
			final TCMapOverlayItem item = (TCMapOverlayItem) mapItemizedOverlay
					.getTCTileMapOverlayItem(0);
			if (item != null) {
				toCenterDBpoint = item.getPOI();
			}
		} else {
			toCenterDBpoint = dbData.routes.get(routeIndex).contents.get(0).routePoints
					.get(0);
		}
		// A rebuild after a zoom keeps the centre the user zoomed at.
		if (toCenterDBpoint != null && !isZoomRebuild) {
			Point toCenterPoint = new Point(toCenterDBpoint.x,
					toCenterDBpoint.y);
			if (isGisMap) {
				toCenterPoint = dbPoint2Point(toCenterDBpoint);
			}
			db_main_map.setCenter(toCenterPoint.x, toCenterPoint.y, false);
		}
	}

	/**
	 * Fills the popup for this point, sizes it, creates the popup overlay on first use, centres
	 * the map on the point and shows the popup there.
	 */
	public void showPopView(DBData.Point point) {
		boolean isGisMap = DBData.getCurrentDB(getActivity()
				.getApplicationContext()).isGisMap();

		if (!point.album.isEmpty()) {
			db_popview_pic.setImageURL(point.album.get(0).thumbs, null);
		}
		// Read by the popup's buttons and the friends reply; a point picked in the search has no
		// marker tap to set it.
		popview.setTag(point);
		db_popview_name.setText(point.title);
		// The stored rating is halved for the star bar, e.g. 7 shows 3.5 stars.
		db_popview_rate.setRating(point.rating / 2f);
		db_popview_count.setText(getString(R.string.db_popview_count_formater,
				point.ratecount));

		if (point.urls.size() > 0) {
			db_popview_content.setText(dbData.getFirstChapter(point.urls.get(0)));
		} else {
			db_popview_content.setText(null);
		}
		// The audio button stays in the layout but is invisible when the point has no audio.
		if (point.audios == null || point.audios.isEmpty()) {
			db_popview_audio
					.setVisibility(View.INVISIBLE);
		} else {
			db_popview_audio.setVisibility(View.VISIBLE);
			if (dbService != null) {
				db_popview_audio.setSelected(dbService.isThisPointPlaying(point));
			}
		}
		// Runs before isPopViewShowing is set, so a reply arriving during this call is not
		// redrawn.
		updateWhoCame(point);

		isPopViewShowing = true;

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// Half the screen wide and half the map high: the popup fits above or below the point.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				metric.widthPixels / 2, db_main_map.getHeight() / 2, 0, 0);
		popview.setLayoutParams(params);

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("siteName", dbData.name);
		hashMap.put("poiName", point.title);

		// Created lazily after each rebuild; initOffset puts the popup's bottom centre on the
		// point.
		if (popViewOverlay == null) {
			popViewOverlay = new TCTileMapPopViewOverlay(popview) {
				@Override
				protected void initOffset() {
	                setOffset(-getWidth() / 2, -getHeight());
				}
			};
			db_main_map.addTCTileMapOverlay(popViewOverlay);
		}
		popViewOverlay.setTag(point);
		int x = point.x;
		int y = point.y;
		if (isGisMap) {
			Point pos = dbPoint2Point(point);
			x = pos.x;
			y = pos.y;
		}
		// Centres first so the popup opens over the middle of the map.
		db_main_map.setCenter(x, y, false);
		popViewOverlay.showPopView(db_main_map, x, y);
		TCTrackAgent.onEvent("SiteGuidePin", hashMap);

	}
    /**
     * Hides only a popup that is currently visible.
     */
    private void hidePopView(){
    	if(popViewOverlay!=null&& popViewOverlay.getVisibility()==View.VISIBLE){
    		popViewOverlay.hidePopView();
    	}
    }
    /**
     * Detaches the popup overlay and forgets it so showPopView builds a new one.
     */
    private void removePopView(){
    	if(popViewOverlay!=null){
    		db_main_map.removeTCTileMapOverlay(popViewOverlay);
    		popViewOverlay=null;
    	}
    }

	/**
	 * When the Weibo account is authorised, resets all six slots, then fills up to six from
	 * friends already fetched, or asks the API once; otherwise hides the friends row. Reads the
	 * account through dbService.
	 */
	private void updateWhoCame(DBData.Point point) {
		if (dbService.tcApplication.getTCSinaWeibo().isAuthorised()) {
			for (int i = 0; i < 6; i++) {
				((TCProgressbarImageView) db_popview_users[i].getTag())
						.setDefaultImageResource(R.drawable.db_popview_no_user);
			}

			// Fetched once: an empty reply must not ask again from its own callback.
			if (point.commentedFriends != null) {
				for (int i = 0; i < point.commentedFriends.size() && i < 6; i++) {
					((TCProgressbarImageView) db_popview_users[i].getTag())
							.setImageURL(
									point.commentedFriends.get(i).profile_image_url,
									null);
				}
			} else {
				// Not fetched yet: comedFriendsListener fills the slots on reply.
				DBApiClient.getPOICommentedUsers(point, comedFriendsListener);
			}
			// The row is shown even while the request is pending, with default images.
			db_popview_user_area.setVisibility(View.VISIBLE);
		} else {
			db_popview_user_area.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the API reply; success and payload are ignored and the list is read from the point
	 * on redraw.
	 */
	private TCStatusListener comedFriendsListener = new TCStatusListener() {

		@Override
		public void onTCStatus(boolean success, Object obj) {
			if (isPopViewShowing) {
				// popview's tag is the point shown (set in showPopView).
				updateWhoCame((DBData.Point) popview.getTag());
			}
		}
	};

	/**
	 * Picks a marker's look: a playing point shows the animated wave and the playing icon;
	 * otherwise the icon follows type, and attractions depend on route mode and stop index.
	 */
	private void updatePOIView(View poiView, DBData.Point point, int index) {
		boolean isPlaying = false;
		boolean isGisMap = DBData.getCurrentDB(getActivity()
				.getApplicationContext()).isGisMap();
		if (dbService != null) {
			isPlaying = dbService.isThisPointPlaying(point);
		}

		View db_poi_audio_wave = poiView.findViewById(R.id.db_poi_audio_wave);
		TextView db_poi_number = (TextView) poiView
				.findViewById(R.id.db_poi_number);
		// Cleared first because the same view is redrawn on each play-state change.
		db_poi_number.setText("");

		if (isPlaying) {
			db_poi_audio_wave.setVisibility(View.VISIBLE);
			((AnimationDrawable) db_poi_audio_wave.getBackground()).start();
			db_poi_number.setBackgroundResource(R.drawable.db_poi_playing);
		} else {
			db_poi_audio_wave.setVisibility(View.INVISIBLE);
			((AnimationDrawable) db_poi_audio_wave.getBackground()).stop();
			if (!"attract".equals(point.type)) {
				if (isGisMap) {
					// GIS icons are drawables named by the type alone; other maps prefix the type
					// with db_poi_.
					db_poi_number.setBackgroundResource(getResources()
							.getIdentifier(point.type + "", "drawable",
									getActivity().getPackageName()));
				} else {
					db_poi_number.setBackgroundResource(getResources()
							.getIdentifier("db_poi_" + point.type, "drawable",
									getActivity().getPackageName()));
				}
			} else {// 景点
				if (routeIndex == POI_INDEX_NONE) {
					if (isGisMap) {
						db_poi_number.setBackgroundResource(getResources()
								.getIdentifier("attract", "drawable",
										getActivity().getPackageName()));
					} else {
						db_poi_number
								.setBackgroundResource(R.drawable.db_poi_attract);
					}
				} else {// 路线
					if (isGisMap) {
						if (index == POI_INDEX_START) {
							db_poi_number
									.setBackgroundResource(R.drawable.start_green);
						} else if (index == POI_INDEX_END) {
							db_poi_number.setBackgroundResource(R.drawable.end_red);
						} else {
							// Numbers below 10 get a leading space and a larger font, e.g. 3 shows
							// " 3" at 18 and 12 shows "12" at 15.
							if (index < 10) {
								db_poi_number.setTextSize(18);
								db_poi_number.setPadding(8, 0, 0, 0);
								db_poi_number.setText(" " + index);
							} else {
								db_poi_number.setTextSize(15);
								db_poi_number.setPadding(8, 5, 0, 0);
								db_poi_number.setText(String.valueOf(index));
							}
							db_poi_number.setBackgroundResource(R.drawable.blue_bg);
						}
					} else {
						if (index == POI_INDEX_START) {
							db_poi_number
									.setBackgroundResource(R.drawable.db_poi_start_green);
						} else if (index == POI_INDEX_END) {
							db_poi_number
									.setBackgroundResource(R.drawable.db_poi_end_red);
						} else {
							if (index < 10) {
								db_poi_number.setText(" " + index);
							} else {
								db_poi_number.setText(String.valueOf(index));
							}
							db_poi_number
									.setBackgroundResource(R.drawable.db_poi_blue_bg);
						}
					}
				}
			}
		}
	}

	/**
	 * On GIS maps converts longitude and latitude to pixels at the deepest zoom, counted from the
	 * map's first tile column and row. E.g. tile x 1234.5 with start column 1230 gives
	 * (1234.5-1230)*256 = 1152. Other maps use the stored x and y.
	 */
	private Point dbPoint2Point(com.tc.db.DBData.Point p) {
		Point point;
		if (com.tc.db.DBData.getCurrentDB(
				getActivity().getApplicationContext()).isGisMap()) {
			try {
				int maxzoom = DBData.getCurrentDB(
						getActivity().getApplicationContext()).getMaxZoom();
				int left = DBData.getCurrentDB(
						getActivity().getApplicationContext()).getStartCol(
						maxzoom);
				int bottom = DBData.getCurrentDB(
						getActivity().getApplicationContext()).getStartRow(
						maxzoom);
				int x = (int) ((DBData.getTileNumberX(maxzoom, p.longtitude) - left) * 256);
				int y = (int) ((DBData.getTileNumberY(maxzoom, p.latitude) - bottom) * 256);
				point = new Point(x, y);
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure puts the point at -100, -100.
				point = new Point(-100, -100);
			}
		} else {
			point = new Point(p.x, p.y);
		}
		return point;
	}

	/**
	 * A marker view for one point, keeping the point and its route index so it can be redrawn when
	 * playback changes.
	 */
	private abstract class TCMapOverlayItem extends TCTileMapOverlayItem {
		private View view;
		private DBData.Point poi;
		private TextView db_poi_number;
		private int routeindex;
		protected int titlepos;

		/**
		 * Layout follows titlepos: -1 icon only, then 0 right, 1 left, 2 top, 3 bottom, the same
		 * order calculateTitleParams tries.
		 */
		public TCMapOverlayItem(Point point, DBData.Point poi, String poiType,int titlepos ,int routeindex) {
			super(point);
			this.poi = poi;
			this.routeindex = routeindex;
            this.titlepos=titlepos;
			
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			switch (titlepos) {
				case -1:
					view = layoutInflater.inflate(R.layout.db_map_poi, null);
					break;
				case 0:
					view = layoutInflater.inflate(R.layout.db_map_poi_r, null);
					break;
				case 1:
					view = layoutInflater.inflate(R.layout.db_map_poi_l, null);
					break;
				case 2:
					view = layoutInflater.inflate(R.layout.db_map_poi_t, null);
					break;
				case 3:
					view = layoutInflater.inflate(R.layout.db_map_poi_b, null);
					break;
			}
			
			view.setId(-1);
			view.setOnClickListener(poiOnClickListener);
			if(titlepos!=-1){
				TextView db_poi_title = (TextView) view.findViewById(R.id.db_poi_title);
				db_poi_title.setText(poi.title);
			}
			// Draws the current play state and icon as soon as the marker is built.
			updatePOIView(view, poi, routeindex);
		}

		/**
		 * Builds a marker with a fixed icon and text; no point is attached.
		 */
		public TCMapOverlayItem(Point point, int imageResourceId, String title) {
			super(point);
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			view = layoutInflater.inflate(R.layout.db_map_poi, null);
			view.setId(-1);
			view.setOnClickListener(poiOnClickListener);

			db_poi_number = (TextView) view.findViewById(R.id.db_poi_number);
			db_poi_number.setText(title);
			db_poi_number.setBackgroundResource(imageResourceId);
		}

		@Override
		protected View inflateView() {
			return view;
		}

		public void updateView() {
			updatePOIView(view, poi, routeindex);
		}

		public DBData.Point getPOI() {
			return poi;
		}
	}

	/**
	 * Registered only on GIS maps. Rebuilding recomputes visible levels and title sides for the
	 * new level, while the flag keeps the user's centre.
	 */
	@Override
	public void onZoomChanged(int newLevel) {
		isZoomRebuild = true;
		updatePOIOverlay();
		isZoomRebuild = false;
	}
}
