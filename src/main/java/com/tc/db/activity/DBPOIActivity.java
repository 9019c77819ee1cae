/*
 * Shows one point of the current DBData guide at a time: onCreate finds the point named by the
 * INIT_POI_ID extra in dbData.points, and the prev/next header arrows then walk that list through
 * currentIndex. The screen is filled from DBService: onServiceConnected registers an audio
 * listener and calls refreshUI for the first full draw, which rebuilds the pager pages, audio
 * controls, texts, check-in count and friend avatars for currentPoint. While audio plays,
 * audioHandler re-runs refreshAudioUI every 500 ms, and the service's onPause callback ends that
 * loop. Clicks move between points, drive the shared service's playback, or open comment, check-in
 * and detail screens for the point shown.
 */
package com.tc.db.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tc.TCApplication;
import com.tc.TCService;
import com.tc.TCStatusListener;
import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.db.DBActivity;
import com.tc.db.DBApplication;
import com.tc.db.DBData;
import com.tc.db.DBService;
import com.tc.db.R;
import com.tc.db.api.DBApiClient;
import com.tc.db.comment.DBCommentActivity;
import com.tc.db.comment.DBCommentListActivity;
import com.tc.view.TCImageView;
import com.tc.view.TCListView;
import com.tc.view.TCProgressBar;
import com.tc.view.TCProgressbarImageView;
import com.tc.view.TCScrollView;
import com.tc.view.TCViewPagerIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One onClick handles every button on this screen by view id, including the controls inside the
 * inflated audio player page.
 */
public class DBPOIActivity extends DBActivity implements View.OnClickListener
{
    /** 初始POI id的Intent key */
    public static final String      INIT_POI_ID             = "INIT_POI_ID";

    /** 头部上一个visibility */
    private ImageView               db_activity_poi_head_pre;

    /** 头部下一个visibility */
    private ImageView               db_activity_poi_head_next;

    /** 泡泡 */
    private View                    db_activity_poi_audio;

    /** 泡泡的图片 */
    private ImageView               db_activity_poi_audio_img;

    /** 泡泡下面Text */
    private TextView                db_activity_poi_audio_txt;

    /** 签到 */
    private View                    db_activity_poi_sign;

    /** 签到数量 */
    private TextView                db_activity_poi_sign_txt;

    /** 评论 */
    private View                    db_activity_poi_comment;

    /** 评论数量 */
    private TextView                db_activity_poi_comment_txt;

    /** data 对象 */
    private DBData                  dbData;

    /** 当前的POI点 */
    private DBData.Point            currentPoint;

    /** 当前index */
    private int                     currentIndex;

    /** POI名称 */
    private TextView                db_activity_poi_info_name;

    /** POI的具体信息 */
    private TextView                db_activity_poi_info_content;

    /** view pager */
    private ViewPager               db_activity_poi_viewpager;

    /** 下面的点 */
    private TCViewPagerIndicator    db_activity_poi_viewpager_indicator;

    /** 音频layout */
    private View                    audioView;

    /** 音频名字 */
    private TextView                db_site_audio_name;

    /** 音频故事名字 */
    private TextView                db_site_audio_story_name;

    /** 音频信息 */
    private TextView                db_site_audio_info;

    /** 音频已播放的时间 */
    private TextView                db_site_audio_passed_time;

    /** 音频剩余时间 */
    private TextView                db_site_audio_remain_time;

    /** 音频播放进度条 */
    private TCProgressBar           db_site_audio_progress;

    /** 音频上一首按钮 */
    private ImageView               db_site_audio_pre;

    /** 音频播放按钮 */
    private ImageView               db_site_audio_play;

    /** 音频下一首按钮 */
    private ImageView               db_site_audio_next;

    /** 音频后退 按钮 */
    private ImageView               db_site_audio_back30s;

    /** view pager 所有的views */
    private ArrayList<View>         pagerViews;

    /** view pager的适配器 */
    private DBPOIPagerAdapter       pagerAdapter;

    /** db service */
    private DBService               dbService;

    /**
     * Registered with dbService in onServiceConnected and removed in onDestroy; its two callbacks
     * start and stop the audioHandler polling loop.
     */
    private DBService.DBAudioListener audioListener;

    /**
     * Used only by getCurrentTotalTime to read the first audio's length without playing it;
     * created there on first use and released in onDestroy.
     */
    private MediaPlayer             currentInfoMediaPlayer;

