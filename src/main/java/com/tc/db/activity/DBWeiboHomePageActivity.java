/*
 * Shows one user's profile page: a list whose header holds the user's details and whose rows are
 * that user's posts, with a footer button that opens the user's own web page. onCreate reads the
 * user id from the launching intent and builds the list. It then starts two independent requests
 * through the weibo client: one fills the header and makes it visible, the other appends posts to
 * weibolist, which the inner adapter reads. The header and the rows keep their child views as tags
 * keyed by view id, so binding reads tags instead of searching the layout again. The user field
 * set by the first callback is what the footer button depends on.
 */
package com.tc.db.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.db.DBActivity;
import com.tc.db.R;
import com.tc.view.TCImageView;
import com.tc.weibo.TCSinaWeibo;
import com.tc.weibo.TCUser;
import com.tc.weibo.TCWeibo;

import java.util.ArrayList;

public class DBWeiboHomePageActivity extends DBActivity {
	/**
	 * Extra key under which the launching intent carries the user id; a missing extra gives a null
	 * uid, which is passed on to both requests as is.
	 */
	public static final String INTENT_KEY_USER_ID = "intent_user_id";
	private View wblistHeaderView;
	/**
	 * Null until the user-info callback runs; the footer button checks it before reading the
	 * profile URL.
	 */
	private TCUser user;
	private DBWeiboListAdapter adapter;
	/**
	 * Backing list read by the adapter; only the posts callback adds to it, and nothing here
	 * clears it.
	 */
	private ArrayList<TCWeibo> weibolist;
	
	public DBWeiboHomePageActivity() {
		// The list and adapter are created here, before onCreate, so the adapter can be attached
		// to the ListView at once and the posts callback always has a list to add to.
		this.weibolist = new ArrayList<TCWeibo>(0);
		this.adapter = new DBWeiboListAdapter();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_simple_listview_layout);
		
		String uid = getIntent().getStringExtra(INTENT_KEY_USER_ID);
		
		ListView wblist = (ListView)findViewById(R.id.tc_simple_listview);
		wblist.setDivider(getResources().getDrawable(R.drawable.tt_guide_detail_divider));
		this.wblistHeaderView = getHeaderView();
		// The header is added with selectable false, so tapping it is not a list item click. It
		// starts invisible so that an empty header is not shown while user info is loading.
		wblist.addHeaderView(wblistHeaderView, null, false);
		this.wblistHeaderView.setVisibility(View.INVISIBLE);
		wblist.addFooterView(getFooterView());
		wblist.setAdapter(adapter);
		
		TCSinaWeibo sinaWB = tcApplication.getTCSinaWeibo();
		// The status flag is not checked here; the object is cast straight to TCUser.
		// fillHeaderView skips a null user, and the header then shows its layout defaults.
		sinaWB.getUserInfo(uid, new TCStatusListener() {
			@Override
			public void onTCStatus(boolean status, Object object) {
				user = (TCUser)object;
				fillHeaderView(wblistHeaderView, user);
				wblistHeaderView.setVisibility(View.VISIBLE);
			}
		});
		
		// This is the only posts request the page makes, with "0" and 10 as its paging arguments;
		// there is no scroll loading, and the footer button opens the web page instead.
		sinaWB.getUserWeibos(uid, "0", 10, new TCStatusListener() {
			
			@Override
			public void onTCStatus(boolean status, Object object) {
				// Without the posts (status false, no list) the page stays as it is.
				if (status) {
					// Appending and then notifying makes the ListView redraw with the new rows;
					// without notifyDataSetChanged, getCount would change without the list being
					// told.
					weibolist.addAll((ArrayList<TCWeibo>)object);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private View getHeaderView() {
		// The header is inflated without a parent, and each child view is stored as a tag under
		// its own id, so fillHeaderView can fetch it with getTag instead of findViewById.
		View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.db_activity_weibo_homepage_header, null);
        
        headerView.setTag(R.id.db_weibo_user_avatar, headerView.findViewById(R.id.db_weibo_user_avatar));
		headerView.setTag(R.id.db_weibo_user_typeicon, headerView.findViewById(R.id.db_weibo_user_typeicon));
		headerView.setTag(R.id.db_weibo_user_name, headerView.findViewById(R.id.db_weibo_user_name));
		headerView.setTag(R.id.db_weibo_user_sex, headerView.findViewById(R.id.db_weibo_user_sex));
		headerView.setTag(R.id.db_weibo_user_address, headerView.findViewById(R.id.db_weibo_user_address));
		headerView.setTag(R.id.db_weibo_user_summary, headerView.findViewById(R.id.db_weibo_user_summary));
		headerView.setTag(R.id.db_weibo_followers_count, headerView.findViewById(R.id.db_weibo_followers_count));
		headerView.setTag(R.id.db_weibo_friends_count, headerView.findViewById(R.id.db_weibo_friends_count));
		headerView.setTag(R.id.db_weibo_statuses_count, headerView.findViewById(R.id.db_weibo_statuses_count));
        
        return headerView;
	}
	
	private void fillHeaderView(View headerView, TCUser user) {
		if (user != null) {
			TCImageView userAvatar = (TCImageView)headerView.getTag(R.id.db_weibo_user_avatar);
			// Swaps the "/50/" path segment for "/180/", so ".../50/abc.jpg" becomes
			// ".../180/abc.jpg"; a URL without that segment is used unchanged.
			String avatarURL = user.profile_image_url.replaceAll("/50/", "/180/");
			userAvatar.setImageURL(avatarURL, null);
			
			ImageView userType = (ImageView)headerView.getTag(R.id.db_weibo_user_typeicon);
			userType.setImageResource(R.drawable.db_homepage_sina);
			
			TextView userName = (TextView)headerView.getTag(R.id.db_weibo_user_name);
			userName.setText(user.name);
			
			ImageView userSex = (ImageView)headerView.getTag(R.id.db_weibo_user_sex);
			// Only "m", in any case, picks the male icon; any other value, including null, gives
			// the female icon.
			if ("m".equalsIgnoreCase(user.gender)) {
				userSex.setImageResource(R.drawable.db_homepage_male);
			}
			else {
				userSex.setImageResource(R.drawable.db_homepage_female);
			}
			
			TextView userAddr = (TextView)headerView.getTag(R.id.db_weibo_user_address);
			userAddr.setText(user.location);
			
			TextView userSummary = (TextView)headerView.getTag(R.id.db_weibo_user_summary);
			userSummary.setText(user.description);
			
			TextView userFollowCount = (TextView)headerView.getTag(R.id.db_weibo_followers_count);
			// Counts are turned into strings first because TextView.setText(int) would treat the
			// number as a string resource id.
			userFollowCount.setText("" + user.followers_count);
			
			TextView userFriendCount = (TextView)headerView.getTag(R.id.db_weibo_friends_count);
			userFriendCount.setText("" + user.friends_count);
			
			TextView userStatusCount = (TextView)headerView.getTag(R.id.db_weibo_statuses_count);
			userStatusCount.setText("" + user.statuses_count);
		}
	}
	
	private View getFooterView() {
		View footerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.db_activity_weibo_homepage_footer, null);
        Button btn = (Button)footerView.findViewById(R.id.db_weibo_homepage_btn_more);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// user info not loaded yet
				if (user == null) {
					return;
				}
				// Opens the user's URL in DBWebviewActivity with the same page title this activity
				// sets in onInitActionBar.
				Intent intent = new Intent(DBWeiboHomePageActivity.this, DBWebviewActivity.class);
				intent.putExtra("WEBVIEW_URL", user.url);
				intent.putExtra("WEBVIEW_TITLE", "个人主页");
				startActivity(intent);
			}
		});
		
