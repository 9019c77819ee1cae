/*
 * Shows a paged list of comments for one point of interest, with a newest tab and a hottest tab
 * that each keep their own loaded list in commentData. When the list is scrolled to its footer,
 * loadData asks DBApiClient for the next page of the current tab, appends the parsed comments and
 * redraws through DBCommentListAdapter. The adapter reads whichever list belongs to currentType,
 * so changing tabs only means switching that field and notifying the adapter. The refresh action
 * empties the current tab and loads it again. Rows open a comment's detail screen, open the
 * author's home page (starting the bind screen first when not authorised) or send a like in a
 * background task, and results from the detail and bind screens come back through
 * onActivityResult.
 */
package com.tc.db.comment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.db.DBActivity;
import com.tc.db.R;
import com.tc.db.activity.DBBindActivity;
import com.tc.db.activity.DBWeiboHomePageActivity;
import com.tc.db.api.DBApiClient;
import com.tc.db.api.DBApiClient.CommentType;
import com.tc.db.api.DBComment;
import com.tc.db.api.DBCommentList;
import com.tc.net.httpclient.TCHttpResponseHandler;
import com.tc.view.TCImageView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the POI type, POI id and starting tab from the launching intent under the INTENT_KEY_*
 * extras; the type and tab are passed as enum constant names in strings.
 */
public class DBCommentListActivity extends DBActivity {

    /** POI类型 */
    public static final String INTENT_KEY_POITYPE = "intent_poi_type";
    /** POI的ID */
    public static final String INTENT_KEY_POIID = "intent_poi_id";
    /** 评论的类型 */
    public static final String INTENT_KEY_COMMENTTYPE = "intent_comment_type";

    /** 绑定新浪微博的请求码 */
    private static final int CALL_BIND = 7;

    /** 当前显示的评论类型 */
    private DBApiClient.CommentType currentType = DBApiClient.CommentType.HOTEST;
    /** 保存所有评论数据 */
    private Map<DBApiClient.CommentType, DBCommentList> commentData = new HashMap<DBApiClient.CommentType, DBCommentList>();

    /**
     * One adapter serves both tabs; what it returns depends on currentType at the moment the list
     * asks.
     */
    private DBCommentListAdapter adapter = new DBCommentListAdapter();
    /** 新的或者是热门的Tabbar */
    private View tabbar = null;

    /**
     * Footer row with a centred loading text, shown while a request is pending and hidden when its
     * response or failure arrives.
     */
    private RelativeLayout loadingView = null;

    /**
     * Defaults stay in place when the intent lacks the matching extra.
     */
    private DBApiClient.POIType poiType = DBApiClient.POIType.SITE;
    /**
     * Held as a string because the list request takes its arguments as strings.
     */
    private String poiId = "0";

    /**
     * After a load finishes, only one of this area and comment_list_emptyarea is visible: the list
     * when the current tab has comments, the empty area when it has none.
     */
    private RelativeLayout comment_list_listarea;

    private LinearLayout comment_list_emptyarea;

