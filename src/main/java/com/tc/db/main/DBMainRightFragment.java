/*
 * Right slide panel: a list of POI type filters the user toggles on and off, plus an entry that
 * opens a search dialog listing matching points. setFilter must run before the panel is used,
 * because it supplies the filter list, the route index, the DBData whose poiTypes and points feed
 * both adapters, and the listener. Toggling edits that filter list in place. In the dialog, each
 * text change filters the points by title again, and picking a point passes it to the listener and
 * closes the dialog.
 */
package com.tc.db.main;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tc.TCFragment;
import com.tc.TCFragmentActivity;
import com.tc.db.DBData;
import com.tc.db.R;
import com.tc.view.TCListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DBMainRightFragment extends TCFragment {

	private EditText db_search_input;
	private TCListView db_search_list;
	private LayoutInflater inflater;
	private DBMainRightSearchDialogShowListner searchDialogShowListner;
	private TCListView db_main_right_list;
	private ArrayList<String> filters;
	private FilterAdapter filterAdapter;
	private Dialog searchDialog;
	private DBData dbData;
	private int routeIndex;
	private SearchAdapter searchAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.db_activity_main_rightview, null);
		view.findViewById(R.id.db_main_right_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog and its views are built once, on the first tap, and reused; later
				// taps only refresh and show it.
				if (searchDialog == null) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.db_search_dialog, null);
					view.findViewById(R.id.db_search_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							searchDialog.dismiss();
						}
					});
					db_search_input = (EditText) view.findViewById(R.id.db_search_input);
					db_search_input.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// The text is trimmed, so leading or trailing spaces do not block a
							// title match.
							searchAdapter.refresh(s.toString().trim());
						}
					});
					db_search_list = (TCListView) view.findViewById(R.id.db_search_list);
					db_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (searchDialogShowListner != null) {
								// The position indexes searchPoints directly, which is the same
								// list the adapter draws from.
								searchDialogShowListner.onPoiSelect(searchAdapter.searchPoints.get(position));
							}
							searchDialog.dismiss();
						}
					});

					// The constructor calls refresh, which reads dbData and filters, so setFilter
					// must have run before the first tap.
					searchAdapter = new SearchAdapter();
					db_search_list.setAdapter(searchAdapter);
					searchDialog = ((TCFragmentActivity) getActivity()).getTCDialog(view, true, true, true, true);
				}
				// When a listener is set, the results are reset to the full match for an empty
				// text and the listener is told; in DBMainActivity that brings the mid fragment
				// back.
				if (searchDialogShowListner != null) {
					searchAdapter.refresh("");
					searchDialogShowListner.onSearchDialog();
				}
				searchDialog.show();
			}
		});

		db_main_right_list = (TCListView) view.findViewById(R.id.db_main_right_list);
		db_main_right_list.setAdapter(filterAdapter);
		db_main_right_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A type already in the list is removed and an absent one is added, so two taps
				// restore the original state.
				String type = filterAdapter.all.get(position);
				if (filters.contains(type)) {
					filters.remove(type);
				} else {
					filters.add(type);
				}
				// The row's selector is updated in place from its tag instead of redrawing the
				// whole list.
				ImageView db_main_right_item_selector = (ImageView) view.getTag(R.id.db_main_right_item_selector);
				db_main_right_item_selector.setSelected(filters.contains(type));
			}
		});
		return view;
	}

	/**
	 * 
	 * @param dbData
	 *            在右侧view中设置dbData，供搜索使用
	 */
	public void setFilter(ArrayList<String> filters, int routeIndex, DBData dbData, final DBMainRightSearchDialogShowListner searchDialogShowListner) {
		// The adapter is kept across calls; only its data and the stored references are replaced.
		if (filterAdapter == null) {
			filterAdapter = new FilterAdapter();
		}
		this.filters = filters;
		this.routeIndex = routeIndex;
		this.dbData = dbData;
		// poiTypes becomes the adapter's backing list as given and decides which rows appear and
		// in what order.
		filterAdapter.all = dbData.poiTypes;
		filterAdapter.notifyDataSetChanged();
		this.searchDialogShowListner = searchDialogShowListner;
	}

	public interface DBMainRightSearchDialogShowListner {
		public void onSearchDialog();

		public void onPoiSelect(DBData.Point point);
	}

	private class FilterAdapter extends BaseAdapter {

		private ArrayList<String> all;
		private HashMap<String, String> type2ZhMap;

		/**
		 * Display labels for known type keys. Unknown keys are shown as the raw key. "info" and
		 * "infor" share a label, as "toilet" and "restroom" do (the non-GIS and GIS marker names).
		 */
		FilterAdapter() {
			type2ZhMap = new HashMap<String, String>();
			type2ZhMap.put("attract", "景点");
			type2ZhMap.put("infor", "信息");
			type2ZhMap.put("restroom", "洗手间");
			type2ZhMap.put("toilet", "洗手间");
			type2ZhMap.put("diner", "小卖部");
			type2ZhMap.put("gallery", "画廊");
			type2ZhMap.put("cafe", "咖啡店");
			type2ZhMap.put("info", "信息");
			type2ZhMap.put("ticket", "售票处");
			type2ZhMap.put("restaurant", "饭馆");
			type2ZhMap.put("museum", "展览馆");
			type2ZhMap.put("bookstore", "书店");
			type2ZhMap.put("bar", "酒吧");
			type2ZhMap.put("shopping", "购物");
			type2ZhMap.put("store", "纪念品");
			type2ZhMap.put("subway", "地铁站");
			type2ZhMap.put("theater", "剧场");
			type2ZhMap.put("bestshot", "摄影推荐");
			type2ZhMap.put("hotel", "住宿");
			type2ZhMap.put("dock", "码头");
			type2ZhMap.put("traffic", "交通");
			type2ZhMap.put("atm", "取款机");
			type2ZhMap.put("park", "公园");
			type2ZhMap.put("gate", "大门");
			type2ZhMap.put("igate", "入口");
			type2ZhMap.put("ogate", "出口");
			type2ZhMap.put("none", "无");
		}

		@Override
		public int getCount() {
			// No rows until setFilter has supplied poiTypes.
			return all == null ? 0 : all.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.db_activity_main_rightview_item, null);
				// Child views are cached on the row as keyed tags, so recycled rows skip
				// findViewById; the item click in onCreateView reads the same tags.
				convertView.setTag(R.id.db_main_right_item_text, convertView.findViewById(R.id.db_main_right_item_text));
				convertView.setTag(R.id.db_main_right_item_selector, convertView.findViewById(R.id.db_main_right_item_selector));
			}
			TextView db_main_right_item_text = (TextView) convertView.getTag(R.id.db_main_right_item_text);
			String type = all.get(position);
			// Unknown keys fall back to the raw key: a type "pier" shows as "pier", while "toilet"
			// shows its mapped label.
			if (type2ZhMap.containsKey(type)) {
				db_main_right_item_text.setText(type2ZhMap.get(type));
			} else {
				db_main_right_item_text.setText(type);
			}

			ImageView db_main_right_item_selector = (ImageView) convertView.getTag(R.id.db_main_right_item_selector);
			// On every bind, the selected state mirrors whether the type is in the filter list.
			db_main_right_item_selector.setSelected(filters.contains(type));
			return convertView;
		}
	}

	private class SearchAdapter extends BaseAdapter {
		private ArrayList<DBData.Point> searchPoints = new ArrayList<DBData.Point>();

		public SearchAdapter() {
			refresh("");
		}

		public void refresh(String filter) {
			ArrayList<DBData.Point> temp = new ArrayList<DBData.Point>();
			for (DBData.Point point : dbData.points) {
				// A point is kept when its type is enabled and its title contains the text, where
				// an empty text matches every title. Attractions are left out while a route is
				// selected, because the route's own attractions are added below instead.
				if (filters.contains(point.type) && !(routeIndex != -1 && "attract".equals(point.type)) && point.title.contains(filter)) {
					temp.add(point);
				}
			}

			// Example: with filters [attract, cafe] and routeIndex 1, the result is every matching
			// cafe, then the matching points of route 1's first content; with routeIndex -1,
			// attractions come from the main point list.
			if (routeIndex != -1 && filters.contains("attract")) {
				ArrayList<DBData.Point> currentPoints = dbData.routes.get(routeIndex).contents.get(0).routePoints;
				for (int i = 0; i < currentPoints.size(); i++) {
					DBData.Point point = currentPoints.get(i);
					if (point.title.contains(filter)) {
						temp.add(point);
					}
				}
			}

			// Results are collected in temp and then copied into searchPoints in one step, just
			// before the list is notified.
			searchPoints.clear();
			searchPoints.addAll(temp);
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return searchPoints.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.db_search_item, null);
				convertView.setTag(convertView.findViewById(R.id.db_search_item_name));
			}
			TextView db_search_item_name = (TextView) convertView.getTag();
			// Bold is set on every bind, for new and recycled rows alike.
			db_search_item_name.getPaint().setFakeBoldText(true);
			db_search_item_name.setText(searchPoints.get(position).title);
			return convertView;
		}

	}
}