    /** view pager 的高度 */
    private static final int        VIEW_PAGER_HEIGHT       = (int) (9f / 16f * DBApplication.screenWidth);

    /** 评论过的好友加载完成的Listener */
    private TCStatusListener        comedFriendsListener    = new TCStatusListener() {

                                                                @Override
                                                                public void onTCStatus(boolean isSuccess, Object object)
                                                                {
                                                                    // Both callback arguments are ignored; the rerun
                                                                    // reads currentPoint at callback time, which is the
                                                                    // point on screen then.
                                                                    updateWhoCame();
                                                                }
                                                            };

    /** 更新音频播放状态的Handler */
    private Handler                 audioHandler            = new Handler() {

                                                                @Override
                                                                public void handleMessage(Message msg)
                                                                {
                                                                    refreshAudioUI();
                                                                    // Re-posting message 0 turns each message into a 500
                                                                    // ms polling loop that lasts until removeMessages(0)
                                                                    // runs, either in the service's onPause callback or
                                                                    // in onDestroy.
                                                                    sendEmptyMessageDelayed(0, 500);
                                                                }

                                                            };

    /**
     * Resolves currentPoint, wires views and binds the service; the point's data is not written to
     * the views here but in refreshUI once the service is connected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.db_activity_poi);
        dbData = DBData.getCurrentDB(getApplicationContext());
        // A missing extra yields 0, so the search below then looks for a point whose id is 0.
        int initPOIid = getIntent().getIntExtra(DBPOIActivity.INIT_POI_ID, 0);
        ArrayList<DBData.Point> points = dbData.points;
        // Linear search: the first point with a matching id wins, and its list position becomes
        // currentIndex, which the prev/next arrows later step.
        for (int i = 0; i < points.size(); i++)
        {
            DBData.Point point = points.get(i);
            if (point.id == initPOIid)
            {
                currentPoint = point;
                currentIndex = i;
                break;
            }
        }
        // With no matching point the activity finishes instead of wiring views.
        if (currentPoint != null)
        {
            db_activity_poi_head_pre = (ImageView) findViewById(R.id.db_activity_poi_head_pre);
            db_activity_poi_head_pre.setOnClickListener(this);
            db_activity_poi_head_next = (ImageView) findViewById(R.id.db_activity_poi_head_next);
            db_activity_poi_head_next.setOnClickListener(this);
            db_activity_poi_audio = findViewById(R.id.db_activity_poi_audio);
            db_activity_poi_audio.setOnClickListener(this);
            db_activity_poi_sign = findViewById(R.id.db_activity_poi_sign);
            db_activity_poi_sign.setOnClickListener(this);
            db_activity_poi_comment = findViewById(R.id.db_activity_poi_comment);
            db_activity_poi_comment.setOnClickListener(this);
            db_activity_poi_audio_img = (ImageView) findViewById(R.id.db_activity_poi_audio_img);
            db_activity_poi_audio_txt = (TextView) findViewById(R.id.db_activity_poi_audio_txt);
            db_activity_poi_sign_txt = (TextView) findViewById(R.id.db_activity_poi_sign_txt);
            db_activity_poi_comment_txt = (TextView) findViewById(R.id.db_activity_poi_comment_txt);
            db_activity_poi_info_name = (TextView) findViewById(R.id.db_activity_poi_info_name);
            db_activity_poi_info_content = (TextView) findViewById(R.id.db_activity_poi_info_content);
            findViewById(R.id.db_activity_poi_head_back).setOnClickListener(this);
            findViewById(R.id.db_activity_poi_info).setOnClickListener(this);

            db_activity_poi_who_come = findViewById(R.id.db_activity_poi_who_come);
            db_activity_poi_who_come.setOnClickListener(this);
            db_poi_users = new TCProgressbarImageView[5];
            for (int i = 0; i < 5; i++)
            {
                // The five avatar views are found by resource name, db_poi_user0 through
                // db_poi_user4; getIdentifier returns 0 for a name the layout lacks.
                int db_poi_user_id = getResources()
                        .getIdentifier("db_poi_user" + i, "id", getPackageName());
                db_poi_users[i] = (TCProgressbarImageView) findViewById(db_poi_user_id);
            }

            TCScrollView db_activity_poi_scroll = (TCScrollView) findViewById(R.id.db_activity_poi_scroll);
            View db_activity_poi_viewpager_container = findViewById(R.id.db_activity_poi_viewpager_container);
            // Fixes the pager area at 9/16 of the screen width: a 1080 px wide screen gives 607.5,
            // truncated to 607. VIEW_PAGER_HEIGHT is static, so it is computed once from
            // DBApplication.screenWidth when the class is initialized.
            db_activity_poi_viewpager_container.getLayoutParams().height = VIEW_PAGER_HEIGHT;
            // Hands the pager container to the scroll view together with the hit test below.
            db_activity_poi_scroll.setTCSelfTouchEventView(db_activity_poi_viewpager_container);
            db_activity_poi_scroll
                    .setTCSelfTouchEventController(new TCListView.TCSelfTouchEventController() {

                        @Override
                        public boolean isWithinView(View selfTouchEventView, int x, int y)
                        {
                            int left = selfTouchEventView.getLeft();
                            int top = selfTouchEventView.getTop();
                            int width = TCApplication.screenWidth;
                            int height = TCApplication.screenWidth;
                            // The hit area is a square with side TCApplication.screenWidth
                            // anchored at the container's top-left corner, edges inclusive: with
                            // left 0, top 200 and width 1080, any y from 200 to 1280 counts as
                            // inside.
                            return x >= left && x <= left + width && y >= top && y <= top + height;
                        }
                    });
            initAudioView();
            pagerViews = new ArrayList<View>();
            db_activity_poi_viewpager = (ViewPager) findViewById(R.id.db_activity_poi_viewpager);
            db_activity_poi_viewpager_indicator = (TCViewPagerIndicator) findViewById(R.id.db_activity_poi_viewpager_indicator);
            // The adapter is attached while pagerViews is still empty; refreshViewPager fills the
            // list and re-attaches the adapter when the point is drawn.
            pagerAdapter = new DBPOIPagerAdapter();
            db_activity_poi_viewpager.setAdapter(pagerAdapter);
            db_activity_poi_viewpager_indicator.setViewPager(db_activity_poi_viewpager);
        } else
        {
            finish();
        }
        Intent intent = new Intent(DBPOIActivity.this, DBService.class);
        // BIND_AUTO_CREATE creates DBService if needed. dbService stays null until
        // onServiceConnected runs, and updateWhoCame and the audio click branches read it without
        // a null check.
        bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    /** 已经评论过的用户 */
    private View              db_activity_poi_who_come;

