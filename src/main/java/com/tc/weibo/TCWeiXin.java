/*
 * Shares text, images and web pages to WeChat by explicit ACTION_SEND intents. target aims an
 * intent at the chat or the timeline screen; share adds FLAG_ACTIVITY_NEW_TASK, starts it and
 * shows a toast on ActivityNotFoundException. isSupport asks the package manager whether that
 * screen resolves for an image intent. shareWebpage2WeiXin writes the thumbnail bytes to a file in
 * the external cache before sending.
 */
package com.tc.weibo;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * WeChat sharing without the WeChat SDK: each share is an ACTION_SEND intent aimed at the WeChat
 * app's chat (session) or timeline screen. When WeChat is not installed the user is told so.
 */
public class TCWeiXin {

    /**
     * Package and activity names of WeChat's two share screens, joined into the component by
     * target.
     */
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String WEIXIN_SESSION_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WEIXIN_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    /** Text extra that the timeline screen shows with a picture. */
    private static final String WEIXIN_TIMELINE_TEXT = "Kdescription";

    /**
     * Used for starting shares and for the cache directory; the support checks use the context
     * passed to them.
     */
    private Context context;

    /** Registered app id; the intent share does not send it. */
    private String appId;

    public TCWeiXin(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Whether WeChat can take a share to a chat; says "not supported" when not and showToast. */
    public boolean isWeiXinInstalledOrSupport(Context context, boolean showToast) {
        // The check uses an image intent even when the share will be text.
        return isSupport(context, true, showToast);
    }

    /** Whether WeChat can take a share to the timeline; says "not supported" when not and showToast. */
    public boolean isTimeLineSupport(Context context, boolean showToast) {
        return isSupport(context, false, showToast);
    }

    public void shareText2WeiXin(String text, boolean toSession) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The text goes under both keys so the timeline screen gets it too.
        intent.putExtra(Intent.EXTRA_TEXT, text).putExtra(WEIXIN_TIMELINE_TEXT, text);
        share(intent, toSession);
    }

    public void shareImg2WeiXin(String picPath, boolean toSession) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        // Passes a file URI, so WeChat must be able to read that path.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picPath)));
        share(intent, toSession);
    }

    /**
     * Shares the page as text (description and url); with a thumbnail, the thumbnail goes along as
     * the picture.
     */
    public void shareWebpage2WeiXin(String title, String description, byte[] thumb, String url, boolean toSession) {
        // Description and url joined by one space, e.g. "a" and "b" give "a b".
        String text = description + " " + url;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // When writing fails, writeThumb returns null and the share stays plain text.
        File thumbFile = thumb == null ? null : writeThumb(thumb);
        if (thumbFile != null) {
            // With a thumbnail the share becomes an image; title and text still go along as
            // extras.
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(thumbFile));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text).putExtra(WEIXIN_TIMELINE_TEXT, text);
        share(intent, toSession);
    }

    private static Intent target(Intent intent, boolean toSession) {
        return intent.setComponent(new ComponentName(WEIXIN_PACKAGE, toSession ? WEIXIN_SESSION_UI : WEIXIN_TIMELINE_UI));
    }

    private boolean isSupport(Context context, boolean toSession, boolean showToast) {
        Intent intent = target(new Intent(Intent.ACTION_SEND).setType("image/*"), toSession);
        // An empty list means no activity matches this component and type.
        boolean support = !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        if (!support && showToast) {
            notSupport(context, toSession);
        }
        return support;
    }

    private void notSupport(Context context, boolean toSession) {
        Toast.makeText(context, toSession ? R.string.tc_weixin_not_support : R.string.tc_weixin_timeline_not_support,
                Toast.LENGTH_SHORT).show();
    }

    private void share(Intent intent, boolean toSession) {
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        target(intent, toSession).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            notSupport(context, toSession);
        }
    }

    private File writeThumb(byte[] thumb) {
        // Same file name each time, so each share overwrites the former thumbnail.
        File file = new File(context.getExternalCacheDir(), "weixin_thumb.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(thumb);
            // The finally block still closes the stream after this return.
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
