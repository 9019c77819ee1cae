/*
 * Hosts a three-button tab bar: the first two tabs swap a child fragment into the container (a
 * promoted web page or the area list), and the third starts TTNearbyActivity without changing the
 * selected tab. The static comeinIndex picks the tab opened when the view is created. Selection
 * state lives on the TextViews themselves through isSelected, and onClick restyles all three
 * buttons so the selected one wraps its text with a highlight background while the others take a
 * size measured up front. onClick is public and is also called by the promoted web page to switch
 * tabs.
 */
package com.tc.tt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tc.TCTrackAgent;
import com.tc.TCUtil;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTNearbyActivity;

/**
 * 导览主界面包含美味精选/城市分布，二个区域
 */
public class TTMainSelectFragment extends Fragment implements View.OnClickListener{

    /**
     * Tab to open on the next view creation: 0 opens the first tab, 1 opens the second once and
     * then resets to 0, and any other value adds no child fragment and selects no tab.
     */
    public static int comeinIndex = 0;

    /**
     * Size of the first button, measured before any tab is selected or restyled; every unselected
     * tab is pinned to this size.
     */
    private int maxBtnWidth;
    private int maxBtnHeight;

    /**
     * Package-visible so TTMainSelectPromoteFragment can pass them to onClick.
     */
    TextView tt_main_midview_tab_bar_button1;
    TextView tt_main_midview_tab_bar_button2;
    TextView tt_main_midview_tab_bar_button3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View tt_fragment_select = inflater.inflate(R.layout.tt_fragment_mainmid_select, null);

        tt_main_midview_tab_bar_button1 = (TextView)tt_fragment_select.findViewById(R.id.tt_main_midview_tab_bar_button1);
        //用到了动态改变tab的背景，而且tab由text组成，背景解决方案就是使用background(对于imageview是source)的selector。但是暂时选中的tab背景需要选中的时候能
        // 包裹住被选中的tab的字符串，所以需要动态改变width和height

        TCUtil.measureView(tt_main_midview_tab_bar_button1);//测定维度后再取测量的宽高
        // getMeasuredWidth and getMeasuredHeight return 0 until measure has run, and the view is
        // not laid out yet at this point.
        maxBtnWidth = tt_main_midview_tab_bar_button1.getMeasuredWidth();
        maxBtnHeight = tt_main_midview_tab_bar_button1.getMeasuredHeight();

        tt_main_midview_tab_bar_button2 = (TextView)tt_fragment_select.findViewById(R.id.tt_main_midview_tab_bar_button2);
        tt_main_midview_tab_bar_button3 = (TextView)tt_fragment_select.findViewById(R.id.tt_main_midview_tab_bar_button3);

        tt_main_midview_tab_bar_button1.setOnClickListener(this);
        tt_main_midview_tab_bar_button2.setOnClickListener(this);
        tt_main_midview_tab_bar_button3.setOnClickListener(this);

        // Selecting through onClick both styles the bar and attaches the tab's fragment, which
        // works here because no button is selected yet, and onClick ignores an already selected
        // tab.
        if (comeinIndex == 0){
            onClick(tt_main_midview_tab_bar_button1);
        }else if (comeinIndex == 1){
            // Reset before the call so the second tab is used for this one creation only; later
            // creations fall back to the first tab.
            comeinIndex = 0;
            onClick(tt_main_midview_tab_bar_button2);
        }

