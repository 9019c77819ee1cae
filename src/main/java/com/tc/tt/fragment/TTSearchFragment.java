/*
 * Shows a live-filtered list of guides and guide POIs below a text input. Each edit to the input
 * runs the adapter's filter. The filter scans all guides from TTData by name and asks TTData for
 * matching POIs, keeping only those in the selected area. The results then replace the list's
 * contents. Item taps and the cancel button are passed on to listeners that the host sets through
 * the setters, which are looked up at the moment of each event.
 */
package com.tc.tt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.tt.TTData;
import com.tc.tt.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 搜索指南
 */
public class TTSearchFragment extends Fragment {
	private ListView searchList = null;
	public EditText searchInput;
	/**
	 * Read by the filter on each run, so a change through setAreaId takes effect at the next edit;
	 * 0 turns the area check off for both guides and POIs.
	 */
	private int areaId = 0; // 0 : 全城
	private TTMenuSearchListAdapter guidesAdapter = null;
	/**
	 * Both callbacks may stay null, because the wrappers installed in onCreateView check them at
	 * event time; they can be set before or after the view exists.
	 */
	private View.OnClickListener cancelButtonClicked = null;
	private AdapterView.OnItemClickListener itemClicked = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View searchView = inflater.inflate(R.layout.tt_fragment_guide_search,
				null);
		guidesAdapter = new TTMenuSearchListAdapter();
		searchList = (ListView) searchView
				.findViewById(R.id.tt_menu_search_list);
		searchList.setAdapter(guidesAdapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (itemClicked != null) {
					itemClicked.onItemClick(parent, view, position, id);
				}
			}
		});

		TextView cancelBtn = (TextView) searchView
				.findViewById(R.id.tt_menu_search_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelButtonClicked != null) {
					cancelButtonClicked.onClick(v);
				}
			}
		});

		searchInput = (EditText) searchView
				.findViewById(R.id.tt_menu_search_input);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refilters. An empty or blank input yields no results and clears the list.
				guidesAdapter.getFilter().filter(s);
			}
		});
		
		searchInput.requestFocus();
		searchInput.requestFocusFromTouch();
		
		
		return searchView;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	
	public void setCancelButtonClickedListener(View.OnClickListener l) {
		cancelButtonClicked = l;
	}
	public void setItemClickedListener(AdapterView.OnItemClickListener l) {
		itemClicked = l;
	}

	/**
	 * Holds the last published filter results in mObjects, a mix of TTGuide and TTGuidePoi
	 * objects, and uses the row position as the item id.
	 */
	class TTMenuSearchListAdapter extends BaseAdapter implements Filterable {
		List<Object> mObjects = new ArrayList<Object>();
		private final Object mLock = new Object();

		public int getCount() {
			return mObjects.size();
		}

		public Object getItem(int position) {
			return mObjects.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getActivity().getApplicationContext()).inflate(
								R.layout.tt_fragment_guide_search_listitem,
								null);
				// Child views are cached as tags keyed by their own ids, so a recycled row reuses
				// them without another findViewById.
				convertView.setTag(R.id.tt_menu_search_item_name, convertView
						.findViewById(R.id.tt_menu_search_item_name));
				convertView.setTag(R.id.tt_menu_search_item_subname,
						convertView
								.findViewById(R.id.tt_menu_search_item_subname));
			}

			TextView nameTxtView = (TextView) convertView
					.getTag(R.id.tt_menu_search_item_name);
			TextView subnameTxtView = (TextView) convertView
					.getTag(R.id.tt_menu_search_item_subname);

			Object data = mObjects.get(position);
			// A guide row shows only its name; a POI row shows the guide name with the POI name
			// underneath.
			if (data instanceof TTData.TTGuide) {
				nameTxtView.setText(((TTData.TTGuide) data).name);
				subnameTxtView.setText("");
			} else if (data instanceof TTData.TTGuidePoi) {
				TTData.TTGuidePoi poi = ((TTData.TTGuidePoi) data);
				nameTxtView.setText(poi.guideName);
				subnameTxtView.setText(poi.poiName);
			}
			return convertView;
		}

		/**
		 * Created on the first call and reused afterwards, so later calls to getFilter return the
		 * same filter.
		 */
		TTGuideFilter mFilter;
		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new TTGuideFilter();
			}
			return mFilter;
		}

		class TTGuideFilter extends Filter {
			/**
			 * Runs on a worker thread as Filter does, and builds a new list without touching
			 * mObjects, which only publishResults changes.
			 */
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// Blank text too: TTData.getGuidePois asserts a non-blank filter.
				if (prefix == null || prefix.toString().trim().length() == 0) {
					results.values = null;
					results.count = 0;
				} else {
					// The query is lowercased and then matched with contains, so it can hit
					// anywhere in a name, not only at the start.
					String prefixString = prefix.toString().toLowerCase();
					final ArrayList<Object> newValues = new ArrayList<Object>();
					ArrayList<TTData.TTGuide> guides = TTData.getInstance()
							.getAllGuides();
					final int count = guides.size();

					// 查找名称中的
					for (int i = 0; i < count; i++) {
						TTData.TTGuide guide = guides.get(i);
						// Guides come first in the results. Example: with areaId 3 and query
						// "lake", a guide named "west lake" in area 5 is skipped; with areaId 0 it
						// is kept.
						if (areaId != 0) {
							if (guide.name.contains(prefixString)
									&& guide.areaid == areaId) {
								newValues.add(guide);
							}
						} else {
							if (guide.name.contains(prefixString)) {
								newValues.add(guide);
							}
						}
					}

					// 查找POI中的
					ArrayList<TTData.TTGuidePoi> guidePois = TTData.getInstance()
							.getGuidePois(-1, prefixString);
					// POIs follow the guides, and null entries are skipped.
					for (int i = 0; i < guidePois.size(); i++) {
						TTData.TTGuidePoi guidePoi = guidePois.get(i);
						if (guidePoi == null)
							continue;

						TTData.TTGuide guide = TTData.getInstance().getGuideById(
								guidePoi.guideId);

						// A POI is kept only if its guide is found by id and, when an area is set,
						// only if that guide lies in that area.
						if (areaId != 0) {
							if (guide != null && guide.areaid == areaId) {
								newValues.add(guidePoi);
							}
						} else {
							if(guide != null){
								newValues.add(guidePoi);
							}
						}
					}

					// An empty match gives count 0 with an empty list rather than null.
					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread. Old items are dropped first, so a blank query, whose
				// values are null, leaves the list empty.
				mObjects.clear();
				if (results.values != null)
					mObjects.addAll((List<Object>) results.values);
				// With no items the adapter reports invalidation instead of a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

}
