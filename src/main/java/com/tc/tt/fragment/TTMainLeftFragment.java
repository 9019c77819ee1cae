/*
 * The menu rows are fixed by the constructor, and the three counters are read again on resume,
 * when the menu is shown after being hidden, and on each broadcast the receiver hears. The
 * receiver is registered on the activity in onCreate and removed in onDestroy, so the two calls
 * always come in pairs. The adapter picks one of three row layouts by row type and reuses recycled
 * views only within the same type. Item rows take their counter and marker from the fields that
 * refresh fills in.
 */
package com.tc.tt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.TCFragment;
import com.tc.db.comment.DBCommentActivity;
import com.tc.tt.TTMainBaseFragment;
import com.tc.tt.activity.R;

import java.util.ArrayList;

/**
 * The slide-in main menu: a search row, section titles and items with their counters. A tap on a
 * row goes to the TTMenuItemClickListener with the row's TTMenuData.
 */
public class TTMainLeftFragment extends TCFragment {

	/**
	 * SEARCHBAR and SECTION each get a layout of their own; every other type uses the item layout
	 * and only matters to the click listener and to the counter and marker choices.
	 */
	public enum TTMenuType {
		SEARCHBAR, SECTION, ALLGUIDES, MYGUIDES, INFOCENTER, DRAFTS, SETTING, FEEDBACK, CHOICES, RECOMMEND
	}

	public static class TTMenuData {
		public TTMenuType type;
		public String title;
		/** 0 means no icon */
		public int iconResId;

		public TTMenuData(TTMenuType type, String title, int iconResId) {
			this.type = type;
			this.title = title;
			this.iconResId = iconResId;
		}
	}

	public interface TTMenuItemClickListener {
		void onItemClick(TTMenuData itemData);
	}

	/**
	 * While this is null, taps on rows are ignored.
	 */
	private TTMenuItemClickListener itemClickListener;

