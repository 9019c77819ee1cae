/*
 * Drives the recommend sheet, which item 9 of the main left menu opens. The first test registers
 * send targets in the package manager and then follows each channel in turn. The microblog post
 * needs a binding first and is checked on StandInServer together with the picture's size; after it
 * come the mail chooser, the SMS compose intent and the two chat share screens. The second test
 * registers no chat app and expects the not-supported toasts with no activity started. install
 * gives each target an ACTION_SEND filter for its MIME type, adding text/plain for all but mail,
 * so that intent resolution can tell which apps fit.
 */
package com.tc.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.tc.Ui;
import com.tc.db.activity.DBBindActivity;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTMainActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import standin.server.StandInServer;

/** Recommending the app from the main menu by mail, SMS, Sina (binding first), WeChat and WeChat's timeline. */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobTest {

	private TTMainActivity main;

	@Test
	public void recommendByMailSmsSinaAndWeChat() throws Exception {
		StandInServer.reset();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The mail target accepts only message/rfc822, and the others take images and text, so
		// only the mail app matches the mail intent below.
		install(new ComponentName("com.example.mail", "com.example.mail.Compose"), "message/rfc822");
		install(new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity"), "image/*");
		install(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), "image/*");
		install(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), "image/*");
		main = JobSteps.main();

		// Sina on a fresh install: bind first, then the post with the app's picture
		Dialog sheet = recommend();
		// In this sheet the tc_recommend_dialog_tencent_cell row is hidden.
		assertEquals(View.GONE, sheet.findViewById(R.id.tc_recommend_dialog_tencent_cell).getVisibility());
		sheet.findViewById(R.id.tc_recommend_dialog_sina).performClick();
		// With no binding yet, this channel starts DBBindActivity for a result instead of posting.
		ShadowActivity.IntentForResult bind = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DBBindActivity.class.getName(), bind.intent.getComponent().getClassName());
		// The bind screen is built from the same intent and runs until it finishes on its own,
		// waiting up to 10 s.
		final Activity bindScreen = Robolectric.buildActivity(DBBindActivity.class, bind.intent).setup().get();
		Ui.until(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bindScreen.isFinishing();
			}
		});
		// Handing the bind screen's result code back to main is what lets the post go out.
		shadowOf(main).receiveResult(bind.intent, shadowOf(bindScreen).getResultCode(), null);
		// The pic field records the uploaded file and its size, which must equal the size that
		// available() gives for the opened asset.
		Map<String, String> post = JobSteps.received("posts", 1).get(0);
		assertTrue(post.get("status").contains("#景点通#"));
		int picture = main.getAssets().open("screenshot2.2.jpg").available();
		assertEquals("(file, " + picture + " bytes)", post.get("pic"));

		sheet = recommend();
		sheet.findViewById(R.id.tc_recommend_dialog_mail).performClick();
		// Choosing a channel closes the sheet.
		assertTrue(!sheet.isShowing());
		Intent chooser = JobSteps.started(1000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("景点通"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://t.cn/zHpfw28"));
		// The attached stream points at a file of that name under TTData.TT_ROOT.
		assertEquals(Uri.parse("file://" + TTData.TT_ROOT + "screenshot2.2.jpg"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// Resolving the mail intent against the registered filters shows that its type fits the
		// mail app alone.
		List<ResolveInfo> senders = pm.queryIntentActivities(mail, 0);
		assertEquals("only mail apps offered", 1, senders.size());
		assertEquals("com.example.mail", senders.get(0).activityInfo.packageName);

		recommend().findViewById(R.id.tc_recommend_dialog_message).performClick();
		Intent sms = JobSteps.started(1000);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// The SMS body carries the same link as the mail text.
		assertTrue(sms.getStringExtra("sms_body").contains("http://t.cn/zHpfw28"));

		recommend().findViewById(R.id.tc_recommend_dialog_weixin).performClick();
		Intent chat = JobSteps.started(1000);
		// The chat share goes straight to the named share component, with no chooser.
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", chat.getComponent().getClassName());
		assertTrue(chat.getStringExtra(Intent.EXTRA_TEXT).contains("#景点通#"));
		recommend().findViewById(R.id.tc_recommend_dialog_weixin_timeline).performClick();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", JobSteps.started(1000).getComponent().getClassName());
	}

	@Test
	public void weChatAbsentSaysNotSupportedAndStartsNothing() throws Exception {
		main = JobSteps.main();
		recommend().findViewById(R.id.tc_recommend_dialog_weixin).performClick();
		assertEquals(main.getString(R.string.tc_weixin_not_support), ShadowToast.getTextOfLatestToast());
		recommend().findViewById(R.id.tc_recommend_dialog_weixin_timeline).performClick();
		assertEquals(main.getString(R.string.tc_weixin_timeline_not_support), ShadowToast.getTextOfLatestToast());
		// Neither tap started any activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static void install(ComponentName component, String type) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(type);
		if (!type.equals("message/rfc822")) {
			filter.addDataType("text/plain");
		}
		shadowOf(pm).addIntentFilterForActivity(component, filter);
	}

	/** Opens the recommend sheet from the left menu. */
	private Dialog recommend() {
		// The short runs before and after the button click let the menu open and lay out its rows.
		Ui.run(1);
		main.findViewById(R.id.tc_action_bar_left_btn).performClick();
		Ui.run(1);
		ListView menu = (ListView) main.findViewById(R.id.tt_activity_main_leftview_menu_listview);
		// Row 9 is the recommend item, and getView builds it fresh even if it is off screen.
		menu.performItemClick(menu.getAdapter().getView(9, null, menu), 9, 9);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		return sheet;
	}
}