		return footerView;
	}
	
	@Override
	protected void onInitActionBar() {
		setSimpleListviewlayoutBackgroundColor(getResources().getColor(R.color.tt_background_color));
		setLeftJustBack();
		setTitle("个人主页");
	}
	
	/**
	 * Adapter over the outer weibolist. It holds no data of its own, so its count and items always
	 * match the list as the posts callback leaves it.
	 */
	public class DBWeiboListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return weibolist.size();
		}

		@Override
		public Object getItem(int position) {
			return weibolist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TCWeibo weibo = weibolist.get(position);
			
			return getCommentView(convertView, weibo);
		}
		
		private View getCommentView(View convertView, TCWeibo comment) {
			// A fresh row is inflated and its child views cached as tags only when there is no
			// recycled row. Every field below is set again on each call, because a recycled row
			// still shows the previous post's text, image and visibility.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.db_activity_weibo_homepage_commentitem, null);
				convertView.setTag(R.id.db_weibo_homepage_comment_text, convertView.findViewById(R.id.db_weibo_homepage_comment_text));
				convertView.setTag(R.id.db_weibo_homepage_comment_image, convertView.findViewById(R.id.db_weibo_homepage_comment_image));
				convertView.setTag(R.id.db_weibo_homepage_comment_imagecover, convertView.findViewById(R.id.db_weibo_homepage_comment_imagecover));
				convertView.setTag(R.id.db_weibo_homepage_comment_locview, convertView.findViewById(R.id.db_weibo_homepage_comment_locview));
				convertView.setTag(R.id.db_weibo_homepage_comment_time, convertView.findViewById(R.id.db_weibo_homepage_comment_time));
			}
			
			TextView cmtText = (TextView)convertView.getTag(R.id.db_weibo_homepage_comment_text);
			cmtText.setText(comment.text);
			TCImageView cmtImg = (TCImageView)convertView.getTag(R.id.db_weibo_homepage_comment_image);
			ImageView cmtImgCover = (ImageView)convertView.getTag(R.id.db_weibo_homepage_comment_imagecover);
			// A null or empty thumbnail hides both the image and its cover with GONE, so the row
			// collapses instead of leaving blank space.
			if (comment.thumbnail_pic != null && comment.thumbnail_pic.length() > 0) {
				cmtImg.setVisibility(View.VISIBLE);
				cmtImgCover.setVisibility(View.VISIBLE);
				cmtImg.setImageURL(comment.thumbnail_pic, null);
			}
			else {
				cmtImg.setVisibility(View.GONE);
				cmtImgCover.setVisibility(View.GONE);
			}
			ImageView cmtLoc = (ImageView)convertView.getTag(R.id.db_weibo_homepage_comment_locview);
			// The location icon is shown whenever geo is non-null, whatever its contents.
			cmtLoc.setVisibility(comment.geo == null ? View.GONE : View.VISIBLE);
			TextView cmtTime = (TextView)convertView.getTag(R.id.db_weibo_homepage_comment_time);
			cmtTime.setText(TCUtil.time2Format(comment.created_at, "yyyy-MM-dd HH:mm:ss"));
			
			return convertView;
		}

	}
}
