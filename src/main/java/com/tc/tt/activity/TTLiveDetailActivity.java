/*
 * Shows one live entry, read from the launching Intent, as a list header holding avatar, name,
 * time, text, an optional picture and an optional map. The entry's comments are listed below it.
 * onCreate reads the entry, builds the header and then starts the comment load; the asynchronous
 * callback refills the shared comments list and shows or hides the no-comment area found while the
 * header was built. Tapping the input bar opens TTLiveCommentActivity for a result, and an OK
 * result reloads the comments. The action bar reposts the entry, and any avatar opens that user's
 * home page.
 */
package com.tc.tt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.TCDraftData;
import com.tc.TCStatusListener;
import com.tc.TCUtil;
import com.tc.db.activity.DBWeiboHomePageActivity;
import com.tc.tt.TTActivity;
import com.tc.tt.TTLiveData;
import com.tc.view.TCImageView;
import com.tc.view.TCProgressbarImageView;
import com.tc.weibo.TCSinaWeibo;
import com.tc.weibo.TCWeibo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TTLiveDetailActivity extends TTActivity {
	public final static String INTENT_KEY_LIVEDATA = "INTENT_KEY_LIVEDATA";
	/**
	 * Request code for the comment screen; onActivityResult reloads comments only when it sees
	 * this code with RESULT_OK.
	 */
	private final static int CALL_REPLAY = 7;
	private TTLiveData weibo;
	/**
	 * Header time format, for example year-month-day then hour:minute:second.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Shared by the load callback, which fills it, and the adapter, which reads it; it is cleared
	 * and refilled in place, never reassigned.
	 */
	private ArrayList<TCWeibo> comments = new ArrayList<TCWeibo>();
	private DBWeiboCommentListAdapter adapter;
	private ListView db_activity_comment_detail_listview;
	private View db_activity_comment_detail_no_comment_area;
	private TCProgressbarImageView fullScreenImage;
	private Dialog fullScreenImageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.db_activity_comment_detail);

		db_activity_comment_detail_listview = (ListView) findViewById(R.id.db_activity_comment_detail_listview);

		// The entry must be set before getHeaderView and loadWeiboComments, which both read it.
		weibo = getIntent().getParcelableExtra(INTENT_KEY_LIVEDATA);
		// A nonzero poiId adds the place to the title, so guide "A" with place "B" gives "A,B".
		if(weibo.poiId != 0){
			setTitle(weibo.guideName + "," + weibo.poiName);
		}else{
			setTitle(weibo.guideName);
		}

		// header
		View headerView = getHeaderView();
		// Passing false makes the header unselectable, so only comment rows respond as list items.
		db_activity_comment_detail_listview.addHeaderView(headerView, null, false);
		findViewById(R.id.db_activity_comment_detail_bottom_btn).setVisibility(View.GONE);
		findViewById(R.id.db_activity_comment_detail_bottom_input).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), TTLiveCommentActivity.class).putExtra("INTENT_LIVE_DATA", weibo), CALL_REPLAY);
			}
		});

		// 加载评论列表
		loadWeiboComments(db_activity_comment_detail_listview, weibo.weiboId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CALL_REPLAY && resultCode == RESULT_OK) {
			loadWeiboComments(db_activity_comment_detail_listview, weibo.weiboId);
		}
	}

	public void loadWeiboComments(final ListView commentList, String weiboId) {
		final TCSinaWeibo sinaWB = tcApplication.getTCSinaWeibo();
		// The adapter is created and attached once; later reloads reuse it and only notify it of
		// changed data.
		if (adapter == null) {
			adapter = new DBWeiboCommentListAdapter();
			commentList.setAdapter(adapter);
		}
		sinaWB.getCommentsById(weiboId, null, null, 10, 1, new TCStatusListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onTCStatus(boolean status, Object object) {
				ArrayList<TCWeibo> commentArray = (ArrayList<TCWeibo>) object;
				// 重新加载第一页时替换旧数据
				comments.clear();
				// A failed load brings no list, and the comments are left empty.
				if (status) {
					comments.addAll(commentArray);
				}
				adapter.notifyDataSetChanged();
				// An empty list, whether from no comments or a failed request, shows the
				// no-comment area in the header.
				if (comments.isEmpty()) {
					db_activity_comment_detail_no_comment_area.setVisibility(View.VISIBLE);
				} else {
					db_activity_comment_detail_no_comment_area.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onInitActionBar() {
		// 左上角
		setLeftJustBack();
		setRightAction(R.drawable.tc_action_bar_repost, TC_NO_RES_ID, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reposting notice appears before the request is sent, and the callback then
				// replaces it with success or failure.
				tcApplication.showRepostingNotification();
				tcApplication.getTCSinaWeibo().repostWeibo(weibo.weiboId, null, 0,
				new TCStatusListener() {

					@Override
					public void onTCStatus(boolean status, Object result) {
						if (status) {
							tcApplication.showRepostSuccessNotification();
						} else {
							tcApplication.showRepostFailedNotification();
						}
					}

				});
			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);
	}

	/**
	 * Shared by the header avatar and every row avatar; each view's tag holds the user id to open.
	 */
	private OnClickListener avatarOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String gotoUid = (String) v.getTag();
			// The tap is ignored unless the account is authorised and the tagged id is not empty.
			if (tcApplication.getTCSinaWeibo().isAuthorised() && !TCUtil.isStringEmpty(gotoUid)) {
				startActivity(new Intent(getApplicationContext(), DBWeiboHomePageActivity.class).putExtra("intent_user_id", gotoUid));
			}
		}
	};

	/**
	 * 获取列表头部视图
	 */
	private View getHeaderView() {
		View view = getLayoutInflater().inflate(R.layout.db_activity_comment_detail_header, null);

		// 头像
		TCImageView db_activity_comment_detail_user_avatar = (TCImageView) view.findViewById(R.id.db_activity_comment_detail_user_avatar);
		// The user id goes into the avatar's tag for avatarOnClickListener.
		db_activity_comment_detail_user_avatar.setImageURL(weibo.user_profile_image_url);
		db_activity_comment_detail_user_avatar.setOnClickListener(avatarOnClickListener);
		db_activity_comment_detail_user_avatar.setTag(weibo.user_uid);

		// 用户名
		TextView db_activity_comment_detail_user_name = (TextView) view.findViewById(R.id.db_activity_comment_detail_user_name);
		db_activity_comment_detail_user_name.setText(weibo.user_screen_name);

		// 评分
		view.findViewById(R.id.db_activity_comment_detail_comment_rate).setVisibility(View.GONE);

		// 时间
		TextView db_activity_comment_detail_comment_createtime = (TextView) view.findViewById(R.id.db_activity_comment_detail_comment_createtime);
		// created_at is parsed as a date string and reformatted with dateFormat.
		Date date = new Date(Date.parse(weibo.created_at));
		db_activity_comment_detail_comment_createtime.setText(dateFormat.format(date));

		// 点评数
		view.findViewById(R.id.db_activity_comment_detail_comment_replycount_area).setVisibility(View.GONE);

		// 点评内容
		TextView db_activity_comment_detail_comment_content = (TextView) view.findViewById(R.id.db_activity_comment_detail_comment_content);
		db_activity_comment_detail_comment_content.setText(weibo.commentContent);

		// 图片
		if (weibo.original_pic != null && weibo.original_pic.trim().length() > 0) {
			ImageView db_activity_comment_detail_imagecover = (ImageView) view.findViewById(R.id.db_activity_comment_detail_imagecover);
			TCProgressbarImageView db_activity_comment_detail_image = (TCProgressbarImageView) view.findViewById(R.id.db_activity_comment_detail_image);
			// The cover is raised above the image so it is drawn on top.
			db_activity_comment_detail_imagecover.bringToFront();
			db_activity_comment_detail_image.setScaleType(ScaleType.CENTER_CROP);
			db_activity_comment_detail_image.setImageURL(weibo.original_pic, null);
			view.findViewById(R.id.db_activity_comment_detail_image_area).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The full-screen view and its dialog are built on the first tap only and
					// reused later; each tap reloads the picture URL into it.
					if (fullScreenImage == null) {
						fullScreenImage = new TCProgressbarImageView(TTLiveDetailActivity.this);
						fullScreenImage.setScaleType(ScaleType.CENTER_CROP);
						fullScreenImage.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping the enlarged picture closes the dialog, as does touching
								// outside it.
								fullScreenImageDialog.dismiss();
							}
						});
						fullScreenImageDialog = getTCDialog(fullScreenImage, true, false, true, true);
						fullScreenImageDialog.setCanceledOnTouchOutside(true);
					}
					fullScreenImage.setImageURL(weibo.original_pic, null);
					fullScreenImageDialog.show();
				}
			});
		} else {
			view.findViewById(R.id.db_activity_comment_detail_image_area).setVisibility(View.GONE);
		}

		// 标注
		if (weibo.latitude == TCDraftData.INVALID_LOCATION_VALUE && weibo.longitude == TCDraftData.INVALID_LOCATION_VALUE) {
			view.findViewById(R.id.db_activity_comment_detail_geo_area).setVisibility(View.GONE);
		} else {
			ImageView db_activity_comment_detail_geocover = (ImageView) view.findViewById(R.id.db_activity_comment_detail_geocover);
			TCProgressbarImageView db_activity_comment_detail_geo = (TCProgressbarImageView) view.findViewById(R.id.db_activity_comment_detail_geo);
			db_activity_comment_detail_geocover.bringToFront();
			// The header is not laid out yet, so the cover is measured by hand to get a size for
			// the map request.
			TCUtil.measureView(db_activity_comment_detail_geocover);
			int w = db_activity_comment_detail_geocover.getMeasuredWidth();
			int h = db_activity_comment_detail_geocover.getMeasuredHeight();
			String urlTemplate = "http://api.map.baidu.com/staticimage?center=^1,^2&width=^3&height=^4&zoom=14&markers=^5";
			// expandTemplate fills ^1 to ^5 in order: longitude, latitude, width, height, then
			// "longitude,latitude" as the marker. A 300 by 200 cover gives width=300&height=200.
			String imageUrl = TextUtils.expandTemplate(urlTemplate, weibo.longitude + "", weibo.latitude + "", w + "", h + "", weibo.longitude + "," + weibo.latitude).toString();
			db_activity_comment_detail_geo.setImageURL(imageUrl, null);
		}
		// Stored for the comment callback, which toggles this area's visibility.
		db_activity_comment_detail_no_comment_area = view.findViewById(R.id.db_activity_comment_detail_no_comment_area);
		return view;
	}

	/**
	 * Binds each comment to a recycled row, reading the activity's comments list directly.
	 */
	class DBWeiboCommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.db_activity_comment_detail_item, null);
				// Each child view is cached in the row's tags under its own id, so recycled rows
				// skip findViewById.
				convertView.setTag(R.id.db_weibo_comment_item_useravatar, convertView.findViewById(R.id.db_weibo_comment_item_useravatar));
				convertView.setTag(R.id.db_weibo_comment_item_username, convertView.findViewById(R.id.db_weibo_comment_item_username));
				convertView.setTag(R.id.db_weibo_comment_item_content, convertView.findViewById(R.id.db_weibo_comment_item_content));
				convertView.setTag(R.id.db_weibo_comment_item_time, convertView.findViewById(R.id.db_weibo_comment_item_time));
			}

			TCWeibo comment = (TCWeibo) getItem(position);

			// 头像
			TCImageView avatarView = (TCImageView) convertView.getTag(R.id.db_weibo_comment_item_useravatar);
			// The avatar's own tag is reset to this comment's user id on every bind. It is
			// separate from the row's keyed tags, so a recycled row never opens the previous user.
			avatarView.setOnClickListener(avatarOnClickListener);
			avatarView.setImageURL(comment.user.profile_image_url);
			avatarView.setTag(comment.user.uid);

			// 用户昵称
			TextView nameView = (TextView) convertView.getTag(R.id.db_weibo_comment_item_username);
			nameView.setText(comment.user.name);

			// 评论内容
			TextView contentView = (TextView) convertView.getTag(R.id.db_weibo_comment_item_content);
			contentView.setText(comment.text);

			// 发布时间
			TextView timeView = (TextView) convertView.getTag(R.id.db_weibo_comment_item_time);
			// The comment's creation time is shown through TCUtil.timeMillis2autoUnit, not through
			// the header's dateFormat.
			timeView.setText(TCUtil.timeMillis2autoUnit(getApplicationContext(), comment.created_at));
			return convertView;
		}

	}

}