    /** 用户头像 */
    private TCProgressbarImageView[] db_poi_users;

    /** 更新谁来过Layout */
    private void updateWhoCame()
    {
        // Needs dbService bound; the Weibo authorisation on its application decides whether the
        // whole who-came row is shown or hidden.
        if (dbService.tcApplication.getTCSinaWeibo().isAuthorised())
        {
            for (int i = 0; i < 5; i++)
            {
                db_poi_users[i].setDefaultImageResource(R.drawable.db_poi_no_user);
                // Each avatar is measured and pinned to that size, with a corner radius of half
                // the width so it draws round: 96 px wide gives radius 48, and 97 px also gives 48
                // by integer division.
                TCUtil.measureView(db_poi_users[i]);
                db_poi_users[i].setCornerRadius(db_poi_users[i].getMeasuredWidth() / 2);
                db_poi_users[i].getLayoutParams().width = db_poi_users[i].getMeasuredWidth();
                db_poi_users[i].getLayoutParams().height = db_poi_users[i].getMeasuredHeight();
            }
            // Not fetched yet: comedFriendsListener calls this method again, and that call fills
            // the avatars from commentedFriends (fetched once, as an empty reply would ask again).
            if (currentPoint.commentedFriends == null)
            {
                DBApiClient.getPOICommentedUsers(currentPoint, comedFriendsListener);
            } else
            {
                int count = 5;
                // Fills at most five avatars in list order; when there are fewer friends, the
                // later views get no URL here.
                for (int i = 0; i < currentPoint.commentedFriends.size() && i < count; i++)
                {
                    db_poi_users[i].setImageURL(currentPoint.commentedFriends.get(i).profile_image_url, null);
                }
            }
            db_activity_poi_who_come.setVisibility(View.VISIBLE);
        } else
        {
            db_activity_poi_who_come.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Pending poll messages are dropped first, so the handler no longer calls refreshAudioUI
        // once teardown begins.
        audioHandler.removeMessages(0);
        unbindService(serviceConnection);
        // dbService is null when the binding never completed, and then no listener was added.
        if (dbService != null)
        {
            dbService.removeDBLAudioListener(audioListener);
        }
        if (currentInfoMediaPlayer != null)
        {
            currentInfoMediaPlayer.release();
        }
        super.onDestroy();
    }

    /** 初始化音频播放器 */
    private void initAudioView()
    {
        // Inflated with no parent, so the player joins the pager only when refreshViewPager adds
        // it as page 0 for a point with audios. This single view and its controls are reused for
        // every point.
        audioView = getLayoutInflater().inflate(R.layout.db_site_audio_layout, null);
        db_site_audio_name = (TextView) audioView.findViewById(R.id.db_site_audio_name);
        db_site_audio_story_name = (TextView) audioView.findViewById(R.id.db_site_audio_story_name);
        db_site_audio_info = (TextView) audioView.findViewById(R.id.db_site_audio_info);
        db_site_audio_passed_time = (TextView) audioView
                .findViewById(R.id.db_site_audio_passed_time);
        db_site_audio_remain_time = (TextView) audioView
                .findViewById(R.id.db_site_audio_remain_time);
        db_site_audio_progress = (TCProgressBar) audioView.findViewById(R.id.db_site_audio_progress);
        db_site_audio_pre = (ImageView) audioView.findViewById(R.id.db_site_audio_pre);
        db_site_audio_pre.setOnClickListener(this);
        db_site_audio_play = (ImageView) audioView.findViewById(R.id.db_site_audio_play);
        db_site_audio_play.setOnClickListener(this);
        db_site_audio_next = (ImageView) audioView.findViewById(R.id.db_site_audio_next);
        db_site_audio_next.setOnClickListener(this);
        db_site_audio_back30s = (ImageView) audioView.findViewById(R.id.db_site_audio_back30s);
        db_site_audio_back30s.setOnClickListener(this);
    }

    /** 刷新音频播放界面 */
    private void refreshAudioUI()
    {
        // With no audios or no bound service, only the bubble's story count is set to zero, and
        // the player controls keep whatever they showed before.
        if ((currentPoint.audios != null) && (currentPoint.audios.size() > 0) && dbService != null)
        {
            db_site_audio_name.setText(currentPoint.title);
            DBData.Point.Audio audio;
            // Two cases: the service's current point is this one, which shows the live track,
            // progress and times, or it is not, which shows the first audio at rest.
            if (dbService.isThisPointCurrent(currentPoint))
            {
                int currentPalyingIndex = dbService.getCurrentPalyingIndex();
                // The service's playing index is used directly as a position in this point's audio
                // list.
                audio = currentPoint.audios.get(currentPalyingIndex);
                db_site_audio_progress.setProgress(dbService.getPlayedPercent());
                if (dbService.isThisPointPlaying(currentPoint))
                {
                    db_site_audio_progress.start();
                    db_site_audio_play.setImageResource(R.drawable.db_site_audio_pause);
                } else
                {
                    db_site_audio_play.setImageResource(R.drawable.db_site_audio_play);
                    db_site_audio_progress.pause();
                }
                db_site_audio_passed_time.setText(dbService.getPlayedTime());
                db_site_audio_remain_time.setText(dbService.getRemainTime());

                // Previous is dimmed (alpha 150 of 255) and made unclickable on the first track,
                // and next likewise on the last, so onClick's index ±1 stays in the list: with
                // three audios, index 2 disables next.
                if (dbService.getCurrentPalyingIndex() == 0)
                {
                    db_site_audio_pre.setAlpha(150);
                    db_site_audio_pre.setClickable(false);
                } else
                {
                    db_site_audio_pre.setAlpha(255);
                    db_site_audio_pre.setClickable(true);
                }
                if (dbService.getCurrentPalyingIndex() == currentPoint.audios.size() - 1)
                {
                    db_site_audio_next.setAlpha(150);
                    db_site_audio_next.setClickable(false);
                } else
                {
                    db_site_audio_next.setAlpha(255);
                    db_site_audio_next.setClickable(true);
                }

                // A red bubble with the service's duration text marks the point as the live one.
                db_activity_poi_audio_img.setImageResource(R.drawable.db_poi_audio_red);
                db_activity_poi_audio_txt.setText(dbService.getDuring());
                db_site_audio_back30s.setClickable(true);
                db_site_audio_back30s.setAlpha(255);
            } else
            {
                // This point is not the service's point: audio 0 is shown unplayed, with a total
                // length from getCurrentTotalTime, which prepares a MediaPlayer on this thread
                // each time this branch runs.
                audio = currentPoint.audios.get(0);
                db_site_audio_progress.setProgress(0);
                db_site_audio_progress.pause();
                db_site_audio_play.setImageResource(R.drawable.db_site_audio_play);
                db_site_audio_passed_time.setText("00:00");
                db_site_audio_remain_time.setText(getCurrentTotalTime());

                // Previous is always off here; next is on only when a second audio exists, so a
                // size of 1 disables it and a size of 3 enables it.
                db_site_audio_pre.setAlpha(150);
                db_site_audio_pre.setClickable(false);
                if (currentPoint.audios.size() == 1)
                {
                    db_site_audio_next.setAlpha(150);
                    db_site_audio_next.setClickable(false);
                } else
                {
                    db_site_audio_next.setAlpha(255);
                    db_site_audio_next.setClickable(true);
                }

                db_activity_poi_audio_img.setImageResource(R.drawable.db_poi_audio_grey);
                db_activity_poi_audio_txt.setText(getString(R.string.db_poi_audio_story_count,
                        currentPoint.audios.size()));
                // Back-30s acts on the service's live playback, so it is disabled for a point that
                // is not live.
                db_site_audio_back30s.setClickable(false);
                db_site_audio_back30s.setAlpha(150);
            }
            // audio is the live track in the first case and audio 0 in the second.
            db_site_audio_story_name.setText(audio.name);
            db_site_audio_info.setText(audio.audiodesc);
        } else
        {
            // Only this count text changes here; the bubble image and player page are left as they
            // were.
            db_activity_poi_audio_txt.setText(getString(R.string.db_poi_audio_story_count, 0));
        }

    }

    /** 音频播放服务连接状态监听 */
    private ServiceConnection   serviceConnection    = new ServiceConnection() {

                                                         @Override
                                                         public void onServiceDisconnected(ComponentName name)
                                                         {

                                                         }

                                                         @Override
                                                         public void onServiceConnected(ComponentName name, IBinder service)
                                                         {
                                                             // The binder is cast to TCService.TCServiceBinder,
                                                             // and the service it returns is cast to DBService.
                                                             dbService = (DBService) ((TCService.TCServiceBinder) service).getTCService();
                                                             // onPlay starts the 500 ms polling loop; onPause
                                                             // stops it and refreshes once so the paused state
                                                             // appears.
                                                             audioListener = new DBService.DBAudioListener() {

                                                                 @Override
                                                                 public void onPlay()
                                                                 {
                                                                     audioHandler.sendEmptyMessage(0);
                                                                 }

                                                                 @Override
                                                                 public void onPause()
                                                                 {
                                                                     audioHandler.removeMessages(0);
                                                                     refreshAudioUI();
                                                                 }
                                                             };
                                                             dbService.addDBLAudioListener(audioListener);
                                                             // First full draw of the current point, now that
                                                             // dbService is set.
                                                             refreshUI();
                                                             // If audio of any point is already playing, polling
                                                             // starts here rather than waiting for onPlay.
                                                             if (dbService.isAnythingplaying())
                                                             {
                                                                 audioHandler.sendEmptyMessage(0);
                                                             }
                                                         }
                                                     };

    /** 获取当前的音频时间 */
    private String getCurrentTotalTime()
    {
        // The single info player is created on first use and then reused by every later call.
        if (currentInfoMediaPlayer == null)
        {
            currentInfoMediaPlayer = new MediaPlayer();
        }
        // reset returns the reused player to the idle state, which setDataSource needs after an
        // earlier prepare.
        currentInfoMediaPlayer.reset();
        String totalTime = "00:00";
        try
        {
            // The path is the guide root plus the first audio's relative url. prepare reads the
            // file synchronously, and the service formats the duration in milliseconds as text.
            currentInfoMediaPlayer.setDataSource(dbData.getCurrentDBRoot()
                    + currentPoint.audios.get(0).audiourl);
            currentInfoMediaPlayer.prepare();
            int duration = currentInfoMediaPlayer.getDuration();
            totalTime = dbService.ms2String(duration);
        } catch (IllegalArgumentException e)
        {
            // Each of these caught failures leaves the default "00:00" as the result.
            e.printStackTrace();
        } catch (SecurityException e)
        {
            e.printStackTrace();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return totalTime;
    }

    /** 初始化当前的界面 */
    private void refreshUI()
    {
        // Arrows at either end of dbData.points are drawn light and made unclickable, which keeps
        // currentIndex in 0..size-1 for onClick. With a single point both are off.
        if (currentIndex == 0)
        {
            db_activity_poi_head_pre.setImageResource(R.drawable.tc_action_bar_arrow_left_light);
            db_activity_poi_head_pre.setClickable(false);
        } else
        {
            db_activity_poi_head_pre.setImageResource(R.drawable.tc_action_bar_arrow_left_normal);
            db_activity_poi_head_pre.setClickable(true);
        }

        if (currentIndex == dbData.points.size() - 1)
        {
            db_activity_poi_head_next.setImageResource(R.drawable.tc_action_bar_arrow_right_light);
            db_activity_poi_head_next.setClickable(false);
        } else
        {
            db_activity_poi_head_next.setImageResource(R.drawable.tc_action_bar_arrow_right_normal);
            db_activity_poi_head_next.setClickable(true);
        }

        // Pages are rebuilt before the audio UI is refreshed, and the audio UI then writes into
        // the shared player view that page 0 now holds.
        refreshViewPager();
        refreshAudioUI();
        db_activity_poi_info_name.setText(currentPoint.title);
        // The detail text comes from the first chapter of the point's first url, so urls must not
        // be empty.
        db_activity_poi_info_content.setText(dbData.getFirstChapter(currentPoint.urls.get(0)));
        // The check-in count shows the point's ratecount.
        db_activity_poi_sign_txt.setText(currentPoint.ratecount + "");
        updateWhoCame();
    }

    /** 重新设置ViewPager的数量 */
    private void refreshViewPager()
    {
        // Page order is the shared audio view first when the point has audios, then one new
        // TCImageView per album image, so page 0 is the player whenever one exists.
        ArrayList<View> temp = new ArrayList<View>();
        if (currentPoint.audios != null && !currentPoint.audios.isEmpty())
        {
            temp.add(audioView);
        }
        if (currentPoint.album != null)
        {
            for (DBData.Point.Img img : currentPoint.album)
            {
                TCImageView imageView = new TCImageView(getApplicationContext());
                imageView.setImageURL(img.url, null);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                temp.add(imageView);
            }
        }
        // The list is changed in place because the adapter reads this same list object.
        pagerViews.clear();
        pagerViews.addAll(temp);
        // Old pages are removed and the adapter is set again, so the ViewPager builds every page
        // from the new list instead of keeping the previous point's pages; the indicator is
        // rebound to match the new count.
        db_activity_poi_viewpager.removeAllViews();
        db_activity_poi_viewpager.setAdapter(pagerAdapter);
        db_activity_poi_viewpager_indicator.setViewPager(db_activity_poi_viewpager);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view's id; each id matches at most one branch.
        int viewId = v.getId();
        if (viewId == R.id.db_activity_poi_head_back)
        {
            onBackPressed();
        } else if (viewId == R.id.db_activity_poi_info)
        {
            // Opens the point's first url as a local file under the guide root in the webview
            // screen, then logs the event with the guide and point names.
            startActivity(new Intent(DBPOIActivity.this, DBWebviewActivity.class)
                    .putExtra("WEBVIEW_TITLE", getString(R.string.db_poi_detail))
                    .putExtra("WEBVIEW_URL",
                            "file://" + dbData.getCurrentDBRoot()
                                    + currentPoint.urls.get(0)));
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("siteName", dbData.name);
            map.put("poiName", currentPoint.title);
            TCTrackAgent.onEvent("POIInfoMore", map);
        } else if ((viewId == R.id.db_activity_poi_who_come))
        {
            // The point shown, which prev/next may have changed since the start.
            Intent intent = new Intent(DBPOIActivity.this, DBCommentListActivity.class);
            intent.putExtra("intent_poi_id", currentPoint.id);
            intent.putExtra("intent_poi_type", DBApiClient.POIType.SPOT.name());
            intent.putExtra("COMMENT_RATING", currentPoint.rating);
            intent.putExtra("COMMENT_RATE_COUNT", currentPoint.ratecount);
            intent.putExtra("COMMENT_TYPE", 0);
            intent.putExtra("COMMENT_TITLE", currentPoint.title);
            startActivity(intent);
        } else if ((viewId == R.id.db_activity_poi_comment))
        {
            // Same request as the who-came row: the comment list of type 0 for this point as a
            // spot.
            Intent intent = new Intent(DBPOIActivity.this, DBCommentListActivity.class);
            intent.putExtra("intent_poi_id", currentPoint.id);
            intent.putExtra("intent_poi_type", DBApiClient.POIType.SPOT.name());
            intent.putExtra("COMMENT_RATING", currentPoint.rating);
            intent.putExtra("COMMENT_RATE_COUNT", currentPoint.ratecount);
            intent.putExtra("COMMENT_TYPE", 0);
            intent.putExtra("COMMENT_TITLE", currentPoint.title);
            startActivity(intent);
        } else if (viewId == R.id.db_activity_poi_head_pre)
        {
            // Clickable only when currentIndex is above 0 (see refreshUI), so the decrement stays
            // in range; refreshUI then redraws everything for the new point.
            currentIndex--;
            currentPoint = dbData.points.get(currentIndex);
            refreshUI();
            TCTrackAgent.onEvent("POIInfoNextBtn", "direction", "prev");
        } else if (viewId == R.id.db_activity_poi_head_next)
        {
            // Clickable only below the last index, so the increment stays in range before the full
            // redraw.
            currentIndex++;
            currentPoint = dbData.points.get(currentIndex);
            refreshUI();
            TCTrackAgent.onEvent("POIInfoNextBtn", "direction", "next");
        } else if (viewId == R.id.db_activity_poi_audio)
        {
            // Jumps to page 0, which is the audio player when the point has audios and otherwise
            // the first image.
            db_activity_poi_viewpager.setCurrentItem(0);
        } else if (viewId == R.id.db_activity_poi_sign)
        {
            // Check-in opens the comment editor with COMMENT_TYPE 1 and a type id derived from
            // "spot", unlike the list screens, which pass type 0 and the SPOT enum name.
            Intent intent = new Intent(DBPOIActivity.this, DBCommentActivity.class);
            intent.putExtra("COMMENT_POI_ID", currentPoint.id);
            intent.putExtra("COMMENT_POI_TYPE_ID", TCUtil.poiType2PoiTypeId("spot"));
            intent.putExtra("COMMENT_RATING", currentPoint.rating);
            intent.putExtra("COMMENT_RATE_COUNT", currentPoint.ratecount);
            intent.putExtra("COMMENT_TYPE", 1);
            intent.putExtra("COMMENT_TITLE", currentPoint.title);
            startActivity(intent);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("siteName", dbData.name);
            map.put("poiName", currentPoint.title);
            TCTrackAgent.onEvent("POIInfoCheckIn", map);
        } else if (viewId == R.id.db_site_audio_pre)
        {
            // The service is pointed at this point first, then moved one track back from its
            // reported index; refreshAudioUI makes this button clickable only when this point is
            // live and its index is above 0.
            dbService.play(currentPoint);
            dbService.playIndex(dbService.getCurrentPalyingIndex() - 1);
        } else if (viewId == R.id.db_site_audio_next)
        {
            // Next is also clickable when another point is live and this one has several audios;
            // the step then uses whatever index the service reports after play.
            dbService.play(currentPoint);
            dbService.playIndex(dbService.getCurrentPalyingIndex() + 1);
        } else if (viewId == R.id.db_site_audio_play)
        {
            // Toggles: a live playback of this point is stopped; otherwise this point is played
            // and the event is logged.
            if (dbService.isThisPointPlaying(currentPoint))
            {
                dbService.stop();
            } else
            {
                dbService.play(currentPoint);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("siteName", dbData.name);
                map.put("poiName", currentPoint.title);
                TCTrackAgent.onEvent("POIInfoPlayAudio", map);
            }
        } else if (viewId == R.id.db_site_audio_back30s)
        {
            // Always acts on the service's live playback; refreshAudioUI enables this button only
            // when this point is the service's current point.
            dbService.back30s();
        }
    }

    /** ViewPager的适配器 */
    private class DBPOIPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            // The page count follows pagerViews, which refreshViewPager replaces on each point
            // change.
            return pagerViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Pages are keyed by the View itself, since instantiateItem returns the same view it
            // adds.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ((ViewPager) container).addView(pagerViews.get(position));
            return pagerViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // After a point change pagerViews can be shorter than the set of pages the pager still
            // holds, so a position past its end is skipped instead of throwing.
            if (pagerViews.size() > position)
            {
                ((ViewPager) container).removeView(pagerViews.get(position));
            }
        }
    }
}