    /**
     * The comment whose detail screen was opened last; onActivityResult raises its like count when
     * result code 7 comes back.
     */
    private DBComment gotoDbComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.db_activity_comment_list);
        comment_list_listarea = (RelativeLayout) findViewById(R.id.comment_list_listarea);
        comment_list_emptyarea = (LinearLayout) findViewById(R.id.comment_list_emptyarea);
        // valueOf throws IllegalArgumentException if the extra is not a POIType constant name.
        final String pointTypeName = getIntent().getStringExtra(INTENT_KEY_POITYPE);
        if (pointTypeName != null) {
            poiType = DBApiClient.POIType.valueOf(pointTypeName);
        }

        // Ids of zero or below leave poiId at "0"; an extra of 123 becomes "123".
        final int poiIdInt = getIntent().getIntExtra(INTENT_KEY_POIID, 0);
        if (poiIdInt > 0) {
            poiId = poiIdInt + "";
        }

        final String commentTypeName = getIntent().getStringExtra(INTENT_KEY_COMMENTTYPE);
        if (commentTypeName != null) {
            currentType = DBApiClient.CommentType.valueOf(commentTypeName);
        }

        // Only these two types get an entry, and both start empty, so lookups for NEWEST and
        // HOTEST never return null.
        commentData.put(DBApiClient.CommentType.NEWEST, new DBCommentList());
        commentData.put(DBApiClient.CommentType.HOTEST, new DBCommentList());

        // loadingView
        TextView loadingText = new TextView(getApplicationContext());
        loadingText.setText("正在加载...");
        loadingText.setGravity(Gravity.CENTER);
        // Built in code and added below as the list footer, so it is the last row of the ListView.
        loadingView = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.addView(loadingText, relativeParams);

        // 初始化commentList
        ListView commentListView = (ListView) findViewById(R.id.db_commentlist_view);
        commentListView.setDivider(null);
        // The footer must be added before setAdapter on older Android versions, and it counts in
        // totalItemCount, which onScroll relies on.
        commentListView.addFooterView(loadingView);
        commentListView.setAdapter(adapter);
        commentListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // onCreate never calls loadData directly; the first request comes when this check
                // holds with only the footer present (0 + 1 == 1). Further calls while the bottom
                // stays visible are absorbed by the isLoading check in loadData.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    DBCommentListActivity.this.loadData();
                }
            }
        });
        commentListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at position getCount(), so with 20 comments a tap at position 20
                // is the loading row and is ignored.
                if (position >= adapter.getCount()) {
                    return;
                }
                // Kept in a field so onActivityResult can update this same object after the detail
                // screen returns.
                gotoDbComment = (DBComment) adapter.getItem(position);
                Intent intent = new Intent(DBCommentListActivity.this,
                        DBCommentDetailActivity.class);
                intent.putExtra("INTENT_KEY_COMMENT", gotoDbComment);
                startActivityForResult(intent, 0);
                TCTrackAgent.onEvent("SiteComment", "siteName", gotoDbComment.pointname);
            }
        });

        // 切换评论类型的Tabbar
        tabbar = findViewById(R.id.db_commentlist_tabbar);
        // Caches the tab buttons and separators as tags keyed by their own ids, so setupTabButtons
        // can read them without another findViewById.
        tabbar.setTag(R.id.db_commentlist_tab_newest,
                tabbar.findViewById(R.id.db_commentlist_tab_newest));
        tabbar.setTag(R.id.db_commentlist_tab_hotest,
                tabbar.findViewById(R.id.db_commentlist_tab_hotest));
        tabbar.setTag(R.id.db_commentlist_split11,
                tabbar.findViewById(R.id.db_commentlist_split11));
        tabbar.setTag(R.id.db_commentlist_split12,
                tabbar.findViewById(R.id.db_commentlist_split12));
        OnClickListener onclick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button carries its CommentType as its plain tag, set just below; no request
                // starts here, and the new tab shows what it already holds until a scroll loads
                // more.
                currentType = (CommentType) v.getTag();
                setupTabButtons();
                adapter.notifyDataSetChanged();
            }
        };

        // 最新评论
        TextView newestbutton = (TextView) tabbar.getTag(R.id.db_commentlist_tab_newest);
        newestbutton.setTag(DBApiClient.CommentType.NEWEST);
        newestbutton.setOnClickListener(onclick);

        // 最热评论
        TextView hotestbutton = (TextView) tabbar.getTag(R.id.db_commentlist_tab_hotest);
        hotestbutton.setTag(DBApiClient.CommentType.HOTEST);
        hotestbutton.setOnClickListener(onclick);

        // Draws the tabs once for the type taken from the intent.
        setupTabButtons();

        // 去输入评论
        findViewById(R.id.db_commentlist_goto).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DBCommentListActivity.this, DBCommentActivity.class);

                // True only when the intent's POI type name was AREA; a missing name gives false
                // and the spot type id is sent.
                boolean ttOrDb = DBApiClient.POIType.AREA.name().equals(pointTypeName);

                intent.putExtra("KEY_FROM_TT_OR_DB", ttOrDb);
                // Forwards the raw int id, which is 0 when the extra was absent.
                intent.putExtra("COMMENT_POI_ID", poiIdInt);
                intent.putExtra("COMMENT_POI_TYPE_ID",
                        ttOrDb ? TCUtil.poiType2PoiTypeId("area") : TCUtil.poiType2PoiTypeId("spot"));
                // Rating and rate count are passed through from the launching intent, defaulting
                // to 10 and 0.
                intent.putExtra("COMMENT_RATING",
                        getIntent().getIntExtra("COMMENT_RATING", 10));
                intent.putExtra("COMMENT_RATE_COUNT", getIntent().getIntExtra("COMMENT_RATE_COUNT",
                        0));
                intent.putExtra("COMMENT_TYPE", 0);
                intent.putExtra("COMMENT_TITLE", getIntent().getStringExtra("COMMENT_TITLE"));
                startActivity(intent);
                TCTrackAgent.onEvent("CommentInputBox");
            }
        });
        // 去评论
        findViewById(R.id.comment_list_gotocomment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DBCommentListActivity.this, DBCommentActivity.class);

                boolean ttOrDb = DBApiClient.POIType.AREA.name().equals(pointTypeName);

                intent.putExtra("KEY_FROM_TT_OR_DB", ttOrDb);
                intent.putExtra("COMMENT_POI_ID", poiIdInt);
                intent.putExtra("COMMENT_POI_TYPE_ID",
                        ttOrDb ? TCUtil.poiType2PoiTypeId("area") : TCUtil.poiType2PoiTypeId("spot"));
                intent.putExtra("COMMENT_RATING",
                        getIntent().getIntExtra("COMMENT_RATING", 10));
                intent.putExtra("COMMENT_RATE_COUNT", getIntent().getIntExtra("COMMENT_RATE_COUNT",
                        0));
                intent.putExtra("COMMENT_TYPE", 0);
                intent.putExtra("COMMENT_TITLE", getIntent().getStringExtra("COMMENT_TITLE"));
                startActivity(intent);
                TCTrackAgent.onEvent("CommentInputBox");
            }
        });

    }

    /**
     * 设置标签按钮的状态
     */
    private void setupTabButtons() {
        // Shows the list area first; the empty area returns only when a later load finds the tab
        // without comments.
        comment_list_listarea.setVisibility(View.VISIBLE);
        comment_list_emptyarea.setVisibility(View.GONE);

        TextView newestbtn = (TextView) tabbar.getTag(R.id.db_commentlist_tab_newest);
        TextView hotestbtn = (TextView) tabbar.getTag(R.id.db_commentlist_tab_hotest);
        View split11 = (View) tabbar.getTag(R.id.db_commentlist_split11);

        // The selected tab gets the dark background and a shadow offset of +2; the other gets the
        // light background and -2.
        if (currentType == DBApiClient.CommentType.HOTEST) {
            newestbtn.setBackgroundResource(R.drawable.db_commentlist_tabbutton_light);
            newestbtn.setShadowLayer(2, 0, -2, Color.BLACK);
            hotestbtn.setBackgroundResource(R.drawable.db_commentlist_tabbutton_dark);
            hotestbtn.setShadowLayer(2, 0, 2, Color.BLACK);
            split11.setVisibility(View.GONE);
        } else if (currentType == DBApiClient.CommentType.NEWEST) {
            newestbtn.setBackgroundResource(R.drawable.db_commentlist_tabbutton_dark);
            newestbtn.setShadowLayer(2, 0, 2, Color.BLACK);
            hotestbtn.setBackgroundResource(R.drawable.db_commentlist_tabbutton_light);
            hotestbtn.setShadowLayer(2, 0, -2, Color.BLACK);
            split11.setVisibility(View.GONE);
        } else if (currentType == DBApiClient.CommentType.FRIEND) {
            newestbtn.setBackgroundResource(R.drawable.db_commentlist_tabbutton_light);
            hotestbtn.setBackgroundResource(R.drawable.db_commentlist_tabbutton_light);
            split11.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 加载数据
     */
    private void loadData() {
        comment_list_listarea.setVisibility(View.VISIBLE);
        comment_list_emptyarea.setVisibility(View.GONE);

        final DBCommentList currentList = commentData.get(currentType);

        // isLoading blocks a second request for the same tab while one is pending; when no request
        // is sent, the else branch only resets the list and empty areas.
        if (!currentList.isLoading && currentList.hasMore()) {
            currentList.isLoading = true;
            loadingView.setVisibility(View.VISIBLE);

            // Captured so the response lands in the list that was requested, even if the user
            // switches tabs before it arrives.
            final DBApiClient.CommentType queryType = currentType;
            // Pages are 20 long and the offset is the number already loaded, so with 40 comments
            // loaded the request asks for 20 more from "40"; the timeline from the previous
            // response is sent back.
            DBApiClient
                    .getCommentList(
                            queryType,
                            poiType,
                            poiId,
                            "20",
                            currentList.size() + "",
                            currentList.timeline,
                            new TCHttpResponseHandler<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject content) {
                                    try {
                                        JSONObject commentList = content
                                                .getJSONObject("commentlist");

                                        if ("OK".equalsIgnoreCase(commentList.getString("status"))) {
                                            // Looked up by queryType, which gives the same map
                                            // entry as the outer currentList.
                                            DBCommentList currentList = commentData
                                                    .get(queryType);
                                            // Timeline and count from the server replace the
                                            // stored values on every successful page.
                                            currentList.timeline = commentList
                                                    .getString("timeline");
                                            currentList.totalCount = commentList.getInt("count");

                                            JSONArray jsonArray = commentList
                                                    .getJSONArray("comments");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                // Appends in array order, so each page follows the
                                                // earlier ones.
                                                currentList.add(DBComment.fromJSONObject(obj));
                                            }
                                            currentList.isLoading = false;

                                            loadingView.setVisibility(View.GONE);

                                            // Only a response for the visible tab redraws and
                                            // chooses between the list and empty areas; one for
                                            // the other tab just fills its list.
                                            if (queryType == DBCommentListActivity.this.currentType) {
                                                DBCommentListActivity.this.adapter
                                                        .notifyDataSetChanged();
                                                if (adapter.getCount() > 0) {
                                                    comment_list_listarea
                                                            .setVisibility(View.VISIBLE);
                                                    comment_list_emptyarea.setVisibility(View.GONE);
                                                } else {
                                                    comment_list_listarea.setVisibility(View.GONE);
                                                    comment_list_emptyarea
                                                            .setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } else {
                                            // A status other than OK leaves the list unchanged but
                                            // clears isLoading, so a later scroll or refresh can
                                            // ask again.
                                            commentData.get(queryType).isLoading = false;
                                            loadingView.setVisibility(View.GONE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // The same reset on malformed JSON; comments appended
                                        // before the exception stay in the list.
                                        commentData.get(queryType).isLoading = false;
                                        loadingView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);

                                    loadingView.setVisibility(View.GONE);

                                    // A refresh or scroll may ask again.
                                    DBCommentList list = commentData.get(queryType);
                                    list.isLoading = false;
                                    // The choice uses the visible tab's count, which may differ
                                    // from the tab whose request failed.
                                    if (adapter.getCount() > 0) {
                                        comment_list_listarea.setVisibility(View.VISIBLE);
                                        comment_list_emptyarea.setVisibility(View.GONE);
                                    } else {
                                        comment_list_listarea.setVisibility(View.GONE);
                                        comment_list_emptyarea.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
        } else {
            // Reached while a request is pending or when hasMore reports no more pages; switching
            // to a fully loaded tab with no comments shows the empty area here.
            if (adapter.getCount() > 0) {
                comment_list_listarea.setVisibility(View.VISIBLE);
                comment_list_emptyarea.setVisibility(View.GONE);
            } else {
                comment_list_listarea.setVisibility(View.GONE);
                comment_list_emptyarea.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After binding succeeds, the home page opens for the avatar the user tapped, using the
        // uid the adapter stored before starting the bind screen.
        if (requestCode == CALL_BIND && resultCode == RESULT_OK) {
            if (!TCUtil.isStringEmpty(adapter.gotoUid)) {
                startActivity(new Intent(getApplicationContext(), DBWeiboHomePageActivity.class)
                        .putExtra("intent_user_id", adapter.gotoUid));
            }
        } else if (resultCode == 7) {
            gotoDbComment.like++;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onInitActionBar() {
        setTitle("评价");
        setLeftJustBack();
        setRightAction(R.drawable.tc_action_bar_refresh, TC_NO_RES_ID,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refresh is ignored while a request for the current tab is pending.
                        DBCommentList currentList = commentData.get(currentType);
                        if (!currentList.isLoading) {
                            // Clearing the list makes the next offset "0", and the timeline and
                            // count are reset; the adapter is notified so rows disappear before
                            // loadData runs.
                            currentList.clear();
                            currentList.timeline = "";
                            currentList.totalCount = Integer.MAX_VALUE;
                            adapter.notifyDataSetChanged();
                            loadData();
                        }
                    }
                }, TC_NO_RES_ID, TC_NO_RES_ID, null);

    }

    /**
     * Rows store their child views as tags keyed by their own ids; every count and item comes from
     * commentData.get(currentType).
     */
    class DBCommentListAdapter extends BaseAdapter {
        /**
         * Uid of the last tapped avatar, read again in onActivityResult once binding finishes.
         */
        public String gotoUid;
        private OnClickListener avatarOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoUid = (String) v.getTag();

                // Without authorisation the bind screen starts with CALL_BIND, and the home page
                // opens from onActivityResult instead.
                if (tcApplication.getTCSinaWeibo().isAuthorised()) {
                    if (!TCUtil.isStringEmpty(gotoUid)) {
                        startActivity(new Intent(getApplicationContext(),
                                DBWeiboHomePageActivity.class).putExtra("intent_user_id", gotoUid));
                    }
                } else {
                    startActivityForResult(
                            new Intent(DBCommentListActivity.this, DBBindActivity.class)
                                    .putExtra("BIND_TYPE", "SINA"), CALL_BIND);
                }
            }
        };

        private OnClickListener zanOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                final DBComment comment = (DBComment) v.getTag();
                // An empty token only shows a toast; no request is sent.
                if (TextUtils.isEmpty(tcApplication.getTCToken())) {
                    Toast.makeText(getApplicationContext(), "没有登录是没法儿赞的哟",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The request runs in doInBackground and its response text is parsed in
                    // onPostExecute on the UI thread; a null or empty response changes nothing.
                    new AsyncTask<Void, Void, Void>() {
                        String s = null;

                        @Override
                        protected Void doInBackground(Void... params) {
                            s = TCUtil.doTCLike("https://service.comments.example/commentsvcs/likecomment/",
                                    tcApplication.getTCToken(),
                                    String.valueOf(comment.id));
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            if (!TextUtils.isEmpty(s)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s)
                                            .optJSONObject("likecomment");
                                    if (jsonObject != null
                                            && "OK".equals(jsonObject.optString("status"))) {
                                        // The server's likeCount replaces the local count, and
                                        // setCommentZaned lets getView draw the button selected
                                        // with no listener.
                                        comment.like = jsonObject.optInt("likeCount");
                                        comment.setCommentZaned(tcApplication);
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }.execute();
                }

            }
        };

        @Override
        public int getCount() {
            // Because currentType is read on each call, notifyDataSetChanged after a tab change is
            // enough to show the other list.
            return commentData.get(currentType).size();
        }

        @Override
        public Object getItem(int position) {
            return commentData.get(currentType).get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DBComment comment = commentData.get(currentType).get(position);

            // Only a newly inflated row looks up its children; recycled rows reuse the cached
            // tags. The image area is not cached and is found on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.db_activity_comment_list_item, null);
                convertView.setTag(R.id.db_commentlist_item_avatar,
                        convertView.findViewById(R.id.db_commentlist_item_avatar));
                convertView.setTag(R.id.db_commentlist_item_username,
                        convertView.findViewById(R.id.db_commentlist_item_username));
                convertView.setTag(R.id.db_commentlist_item_rate,
                        convertView.findViewById(R.id.db_commentlist_item_rate));
                convertView.setTag(R.id.db_commentlist_item_poiname,
                        convertView.findViewById(R.id.db_commentlist_item_poiname));
                convertView.setTag(R.id.db_commentlist_item_image,
                        convertView.findViewById(R.id.db_commentlist_item_image));
                convertView.setTag(R.id.db_commentlist_item_loc,
                        convertView.findViewById(R.id.db_commentlist_item_loc));
                convertView.setTag(R.id.db_commentlist_item_content,
                        convertView.findViewById(R.id.db_commentlist_item_content));
                convertView.setTag(R.id.db_commentlist_item_createtime,
                        convertView.findViewById(R.id.db_commentlist_item_createtime));
                convertView.setTag(R.id.db_commentlist_item_replycount_button,
                        convertView.findViewById(R.id.db_commentlist_item_replycount_button));
                convertView.setTag(R.id.db_commentlist_item_like_button,
                        convertView.findViewById(R.id.db_commentlist_item_like_button));
                convertView.setTag(R.id.db_commentlist_item_likecount,
                        convertView.findViewById(R.id.db_commentlist_item_likecount));
            }

            // 头像
            TCImageView avatarIV = (TCImageView) convertView
                    .getTag(R.id.db_commentlist_item_avatar);
            // Reset to the placeholder before the new URL is given, so a recycled row starts from
            // it and not from the previous comment's avatar.
            avatarIV.setImageResource(R.drawable.no_friend);
            avatarIV.setImageURL(comment.avatarUrl);
            avatarIV.setTag(comment.uid);
            avatarIV.setOnClickListener(avatarOnClickListener);

            // 用户名
            TextView usernameTV = (TextView) convertView
                    .getTag(R.id.db_commentlist_item_username);
            usernameTV.setText(comment.username);

            // 评分: the 0-10 score on five hearts
            RatingBar ratingbar = (RatingBar) convertView.getTag(R.id.db_commentlist_item_rate);
            // A score of 8 shows as 4 hearts.
            ratingbar.setRating(comment.star / 2);

            // POI名
            TextView poiNameTV = (TextView) convertView
                    .getTag(R.id.db_commentlist_item_poiname);
            // The POI name is inserted into the HTML as it is.
            poiNameTV.setText(Html.fromHtml("评价了" + "<font color=\"#457AB0\">"
                    + comment.pointname + "</font>"));

            // 内容
            TextView contentTV = (TextView) convertView.getTag(R.id.db_commentlist_item_content);
            // txtToImg receives a scale of 0.6 and the expression name array along with the
            // comment text.
            contentTV.setText(TCUtil.txtToImg(DBCommentListActivity.this, 0.6f, getResources()
                    .getStringArray(R.array.tt_expression_name), comment.content));

            // 图片
            TCImageView commentIV = (TCImageView) convertView
                    .getTag(R.id.db_commentlist_item_image);
            // A null or empty image path hides the whole image area; otherwise the path is
            // appended to the API base URL.
            if (comment.img != null && !"".equals(comment.img)) {
                convertView.findViewById(R.id.db_commentlist_item_image_area).setVisibility(
                        View.VISIBLE);
                commentIV.setImageURL(DBApiClient.getBaseUrl() + comment.img);
            } else {
                convertView.findViewById(R.id.db_commentlist_item_image_area).setVisibility(
                        View.GONE);
            }
            ImageView locIV = (ImageView) convertView.getTag(R.id.db_commentlist_item_loc);
            // The marker shows only when both lo and la are non-zero.
            locIV.setVisibility((comment.lo!=0.0&&comment.la!=0.0)?View.VISIBLE:View.GONE);

            // 评论的时间
            TextView timeTV = (TextView) convertView
                    .getTag(R.id.db_commentlist_item_createtime);
            // A new formatter is made for each row and shows the day only.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            timeTV.setText(format.format(comment.createtime));

            // 回复数
            TextView replyCountTV = (TextView) convertView
                    .getTag(R.id.db_commentlist_item_replycount_button);
            replyCountTV.setText(comment.reply + "");

            // 赞
            View view = (View) convertView.getTag(R.id.db_commentlist_item_like_button);
            // A liked comment gets a selected button with no listener; otherwise the comment goes
            // into the tag so zanOnClickListener knows which one to like.
            if (comment.isCommentZaned(tcApplication)) {
                view.setSelected(true);
                view.setOnClickListener(null);
            } else {
                view.setTag(comment);
                view.setSelected(false);
                view.setOnClickListener(zanOnClickListener);
            }

            // 赞的数量
            TextView likeCountTV = (TextView) convertView
                    .getTag(R.id.db_commentlist_item_likecount);
            // Shows the local count, which a successful like replaces with the server's value.
            likeCountTV.setText(comment.like + "");

            return convertView;
        }

    }

}
