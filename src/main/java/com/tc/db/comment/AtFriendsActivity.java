/*
 * Lets the user pick Sina Weibo friends to mention, starting from a list of users passed in under
 * BACK_USRERS. That incoming list is copied into tempFriends, the working selection; the selected
 * users are drawn as tappable name chips in front of the text input, and check marks in the list
 * come from the same selection. Typing filters the list by screen name. Tapping a row toggles that
 * user, rebuilds the chips and scrolls the list back to them. The full friend list is fetched only
 * while the account is authorised and no adapter exists yet; confirming returns tempFriends, while
 * back or the cross returns the untouched incoming list.
 */
package com.tc.db.comment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.db.DBActivity;
import com.tc.db.R;
import com.tc.db.activity.DBBindActivity;
import com.tc.view.MyViewGroup;
import com.tc.view.TCListView;
import com.tc.weibo.TCUser;

import java.util.ArrayList;

public class AtFriendsActivity extends DBActivity {
	/**
	 * Used both to read the preselected users from the starting intent and to return the result.
	 */
	public static final String BACK_USRERS = "BACK_USRERS";
	private LinearLayout at_friends_no_bind;
	private TextView at_friends_no_bind_tip;
	private TextView at_friends_no_bind_bind_now;
	private LinearLayout at_friends_no_match;
	private TCListView at_friends_list;
	private ProgressDialog progressDialog;
	/**
	 * The incoming list is never modified, so it serves as the cancel result.
	 */
	private ArrayList<TCUser> friends;
	private FriendsAdapter sinaFriendsAdapter;
	private EditText at_friends_input;
	private MyViewGroup at_friends_nll;
	private ScrollView at_frients_scrollView;
	private ArrayList<TCUser> tempFriends;
	private View.OnClickListener gotoFriendOnClickListener;
	private int friendBtnColor = Color.parseColor("#545964");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_friends));
		progressDialog.setCancelable(false);
		setContentView(R.layout.at_friends_activity);
		setTitle(getString(R.string.db_at_friends));
		// The extra may be missing, giving null; tempFriends then starts empty instead of copying
		// it.
		friends = getIntent().getParcelableArrayListExtra(BACK_USRERS);
		tempFriends = new ArrayList<TCUser>();
		if (friends != null && !friends.isEmpty()) {
			tempFriends.addAll(friends);
		}

		at_friends_nll = (MyViewGroup) findViewById(R.id.at_friends_nll);
		at_friends_nll.setMaxLine(1);
		at_friends_nll.initViewSize(this);
		at_frients_scrollView = (ScrollView) findViewById(R.id.at_friends_scrollview);
		at_friends_nll.setScrollView(at_frients_scrollView);
		// Each chip carries its user as a tag; tapping it clears the filter and scrolls to that
		// user. The adapter is null until the friend list has loaded.
		gotoFriendOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCUser user = (TCUser) v.getTag();
				if (sinaFriendsAdapter != null) {
					sinaFriendsAdapter.moveTo(user);
				}
			}
		};

		at_friends_input = (EditText) findViewById(R.id.at_friends_input);
		at_friends_input.setBackgroundColor(0);
		at_friends_input.addTextChangedListener(new TextWatcher() {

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
				if (sinaFriendsAdapter != null) {
					sinaFriendsAdapter.setFilter(s.toString());
				}
				if (sinaFriendsAdapter != null
						&& sinaFriendsAdapter.filterUsers.size() == 0
						&& sinaFriendsAdapter.allUsers.size() > 0) {
					at_friends_no_match.setVisibility(View.VISIBLE);
				} else {
					at_friends_no_match.setVisibility(View.GONE);
				}
			}
		});

		setFriendsNames();

		at_friends_list = (TCListView) findViewById(R.id.at_friends_list);
		at_friends_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes filterUsers, the list the adapter is currently
						// showing, not allUsers.
						TCUser user = sinaFriendsAdapter.filterUsers
								.get(position);
						if (isChecked(user)) {
							tempFriends.remove(user);
						} else {
							tempFriends.add(user);
						}
						setFriendsNames();
						// Clearing the text fires afterTextChanged with an empty filter, which
						// shows all users again before moveTo scrolls to the tapped one.
						at_friends_input.setText("");
						if (sinaFriendsAdapter != null) {
							sinaFriendsAdapter.moveTo(user);
						}
					}
				});
		at_friends_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue to the list, so scrolling and item
				// clicks still work after the keyboard is hidden.
				TCUtil.hideSoftKeyBroad(getApplicationContext(), at_friends_input);
				return false;
			}
		});
		at_friends_no_bind = (LinearLayout) findViewById(R.id.at_friends_no_bind);
		at_friends_no_match = (LinearLayout) findViewById(R.id.at_friends_no_match);
		at_friends_no_bind_tip = (TextView) findViewById(R.id.at_friends_no_bind_tip);
		at_friends_no_bind_bind_now = (TextView) findViewById(R.id.at_friends_no_bind_bind_now);
		at_friends_no_bind_bind_now
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// On return, onResume calls setTab, which checks authorisation again and
						// loads friends if binding succeeded.
						startActivity(new Intent(AtFriendsActivity.this,DBBindActivity.class).putExtra("BIND_TYPE", "SINA"));
					}
				});

		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(tcCacheBroadcastReceiver, new IntentFilter(
				"ACTION_TC_CACHE"));

	}

	/**
	 * Rebuilds every chip from tempFriends, then appends the input last so the typing area always
	 * follows the chips.
	 */
	private void setFriendsNames() {
		at_friends_nll.removeAllViews();
		for (int i = 0; i < tempFriends.size(); i++) {
			TextView textView = new TextView(this.getApplication());
			textView.setTextColor(friendBtnColor);
			textView.setTextSize(13);
			textView.setShadowLayer(1, 0, 1, Color.WHITE);
			textView.setOnClickListener(gotoFriendOnClickListener);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(
					R.drawable.tc_ios_style_rounded_btn_grey_bg);
			TCUser user = tempFriends.get(i);
			textView.setText(user.screen_name);
			textView.setTag(user);
			at_friends_nll.addView(textView, at_friends_nll.getChildCount());

			// The scroll view takes the group's computed height after each chip; with no selection
			// the loop never runs and the height is left unchanged.
			at_frients_scrollView.getLayoutParams().height = at_friends_nll
					.getScrollViewHeight();
		}
		at_friends_nll.addView(at_friends_input);
	}

	@Override
	public void onBackPressed() {
		// Returns the incoming list, so toggles made on this screen are discarded.
		setResult(RESULT_OK,
				new Intent().putParcelableArrayListExtra(BACK_USRERS, friends));
		finish();
	}

	@Override
	protected void onDestroy() {
		TCUtil.hideSoftKeyBroad(this, at_friends_input);
		unregisterReceiver(tcCacheBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setTab();
	}

	private void setTab() {
		// On later resumes an existing adapter is reused, so friends are fetched only once per
		// activity instance.
		if (tcApplication.getTCSinaWeibo().isAuthorised()) {
			at_friends_list.setVisibility(View.VISIBLE);
			at_friends_no_bind.setVisibility(View.GONE);

			at_friends_list.setAdapter(sinaFriendsAdapter);
			if (sinaFriendsAdapter == null) {
				progressDialog.show();
				tcApplication.getTCSinaWeibo().getAllFriends(weiboStatusListener);
			}
		} else {
			at_friends_list.setVisibility(View.GONE);
			at_friends_no_bind_tip.setText(getString(
					R.string.no_XXweibo_bind,
					getString(R.string.tc_sina_weibo)));
			at_friends_no_bind.setVisibility(View.VISIBLE);
		}
		// Setting the text to itself fires the TextWatcher, which reapplies the current filter and
		// no-match state; the caret is then moved to the end.
		at_friends_input.setText(at_friends_input.getEditableText());
		at_friends_input.setSelection(at_friends_input.getEditableText().length());
	}

	private TCStatusListener weiboStatusListener = new TCStatusListener() {

		@Override
		public void onTCStatus(boolean status, Object object) {
			// On failure the adapter stays null, so the next onResume shows the dialog and
			// requests the friends again.
			if (status) {
				ArrayList<TCUser> allFriends = (ArrayList<TCUser>) object;
				sinaFriendsAdapter = new FriendsAdapter(allFriends);
				at_friends_list.setAdapter(sinaFriendsAdapter);
				progressDialog.dismiss();
			} else {
				progressDialog.dismiss();
			}
		}
	};

	private BroadcastReceiver tcCacheBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sent when a cached file becomes available; the key holds the URL it was cached
			// under.
			String url = intent.getStringExtra("KEY_TC_CACHE_URL");

			// friends may not be loaded yet
			if (sinaFriendsAdapter == null) {
				return;
			}
			// Refreshes the whole list once if any visible user's avatar URL matches; break avoids
			// repeated refreshes when several users share it.
			for (TCUser tcUser : sinaFriendsAdapter.filterUsers) {

				if (tcUser.profile_image_url.equals(url)) {
					sinaFriendsAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};

	private class FriendsAdapter extends BaseAdapter {

		/**
		 * Full loaded friend list; filterUsers is the visible subset, read directly by the
		 * activity.
		 */
		private ArrayList<TCUser> allUsers;
		ArrayList<TCUser> filterUsers;

		public FriendsAdapter(ArrayList<TCUser> allUsers) {
			super();
			this.allUsers = allUsers;
			filterUsers = new ArrayList<TCUser>();
			filterUsers.addAll(allUsers);
		}

		/**
		 * Case-insensitive substring match, and an empty string matches everyone. For example,
		 * "an" keeps "Anna" and "Dan".
		 */
		public void setFilter(String string) {
			ArrayList<TCUser> tempUsers = new ArrayList<TCUser>();
			for (TCUser user : allUsers) {
				if (user.screen_name.toLowerCase().contains(
						string.toLowerCase())) {
					tempUsers.add(user);
				}
			}

			filterUsers.clear();
			filterUsers.addAll(tempUsers);
			notifyDataSetChanged();
		}

		/**
		 * Resets the filter to all users and sets the adapter again before selecting the row, so
		 * the list jumps to the user's index in allUsers order. If the user is not found, no row
		 * is selected.
		 */
		public void moveTo(TCUser user) {
			filterUsers.clear();
			filterUsers.addAll(allUsers);
			notifyDataSetChanged();
			at_friends_list.setAdapter(this);
			for (int i = 0; i < filterUsers.size(); i++) {
				TCUser item = filterUsers.get(i);
				if (item.equals(user)) {
					at_friends_list.setSelection(i);
					break;
				}
			}
		}

		@Override
		public int getCount() {
			// getItem and getItemId return placeholders, because callers read filterUsers
			// directly.
			return filterUsers == null ? 0 : filterUsers.size();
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
			ViewHolder viewHolder;
			// Inflates a row once and caches its child views in a ViewHolder tag so recycled rows
			// skip the lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.friends_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.friends_item_icon = (ImageView) convertView
						.findViewById(R.id.friends_item_icon);
				viewHolder.friends_item_name = (TextView) convertView
						.findViewById(R.id.friends_item_name);
				viewHolder.friends_item_name.getPaint().setFakeBoldText(true);
				viewHolder.friends_item_checked = (ImageView) convertView
						.findViewById(R.id.friends_item_checked);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			TCUser tcUser = filterUsers.get(position);

			// Uses the cached avatar file when present, otherwise a placeholder; the cache
			// broadcast later redraws rows whose image arrives.
			if (tcApplication.getTCCache().isCacheExistWithAutoCache(
					tcUser.profile_image_url)) {
				viewHolder.friends_item_icon
						.setBackgroundDrawable(new BitmapDrawable(tcApplication
								.getTCCache()
								.getCachePath(tcUser.profile_image_url)));
			} else {
				viewHolder.friends_item_icon
						.setBackgroundResource(R.drawable.no_friend);
			}
			viewHolder.friends_item_name.setText(tcUser.screen_name);
			// The check mark reflects membership in tempFriends, not the filter state.
			viewHolder.friends_item_checked.setVisibility(isChecked(tcUser) ? View.VISIBLE
					: View.GONE);
			return convertView;
		}

		private class ViewHolder {
			ImageView friends_item_icon;
			TextView friends_item_name;
			ImageView friends_item_checked;

		}
	}

	/**
	 * Linear scan using TCUser.equals, run once for every visible row on each redraw.
	 */
	private boolean isChecked(TCUser user) {
		boolean isChecked = false;
		for (TCUser iterable_element : tempFriends) {
			if (iterable_element.equals(user)) {
				isChecked = true;
				break;
			}
		}
		return isChecked;
	}

	@Override
	protected void onInitActionBar() {
		// The cross behaves like back and returns the unchanged incoming list.
		setLeftAction(R.drawable.tc_action_bar_cross, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);

		setRightAction(R.drawable.tc_action_bar_sure,
				R.drawable.tc_action_bar_blue_bt_bg,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming returns the working selection built on this screen.
						setResult(
								RESULT_OK,
								new Intent().putParcelableArrayListExtra(
										BACK_USRERS, tempFriends));
						finish();
					}
				}, TC_NO_RES_ID, TC_NO_RES_ID, null);
	}
}
