/*
 * Application start-up: sets up Frontia, creates and initialises the map manager with its key, and
 * gives TTData the application context. The factory overrides hand the WeiXin, Sina Weibo and
 * Flurry credentials to TCApplication.
 */
package com.tc.tt;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.BMapManager;
import com.tc.TCApplication;
import com.tc.weibo.TCSinaWeibo;
import com.tc.weibo.TCTencentWeibo;
import com.tc.weibo.TCWeiXin;

public class TTApplication extends TCApplication {

    private static final String FLURRY_ID = "YOUR_FLURRY_ID";

    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private static final String SINA_CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
    private static final String SINA_CONSUMER_SECRET = "YOUR_SINA_CONSUMER_SECRET";

    private static final String BMAP_KEY = "YOUR_BMAP_KEY";

    /**
     * Public because TTActivity.startBaiduPush logs in to the push service with it.
     */
    public static final String PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

    /**
     * Public so that activities can reach the initialised map manager through the application.
     */
    public BMapManager mBMapMan;

    @Override
    public void onCreate() {
        super.onCreate();

        FrontiaApplication.initFrontiaApplication(getApplicationContext());

        mBMapMan = new BMapManager(this);
        mBMapMan.init(BMAP_KEY, null);

        // TTData receives the application context here, after the map manager is set up.
        TTData.getInstance().setContext(this);
    }

    @Override
    protected TCWeiXin createTCWeiXin() {
        return new TCWeiXin(this, WEIXIN_APP_ID);
    }

    @Override
    protected TCSinaWeibo createTCSinaWeibo() {
        return new TCSinaWeibo(this, SINA_CONSUMER_KEY, SINA_CONSUMER_SECRET);
    }

    @Override
    protected TCTencentWeibo createTCTencentWeibo() {
        // Returns null, so no Tencent Weibo client is made by this application.
        return null;
    }

    @Override
    protected String createFlurry() {
        return FLURRY_ID;
    }

}
