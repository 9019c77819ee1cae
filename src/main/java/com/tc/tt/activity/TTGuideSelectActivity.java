/*
 * Lets the user pick the guide a new comment will be about, from a map, a distance-sorted list or
 * a search overlay. It forwards the picture file name from the launching intent to
 * DBCommentActivity. allGuides starts as a copy of all guides in TTData order. When the map
 * fragment reports a location, reloadData rebuilds the list sorted by distance and the map is
 * pointed at the nearest guide. The list adapter and the list click handler both index allGuides,
 * so a row position maps to the same guide; every pick goes through jumpToNewComment, and a
 * successful comment closes this activity.
 */
package com.tc.tt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKAddrInfo;
import com.tc.TCUtil;
import com.tc.db.api.DBApiClient.POIType;
import com.tc.db.comment.DBCommentActivity;
import com.tc.tt.TTData;
import com.tc.tt.TTData.TTGuide;
import com.tc.tt.TTData.TTGuidePoi;
import com.tc.tt.TTFragmentActivity;
import com.tc.tt.fragment.TTMapviewFragment;
import com.tc.tt.fragment.TTMapviewFragment.TTMapviewEventListener;
import com.tc.tt.fragment.TTSearchFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TTGuideSelectActivity extends TTFragmentActivity {
	
	public static final String INTENT_PIC_FILE = "intent_picture_file_name";
	private TTMapviewFragment baiduMapView;
	/**
	 * Replaced by reloadData rather than edited, and the adapter and click handler read whichever
	 * list is current.
	 */
	private ArrayList<TTGuide> allGuides = null;
	private BDLocation userLocation;
	private TTGuideListAdapter listAdapter = new TTGuideListAdapter();
	private View mapView;
	/**
	 * Request code checked in onActivityResult; only a successful result for it finishes the
	 * activity.
	 */
	private static final int CALL_COMMENT = 7;
	/**
	 * Null when the intent carries no INTENT_PIC_FILE, and passed through unchanged as
	 * COMMENT_PIC.
	 */
	private String picFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_guide_select);
		picFile = getIntent().getStringExtra(INTENT_PIC_FILE);

		// assign the All guides
		allGuides = new ArrayList<TTData.TTGuide>(TTData.getInstance()
				.getAllGuides());
		
		TextView searchTextView = (TextView) findViewById(R.id.tt_activity_guide_select_search_input);
		searchTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToSearch();
			}
		});
		
		mapView = findViewById(R.id.tt_activity_guide_select_mapview);
		final ListView lv = (ListView) mapView.findViewById(R.id.tt_activity_guide_select_mapview_listview);
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same allGuides list the adapter draws from, so the tapped
				// row and the commented guide agree.
				jumpToNewComment(allGuides.get(position));
			}
		});
		
		// use Baidu mapview
		baiduMapView = (TTMapviewFragment) getSupportFragmentManager().findFragmentById(R.id.tt_activity_guide_select_mapview_mapview);
		baiduMapView.setMode("MODE_VIEW");
		baiduMapView.setPoiClickable(false);
		baiduMapView.setTTMapviewEventListener(new TTMapviewEventListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The location is stored before reloadData, which returns early while userLocation
				// is null.
				userLocation = location;
				reloadData();
				// After the sort in reloadData, index 0 holds the guide nearest the reported
				// location.
				baiduMapView.setGuide(allGuides.get(0), true);
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) { }

			@Override
			public void onOverlayItemTap(TTGuide ttGuide) {
				jumpToNewComment(ttGuide);
			}});
		
		baiduMapView.setGuides(null, true);
	}

	@Override
	protected void onInitActionBar() {
		setLeftJustBack();
		setTitle("选择要评价的景点");
	}
	
	protected void jumpToSearch() {
		final TTSearchFragment searchFragment = new TTSearchFragment();
		searchFragment.setCancelButtonClickedListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hides the keyboard and pops the back-stack entry added below, which
				// removes the search fragment.
				hideSoftKeyBroad(searchFragment.searchInput);
				getSupportFragmentManager().popBackStack();
			}
		});
		searchFragment.setItemClickedListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = parent.getItemAtPosition(position);
				TTGuide guide = null;
				// Search rows can be guides or guide POIs; a POI resolves to its owning guide, and
				// any other row type is ignored.
				if (o instanceof TTGuide) {
					guide = (TTGuide)o;
				} else if (o instanceof TTGuidePoi) {
					TTGuidePoi poi = (TTGuidePoi)o;
					guide = poi.getGuide();
				} 
				
				if ( null != guide ) {
					jumpToNewComment(guide);
				}
			}
		});
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.tt_fragment_guideselect_container, searchFragment, "searchFragment");
		// Back and the cancel button both remove the search fragment through the back stack.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.show(searchFragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.commit();
		showSoftKeyBroad(searchFragment.searchInput);
	}
	
	private void jumpToNewComment(TTGuide g) {
		Intent intent = new Intent(this, DBCommentActivity.class);
		intent.putExtra("KEY_FROM_TT_OR_DB", true);
		intent.putExtra("COMMENT_POI_ID", g.id);
		// The POI type id is the ordinal of POIType.AREA, so it changes if that enum is reordered.
		intent.putExtra("COMMENT_POI_TYPE_ID", POIType.AREA.ordinal());
		intent.putExtra("COMMENT_TITLE", g.name);
		// COMMENT_TYPE is 0 here, while the guide-book share path sends 2, and no rating or count
		// extras are sent.
		intent.putExtra("COMMENT_TYPE", 0);
		intent.putExtra("COMMENT_PIC", picFile);
		
		startActivityForResult(intent, CALL_COMMENT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or a cancelled comment leaves the user on this screen.
		if (requestCode == CALL_COMMENT && resultCode == RESULT_OK) {
			finish();
		}
	}

	public class TTGuideListAdapter extends BaseAdapter {
		public int getCount() {
			return allGuides.size();
		}
		public Object getItem(int position) {
			return allGuides.get(position);
		}
		/**
		 * Item ids are positions, not guide ids, so they shift whenever reloadData re-sorts the
		 * list.
		 */
		public long getItemId(int position) { return position; }

		public View getView(int position, View v, ViewGroup parent) {
			View view = v;
			if (view == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.tt_fragment_guide_search_listitem, null);
				// The two TextViews are cached as tags keyed by their own view ids, so recycled
				// rows skip findViewById.
				view.setTag(R.id.tt_menu_search_item_name, view.findViewById(R.id.tt_menu_search_item_name));
				view.setTag(R.id.tt_menu_search_item_subname, view.findViewById(R.id.tt_menu_search_item_subname));
			}
			TextView nameTxtView = ((TextView) view.getTag(R.id.tt_menu_search_item_name));
			TextView subnameTxtView = ((TextView) view.getTag(R.id.tt_menu_search_item_subname));
			TTGuide data = allGuides.get(position);
			nameTxtView.setText( data.name );
			subnameTxtView.setText(data.category);
			return view;
		}
	}

	private void reloadData () {
		// With no location there is no point to measure from, and the list keeps its current
		// order.
		if (userLocation == null) return;
		
		synchronized (allGuides) {
			// Only the list is copied; the distance field is written on the shared guide objects
			// themselves.
			allGuides = new ArrayList<TTData.TTGuide>(TTData.getInstance().getAllGuides());
			for ( TTGuide i : allGuides ) {
				i.distance = TCUtil.getDistance(i.la, i.lo, 
						userLocation.getLatitude(), userLocation.getLongitude());
			}
			Collections.sort(allGuides, new Comparator<TTGuide>() {
				public int compare(TTGuide x, TTGuide y) {
					// Sorts in ascending order of distance: for distances 2.0 and 5.0 the 2.0
					// guide comes first, and equal distances compare as 0, so the stable sort
					// keeps their TTData order.
					return (x.distance < y.distance) ? -1 : ((x.distance > y.distance) ? 1 : 0);
				}
			});	
			// Called once the sorted list is in allGuides, which the adapter reads on its next
			// getCount and getView.
			listAdapter.notifyDataSetChanged();
		}
	}

}
