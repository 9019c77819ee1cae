package com.tc.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.tc.TCApplication;
import com.tc.TCStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCSinaWeiboTest {

	private Boolean status;

	@Test
	public void ssoSessionIsKeptForNewInstancesAndLogOutClearsIt() {
		TCApplication app = (TCApplication) RuntimeEnvironment.getApplication();
		TCSinaWeibo weibo = app.getTCSinaWeibo();
		assertFalse(weibo.isAuthorised());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		weibo.doSSO(activity, new TCStatusListener() {
			@Override
			public void onTCStatus(boolean isSucceed, Object object) {
				status = isSucceed;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Boolean.TRUE, status);
		assertTrue(weibo.isAuthorised());

		TCSinaWeibo again = new TCSinaWeibo(app, "key", "secret");
		assertTrue(again.isAuthorised());
		assertNotNull(weibo.access_token);
		assertEquals(weibo.access_token, again.access_token);
		assertEquals(weibo.uid, again.uid);

		weibo.logOut(app);
		assertFalse(weibo.isAuthorised());
		assertFalse(new TCSinaWeibo(app, "key", "secret").isAuthorised());
		assertFalse(app.getSharedPreferences("SINA_WEIBO_INFO", Context.MODE_PRIVATE).contains("ACCESS_TOKEN"));
	}
}