	public void setItemClickListener(TTMenuItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * List order is display order, and the ListView position indexes this list directly in both
	 * the click handler and the adapter.
	 */
	private ArrayList<TTMenuData> menuDatas = new ArrayList<TTMenuData>();

	private TTMenuAdapter menuAdapter = new TTMenuAdapter();

	// counters shown on the items, read again by refresh()
	private int draftCount = 0;
	private int unreadCount = 0;
	/**
	 * Turns on the "newer" marker, and only on the MYGUIDES row.
	 */
	private boolean hasNewMyArea = false;

	/**
	 * A SECTION row starts each group, and items with icon 0 show no icon; the last-in-section
	 * divider rule depends on this order.
	 */
	public TTMainLeftFragment() {
		menuDatas.add(new TTMenuData(TTMenuType.SEARCHBAR, "搜索景点", 0));
		menuDatas.add(new TTMenuData(TTMenuType.SECTION, "景点", 0));
		menuDatas.add(new TTMenuData(TTMenuType.ALLGUIDES, "所有景点", R.drawable.tt_fragment_mainleft_menuitem_icon_all_guides));
		menuDatas.add(new TTMenuData(TTMenuType.MYGUIDES, "我的景点", R.drawable.tt_fragment_mainleft_menuitem_icon_mine));
		menuDatas.add(new TTMenuData(TTMenuType.SECTION, "我的", 0));
		menuDatas.add(new TTMenuData(TTMenuType.INFOCENTER, "消息中心", R.drawable.tt_fragment_mainleft_menuitem_icon_info));
		menuDatas.add(new TTMenuData(TTMenuType.DRAFTS, "草稿箱", R.drawable.tt_fragment_mainleft_menuitem_icon_drafts));
		menuDatas.add(new TTMenuData(TTMenuType.SECTION, "更多", 0));
		menuDatas.add(new TTMenuData(TTMenuType.CHOICES, "精选App", R.drawable.tt_fragment_mainleft_menuitem_icon_fav));
		menuDatas.add(new TTMenuData(TTMenuType.RECOMMEND, "推荐给好友", 0));
		menuDatas.add(new TTMenuData(TTMenuType.SETTING, "设置", 0));
		menuDatas.add(new TTMenuData(TTMenuType.FEEDBACK, "意见反馈", 0));
	}

	/**
	 * The same broadcasts TTMainBaseFragment listens to change the counters.
	 */
	private BroadcastReceiver countReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any of the three broadcasts rereads all three counters, not just the one that
			// changed.
			refresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter("ttdraft");
		intentFilter.addAction("TTInfo_Has_Changed_Broadcast_Key");
		intentFilter.addAction(TTMainBaseFragment.HAS_NEW_MY_AREA);
		// Registered on the host activity, so getActivity must be non-null here; onDestroy
		// unregisters on the same activity.
		getActivity().registerReceiver(countReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, while the activity is still reachable through
		// getActivity.
		getActivity().unregisterReceiver(countReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root layout's own layout params are not applied.
		View view = inflater.inflate(R.layout.tt_fragment_mainleft, null);
		ListView listView = (ListView) view.findViewById(R.id.tt_activity_main_leftview_menu_listview);
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (itemClickListener != null) {
					// Section rows are disabled and never reach here; since no header view is
					// added, position equals the index into menuDatas.
					itemClickListener.onItemClick(menuDatas.get(position));
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counters may have changed while another screen was in front, so they are read again
		// every time the fragment resumes.
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden fragment does not call onResume, so the counters are read again here as
		// well.
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Reads the drafts, the unread info count and the new-area flag again and redraws the rows.
	 */
	private void refresh() {
		// Without an attached activity there is no context for the database and preferences, so
		// the old counters stay.
		if (getActivity() == null) {
			return;
		}
		// The draft count is the size of the full list of drafts read from the user database.
		draftCount = getHostActivty().getAllDrafts(DBCommentActivity.TT_USER_DB_PATH,
				getString(R.string.tt_draft_create_if_not_exists), "ttdraft").size();
		// An unread count that was never stored reads as 0, which hides the info-center counter.
		unreadCount = getActivity().getSharedPreferences(TTInfo.TT_INFO_CENTER_PREFERENCE_KEY, Context.MODE_PRIVATE)
				.getInt(TTInfo.TT_INFO_CENTER_PREFERENCE_UNREAD_COUNT, 0);
		// The flag lives in a preferences file named HAS_NEW_MY_AREA, under a key of the same
		// name, and defaults to false.
		hasNewMyArea = getActivity().getSharedPreferences(TTMainBaseFragment.HAS_NEW_MY_AREA, Context.MODE_PRIVATE)
				.getBoolean(TTMainBaseFragment.HAS_NEW_MY_AREA, false);
		// Redraws the rows so getView picks up the new counters.
		menuAdapter.notifyDataSetChanged();
	}

	private class TTMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return menuDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Three types match the values of getItemViewType, so the ListView only hands getView
			// a recycled view of the same kind; getView reuses convertView without checking its
			// layout.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			TTMenuType type = menuDatas.get(position).type;
			// For example, SEARCHBAR gives 0, SECTION gives 1, and DRAFTS or any other item gives
			// 2.
			return type == TTMenuType.SEARCHBAR ? 0 : (type == TTMenuType.SECTION ? 1 : 2);
		}

		@Override
		public boolean isEnabled(int position) {
			// Section titles do not highlight or take clicks.
			return menuDatas.get(position).type != TTMenuType.SECTION;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Must be false whenever isEnabled can return false, or the ListView will not ask
			// isEnabled for each row.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TTMenuData data = menuDatas.get(position);
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if (data.type == TTMenuType.SEARCHBAR) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.tt_fragment_mainleft_menusearch, null);
				}
				((TextView) convertView.findViewById(R.id.tt_activity_main_leftview_menusearch_title)).setText(data.title);
				return convertView;
			}
			if (data.type == TTMenuType.SECTION) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.tt_fragment_mainleft_menusection, null);
				}
				((TextView) convertView.findViewById(R.id.tt_activity_main_leftview_menusection_title)).setText(data.title);
				return convertView;
			}
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tt_fragment_mainleft_menuitem, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.tt_activity_main_leftview_menuitem_icon);
			// A recycled item may have had its icon hidden, so a row with an icon sets it visible
			// again.
			if (data.iconResId != 0) {
				icon.setImageResource(data.iconResId);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.tt_activity_main_leftview_menuitem_title)).setText(data.title);

			// Only DRAFTS and INFOCENTER carry a count: with 3 drafts the drafts row shows "3",
			// and all other items get 0.
			int count = data.type == TTMenuType.DRAFTS ? draftCount : (data.type == TTMenuType.INFOCENTER ? unreadCount : 0);
			TextView counter = (TextView) convertView.findViewById(R.id.tt_activity_main_leftview_menuitem_counter);
			counter.setText(String.valueOf(count));
			// A count of 0 hides the counter entirely, not just its text.
			counter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			// The marker is set on every item row so that a recycled MYGUIDES view does not carry
			// it onto other rows.
			convertView.findViewById(R.id.tt_activity_main_leftview_menuitem_newer).setVisibility(
					data.type == TTMenuType.MYGUIDES && hasNewMyArea ? View.VISIBLE : View.GONE);
			// no divider under the last item of a section
			boolean lastInSection = position == menuDatas.size() - 1
					|| menuDatas.get(position + 1).type == TTMenuType.SECTION;
			// DRAFTS at index 6 is followed by the SECTION at 7, and FEEDBACK is the last row, so
			// both hide their divider; INVISIBLE keeps the divider's space, so row heights stay
			// the same.
			convertView.findViewById(R.id.tt_activity_main_leftview_menuitem_divider).setVisibility(
					lastInSection ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}
	}
}
