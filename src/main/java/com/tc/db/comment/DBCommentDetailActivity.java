/*
 * Shows one comment, passed in through the intent, as a header above a list of its replies, and
 * lets the user like it or open a reply screen. onCreate builds the header from the comment and
 * attaches DBReplyListAdapter. It then wires the bottom like button and the reply input, and
 * starts the first reply load. Replies arrive in loadMore's asynchronous callback, which appends
 * them and shows or hides the no-reply area found by getHead. When the reply screen returns
 * RESULT_OK, the list is cleared and reloaded; on back, a like made during this visit is reported
 * to the caller.
 */
package com.tc.db.comment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tc.TCUtil;
import com.tc.db.DBActivity;
import com.tc.db.R;
import com.tc.db.activity.DBWeiboHomePageActivity;
import com.tc.db.api.DBApiClient;
import com.tc.db.api.DBComment;
import com.tc.db.api.DBCommentList;
import com.tc.net.httpclient.TCHttpResponseHandler;
import com.tc.view.TCImageView;
import com.tc.view.TCProgressbarImageView;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBCommentDetailActivity extends DBActivity {
	/**
	 * Extra key for the DBComment parcelable; callers must supply it, since onCreate dereferences
	 * the result right away.
	 */
	public static final String INTENT_KEY_COMMENT = "INTENT_KEY_COMMENT";

	private ListView db_activity_comment_detail_listview;
	private LinearLayout db_activity_comment_detail_bottom_btn;
	private TextView db_activity_comment_detail_bottom_input;
	private TextView db_activity_comment_detail_bottom_btn_txt;
	private View db_activity_comment_detail_no_comment_area;

	private DBComment comment;
	private DBReplyListAdapter replyListAdapter;
	/**
	 * Like state captured near the end of onCreate, so onBackPressed can tell whether the like
	 * happened during this visit.
	 */
	private boolean isZanedWhenComing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_activity_comment_detail);

		comment = getIntent().getParcelableExtra(INTENT_KEY_COMMENT);
		setTitle(comment.pointname);
		// getHead must run before loadMore, because it assigns
		// db_activity_comment_detail_no_comment_area, which the reply callback toggles.
		View db_activity_comment_detail_listview_header = getHead();
		db_activity_comment_detail_listview = (ListView) findViewById(R.id.db_activity_comment_detail_listview);
		db_activity_comment_detail_listview.setDivider(null);
		// The header is added before setAdapter, which older platform versions require for header
		// views.
		db_activity_comment_detail_listview.addHeaderView(db_activity_comment_detail_listview_header);
		replyListAdapter = new DBReplyListAdapter("" + comment.id);
		db_activity_comment_detail_listview.setAdapter(replyListAdapter);

		db_activity_comment_detail_bottom_btn = (LinearLayout) findViewById(R.id.db_activity_comment_detail_bottom_btn);
		db_activity_comment_detail_bottom_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (comment.isCommentZaned(tcApplication)) {//如果已经赞过了，不用赞了
					Toast.makeText(getApplicationContext(), "您已赞过！", Toast.LENGTH_SHORT).show();
				} else {
					// Liking needs a login token; with an empty token the click only shows a
					// notice.
					if (TextUtils.isEmpty(tcApplication.getTCToken())) {
						Toast.makeText(getApplicationContext(), "没有登录是没法儿赞的哟", Toast.LENGTH_SHORT).show();
					} else {
						// The like request runs off the main thread; the response is kept in the
						// field s so that onPostExecute can parse it on the UI thread.
						new AsyncTask<Void, Void, Void>() {
							String s = null;

							protected Void doInBackground(Void... arg0) {
								s = TCUtil.doTCLike("https://service.example/commentsvcs/likecomment/", tcApplication.getTCToken(),
										String.valueOf(comment.id));
								return null;
							};

							protected void onPostExecute(Void result) {
								if (!TextUtils.isEmpty(s)) {
									try {
										JSONObject jsonObject = new JSONObject(s).optJSONObject("likecomment");
										// Only a likecomment object with status OK updates the
										// count and marks the comment as liked locally. Any other
										// reply, an empty response or bad JSON leaves the button
										// unchanged.
										if (jsonObject != null && "OK".equals(jsonObject.optString("status"))) {
											comment.like = jsonObject.optInt("likeCount");
											comment.setCommentZaned(tcApplication);
											// The count view is looked up later in onCreate, but
											// clicks only arrive after onCreate returns, so the
											// field is set by then.
											db_activity_comment_detail_bottom_btn_txt.setText(String.valueOf(comment.like));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}.execute();
					}
				}
			}
		});
		db_activity_comment_detail_bottom_input = (TextView) findViewById(R.id.db_activity_comment_detail_bottom_input);
		db_activity_comment_detail_bottom_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply editor gets the comment id as a string; its result comes back to
				// onActivityResult under request code CALL_REPLAY.
				startActivityForResult(
						new Intent(getApplicationContext(), DBCommentReplayActivity.class).putExtra("INTENT_COMMENT_ID",
								String.valueOf(comment.id)), CALL_REPLAY);
			}
		});
		db_activity_comment_detail_bottom_btn_txt = (TextView) findViewById(R.id.db_activity_comment_detail_bottom_btn_txt);
		db_activity_comment_detail_bottom_btn_txt.setText(String.valueOf(comment.like));

		// Read after the header and listeners are set up, and before the first load, as the
		// baseline for onBackPressed.
		isZanedWhenComing = comment.isCommentZaned(tcApplication);
		replyListAdapter.loadMore();

	};

	public void onBackPressed() {
		// The result is set only when the comment went from not liked to liked during this visit;
		// the result code is CALL_REPLAY's value, 7.
		if (!isZanedWhenComing && comment.isCommentZaned(tcApplication)) {
			setResult(CALL_REPLAY);
		}
		super.onBackPressed();
	}

	protected void onInitActionBar() {
		setLeftJustBack();
	}

	/**
	 * Called only after getHead has checked that comment.img is not empty. A relative path such as
	 * uploads/a.jpg becomes getBaseUrl() plus that path, while any value starting with http,
	 * including https, is used as is.
	 */
	private String convertImagUrl() {
		String imgUrl = comment.img;
		if (!imgUrl.startsWith("http")) {
			imgUrl = DBApiClient.getBaseUrl() + imgUrl;
		}
		return imgUrl;
	}

	private View getHead() {
		View view = getLayoutInflater().inflate(R.layout.db_activity_comment_detail_header, null);

		TCImageView db_activity_comment_detail_user_avatar = (TCImageView) view.findViewById(R.id.db_activity_comment_detail_user_avatar);
		db_activity_comment_detail_user_avatar.setImageURL(comment.avatarUrl);
		db_activity_comment_detail_user_avatar.setOnClickListener(avatarOnClickListener);
		db_activity_comment_detail_user_avatar.setTag(comment.uid);

		TextView db_activity_comment_detail_user_name = (TextView) view.findViewById(R.id.db_activity_comment_detail_user_name);
		db_activity_comment_detail_user_name.setText(comment.username);

		RatingBar db_activity_comment_detail_comment_rate = (RatingBar) view.findViewById(R.id.db_activity_comment_detail_comment_rate);
		// Halves the stored score before it is shown on the rating bar.
		db_activity_comment_detail_comment_rate.setRating(comment.star / 2);

		TextView db_activity_comment_detail_comment_createtime = (TextView) view
				.findViewById(R.id.db_activity_comment_detail_comment_createtime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		db_activity_comment_detail_comment_createtime.setText(dateFormat.format(comment.createtime));

		TextView db_activity_comment_detail_comment_replycount = (TextView) view
				.findViewById(R.id.db_activity_comment_detail_comment_replycount);
		db_activity_comment_detail_comment_replycount.setText(comment.reply + "");

		TextView db_activity_comment_detail_comment_content = (TextView) view.findViewById(R.id.db_activity_comment_detail_comment_content);
		db_activity_comment_detail_comment_content.setText(comment.content);

		if (TextUtils.isEmpty(comment.img)) {
			view.findViewById(R.id.db_activity_comment_detail_image_area).setVisibility(View.GONE);
		} else {
			ImageView db_activity_comment_detail_imagecover = (ImageView) view.findViewById(R.id.db_activity_comment_detail_imagecover);
			TCProgressbarImageView db_activity_comment_detail_image = (TCProgressbarImageView) view
					.findViewById(R.id.db_activity_comment_detail_image);
			db_activity_comment_detail_imagecover.bringToFront();
			db_activity_comment_detail_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			db_activity_comment_detail_image.setImageURL(convertImagUrl(), null);
			view.findViewById(R.id.db_activity_comment_detail_image_area).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The full-screen view and its dialog are created on the first tap and reused;
					// later taps only reload the URL and show the dialog again.
					if (fullScreenImage == null) {
						fullScreenImage = new TCProgressbarImageView(DBCommentDetailActivity.this);
						fullScreenImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						fullScreenImage.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								fullScreenImageDialog.dismiss();
							}
						});
						fullScreenImageDialog = getTCDialog(fullScreenImage, true, false, true, true);
						fullScreenImageDialog.setCanceledOnTouchOutside(true);
					}
					fullScreenImage.setImageURL(convertImagUrl(), null);
					fullScreenImageDialog.show();
				}
			});
		}
		// The map block is hidden when either coordinate is zero, so zero counts as having no
		// location.
		if (comment.la == 0.0 || comment.lo == 0) {
			view.findViewById(R.id.db_activity_comment_detail_geo_area).setVisibility(View.GONE);
		} else {
			ImageView db_activity_comment_detail_geocover = (ImageView) view.findViewById(R.id.db_activity_comment_detail_geocover);
			TCProgressbarImageView db_activity_comment_detail_geo = (TCProgressbarImageView) view
					.findViewById(R.id.db_activity_comment_detail_geo);
			db_activity_comment_detail_geocover.bringToFront();
			// The cover is measured before layout so that its measured width and height can size
			// the requested static map image.
			TCUtil.measureView(db_activity_comment_detail_geocover);
			int w = db_activity_comment_detail_geocover.getMeasuredWidth();
			int h = db_activity_comment_detail_geocover.getMeasuredHeight();
			// expandTemplate fills ^1 and ^2 with longitude and latitude for the centre, ^3 and ^4
			// with the pixel size, and ^5 with the marker as lo,la. For example, lo 116.4, la 39.9
			// and a 300x150 cover give center=116.4,39.9&width=300&height=150&markers=116.4,39.9.
			String urlTemplate = "http://api.map.baidu.com/staticimage?center=^1,^2&width=^3&height=^4&zoom=14&markers=^5";
			String imageUrl = TextUtils.expandTemplate(urlTemplate, "" + comment.lo, "" + comment.la, w + "", h + "", comment.lo + "," + comment.la)
					.toString();
			db_activity_comment_detail_geo.setImageURL(imageUrl, null);

		}
		// Kept in a field so that the reply callback in loadMore can show or hide it.
		db_activity_comment_detail_no_comment_area = view.findViewById(R.id.db_activity_comment_detail_no_comment_area);
		return view;
	}

	/**
	 * Created lazily by the header image click handler and reused on later taps.
	 */
	private TCProgressbarImageView fullScreenImage;
	private Dialog fullScreenImageDialog;

	/**
	 * Shared by the header avatar and every reply avatar, each of which stores the user id as its
	 * tag. It opens the home page only when the session from getTCSinaWeibo is authorised and the
	 * id is not empty.
	 */
	private View.OnClickListener avatarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String gotoUid = (String) v.getTag();
			if (tcApplication.getTCSinaWeibo().isAuthorised() && !TCUtil.isStringEmpty(gotoUid)) {
				startActivity(new Intent(getApplicationContext(), DBWeiboHomePageActivity.class).putExtra("intent_user_id", gotoUid));
			}
		}
	};

	/**
	 * Keeps replies in a DBCommentList that also carries paging state (max, timeline, totalCount);
	 * loadMore appends each page and the list rows are drawn from it.
	 */
	private class DBReplyListAdapter extends BaseAdapter {
		private String commentId = "0";
		private DBCommentList replyList = new DBCommentList();
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		public DBReplyListAdapter(String commentId) {
			this.commentId = commentId;
		}

		public void loadMore() {
			// Paging arguments are replyList.max, the number of replies already loaded as the
			// offset, and the timeline from the previous response. For example, after 20 replies
			// the next call passes 20 as the offset.
			DBApiClient.getCommentReplyList(commentId, "" + replyList.max, "" + replyList.size(), replyList.timeline,
					new TCHttpResponseHandler<JSONObject>() {
						public void onSuccess(int statusCode, org.json.JSONObject content) {
							try {
								JSONObject commentList = content.getJSONObject("replies");
								String status = commentList.getString("status");
								// A status other than OK leaves the list and views untouched; JSON
								// errors are only printed.
								if ("OK".equalsIgnoreCase(status)) {
									// The returned timeline is saved for the next loadMore call.
									replyList.timeline = commentList.getString("timeline");
									replyList.totalCount = commentList.getInt("count");
									JSONArray jsonArray = commentList.getJSONArray("comments");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray.getJSONObject(i);
										replyList.add(DBComment.fromJSONObject(obj));
									}
									replyList.isLoading = false;
									// The no-reply area is shown only when nothing has been loaded
									// at all, not when a later page comes back empty.
									if (replyList.isEmpty()) {
										db_activity_comment_detail_no_comment_area.setVisibility(View.VISIBLE);
									} else {
										db_activity_comment_detail_no_comment_area.setVisibility(View.GONE);
									}
									notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						};
					});
		}

		@Override
		public int getCount() {
			return replyList.size();
		}

		@Override
		public Object getItem(int position) {
			return replyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift when the list is cleared and reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DBComment comment = replyList.get(position);
			// New rows cache their child views as keyed tags, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.db_activity_comment_detail_reply_item, null);
				convertView.setTag(R.id.db_activity_comment_detail_reply_listview_avatar,
						convertView.findViewById(R.id.db_activity_comment_detail_reply_listview_avatar));
				convertView.setTag(R.id.db_activity_comment_detail_reply_listview_username,
						convertView.findViewById(R.id.db_activity_comment_detail_reply_listview_username));
				convertView.setTag(R.id.db_activity_comment_detail_reply_listview_createtime,
						convertView.findViewById(R.id.db_activity_comment_detail_reply_listview_createtime));
			}
			TCImageView avatarIV = (TCImageView) convertView.getTag(R.id.db_activity_comment_detail_reply_listview_avatar);
			avatarIV.setImageURL(comment.avatarUrl);
			avatarIV.setOnClickListener(avatarOnClickListener);
			// The avatar's own plain tag holds the user id for avatarOnClickListener; the row's
			// keyed tags are separate and unaffected.
			avatarIV.setTag(comment.uid);

			TextView usernameTV = (TextView) convertView.getTag(R.id.db_activity_comment_detail_reply_listview_username);
			// user text is escaped so it cannot inject markup into the formatted line
			usernameTV.setText(Html.fromHtml("<font color='#000000'><b>" + TextUtils.htmlEncode(String.valueOf(comment.username)) + "：</b>"
					+ TextUtils.htmlEncode(String.valueOf(comment.content)) + "</font>"));
			TextView createTimeTV = (TextView) convertView.getTag(R.id.db_activity_comment_detail_reply_listview_createtime);
			// Replies show the date only, while the header shows the full time.
			createTimeTV.setText(format.format(comment.createtime));
			return convertView;
		}
	}

	/**
	 * Request code for the reply editor, also used as the back result code in onBackPressed.
	 */
	private static final int CALL_REPLAY = 7;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CALL_REPLAY && resultCode == RESULT_OK) {
			// Clearing first makes size() 0 and the empty timeline asks for the newest, so the
			// reload starts at offset 0 with the new reply; the list is empty until it arrives.
			replyListAdapter.replyList.clear();
			replyListAdapter.replyList.timeline = "";
			replyListAdapter.notifyDataSetChanged();
			replyListAdapter.loadMore();
		}
	};
}
