/*
 * Lists guides, filtered to one area unless the area id is 0, and sorts them by distance from the
 * device once a location fix arrives. onCreate builds the list and calls doLocate. doLocate either
 * asks the user to turn on location, running again when the settings screen returns, or requests
 * updates with an 8-second fallback. The first fix, the timeout with an empty list, or the
 * dialog's cancel button fills the adapter through updateData. The activity fields prices,
 * showPrice and located are written by updateData and its price callback and read by getView; a
 * row tap opens guide detail by the row's id.
 */
package com.tc.tt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.tt.TTActivity;
import com.tc.tt.TTData;
import com.tc.tt.api.TTApiClient;
import com.tc.view.TCProgressbarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.util.functions.Action1;

public class TTNearbyActivity extends TTActivity {
	
	/**
	 * Intent extra key for the area filter; the same key is passed on to the map screen.
	 */
	public static final String KEY_AREA_ID = "KEY_AREA_ID";
	
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Keeps doLocate from starting a second request or dialog while one is under way; only the two
	 * dialog buttons clear it.
	 */
	private boolean isLocating;
	
	private NearbyAdapter nearbyAdapter;
	private ListView tt_nearby_listview;
	/**
	 * 0 means no area filter, and it is also the default when the extra is absent.
	 */
	private int areaId;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        areaId = getIntent().getIntExtra(KEY_AREA_ID, 0);
        setContentView(R.layout.tc_simple_listview_layout);
        
        tt_nearby_listview = (ListView) findViewById(R.id.tc_simple_listview);
    	tt_nearby_listview.setDivider(getResources().getDrawable(R.drawable.tt_guide_detail_divider));
    	
