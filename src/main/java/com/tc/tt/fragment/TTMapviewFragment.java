/*
 * A fragment that shows a Baidu map in one of two modes. In view mode, guide pins are drawn by a
 * decluttering overlay that is rebuilt whenever the map stops moving. In navigation mode, a route
 * is planned between two points and the user steps through it. setMode must come first, because
 * setGuides, setGuide and setNavPoints return early unless currentMode matches, and only view mode
 * creates the guide overlay. Search and location results arrive asynchronously, and every such
 * callback checks isRunning so that it does nothing once onDestroyView has run.
 */
package com.tc.tt.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.tc.TCApplication;
import com.tc.TCFragment;
import com.tc.TCStatusListener;
import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.tt.TTData;
import com.tc.tt.TTFragmentActivity;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTGuideDetailActivity;
import com.tc.view.TCImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class TTMapviewFragment extends TCFragment  implements
		View.OnClickListener {
	/**
	 * Values passed to setMode; every mode check compares against these with equals, so other
	 * strings select neither mode.
	 */
	public static final String MODE_VIEW = "MODE_VIEW";
	public static final String MODE_NAVIGATION = "MODE_NAVIGATION";
	private View tt_fragment_mapview_location;
	private MapView bMapview;
	private LocationClient locationClient;
	private BDLocationListener locationListener;
	private MyLocationOverlay myLocationOverlay;
	/**
	 * Set true by each doLocate call and cleared after the next fix, so map animation, nearest-POI
	 * framing and reverse geocoding happen only on the first fix after a locate request.
	 */
	private boolean isFirstLocate;
	private View tt_nav_close_area,tt_nav_step_area;
	private View tt_nav_close;
	private TextView tt_nav_start_point_name;
	private TextView tt_nav_end_point_name;
	private ImageView tt_nav_pre;
	private ImageView tt_nav_next;
	private TextView tt_nav_step;
	private MKSearch mkSearch;
	private String currentMode;
	private GeoPoint startPoint,endPoint;
	/**
	 * Holds 3 or 4. It is toggled by the tt_nav_mode button and passed unchanged to
	 * setDrivingPolicy and setTransitPolicy; 3 is paired with tt_nav_fast being selected.
	 */
	private int navMode;
	private View tt_nav_mode;
	private TextView tt_nav_fast;
	private TextView tt_nav_exchange;
	private MKRoute mkRoute;
	private RouteOverlay routeOverlay;
	/**
	 * Zero-based position in the step list that refreshStepInfo displays. doNavi resets it to 0,
	 * and the pre and next buttons move it by one.
	 */
	private int currentStepIndex;
	private MKTransitRoutePlan mkTransitRoutePlan;
	private TransitOverlay transitOverlay;
	/**
	 * True while navigation has no start point yet; the next location fix becomes the start and
	 * triggers doNavi.
	 */
	private boolean isWaiting4LocateStartPoint;
	private TTGuideItemizedOverlay guideItemizedOverlay;
	private boolean isPOIClickable;
	private String cityName;
	private boolean isLocateNearestPOI;
	/**
	 * Cleared first thing in onDestroyView; search, location and map-move callbacks return
	 * immediately when it is false.
	 */
	private boolean isRunning;
	private TTMapviewEventListener mapviewEventListener;

	/**
	 * Lets the host react to pin taps (when pins are not set clickable), reverse-geocode results
	 * and the first location fix after each locate request.
	 */
	public interface TTMapviewEventListener {
		void onOverlayItemTap(TTData.TTGuide guide);

		void onGetAddrResult(MKAddrInfo res, int error);

		void onReceiveLocation(BDLocation location);
	}

	/**
	 * Looks up all views and keeps pre and next disabled until a route result enables them. It
	 * then creates one MKSearch bound to the application's map manager, whose listener handles
	 * every route and address result for this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer,
			Bundle savedInstanceState) {
		isRunning=true;
		View view = mInflater.inflate(R.layout.tt_fragment_mapview, null);

		bMapview = (MapView) view
				.findViewById(R.id.tt_fragment_mapview_bmapview);
		bMapview.getController().setRotationGesturesEnabled(false);

		tt_fragment_mapview_location = view
				.findViewById(R.id.tt_fragment_mapview_location);
		tt_fragment_mapview_location.setOnClickListener(this);

		tt_nav_close_area = view.findViewById(R.id.tt_nav_close_area);
		tt_nav_close = view.findViewById(R.id.tt_nav_close);
		tt_nav_close.setOnClickListener(this);
		tt_nav_start_point_name = (TextView) view
				.findViewById(R.id.tt_nav_start_point_name);
		tt_nav_end_point_name = (TextView) view
				.findViewById(R.id.tt_nav_end_point_name);

		tt_nav_step_area = view.findViewById(R.id.tt_nav_step_area);
		tt_nav_pre = (ImageView) view.findViewById(R.id.tt_nav_pre);
		tt_nav_pre.setOnClickListener(this);
		tt_nav_pre.setEnabled(false);
		tt_nav_next = (ImageView) view.findViewById(R.id.tt_nav_next);
		tt_nav_next.setOnClickListener(this);
		tt_nav_next.setEnabled(false);
		tt_nav_mode = view.findViewById(R.id.tt_nav_mode);
		tt_nav_mode.setOnClickListener(this);
		tt_nav_step = (TextView) view.findViewById(R.id.tt_nav_step);
		tt_nav_fast = (TextView) view.findViewById(R.id.tt_nav_fast);
		tt_nav_exchange = (TextView) view.findViewById(R.id.tt_nav_exchange);

		mkSearch = new MKSearch();
		mkSearch.init(getHostActivty().ttApplication.mBMapMan,
				new MKSearchListener() {
					@Override
					public void onGetPoiResult(MKPoiResult res, int type,
							int error) {
					}

					@Override
					public void onGetTransitRouteResult(
							MKTransitRouteResult res, int error) {
						if (!isRunning) {
							return;
						}
						// A failed transit search is retried as driving, and a failed drive falls
						// back to walking, so a long trip can end up with any of the three route
						// types.
						if (res == null || error == -1) {
							Toast.makeText(getActivity(),
									R.string.tt_navi_bus_failed,
									Toast.LENGTH_SHORT).show();
							doDrive(startPoint, endPoint);
							return;
						}
						// Only the first plan is used. Its lines plus two end segments form the
						// step list in refreshStepInfo.
						mkTransitRoutePlan = res.getPlan(0);
						transitOverlay = new TransitOverlay(getActivity(),
								bMapview);
						transitOverlay.setData(mkTransitRoutePlan);
						bMapview.getOverlays().add(transitOverlay);
						refreshStepInfo();
						bMapview.refresh();
					}

					@Override
					public void onGetSuggestionResult(MKSuggestionResult res,
							int error) {
					}

					@Override
					public void onGetDrivingRouteResult(
							MKDrivingRouteResult res, int error) {
						if (!isRunning) {
							return;
						}
						if (res == null || error == -1) {
							Toast.makeText(getActivity(),
									R.string.tt_navi_drive_failed,
									Toast.LENGTH_SHORT).show();
							doWalk(startPoint, endPoint);
							return;
						}
						// Only the first route of the first plan is shown. Its MKStep list drives
						// the step-by-step display.
						mkRoute = res.getPlan(0).getRoute(0);
						routeOverlay = new RouteOverlay(getActivity(),
								bMapview);
						routeOverlay.setData(mkRoute);
						bMapview.getOverlays().add(routeOverlay);
						refreshStepInfo();
						bMapview.refresh();
					}

					@Override
					public void onGetWalkingRouteResult(
							MKWalkingRouteResult res, int error) {
						if (!isRunning) {
							return;
						}
						// Walking is the last fallback: on failure only the toast appears, and the
						// step text and buttons keep whatever state they had.
						if (res == null || error == -1) {
							Toast.makeText(getActivity(),
									R.string.tt_navi_walk_failed,
									Toast.LENGTH_SHORT).show();
							return;
						}
						mkRoute = res.getPlan(0).getRoute(0);
						routeOverlay = new RouteOverlay(getActivity(),
								bMapview);
						routeOverlay.setData(mkRoute);
						bMapview.getOverlays().add(routeOverlay);
						refreshStepInfo();
						bMapview.refresh();
					}

					@Override
					public void onGetPoiDetailSearchResult(int type, int error) {
					}

					@Override
					public void onGetBusDetailResult(MKBusLineResult result,
							int iError) {
					}

					@Override
					public void onGetAddrResult(MKAddrInfo res, int error) {
						if (!isRunning) {
							return;
						}
						// Delivers results of the reverseGeocode call made in the location
						// listener on the first fix.
						if (mapviewEventListener != null) {
							mapviewEventListener.onGetAddrResult(res, error);
						}
					}
				});

		isPOIClickable = false;
		isLocateNearestPOI = false;
		return view;
	}

	@Override
	public void onPause() {
		bMapview.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		bMapview.onResume();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Cleared before stopping location and destroying the map, so a callback that is still
		// pending cannot touch the destroyed MapView.
		isRunning=false;
		// Location updates are stopped before the map is destroyed, because the listener writes
		// into myLocationOverlay and refreshes bMapview.
		if (locationClient != null) {
			if (locationListener != null) {
				locationClient.unRegisterLocationListener(locationListener);
			}
			locationClient.stop();
		}

		bMapview.destroy();

		System.gc();
		System.runFinalization();
		super.onDestroyView();
	}

	public void setTTMapviewEventListener(
			TTMapviewEventListener mapviewEventListener) {
		this.mapviewEventListener = mapviewEventListener;
	}

	@Override
	protected TTFragmentActivity getHostActivty() {
		return (TTFragmentActivity) super.getHostActivty();
	}

	/**
	 * In view mode this creates the guide overlay and registers a map listener that recomputes
	 * visible pins after a pan or animation ends, since which pins show depends on their screen
	 * positions. Navigation mode only reveals the close bar and the step bar.
	 */
	public void setMode(String mode) {
		currentMode = mode;
		if (MODE_VIEW.equals(mode)) {
			tt_nav_close_area.setVisibility(View.GONE);
			tt_nav_step_area.setVisibility(View.GONE);
			guideItemizedOverlay = new TTGuideItemizedOverlay(getResources()
					.getDrawable(R.drawable.tt_icon), bMapview);
			bMapview.getOverlays().add(guideItemizedOverlay);
			bMapview.regMapViewListener(
					getHostActivty().ttApplication.mBMapMan,
					new MKMapViewListener() {

						@Override
						public void onMapMoveFinish() {
							System.out.println("============onMapMoveFinish");
							if (!isRunning) {
								return;
							}
							guideItemizedOverlay.refresh();
						}

						@Override
						public void onMapAnimationFinish() {
							System.out
									.println("============onMapAnimationFinish");
							if (!isRunning) {
								return;
							}
							if (guideItemizedOverlay != null) {
								guideItemizedOverlay.refresh();
							}
						}

						@Override
						public void onGetCurrentMap(Bitmap b) {

						}

						@Override
						public void onClickMapPoi(MapPoi mapPoiInfo) {

						}
					});
		} else if (MODE_NAVIGATION.equals(mode)) {
			tt_nav_close_area.setVisibility(View.VISIBLE);
			tt_nav_step_area.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the zoom before the overlay computes visible pins. With a list and no nearest-POI
	 * request, fewer than 30 guides zoom to 8 and 30 or more to 5; otherwise zoom is 15. For
	 * example, 12 guides give zoom 8. It then starts locating; if locateNearestPOI is set, the
	 * first fix reframes the map.
	 */
	public void setGuides(ArrayList<TTData.TTGuide> guides,
			boolean locateNearestPOI) {
		if (MODE_VIEW.equals(currentMode)) {
			isLocateNearestPOI = locateNearestPOI;
			if (guides != null && !isLocateNearestPOI) {
				int size = guides.size();
				if (size < 30) {
					bMapview.getController().setZoom(8.0f);
				} else {
					bMapview.getController().setZoom(5.0f);
				}
			} else {
				bMapview.getController().setZoom(15.0f);
			}
			guideItemizedOverlay.setTTGuides(guides);
			doLocate();
		}
	}

	/**
	 * Shows exactly one guide. With no pins shown, refresh adds the first guide without a screen
	 * check, so the overlay bounds collapse to that guide's point and getCenter returns it. For
	 * example, a guide at latitude 30000000 gives (30000000 + 30000000) / 2 = 30000000.
	 */
	public void setGuide(TTData.TTGuide guide, boolean isAnimate) {
		if (MODE_VIEW.equals(currentMode)) {
			bMapview.getController().setZoom(15.0f);
			ArrayList<TTData.TTGuide> guides = new ArrayList<TTData.TTGuide>();
			guides.add(guide);
			guideItemizedOverlay.setTTGuides(guides);
			if (isAnimate) {
				bMapview.getController().animateTo(
						guideItemizedOverlay.getCenter());
			} else {
				bMapview.getController().setCenter(
						guideItemizedOverlay.getCenter());
			}
		}
	}

	public void setPoiClickable(boolean poiable) {
		isPOIClickable = poiable;
	}

	/**
	 * Each call resets navMode to 3 and keeps cityName for transit search. A null start shows the
	 * "my location" label and waits for a location fix instead of planning at once.
	 */
	public void setNavPoints(GeoPoint startPoint, String startname,
			GeoPoint endpoint, String endname, String cityName) {
		if (MODE_NAVIGATION.equals(currentMode)) {
			isWaiting4LocateStartPoint = false;
			this.startPoint = startPoint;
			this.endPoint = endpoint;
			navMode = 3;
			tt_nav_fast.setSelected(true);
			tt_nav_exchange.setSelected(false);
			this.cityName = cityName;
			tt_nav_end_point_name.setText(endname);
			if (startPoint == null) {
				tt_nav_start_point_name.setText(R.string.tt_my_location);
				isWaiting4LocateStartPoint = true;
				doLocate();
			} else {
				tt_nav_start_point_name.setText(startname);
				doNavi(startPoint, endpoint);
			}
		}
	}

	public void setLocationable(boolean locationable) {
		if (locationable) {
			tt_fragment_mapview_location.setVisibility(View.VISIBLE);
		} else {
			tt_fragment_mapview_location.setVisibility(View.GONE);
		}
	}

	/**
	 * Recomputes the step count each time and moves the map to the current step. Pre is dimmed to
	 * alpha 150 of 255 at the first step, and next is dimmed at the last.
	 */
	private void refreshStepInfo() {
		tt_nav_pre.setEnabled(currentStepIndex != 0);
		tt_nav_pre.setAlpha(currentStepIndex == 0 ? 150 : 0xff);
		int totalStep = (mkRoute == null ? 0 : mkRoute.getNumSteps())
				+ (mkTransitRoutePlan == null ? 0
						: (mkTransitRoutePlan.getNumLines() + 2));
		tt_nav_next.setEnabled((currentStepIndex + 1) != totalStep);
		tt_nav_next.setAlpha((currentStepIndex + 1) == totalStep ? 150 : 0xff);
		if (mkTransitRoutePlan != null) {
			if (currentStepIndex == 0 || currentStepIndex == totalStep - 1) {
				if (currentStepIndex == 0) {
					mkRoute = mkTransitRoutePlan.getRoute(0);
				} else {
					mkRoute = mkTransitRoutePlan.getRoute(mkTransitRoutePlan
							.getNumRoute() - 1);
				}
				tt_nav_step.setText(new StringBuilder().append(
						currentStepIndex + 1).append("、").append(
						mkRoute.getTip()));
				bMapview.getController().animateTo(mkRoute.getEnd());
				// The borrowed route is cleared again; otherwise the next call would add its step
				// count into totalStep on top of the transit steps.
				mkRoute = null;
			} else {
				MKLine mkLine = mkTransitRoutePlan
						.getLine(currentStepIndex - 1);
				tt_nav_step.setText(new StringBuilder().append(
						currentStepIndex + 1).append("、").append(
						getString(R.string.tt_nav_transmit_format,
								mkLine.getGetOnStop().name, mkLine.getTitle(),
								mkLine.getNumViaStops(),
								mkLine.getGetOffStop().name)));
				bMapview.getController().animateTo(
						(GeoPoint) mkLine.getPoints().get(0));
			}
		} else if (mkRoute != null) {
			// Walking and driving routes map the step index directly to MKStep, showing its text
			// and centring on its point.
			MKStep mkStep = mkRoute.getStep(currentStepIndex);
			tt_nav_step.setText(new StringBuilder().append(currentStepIndex + 1)
					.append("、").append(mkStep.getContent()));
			bMapview.getController().animateTo(mkStep.getPoint());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Selected means tracking is on. A second tap stops the client, unregisters the listener
		// and removes the position overlay; doLocate re-adds them later.
		case R.id.tt_fragment_mapview_location:
			if (tt_fragment_mapview_location.isSelected()) {
				tt_fragment_mapview_location.setSelected(false);
				bMapview.refresh();
				locationClient.unRegisterLocationListener(locationListener);
				locationClient.stop();
				bMapview.getOverlays().remove(myLocationOverlay);
			} else {
				tt_fragment_mapview_location.setSelected(true);
				doLocate();
			}
			break;
		case R.id.tt_nav_close:
			getActivity().finish();
			break;
		// The index changes by one and the display follows. The enabled state set by
		// refreshStepInfo keeps the index between 0 and the last step.
		case R.id.tt_nav_pre:
			currentStepIndex--;
			refreshStepInfo();
			break;
		case R.id.tt_nav_next:
			currentStepIndex++;
			refreshStepInfo();
			break;
		// Switches between policies 3 and 4 and swaps the highlighted label. It then clears the
		// old overlays and step text, and re-plans, or waits for a location fix when there is no
		// start point.
		case R.id.tt_nav_mode:
			if (navMode == 3) {
				navMode = 4;
				tt_nav_fast.setSelected(false);
				tt_nav_fast.setTextColor(Color.parseColor("#A4A4A4"));
				tt_nav_exchange.setSelected(true);
				tt_nav_exchange.setTextColor(Color.parseColor("#0D9DE0"));
			} else {
				navMode = 3;
				tt_nav_fast.setSelected(true);
				tt_nav_fast.setTextColor(Color.parseColor("#0D9DE0"));
				tt_nav_exchange.setSelected(false);
				tt_nav_exchange.setTextColor(Color.parseColor("#A4A4A4"));
			}
			if (routeOverlay != null) {
				bMapview.getOverlays().remove(routeOverlay);
			}
			if (transitOverlay != null) {
				bMapview.getOverlays().remove(transitOverlay);
			}
			tt_nav_pre.setEnabled(false);
			tt_nav_next.setEnabled(false);
			tt_nav_step.setText("");
			if (startPoint == null) {
				isWaiting4LocateStartPoint = true;
				doLocate();
			} else {
				doNavi(startPoint, endPoint);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Safe to call repeatedly: the client, listener and overlay are created once and reused. Each
	 * call sets options again with a 5000 ms scan span, restarts the client, registers the
	 * listener and asks for an immediate fix.
	 */
	private void doLocate() {
		if (locationClient == null) {
			locationClient = new LocationClient(getActivity());
		}

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		locationClient.start();
		if (locationListener == null) {
			locationListener = new BDLocationListener() {
				@Override
				public void onReceivePoi(BDLocation poiLocation) {
				}

				@Override
				public void onReceiveLocation(BDLocation location) {
					if (!isRunning) {
						return;
					}
					if (location != null) {
						tt_fragment_mapview_location.setSelected(true);
						LocationData locData = new LocationData();
						locData.latitude = location.getLatitude();
						locData.longitude = location.getLongitude();
						locData.accuracy = location.getRadius();
						locData.direction = location.getDerect();
						// 更新定位数据
						myLocationOverlay.setData(locData);
						// Baidu GeoPoints take microdegrees, so 31.234567 becomes 31234567 after
						// the int cast.
						GeoPoint point = new GeoPoint(
								(int) (locData.latitude * 1E6),
								(int) (locData.longitude * 1E6));
						if (isFirstLocate) {
							bMapview.getController().animateTo(point);
							if (isLocateNearestPOI) {
								GeoPoint nearestPoint = guideItemizedOverlay
										.getNearestPOI(point);
								if (nearestPoint != null) {
									// Frames the user and the nearest guide together: the span is
									// their latitude and longitude differences, and the centre is
									// their midpoint. For example, the user at (31000000,
									// 121000000) and a guide at (31020000, 121040000) give a span
									// of 20000 by 40000, centred at (31010000, 121020000).
									bMapview
											.getController()
											.zoomToSpan(
													Math.abs(nearestPoint
															.getLatitudeE6()
															- point
															.getLatitudeE6()),
													Math.abs(nearestPoint
															.getLongitudeE6()
															- point
															.getLongitudeE6()));
									bMapview
											.getController()
											.animateTo(
													new GeoPoint(
															(nearestPoint
																	.getLatitudeE6() + point
																	.getLatitudeE6()) / 2,
															(nearestPoint
																	.getLongitudeE6() + point
																	.getLongitudeE6()) / 2));
								}
							}
							// Cleared so later fixes, or a later doLocate from the location
							// button, do not reframe around the nearest guide again.
							isLocateNearestPOI = false;
							// Reverse geocoding is requested only when there is a listener,
							// because its result is delivered nowhere else.
							if (mapviewEventListener != null) {
								mkSearch.reverseGeocode(point);
								mapviewEventListener.onReceiveLocation(location);
							}
						}
						bMapview.refresh();
						isFirstLocate = false;
						// The first fix in navigation mode supplies the missing start point once;
						// the flag is cleared before doNavi so later fixes do not re-plan.
						if (MODE_NAVIGATION.equals(currentMode)
								&& isWaiting4LocateStartPoint) {
							isWaiting4LocateStartPoint = false;
							startPoint = point;
							doNavi(startPoint, endPoint);
						}
					}
				}
			};

		}
		if (myLocationOverlay == null) {
			myLocationOverlay = new MyLocationOverlay(bMapview);
			myLocationOverlay.setMarker(getResources().getDrawable(
					R.drawable.tt_map_my_position_pin));
		}

		bMapview.getOverlays().add(myLocationOverlay);
		isFirstLocate = true;
		locationClient.registerLocationListener(locationListener);
		locationClient.requestLocation();
	}

	/**
	 * Resets route state and removes old overlays before any new search, so results from the
	 * callbacks start at step 0. Trips whose TCUtil.getDistance exceeds 2000 try transit first,
	 * and shorter trips walk.
	 */
	private void doNavi(GeoPoint startPoint, GeoPoint endPoint) {
		bMapview.getController().setZoom(15.0f);
		bMapview.getController().animateTo(
				new GeoPoint(startPoint.getLatitudeE6(), startPoint
						.getLongitudeE6()));
		mkRoute = null;
		mkTransitRoutePlan = null;
		currentStepIndex = 0;
		bMapview.getOverlays().remove(routeOverlay);
		bMapview.getOverlays().remove(transitOverlay);
		if (TCUtil.getDistance(startPoint.getLatitudeE6(),
				startPoint.getLongitudeE6(), endPoint.getLatitudeE6(),
				endPoint.getLongitudeE6()) > 2000) {
			doBus(startPoint, endPoint);
		} else {
			doWalk(startPoint, endPoint);
		}
	}

	private void doWalk(GeoPoint startPoint, GeoPoint endPoint) {
		MKPlanNode mkPlanNodeStart = new MKPlanNode();
		mkPlanNodeStart.pt = startPoint;
		MKPlanNode mkPlanNodeEnd = new MKPlanNode();
		mkPlanNodeEnd.pt = endPoint;
		// Only coordinates are given; both city arguments are null.
		mkSearch.walkingSearch(null, mkPlanNodeStart, null, mkPlanNodeEnd);
	}

	private void doDrive(GeoPoint startPoint, GeoPoint endPoint) {
		MKPlanNode mkPlanNodeStart = new MKPlanNode();
		mkPlanNodeStart.pt = startPoint;
		MKPlanNode mkPlanNodeEnd = new MKPlanNode();
		mkPlanNodeEnd.pt = endPoint;
		// navMode is applied as the driving policy just before the search, so a toggle affects the
		// next driving search.
		mkSearch.setDrivingPolicy(navMode);
		mkSearch.drivingSearch(null, mkPlanNodeStart, null, mkPlanNodeEnd);
	}

	private void doBus(GeoPoint startPoint, GeoPoint endPoint) {
		MKPlanNode mkPlanNodeStart = new MKPlanNode();
		mkPlanNodeStart.pt = startPoint;
		MKPlanNode mkPlanNodeEnd = new MKPlanNode();
		mkPlanNodeEnd.pt = endPoint;
		// Transit search is scoped to the cityName stored by setNavPoints.
		mkSearch.setTransitPolicy(navMode);
		mkSearch.transitSearch(cityName, mkPlanNodeStart, mkPlanNodeEnd);
	}

	/**
	 * Shows only guides whose pins land on screen and are not within 50 pixels of a pin already
	 * shown. It also tracks the bounding box of added pins for getCenter.
	 */
	private class TTGuideItemizedOverlay extends
			ItemizedOverlay<TTGuideOverlayItem> {
		private static final int MIN_DISTANCE = 50;
		private ArrayList<TTData.TTGuide> allGuides;
		int minLatE6 = Integer.MAX_VALUE;
		int maxLatE6 = Integer.MIN_VALUE;
		int minLonE6 = Integer.MAX_VALUE;
		int maxLonE6 = Integer.MIN_VALUE;
		private ArrayList<TTGuideOverlayItem> currentGuideOverlayItems = new ArrayList<TTGuideOverlayItem>();

		public TTGuideItemizedOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		/**
		 * Resets the bounds and drops every shown pin, so refresh rebuilds the visible set from
		 * the new list.
		 */
		public void setTTGuides(ArrayList<TTData.TTGuide> guides) {
			this.allGuides = guides;
			minLatE6 = Integer.MAX_VALUE;
			maxLatE6 = Integer.MIN_VALUE;
			minLonE6 = Integer.MAX_VALUE;
			maxLonE6 = Integer.MIN_VALUE;
			currentGuideOverlayItems.clear();
			removeAll();
			refresh();
		}

		/**
		 * First removes pins that have scrolled off screen, then walks allGuides in order and
		 * keeps each new guide unless it is off screen or a neighbour of a pin already kept. When
		 * no pin is shown yet, the inner loop never runs, so the first guide not already shown is
		 * added without a screen check.
		 */
		public void refresh() {
			if (allGuides != null) {
				Iterator<TTGuideOverlayItem> it = currentGuideOverlayItems
						.iterator();
				while (it.hasNext()) {
					TTGuideOverlayItem guideOverlayItem = it.next();
					if (!isInScreenArea(guideOverlayItem.guide)) {
						removeItem(guideOverlayItem);
						it.remove();
					}
				}

				ArrayList<TTData.TTGuide> toComputeGuides = new ArrayList<TTData.TTGuide>(
						allGuides);
				// The head is removed on every pass, so the loop runs once per guide in the copied
				// list.
				while (toComputeGuides.size() > 0) {
					TTData.TTGuide toComputeGuide = toComputeGuides.get(0);
					if (contains(toComputeGuide)) {
						toComputeGuides.remove(toComputeGuide);
					} else {
						boolean isAdd = true;
						for (TTGuideOverlayItem overlayItem : currentGuideOverlayItems) {
							if (!isInScreenArea(toComputeGuide)) {
								isAdd = false;
								break;
							} else {
								if (isNeighbour(overlayItem.guide,
										toComputeGuide)) {
									isAdd = false;
									break;
								}
							}
						}
						if (isAdd) {
							TTGuideOverlayItem guideOverlayItem = new TTGuideOverlayItem(
									toComputeGuide.getBaiduGeoPoint(),
									toComputeGuide.name, null);
							// add overlay
							guideOverlayItem.setTTGuide(toComputeGuide);
							addItem(guideOverlayItem);
							currentGuideOverlayItems.add(guideOverlayItem);
						}
						toComputeGuides.remove(toComputeGuide);
					}
				}
			}
			bMapview.refresh();
		}

		/**
		 * Compares by reference, so an equal but separate guide object counts as not shown.
		 */
		private boolean contains(TTData.TTGuide guide) {
			for (TTGuideOverlayItem overlayItem : currentGuideOverlayItems) {
				if (overlayItem.guide == guide) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Both pixel gaps must be under 50. Pins at (100,100) and (130,140) are neighbours;
		 * (100,100) and (100,160) are not, since dy is 60.
		 */
		private boolean isNeighbour(TTData.TTGuide guideA, TTData.TTGuide guideB) {
			Point pA = new Point();
			bMapview.getProjection().toPixels(
					new GeoPoint((int) (guideA.la * 1E6),
							(int) (guideA.lo * 1E6)), pA);

			Point pB = new Point();
			bMapview.getProjection().toPixels(
					new GeoPoint((int) (guideB.la * 1E6),
							(int) (guideB.lo * 1E6)), pB);
			if (Math.abs(pA.x - pB.x) < MIN_DISTANCE
					&& Math.abs(pA.y - pB.y) < MIN_DISTANCE) {
				return true;
			} else {
				return false;
			}
		}

		private boolean isInScreenArea(TTData.TTGuide guide) {
			Point p = new Point();
			bMapview.getProjection().toPixels(
					new GeoPoint((int) (guide.la * 1E6), (int) (guide.lo * 1E6)),
					p);
			// Before layout the map reports zero size, so the device screen size from
			// TCApplication is used as the bounds. Bounds are strict, so a pin at pixel 0 counts
			// as off screen.
			if (bMapview.getWidth() == 0 || bMapview.getHeight() == 0) {
				if (p.x > 0 && p.x < TCApplication.screenWidth && p.y > 0
						&& p.y < TCApplication.screenHeight) {
					return true;
				} else {
					return false;
				}
			} else {
				if (p.x > 0 && p.x < (bMapview.getLeft() + bMapview.getWidth())
						&& p.y > 0
						&& p.y < bMapview.getHeight()) {
					return true;
				} else {
					return false;
				}
			}
		}

		/**
		 * A linear scan by TCUtil.getDistance: the first guide seeds the result, and ties keep the
		 * earlier guide. It returns null when allGuides is null or empty.
		 */
		public GeoPoint getNearestPOI(GeoPoint geoPoint) {
			GeoPoint result = null;
			if (allGuides != null) {
				for (TTData.TTGuide guide : allGuides) {
					GeoPoint tempGeoPoint = guide.getBaiduGeoPoint();
					if (result == null) {
						result = tempGeoPoint;
					} else {
						if (TCUtil.getDistance(geoPoint.getLatitudeE6(),
								geoPoint.getLongitudeE6(),
								tempGeoPoint.getLatitudeE6(),
								tempGeoPoint.getLongitudeE6()) < TCUtil
								.getDistance(geoPoint.getLatitudeE6(),
										geoPoint.getLongitudeE6(),
										result.getLatitudeE6(),
										result.getLongitudeE6())) {
							result = tempGeoPoint;
						}
					}
				}
			}
			return result;
		}

		@Override
		public void addItem(OverlayItem item) {
			super.addItem(item);
			int latitude = item.getPoint().getLatitudeE6();
			int longitude = item.getPoint().getLongitudeE6();

			// The bounds only grow until setTTGuides resets them. getCenter is the midpoint of every
			// pin added since then.
			minLatE6 = Math.min(minLatE6, latitude);
			minLonE6 = Math.min(minLonE6, longitude);
			maxLatE6 = Math.max(maxLatE6, latitude);
			maxLonE6 = Math.max(maxLonE6, longitude);
		}

		@Override
		public GeoPoint getCenter() {
			// The halves are rounded toward zero by integer division, so (30000000 + 30000001) / 2
			// = 30000000.
			return new GeoPoint((minLatE6 + maxLatE6) / 2, (minLonE6 + maxLonE6) / 2);
		}

		@Override
		protected boolean onTap(int index) {
			TTGuideOverlayItem overlayItem = (TTGuideOverlayItem) getItem(index);
			if (isPOIClickable) {
				startActivity(new Intent(getActivity(),
						TTGuideDetailActivity.class).putExtra(
						"TTGuideDetailActivity_Intent_Guide_ID",
						overlayItem.guide.id));
				TCTrackAgent.onEvent("MapPin","siteName",overlayItem.guide.name);
			} else {
				if (mapviewEventListener != null) {
					mapviewEventListener.onOverlayItemTap(overlayItem.guide);
				}
			}
			return super.onTap(index);
		}
	}

	/**
	 * The pin's marker is a bitmap rendered from an inflated layout holding the guide's name and
	 * first album thumbnail.
	 */
	private class TTGuideOverlayItem extends OverlayItem {
		public TTData.TTGuide guide;
		private TextView tt_mapview_item_name;
		private TCImageView tt_mapview_item_img;
		private View view;

		public TTGuideOverlayItem(GeoPoint geoPoint, String title,
				String snippet) {
			super(geoPoint, title, snippet);
		}

		/**
		 * Draws the marker twice: at once with the name, then again when the thumbnail load
		 * reports back, whether or not it succeeded. Each redraw is pushed into
		 * guideItemizedOverlay, so that overlay must already exist.
		 */
		public void setTTGuide(TTData.TTGuide guide) {
			this.guide = guide;
			view = getActivity().getLayoutInflater().inflate(
					R.layout.tt_mapview_item, null);
			tt_mapview_item_img = (TCImageView) view
					.findViewById(R.id.tt_mapview_item_img);
			tt_mapview_item_name = (TextView) view
					.findViewById(R.id.tt_mapview_item_name);
			tt_mapview_item_name.setText(guide.name);
			setMarker(toMarker());
			guideItemizedOverlay.updateItem(TTGuideOverlayItem.this);
			tt_mapview_item_img.setImageURL(guide
					.getGuideAlbums().get(0).thumburl, new TCStatusListener() {

				@Override
				public void onTCStatus(boolean success, Object object) {
					setMarker(toMarker());
					guideItemizedOverlay.updateItem(TTGuideOverlayItem.this);
					bMapview.refresh();
				}
			});
		}

		// Renders the inflated item view into a bitmap marker
		public Drawable toMarker() {
			// The view is attached to the map only while TCUtil.takeViewShot captures it, and
			// removed straight after, so it never stays as a child of the map.
			bMapview.addView(view);
			Drawable result = new BitmapDrawable(TCUtil.takeViewShot(view));
			bMapview.removeView(view);
			return result;
		}
	}
}
