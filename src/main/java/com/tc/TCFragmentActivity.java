/*
 * Base activity for screens that use a custom action bar, with helpers for dialogs, sharing,
 * picking photos and storing drafts in SQLite. After either setContentView overload runs,
 * onSetContentView looks up the action bar views, applies any title passed in the intent, and then
 * calls the onInitActionBar hook, where subclasses call setLeftAction, setRightAction or
 * setMidAction. Lifecycle callbacks forward resume, pause, start and stop to TCTrackAgent. Each
 * draft method opens the database, runs the caller's create-table statement and closes the
 * database again, so calls share no open connection.
 */
package com.tc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class TCFragmentActivity extends FragmentActivity
{
    /**
     * Intent extra key; a non-empty String under this key replaces the action bar title once the
     * layout is set.
     */
    public static final String KEY_TC_TITLE = "KEY_TC_TITLE";
    /**
     * Sentinel passed in place of a drawable id to mean "no resource"; the action bar methods
     * check for it before calling setImageResource or setBackgroundResource.
     */
    protected static final int TC_NO_RES_ID = -7;

    /**
     * Set in onCreate from getApplication(), so the application class must be TCApplication or a
     * cast exception is thrown at startup.
     */
    public TCApplication tcApplication;
    protected TextView tc_action_bar_title;

    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tcApplication = (TCApplication) getApplication();

        fragmentManager = getSupportFragmentManager();
    }

    protected ProgressDialog progressDialog;

    /**
     * Created lazily on first call and reused after that, so every caller gets the same
     * non-cancelable dialog and must dismiss it itself.
     */
    public ProgressDialog getProgressDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        TCTrackAgent.onTalkingDataResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        TCTrackAgent.onTalkingDataPause(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // A tracking session starts only when the application supplies a non-empty id, but onStop
        // always ends the session.
        if (!TextUtils.isEmpty(tcApplication.getFlurryId()))
        {
            TCTrackAgent.onFlurryStartSession(this, tcApplication.getFlurryId());
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        TCTrackAgent.onFlurryEndSession(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);

        onSetContentView();
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);

        onSetContentView();
    }

    protected ImageView tc_action_bar_right_btn;
    protected View tc_action_bar_right_btn_divider;
    protected ImageView tc_action_bar_right_function_btn;
    protected View tc_action_bar_right_function_btn_divider;

    protected ImageView tc_action_bar_left_btn;
    protected View tc_action_bar_left_btn_divider;
    protected ImageView tc_action_bar_left_function_btn;
    protected View tc_action_bar_left_function_btn_divider;

    protected FrameLayout tc_action_bar_middle_container;

    protected View tc_action_bar_left_msg_tip;
    protected View tc_action_bar_right_msg_tip;

    protected ProgressBar tc_action_bar_right_progressbar;

    /**
     * Runs after every setContentView call on this class, so views from the newest layout replace
     * the cached ones. A field is null when the layout lacks that id, and the action bar methods
     * then do nothing.
     */
    private void onSetContentView()
    {
        tc_action_bar_left_btn = (ImageView) findViewById(R.id.tc_action_bar_left_btn);
        tc_action_bar_left_btn_divider = findViewById(R.id.tc_action_bar_left_btn_divider);

        tc_action_bar_left_function_btn = (ImageView) findViewById(R.id.tc_action_bar_left_function_btn);
        tc_action_bar_left_function_btn_divider = findViewById(R.id.tc_action_bar_left_function_btn_divider);

        tc_action_bar_right_btn = (ImageView) findViewById(R.id.tc_action_bar_right_btn);
        tc_action_bar_right_btn_divider = findViewById(R.id.tc_action_bar_right_btn_divider);

        tc_action_bar_right_function_btn = (ImageView) findViewById(R.id.tc_action_bar_right_function_btn);
        tc_action_bar_right_function_btn_divider = findViewById(R.id.tc_action_bar_right_function_btn_divider);

        tc_action_bar_middle_container = (FrameLayout) findViewById(R.id.tc_action_bar_middle_container);
        tc_action_bar_title = (TextView) findViewById(R.id.tc_action_bar_title);

        tc_action_bar_left_msg_tip = findViewById(R.id.tc_action_bar_left_msg_tip);
        tc_action_bar_right_msg_tip = findViewById(R.id.tc_action_bar_right_msg_tip);

        tc_action_bar_right_progressbar = (ProgressBar) findViewById(R.id.tc_action_bar_right_progressbar);

        // The title from the intent is applied before onInitActionBar, so a subclass that sets its
        // own title in the hook overrides it.
        String title = getIntent().getStringExtra(KEY_TC_TITLE);
        if (!TCUtil.isStringEmpty(title))
        {
            setTitle(title);
        }

        onInitActionBar();
    }

    /**
     * Because the argument is a String, Java picks this overload over Activity's
     * setTitle(CharSequence) when called with a String, so the custom action bar text changes
     * rather than the window title.
     */
    protected void setTitle(String title)
    {
        if (tc_action_bar_title != null)
        {
            tc_action_bar_title.setText(title);
        }
    }

    /**
     * Hook that runs once per setContentView, after the action bar fields are filled; subclasses
     * put their button setup here.
     */
    protected void onInitActionBar()
    {

    }

    /**
     * Passing TC_NO_RES_ID clears the background. Padding is always 8dp on every side, e.g. 16px
     * at density 2.0.
     */
    protected void setActionBarBtnBackground(ImageView tcActionBarBtn, int bgResId)
    {
        if (TC_NO_RES_ID == bgResId)
        {
            tcActionBarBtn.setBackgroundDrawable(null);
        }
        else
        {
            tcActionBarBtn.setBackgroundResource(bgResId);
        }

        int padding = dp2px(8);
        tcActionBarBtn.setPadding(padding, padding, padding, padding);
    }

    /**
     * Only the left button is null-checked; once it exists, the dividers and function buttons must
     * also be in the layout. Passing TC_NO_RES_ID for leftFuncImgResId shows only the main button
     * and its divider.
     */
    protected void setLeftAction(int leftImgResId, OnClickListener leftOnClickListener, int leftFuncImgResId, int leftFuncBgResId, OnClickListener leftFuncClickListener)
    {
        if (tc_action_bar_left_btn != null)
        {
            tc_action_bar_left_btn.setImageResource(leftImgResId);
            tc_action_bar_left_btn.setOnClickListener(leftOnClickListener);
            tc_action_bar_left_btn.setVisibility(View.VISIBLE);

            // With no function button, the main button's own divider separates it from the title.
            if (TC_NO_RES_ID == leftFuncImgResId)
            {
                tc_action_bar_left_btn_divider.setVisibility(View.VISIBLE);
            }
            else
            {
                tc_action_bar_left_function_btn.setImageResource(leftFuncImgResId);
                tc_action_bar_left_function_btn.setOnClickListener(leftFuncClickListener);

                if (TC_NO_RES_ID == leftFuncBgResId)
                {
                    tc_action_bar_left_btn_divider.setVisibility(View.VISIBLE);
                }
                else
                {
                    setActionBarBtnBackground(tc_action_bar_left_function_btn, leftFuncBgResId);
                }
                tc_action_bar_left_function_btn.setVisibility(View.VISIBLE);

                tc_action_bar_left_function_btn_divider.setVisibility(View.VISIBLE);

                // When the right function slot is unused, it gets the left function button's
                // measured width and is made INVISIBLE. It still takes layout space, so both sides
                // stay the same width.
                if (tc_action_bar_right_function_btn.getVisibility() != View.VISIBLE)
                {
                    TCUtil.measureView(tc_action_bar_left_function_btn);
                    tc_action_bar_right_function_btn.getLayoutParams().width = tc_action_bar_left_function_btn.getMeasuredWidth();
                    tc_action_bar_right_function_btn.setVisibility(View.INVISIBLE);
                }
            }

            // Same balancing for the main buttons: an unused right button copies the left button's
            // width as an invisible spacer. If setRightAction runs later, it makes that button
            // VISIBLE and resets its image.
            if (tc_action_bar_right_btn.getVisibility() != View.VISIBLE)
            {
                TCUtil.measureView(tc_action_bar_left_btn);
                tc_action_bar_right_btn.getLayoutParams().width = tc_action_bar_left_btn.getMeasuredWidth();
                tc_action_bar_right_btn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Mirror of setLeftAction, with a background id for the main button as well. A background
     * other than TC_NO_RES_ID goes through setActionBarBtnBackground and hides no divider; the
     * sentinel shows the divider instead.
     */
    protected void setRightAction(int rightImgResId, int rightBgResId, OnClickListener rightOnClickListener, int rightFuncImgResId, int rightFuncBgResId, OnClickListener rightFuncOnClickListener)
    {
        if (tc_action_bar_right_btn != null)
        {
            tc_action_bar_right_btn.setImageResource(rightImgResId);
            tc_action_bar_right_btn.setOnClickListener(rightOnClickListener);

            if (TC_NO_RES_ID == rightBgResId)
            {
                tc_action_bar_right_btn_divider.setVisibility(View.VISIBLE);
            }
            else
            {
                setActionBarBtnBackground(tc_action_bar_right_btn, rightBgResId);
            }
            tc_action_bar_right_btn.setVisibility(View.VISIBLE);

            // An unused left button becomes an invisible spacer as wide as the right button,
            // keeping the middle area centered between equal widths.
            if (tc_action_bar_left_btn.getVisibility() != View.VISIBLE)
            {
                TCUtil.measureView(tc_action_bar_right_btn);
                tc_action_bar_left_btn.getLayoutParams().width = tc_action_bar_right_btn.getMeasuredWidth();
                tc_action_bar_left_btn.setVisibility(View.INVISIBLE);
            }

            // The function button and its spacer logic apply only when a function image is given;
            // otherwise the right function slot is left as it was.
            if (TC_NO_RES_ID != rightFuncImgResId)
            {
                tc_action_bar_right_function_btn.setImageResource(rightFuncImgResId);
                tc_action_bar_right_function_btn.setOnClickListener(rightFuncOnClickListener);

                if (TC_NO_RES_ID == rightFuncBgResId)
                {
                    tc_action_bar_right_function_btn_divider.setVisibility(View.VISIBLE);
                }
                else
                {
                    setActionBarBtnBackground(tc_action_bar_right_function_btn, rightFuncBgResId);
                }
                tc_action_bar_right_function_btn.setVisibility(View.VISIBLE);

                if (tc_action_bar_left_function_btn.getVisibility() != View.VISIBLE)
                {
                    TCUtil.measureView(tc_action_bar_right_function_btn);
                    tc_action_bar_left_function_btn.getLayoutParams().width = tc_action_bar_right_function_btn.getMeasuredWidth();
                    tc_action_bar_left_function_btn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Convenience for the common case: a left arrow that acts like the system back key, with no
     * function button.
     */
    protected void setLeftJustBack()
    {
        setLeftAction(R.drawable.tc_action_bar_arrow_left_normal, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        }, TC_NO_RES_ID, TC_NO_RES_ID, null);
    }

    /**
     * Replaces whatever the middle area held with midView at full container width; no-op before a
     * layout with the middle container is set.
     */
    protected void setMidAction(View midView)
    {
        if (tc_action_bar_middle_container != null)
        {
            tc_action_bar_middle_container.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            tc_action_bar_middle_container.addView(midView, layoutParams);
        }
    }

    /**
     * Both background setters need the current layout to contain tc_simple_listview_layout;
     * findViewById returns null otherwise.
     */
    protected void setSimpleListviewlayoutBackgroundResource(int resId)
    {
        findViewById(R.id.tc_simple_listview_layout).setBackgroundResource(resId);
    }

    protected void setSimpleListviewlayoutBackgroundColor(int color)
    {
        findViewById(R.id.tc_simple_listview_layout).setBackgroundColor(color);
    }

    /**
     * Builds a dialog around view; the dim flag only chooses between two styles. Width and height
     * are written into the window attributes only when the flags are set, e.g. matching height
     * gives screenHeight minus the status bar height, which is the full height if the lookup
     * returned 0.
     */
    public Dialog getTCDialog(View view, boolean isMatchWidth, boolean isMatchHeight, boolean cancelable, boolean backgroundDimEnabled)
    {
        Dialog fullScrennDialog = new Dialog(this, backgroundDimEnabled ? R.style.tc_bg_dim_enable_dialog : R.style.tc_bg_dim_disable_dialog);

        fullScrennDialog.setCancelable(cancelable);

        fullScrennDialog.setContentView(view);

        WindowManager.LayoutParams layoutParams = fullScrennDialog.getWindow().getAttributes();
        if (isMatchWidth)
        {
            layoutParams.width = TCApplication.screenWidth;
        }

        if (isMatchHeight)
        {
            layoutParams.height = TCApplication.screenHeight - getStatusBarHeight();
        }

        return fullScrennDialog;
    }

    /**
     * Bottom-anchored action sheet: an optional title, then one row per string. The last row is
     * styled as the cancel button, with white text and a 12px bottom margin. Each row's tag is its
     * Integer index, so the shared listener can tell rows apart, e.g. three strings give tags 0, 1
     * and 2, and 2 is the cancel row.
     */
    protected Dialog getIOSDialog(String title, String[] strings, OnClickListener onClickListener)
    {
        // Raw pixels, not dp: every row is screenWidth - 30 wide, with 15px margins on the sides.
        int margin = 15;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundResource(R.drawable.tc_ios_dialog_bg);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        if (!TextUtils.isEmpty(title))
        {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(title);
            textView.setTextColor(0xFF000000);
            textView.setTextSize(18);
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(TCApplication.screenWidth - margin * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(textView, textViewLayoutParams);
        }

        for(int i = 0; i < strings.length; i++)
        {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(strings[i]);
            textView.setTextSize(18);
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(TCApplication.screenWidth - margin * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i < strings.length - 1)
            {
                textView.setTextColor(0xFF000000);
                textView.setBackgroundResource(R.drawable.tc_ios_normal_btn);
                textViewLayoutParams.setMargins(margin, 12, margin, 0);
            }
            else
            {
                textView.setTextColor(0xFFFFFFFF);
                textView.setBackgroundResource(R.drawable.tc_ios_cancel_btn);
                textViewLayoutParams.setMargins(margin, 12, margin, 12);
            }
            textView.setTag(Integer.valueOf(i));
            textView.setOnClickListener(onClickListener);
            linearLayout.addView(textView, textViewLayoutParams);
        }

        // Full width, natural height, cancelable and dimmed; gravity is changed on the returned
        // window's attributes after creation.
        Dialog dialog = getTCDialog(linearLayout, true, false, true, true);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

        return dialog;
    }

    /**
     * Shows a bitmap centered over the whole screen; tapping the image area or outside it
     * dismisses the dialog.
     */
    protected Dialog getFullScreenPicDialog(Bitmap bitmap)
    {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);

        LinearLayout linearLayout = new LinearLayout(this);

        // The dialog is final so the click listener below can dismiss it.
        final Dialog dialog = getTCDialog(linearLayout, true, true, true, true);
        dialog.setCanceledOnTouchOutside(true);

        linearLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        linearLayout.setGravity(Gravity.CENTER);

        linearLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return dialog;
    }

    /**
     * Share sheet inflated from tc_recommend_dialog; six share views and a cancel view each get
     * touch feedback and a click action, and every click ends by dismissing the dialog.
     */
    protected Dialog getRecommendDialog(final TCUtil.TCRecommendListener recommendListener)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.tc_recommend_dialog, null);

        final Dialog dialog = getTCDialog(view, true, false, true, true);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

        // Dims the pressed ImageView to alpha 150 and restores 255 on release; it returns false so
        // the click listener still receives the event.
        OnTouchListener srcOnTouchListener = new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ((ImageView) v).setAlpha(150);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    ((ImageView) v).setAlpha(255);
                }
                return false;
            }
        };

        // Same feedback, but on the view's background drawable, for the cancel view, which is not
        // treated as an ImageView.
        OnTouchListener bgOnTouchListener = new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    v.getBackground().setAlpha(150);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    v.getBackground().setAlpha(255);
                }
                return false;
            }
        };

        OnClickListener onClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each share view's tag must be a String holding a number: 0 to 5 select one
                // recommendListener callback, and any other number only dismisses. A non-String
                // tag throws ClassCastException, and a non-numeric one throws
                // NumberFormatException.
                int type = Integer.parseInt((String) v.getTag());
                switch (type)
                {
                    case 0:
                        if (recommendListener != null)
                        {
                            recommendListener.onMail();
                        }
                        break;
                    case 1:
                        if (recommendListener != null)
                        {
                            recommendListener.onSMS();
                        }
                        break;
                    case 2:
                        if (recommendListener != null)
                        {
                            recommendListener.onSinaWeibo();
                        }
                        break;
                    case 3:
                        if (recommendListener != null)
                        {
                            recommendListener.onTencentWeibo();
                        }
                        break;
                    case 4:
                        if (recommendListener != null)
                        {
                            recommendListener.onWeixin();
                        }
                        break;
                    case 5:
                        if (recommendListener != null)
                        {
                            recommendListener.onWeixinTimeline();
                        }
                        break;
                    default:
                        break;
                }

                dialog.dismiss();
            }
        };

        view.findViewById(R.id.tc_recommend_dialog_mail).setOnTouchListener(srcOnTouchListener);
        view.findViewById(R.id.tc_recommend_dialog_mail).setOnClickListener(onClickListener);

        view.findViewById(R.id.tc_recommend_dialog_message).setOnTouchListener(srcOnTouchListener);
        view.findViewById(R.id.tc_recommend_dialog_message).setOnClickListener(onClickListener);

        view.findViewById(R.id.tc_recommend_dialog_sina).setOnTouchListener(srcOnTouchListener);
        view.findViewById(R.id.tc_recommend_dialog_sina).setOnClickListener(onClickListener);

        view.findViewById(R.id.tc_recommend_dialog_tencent).setOnTouchListener(srcOnTouchListener);
        view.findViewById(R.id.tc_recommend_dialog_tencent).setOnClickListener(onClickListener);

        view.findViewById(R.id.tc_recommend_dialog_weixin).setOnTouchListener(srcOnTouchListener);
        view.findViewById(R.id.tc_recommend_dialog_weixin).setOnClickListener(onClickListener);

        view.findViewById(R.id.tc_recommend_dialog_weixin_timeline).setOnTouchListener(srcOnTouchListener);
        view.findViewById(R.id.tc_recommend_dialog_weixin_timeline).setOnClickListener(onClickListener);

        view.findViewById(R.id.tc_recommend_dialog_cancel).setOnTouchListener(bgOnTouchListener);
        view.findViewById(R.id.tc_recommend_dialog_cancel).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it; the field normally needs focus for
     * this to take effect.
     */
    protected void showSoftKeyBroad(EditText edittext)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the field's window token, so the EditText must be attached to a window for the hide to
     * work.
     */
    protected void hideSoftKeyBroad(EditText edittext)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 8dp at density 1.5 gives
     * 12.5, which becomes 12, and at density 2.0 gives 16.
     */
    public int dp2px(float dp)
    {
        float scale = getResources().getDisplayMetrics().density;

        return (int) (dp * scale + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding, e.g. 25px at density 2.0 is 12.5 + 0.5 = 13.0,
     * which gives 13.
     */
    public int px2dp(float px)
    {
        float scale = getResources().getDisplayMetrics().density;

        return (int) (px / scale + 0.5f);
    }

    /**
     * Puts the text under both the plain "subject"/"sms_body" keys and the standard EXTRA keys, so
     * apps reading either set get it. The attachment is added only when pic names an existing
     * file. If starting the chooser throws ActivityNotFoundException, it falls back to sendSMS
     * with the same text.
     */
    protected void sendEmail(String subject, String content, String pic)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("subject", subject);
        intent.putExtra("sms_body", content);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("message/rfc822");
        if (!TextUtils.isEmpty(pic))
        {
            File file = new File(pic);
            if (file.exists())
            {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }
        try
        {
            startActivity(Intent.createChooser(intent, null));
        }
        catch (ActivityNotFoundException e)
        {
            sendSMS(subject, content);
        }
    }

    /**
     * Opens an SMS composer with an empty recipient ("smsto:") and the content as the message
     * body.
     */
    protected void sendSMS(String subject, String content)
    {
        new Intent(Intent.ACTION_SEND);
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("subject", subject);
        intent.putExtra("sms_body", content);
        startActivity(intent);
    }

    /**
     * Reads the status_bar_height dimension id from the platform's internal R$dimen class through
     * reflection and converts it to pixels. If any step throws, it logs the exception and returns
     * 0.
     */
    protected int getStatusBarHeight()
    {
        int statusBarHeight = 0;
        try
        {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * The parent directory is created first so the camera app can write the full-size photo to pic
     * through EXTRA_OUTPUT. The result comes back in onActivityResult under requestCode.
     */
    protected void getPicFromCamera(String pic, int requestCode)
    {
        File file = new File(pic);
        TCUtil.mkDir(file.getParent());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pic)));
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens any app that can return an image; the chosen Uri comes back in onActivityResult and
     * can be passed to getPicFromIntent.
     */
    protected void getPicFromLib(int requestCode)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Resolves the picked image's file path, copies that file to pic, and returns the source path,
     * not the copy. It returns null without copying when data or its Uri is null.
     */
    public String getPicFromIntent(Intent data, String pic)
    {
        String srcPic = null;
        if (data != null)
        {
            File file = new File(pic);
            TCUtil.mkDir(file.getParent());
            Uri uri = data.getData();
            if (uri != null)
            {
                // A content Uri is resolved through the media DATA column using the first row's
                // value. If the query returns no cursor, the Uri's own path is used, as with file
                // Uris.
                Cursor cursor = managedQuery(uri, new String[]
                {MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null)
                {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    srcPic = cursor.getString(columnIndex);
                }
                else
                {
                    srcPic = uri.getPath();
                }
                TCUtil.cpFile(srcPic, pic);
            }
        }
        return srcPic;
    }

    /**
     * Copies picPath into DCIM/Camera under newName, or, when newName is empty, under the current
     * time in milliseconds plus ".jpg". The scan broadcast then asks the media scanner to index
     * the new file.
     */
    protected void savePic2DCIM(String picPath, String newName)
    {
        String newPath = TCUtil.getSDPath() + "DCIM/Camera/" + (TextUtils.isEmpty(newName) ? System.currentTimeMillis() + ".jpg" : newName);
        TCUtil.cpFile(picPath, newPath);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(newPath)));
        sendBroadcast(scanIntent);
    }

    /**
     * Inserts one row whose column names are the draft's field names. dbCreateIfNotExists is
     * executed on every call, so it must be safe to repeat.
     */
    public void saveDraft2DB(String dbPath, String dbCreateIfNotExists, String tableName, TCDraftData tcDraftData)
    {
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
        sqLiteDatabase.execSQL(dbCreateIfNotExists);

        ContentValues contentValues = new ContentValues();
        // getFields returns only public fields, including inherited ones.
        Field[] fields = tcDraftData.getClass().getFields();
        for (Field field : fields)
        {
            // The modifiers must be exactly PUBLIC, so public static or public final fields are
            // skipped as well.
            if (field.getModifiers() != Modifier.PUBLIC)
            {
                continue;
            }

            try
            {
                // The id field is never written, so the inserted row gets whatever id the table
                // itself assigns.
                if ("id".equals(field.getName()))
                {
                    continue;
                }
                // Every value is stored as text through String.valueOf, so a null field is stored
                // as the string "null".
                contentValues.put(field.getName(), String.valueOf(field.get(tcDraftData)));
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        sqLiteDatabase.insert(tableName, null, contentValues);

        sqLiteDatabase.close();
    }

    /**
     * Reads the row before deleting it so the picture file named in its picPath column can be
     * removed too; after the delete that path would no longer be readable. Without a picPath
     * column, only the row is deleted.
     */
    public void deleteDraftById(String dbPath, String dbCreateIfNotExists, String tableName, int id)
    {
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
        sqLiteDatabase.execSQL(dbCreateIfNotExists);

        // The query text comes from a string resource formatted with the table name and id.
        Cursor cursor = sqLiteDatabase.rawQuery(getString(R.string.tc_db_select_item_by_id, tableName, id), null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            int picColumnIndex = cursor.getColumnIndex("picPath");
            if (picColumnIndex != -1)
            {
                String picPath = cursor.getString(picColumnIndex);
                TCUtil.deleteFile(picPath);
            }
        }
        cursor.close();

        sqLiteDatabase.execSQL(getString(R.string.tc_db_delete_item_by_id, tableName, id));

        sqLiteDatabase.close();
    }

    /**
     * Only the columns in contentValues change; the id is bound as a selection argument, and a
     * missing id updates nothing.
     */
    public void updateDraftById(String dbPath, String dbCreateIfNotExists, String tableName, int id, ContentValues contentValues)
    {
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
        sqLiteDatabase.execSQL(dbCreateIfNotExists);

        sqLiteDatabase.update(tableName, contentValues, "id=?", new String[]
        {String.valueOf(id)});

        sqLiteDatabase.close();
    }

    /**
     * Returns null when no row has the given id; otherwise maps the first row with
     * readDraftCursor.
     */
    public TCDraftData getDraftById(String dbPath, String dbCreateIfNotExists, String tableName, int id)
    {
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
        sqLiteDatabase.execSQL(dbCreateIfNotExists);

        Cursor cursor = sqLiteDatabase.rawQuery(getString(R.string.tc_db_select_item_by_id, tableName, id), null);

        TCDraftData tcDraftData = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            tcDraftData = readDraftCursor(cursor);
        }
        cursor.close();

        sqLiteDatabase.close();

        return tcDraftData;
    }

    public ArrayList<TCDraftData> getAllDrafts(String dbPath, String dbCreateIfNotExists, String tableName)
    {
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
        sqLiteDatabase.execSQL(dbCreateIfNotExists);

        Cursor cursor = sqLiteDatabase.rawQuery(getString(R.string.tc_db_select_all, tableName), null);

        ArrayList<TCDraftData> tcDraftDatas = new ArrayList<TCDraftData>();
        // moveToNext starts before the first row, so every row is read, and an empty table gives
        // an empty list, not null.
        while (cursor.moveToNext())
        {
            tcDraftDatas.add(readDraftCursor(cursor));
        }
        cursor.close();

        sqLiteDatabase.close();

        return tcDraftDatas;
    }

    /**
     * Columns are read by position 0 to 9, as int, int, float, float, int, int, String, String,
     * String, int. The table's column order must therefore match the order of the TCDraftData
     * constructor's parameters.
     */
    public TCDraftData readDraftCursor(Cursor cursor)
    {
        return new TCDraftData(cursor.getInt(0), cursor.getInt(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7),
                cursor.getString(8), cursor.getInt(9));
    }
}