    	nearbyAdapter = new NearbyAdapter();
    	tt_nearby_listview.setAdapter(nearbyAdapter);
    	tt_nearby_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(), TTGuideDetailActivity.class);
				// getItemId returns the guide's id, so the row id is used as the guide id here
				// after narrowing it back to int.
				intent.putExtra("TTGuideDetailActivity_Intent_Guide_ID", (int)id);
				startActivity(intent);
				
				TCTrackAgent.onEvent("AroundTabList", "siteName", TTData.getInstance().getGuideById((int)id).name);
			}
		});
    	
    	locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    	locationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			@Override
			public void onProviderEnabled(String provider) {}
			@Override
			public void onProviderDisabled(String provider) {}
			@Override
			public void onLocationChanged(Location location) {
				// Only the first non-null fix is used; updates are removed at once so the list is
				// rebuilt and sorted once per request.
				if(location != null){
					locationManager.removeUpdates(locationListener);
					nearbyAdapter.updateData(location);
				}
			}
		};
		
		isLocating = false;
		doLocate();
    }
    
    /**
     * Request code for the location settings screen launched from doLocate.
     */
    private static final int CALL_GPS_SETTING = 7;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so locating is retried whether or not the user enabled a
		// provider.
		if(requestCode == CALL_GPS_SETTING){
			doLocate();
		}
	}
	
	private void doLocate(){
		if(!isLocating){
		
			isLocating = true;
			
			String bestProvider = TCUtil.getBestProvider(locationManager);
			// No usable provider. The dialog cannot be dismissed, so one of its two buttons always
			// runs and clears isLocating.
			if(bestProvider == null){
				
				new AlertDialog.Builder(this).setTitle(R.string.gps_settings)
						.setMessage(R.string.gps_warning)
					.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cleared before leaving so that the doLocate call from
							// onActivityResult is not blocked.
							isLocating = false;
							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), CALL_GPS_SETTING);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isLocating = false;
							// Shows the list without distances, but only if it has not been filled
							// yet.
							if(nearbyAdapter.isEmpty()){
								nearbyAdapter.updateData(null);
							}
						}
					}).setCancelable(false)
					.show();
				
			}else{
				getProgressDialog().setMessage("定位中...");
				getProgressDialog().show();
				
				// Asks for updates at least every 1000 ms with no minimum distance; the listener
				// removes itself on the first fix.
				locationManager.requestLocationUpdates(bestProvider, 1000, 0, locationListener);
				// Give up locating after a timeout and show the unsorted list
				new Handler(){
					@Override
					public void handleMessage(Message msg) {
						locationManager.removeUpdates(locationListener);
						if(nearbyAdapter.isEmpty()){
							Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
							nearbyAdapter.updateData(null);
						}
					}
				}.sendEmptyMessageDelayed(0, 8 * 1000);
				
			}
			
		}
	}
	
	@Override
    protected void onInitActionBar() {
    	setSimpleListviewlayoutBackgroundResource(R.color.tt_background_color);
    	setTitle("周围景区");
    	setLeftJustBack();
    	setRightAction(R.drawable.tt_nearby_action_bar_map, TC_NO_RES_ID, 
				new View.OnClickListener() {
    					@Override
    					public void onClick(View arg0) {
    						// Opens the map screen restricted to the same area id as this list.
    						startActivity(new Intent(getApplicationContext(), TTBMapviewActivity.class).putExtra(TTNearbyActivity.KEY_AREA_ID, areaId));
    					}
    				},
    				TC_NO_RES_ID, TC_NO_RES_ID, null);
    }
	
	/**
	 * Minimum prices from the latest request, read by getView at the row's position.
	 */
	private JSONArray prices;
	/**
	 * True only after the current list's price request has answered.
	 */
	private boolean showPrice;
	/**
	 * Whether the guides carry a distance from the last fix; getView shows distances only when
	 * this is true.
	 */
	private boolean located;
	/**
	 * Holds its own list of guides copied from TTData and rebuilt on each updateData call.
	 */
	private class NearbyAdapter extends BaseAdapter{

		private ArrayList<TTData.TTGuide> guides;
		private Observable<JSONArray> pricesObserveable;

		public NearbyAdapter(){
			this.guides = new ArrayList<TTData.TTGuide>();
		}
		
		/**
		 * A null location keeps the guides unsorted and shows no distances. Also
		 * closes the progress dialog opened for locating.
		 */
		public void updateData(Location location){
			// Closes the dialog shown by doLocate; the cancel-button path also calls this,
			// although no dialog was opened there.
			getProgressDialog().dismiss();
			located = location != null;
			this.guides.clear();
			// An area id of 0 takes every guide; any other value keeps only the guides whose
			// areaid matches.
			if(areaId == 0){
				this.guides.addAll(TTData.getInstance().getAllGuides());
			}else{
				for(TTData.TTGuide ttGuide : TTData.getInstance().getAllGuides()){
					if(ttGuide.areaid == areaId){
						this.guides.add(ttGuide);
					}
				}
			}
			
			if(location != null){
				for(TTData.TTGuide t : guides){
					// The distance is written onto the guide objects from TTData, computed from
					// their latitude and longitude and the fix.
					t.distance = TCUtil.getDistance(t.la, t.lo, location.getLatitude(), location.getLongitude());
				}
				// Ascending by distance, for example distances 3.2, 0.5 and 1.0 come out as 0.5,
				// 1.0, 3.2; equal distances compare as 0.
				Collections.sort(guides, new Comparator<TTData.TTGuide>() {
					
					//正序
					@Override
					public int compare(TTData.TTGuide lhs, TTData.TTGuide rhs) {
						return (lhs.distance < rhs.distance ? -1 : 
								(lhs.distance > rhs.distance ? 1 : 0));
					}
				});
			}
			
			//Add a observable, to subscribe min price
			showPrice = false;
			// Prices stay hidden until the new request answers. Ids are sent in list order because
			// getView reads the returned array by row position.
			ArrayList<String> strIds = new ArrayList<String>();
			for(TTData.TTGuide ttGuide : guides){
				strIds.add(Integer.toString(ttGuide.id));
			}
			pricesObserveable = TTApiClient.getPoiPricesObservable(strIds);
			// The redraw is posted with runOnUiThread because the adapter must be changed on the
			// UI thread.
			pricesObserveable.subscribe(new Action1<JSONArray>() {
				@Override
				public void call(JSONArray v) {
					prices = v;
					Log.i("", "pricesObserveable subscribed is " + prices);
					showPrice = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							NearbyAdapter.this.notifyDataSetChanged();
						}
					});
					
				}
			});
			
			// Redraws right away with names and distances; prices appear later when the callback
			// runs.
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return guides.size();
		}

		@Override
		public Object getItem(int position) {
			return guides.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The guide id doubles as the row id that the click listener reads.
			return guides.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// A new row gets a ViewHolder, which stores itself as the view's tag; recycled
				// rows get it back from the tag.
				convertView = getLayoutInflater().inflate(R.layout.tt_guide_list_item,
						null);
				viewHolder = new ViewHolder(convertView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			TTData.TTGuide guide = guides.get(position);
			
			// Uses the first album's thumbnail, so each guide needs at least one album.
			viewHolder.tt_guide_list_item_icon.setImageURL(guide.getGuideAlbums().get(0).thumburl, null);
			viewHolder.tt_guide_list_item_name.setText(guide.name);
			// Blank until a fix has come, since distances are only computed in updateData when the
			// location is not null.
			viewHolder.tt_guide_list_item_type.setText(located ? TCUtil.getDistance(guide.distance) : "");
			viewHolder.tt_guide_list_item_favourite.setText(getString(R.string.tt_xx_people_favourite, guide.favcount));
			viewHolder.tt_guide_list_item_sign.setText(getString(R.string.tt_xx_people_sign, guide.checkincount));
			if(showPrice){
				try {
					// A minPrice of -1 means no price and clears both fields; for example 120
					// shows as ¥120 with the unit text beside it. A JSONException is only printed.
					int price = prices.getJSONObject(position).getInt("minPrice");
					if(price != -1){
						viewHolder.tt_guide_list_item_right_text.setText( String.format("¥%d",price));
						viewHolder.tt_guide_list_item_right_text_unit.setText("起");
					}else{
						viewHolder.tt_guide_list_item_right_text.setText("");
						viewHolder.tt_guide_list_item_right_text_unit.setText("");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Cleared explicitly because recycled rows may still hold another guide's price.
				viewHolder.tt_guide_list_item_right_text.setText("");
				viewHolder.tt_guide_list_item_right_text_unit.setText("");
			}
			return convertView;
		}
		
		private class ViewHolder{
			
			/**
			 * Parsed once per holder and used for the favourite count and the price text.
			 */
			private int DISTANCE_COLOR = Color.parseColor("#F58033");
			
			TCProgressbarImageView tt_guide_list_item_icon;
			TextView tt_guide_list_item_name;
			TextView tt_guide_list_item_type;
			TextView tt_guide_list_item_favourite;
			TextView tt_guide_list_item_sign;
			
			TextView tt_guide_list_item_right_text_unit;
			TextView tt_guide_list_item_right_text;
			
			public ViewHolder(View convertView){
				tt_guide_list_item_icon = (TCProgressbarImageView) convertView.findViewById(R.id.tt_guide_list_item_icon);
				tt_guide_list_item_name = (TextView) convertView.findViewById(R.id.tt_guide_list_item_name);
				tt_guide_list_item_name.getPaint().setFakeBoldText(true);
				// The size view and the right-hand image view are hidden for every row in this
				// list.
				convertView.findViewById(R.id.tt_guide_list_item_size).setVisibility(View.GONE);
				tt_guide_list_item_type = (TextView) convertView.findViewById(R.id.tt_guide_list_item_type);

				tt_guide_list_item_favourite = (TextView) convertView.findViewById(R.id.tt_guide_list_item_favourite);
				tt_guide_list_item_favourite.setTextColor(DISTANCE_COLOR);
				tt_guide_list_item_favourite.getPaint().setFakeBoldText(true);
				tt_guide_list_item_sign = (TextView) convertView.findViewById(R.id.tt_guide_list_item_sign);

				tt_guide_list_item_right_text_unit = (TextView) convertView.findViewById(R.id.tt_guide_list_item_right_text_unit);
				tt_guide_list_item_right_text = (TextView) convertView.findViewById(R.id.tt_guide_list_item_right_text);
				tt_guide_list_item_right_text.setTextColor(DISTANCE_COLOR);
				tt_guide_list_item_right_text.getPaint().setFakeBoldText(true);
				convertView.findViewById(R.id.tt_guide_list_item_right_img).setVisibility(View.GONE);
				
				convertView.setTag(this);
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		// Stops location updates in case the activity ends before any fix has come.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}
    
}