        return tt_fragment_select;
    }

    /**
     * tab的被选中的背景处理和默认显示的内容fragment处理
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tt_main_midview_tab_bar_button1){
            // The isSelected guard keeps a repeat tap from replacing the child fragment again.
            if (!tt_main_midview_tab_bar_button1.isSelected()){
                tt_main_midview_tab_bar_button1.setSelected(true);
                tt_main_midview_tab_bar_button2.setSelected(false);
                tt_main_midview_tab_bar_button3.setSelected(false);
                // Fake bold is set on the Paint, so the selected tab's text looks bold without a
                // typeface change.
                tt_main_midview_tab_bar_button1.getPaint().setFakeBoldText(true);
                tt_main_midview_tab_bar_button2.getPaint().setFakeBoldText(false);
                tt_main_midview_tab_bar_button3.getPaint().setFakeBoldText(false);
                tt_main_midview_tab_bar_button1.setBackgroundResource(R.drawable.tt_fragment_select_selected_bg);
                // The selected tab wraps its content so the highlight background fits its text,
                // while the other tabs lose their background and take the measured fixed size.
                tt_main_midview_tab_bar_button1.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                tt_main_midview_tab_bar_button1.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                tt_main_midview_tab_bar_button2.setBackgroundDrawable(null);
                tt_main_midview_tab_bar_button2.getLayoutParams().width = this.maxBtnWidth;
                tt_main_midview_tab_bar_button2.getLayoutParams().height = this.maxBtnHeight;
                tt_main_midview_tab_bar_button3.setBackgroundDrawable(null);
                tt_main_midview_tab_bar_button3.getLayoutParams().width = this.maxBtnWidth;
                tt_main_midview_tab_bar_button3.getLayoutParams().height = this.maxBtnHeight;

                FragmentTransaction fm_transaction = this.getFragmentManager().beginTransaction();
                TTMainSelectPromoteFragment ttMainSelectPromoteFragment = new TTMainSelectPromoteFragment();
                // Gives the promoted page a back-reference so its links can switch tabs through
                // onClick.
                ttMainSelectPromoteFragment.mainSelectFragment = this;
                // replace removes whichever tab fragment is currently in the container.
                fm_transaction.replace(R.id.tt_fragment_mainmid_select_fragmentscontainer, ttMainSelectPromoteFragment);
                fm_transaction.commit();
            }
        }else if (vid == R.id.tt_main_midview_tab_bar_button2){
            if (!tt_main_midview_tab_bar_button2.isSelected()){
                tt_main_midview_tab_bar_button1.setSelected(false);
                tt_main_midview_tab_bar_button2.setSelected(true);
                tt_main_midview_tab_bar_button3.setSelected(false);
                tt_main_midview_tab_bar_button1.getPaint().setFakeBoldText(false);
                tt_main_midview_tab_bar_button2.getPaint().setFakeBoldText(true);
                tt_main_midview_tab_bar_button3.getPaint().setFakeBoldText(false);
                tt_main_midview_tab_bar_button1.setBackgroundDrawable(null);
                tt_main_midview_tab_bar_button1.getLayoutParams().width = this.maxBtnWidth;
                tt_main_midview_tab_bar_button1.getLayoutParams().height = this.maxBtnHeight;
                tt_main_midview_tab_bar_button2.setBackgroundResource(R.drawable.tt_fragment_select_selected_bg);
                tt_main_midview_tab_bar_button2.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                tt_main_midview_tab_bar_button2.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                tt_main_midview_tab_bar_button3.setBackgroundDrawable(null);
                tt_main_midview_tab_bar_button3.getLayoutParams().width = this.maxBtnWidth;
                tt_main_midview_tab_bar_button3.getLayoutParams().height = this.maxBtnHeight;


                FragmentTransaction fm_transaction = this.getFragmentManager().beginTransaction();
                fm_transaction.replace(R.id.tt_fragment_mainmid_select_fragmentscontainer, new TTMainSelectAreaFragment());
                fm_transaction.commit();
            }
            // Logged on every tap of the second tab, including when it is already selected or when
            // onClick is called from code.
            TCTrackAgent.onEvent("NationwideTab");
        }else if (vid == R.id.tt_main_midview_tab_bar_button3){
            // The third tab only launches TTNearbyActivity; selection, styling and the container
            // stay as they were.
            startActivity(new Intent(getActivity(), TTNearbyActivity.class));
        }
    }
}
