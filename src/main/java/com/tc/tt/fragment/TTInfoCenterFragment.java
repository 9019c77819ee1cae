/*
 * Shows reply notifications from a local SQLite table, newest reply_id first, and opens a comment
 * detail screen when a row is tapped. onCreateView builds the action bar and list, then calls
 * refreshInfos. refreshInfos fills the shared infoList through readFromDB, tells the inner adapter
 * to redraw, and asks TTInfo.checkNewInfo for new data. The adapter reads infoList directly, so
 * every change to that list must be followed by notifyDataSetChanged. refreshInfos needs
 * onCreateView to have run first, because it uses infoAdapter.
 */
package com.tc.tt.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.R;
import com.tc.TCApplication;
import com.tc.TCStatusListener;
import com.tc.db.comment.DBCommentDetailActivity;
import com.tc.tt.TTData;
import com.tc.tt.TTMainBaseFragment;
import com.tc.view.TCImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TTInfoCenterFragment extends TTMainBaseFragment {
	private TTInfoListDataAdapter infoAdapter;
	private ArrayList<TTInfo> infoList;

	private Integer lastCreated;

	public TTInfoCenterFragment() {
		super();
		infoList = new ArrayList<TTInfo>();
		lastCreated = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tc_simple_listview_layout, null);
		setSimpleListviewlayoutBackgroundColor(view, Color.parseColor("#F0EDEA"));

		initTCActionbarFromView(view);

		tc_action_bar_title.setText("消息中心");

		setLeftAction(R.drawable.tc_action_bar_three,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The left button only forwards to the owning activity when that activity
						// implements TTMainFragment.TTMainMidActionBarListener; otherwise the tap
						// does nothing.
						Activity ownerActivity = getActivity();
						if (ownerActivity instanceof TTMainFragment.TTMainMidActionBarListener) {
							((TTMainFragment.TTMainMidActionBarListener) ownerActivity)
									.actionBarLeftButtonClicked();
						}
					}
				}, TC_NO_RES_ID, TC_NO_RES_ID, null);

		ListView infoListView = (ListView) view
				.findViewById(R.id.tc_simple_listview);
		infoAdapter = new TTInfoListDataAdapter();
		infoListView.setAdapter(infoAdapter);

		infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns the infoList entry at this position. toComment turns it into the
				// object sent under "INTENT_KEY_COMMENT" for DBCommentDetailActivity to display.
				TTInfo info = (TTInfo) infoAdapter.getItem(position);
				Intent tipsDetailIntent = new Intent(getActivity(),
						DBCommentDetailActivity.class);
				tipsDetailIntent.putExtra("INTENT_KEY_COMMENT",
						info.toComment());
				startActivity(tipsDetailIntent);
			}
		});

		refreshInfos();
		return view;
	}

	public void refreshInfos() {
		readFromDB(0);
		infoAdapter.notifyDataSetChanged();
		// Local rows are shown at once, then the check runs. The list is reloaded only when the
		// unread count is above zero and the screen is still shown. Any successful check resets
		// the stored unread count to 0 and broadcasts the change. A failed check changes nothing.
		final TCApplication app = getTCApplication();
		TTInfo.checkNewInfo(app, new TCStatusListener() {

			@Override
			public void onTCStatus(boolean success, Object obj) {
				if (success) {
					// On success the listener expects obj to be an Integer, and it must be
					// non-null, since comparing it with zero unboxes it.
					Integer unreadCount = (Integer) obj;
					// isAdded is checked because readFromDB opens the database through
					// getActivity(), which has no activity once the fragment is detached. The
					// preference reset and the broadcast below still run in that case.
					if (unreadCount > 0 && isAdded()) {
						readFromDB(0);
						infoAdapter.notifyDataSetChanged();
					}
					SharedPreferences sp = app
							.getSharedPreferences(
									"TT_INFO_CENTER_PREFERENCE_KEY",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("TT_INFO_CENTER_PREFERENCE_UNREAD_COUNT", 0);
					// commit writes the preference synchronously before the broadcast is sent, so
					// receivers that read the unread count see 0.
					editor.commit();
					app.sendBroadcast(
							new Intent("TTInfo_Has_Changed_Broadcast_Key"));
				}
			}
		});
	}

	/**
	 * A value of 0 clears infoList first; any other value appends to the rows already held. The
	 * argument never reaches the query, so each call reads the whole table in reply_id descending
	 * order.
	 */
	private void readFromDB(Integer lastCreated) {
		if (lastCreated == 0) {
			infoList.clear();
		}
		SQLiteDatabase sqLiteDatabase = getActivity().openOrCreateDatabase(
				TTData.TT_USER_DB_PATH, Context.MODE_PRIVATE, null);
		// Runs the statement stored in the create_infocenter_db string resource before the select,
		// each time the database is opened.
		sqLiteDatabase.execSQL(getString(com.tc.tt.activity.R.string.create_infocenter_db));
		Cursor cursor = sqLiteDatabase.rawQuery(
				"select * from infocenter order by reply_id desc", null);
		while (cursor.moveToNext()) {
			TTInfo info = new TTInfo();
			info.reply_id = cursor.getInt(cursor.getColumnIndex("reply_id"));
			info.reply_parentid = cursor.getInt(cursor
					.getColumnIndex("reply_parentid"));
			info.reply_author = cursor.getString(cursor
					.getColumnIndex("reply_author"));
			info.reply_author_avatarUrl = cursor.getString(cursor
					.getColumnIndex("reply_author_avatarUrl"));
			info.reply_author_sinaid = cursor.getString(cursor
					.getColumnIndex("reply_author_sinaid"));
			info.reply_content = cursor.getString(cursor
					.getColumnIndex("reply_content"));
			Integer integer = cursor.getInt(cursor
					.getColumnIndex("reply_created"));
			// The column holds seconds, and Date takes milliseconds. Multiplying by 1000L makes
			// the product a long: 1,400,000,000 seconds becomes 1,400,000,000,000 ms, which would
			// overflow an int.
			info.reply_created = new Date(integer * 1000L);

			info.comment_id = cursor.getInt(cursor
					.getColumnIndex("comment_id"));
			info.comment_pointType = cursor.getString(cursor
					.getColumnIndex("comment_pointType"));
			info.comment_pointId = cursor.getInt(cursor
					.getColumnIndex("comment_pointId"));
			info.comment_pointName = cursor.getString(cursor
					.getColumnIndex("comment_pointName"));
			info.comment_author = cursor.getString(cursor
					.getColumnIndex("comment_author"));
			info.comment_authorId = cursor.getInt(cursor
					.getColumnIndex("comment_authorId"));
			info.comment_authorAvatarUrl = cursor.getString(cursor
					.getColumnIndex("comment_authorAvatarUrl"));
			info.comment_mark = cursor.getInt(cursor
					.getColumnIndex("comment_mark"));
			info.comment_content = cursor.getString(cursor
					.getColumnIndex("comment_content"));
			info.comment_image = cursor.getString(cursor
					.getColumnIndex("comment_image"));
			// Same seconds-to-milliseconds conversion as reply_created, again widened to long
			// before the multiply.
			info.comment_created = new Date(cursor.getInt(cursor
					.getColumnIndex("comment_created")) * 1000L);
			info.comment_la = cursor.getFloat(cursor
					.getColumnIndex("comment_la"));
			info.comment_lo = cursor.getFloat(cursor
					.getColumnIndex("comment_lo"));
			infoList.add(info);
		}

		// The cursor and the database are closed on every read, so each refresh reopens the
		// database.
		cursor.close();
		sqLiteDatabase.close();
	}

	/**
	 * Binds rows from the fragment's infoList and returns the position as the item id, so ids are
	 * not stable across reloads.
	 */
	public class TTInfoListDataAdapter extends BaseAdapter {

		/**
		 * Renders as hour:minute, a slash, then year.month.day. One instance is reused for every
		 * row.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"HH:mm/yyyy.MM.dd");

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are looked up only when a row is first inflated. A recycled convertView
			// already carries them as tags, so binding below just reads the tags.
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater
						.from(getActivity());
				convertView = layoutInflater.inflate(
						com.tc.tt.activity.R.layout.tt_fragment_infocenter_item, null);

				// cache the child views as tags keyed by their ids
				convertView
						.setTag(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_avatar,
								convertView
										.findViewById(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_avatar));
				convertView
						.setTag(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_reply_author,
								convertView
										.findViewById(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_reply_author));
				convertView
						.setTag(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_reply_created,
								convertView
										.findViewById(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_reply_created));
				convertView
						.setTag(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_reply_content,
								convertView
										.findViewById(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_reply_content));
				convertView
						.setTag(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_comment_content,
								convertView
										.findViewById(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_comment_content));
			}

			TTInfo info = infoList.get(position);

			TCImageView avatar = (TCImageView) convertView
					.getTag(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_avatar);
			avatar.setImageURL(info.reply_author_avatarUrl);

			TextView reply_author = (TextView) convertView
					.getTag(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_reply_author);
			reply_author.setText(info.reply_author);

			TextView reply_created = (TextView) convertView
					.getTag(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_reply_created);
			reply_created.setText(dateFormat.format(info.reply_created));

			TextView reply_content = (TextView) convertView
					.getTag(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_reply_content);
			reply_content.setText(info.reply_content);

			TextView comment_content = (TextView) convertView
					.getTag(com.tc.tt.activity.R.id.tt_fragment_infocenter_item_comment_content);
			// A fixed bold prefix is followed by comment_content, both inside a black font tag.
			// comment_content is inserted into the markup as is, so any tags in it are rendered by
			// Html.fromHtml too.
			comment_content.setText(Html
					.fromHtml("<font color='black'><b>"
							+ "回复我的评论："
							+ "</b>" + info.comment_content + "</font>"));

			return convertView;
		}

	}
}
