/*
 * Switches one container between a select fragment and a square fragment, using two toggle images
 * in the action bar. The selected flags on those toggles are the only record of the current mode.
 * onClick and refreshRightBtn both read those flags to choose the right button's action and
 * visibility. onCreateView always starts in select mode. The square fragment is created only when
 * its toggle is chosen.
 */
package com.tc.tt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tc.tt.TTMainBaseFragment;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTMenuSearchActivity;

public class TTMainFragment extends TTMainBaseFragment implements
		View.OnClickListener {
	private TTMainSelectFragment ttMainSelectFragment;
	private TTMainSquareFragment ttMainSquareFragment;

	private ImageView tt_activity_midview_toggle_select;
	private ImageView tt_activity_midview_toggle_square;

	/**
	 * Stays null until setActionBarListener is called; until then the left button does nothing.
	 */
	private TTMainMidActionBarListener actionBarListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View midView = inflater.inflate(R.layout.tt_fragment_mainmid, null);
		initTCActionbarFromView(midView);

		// This fragment handles both buttons, and onClick tells them apart by view id.
		setLeftAction(com.tc.R.drawable.tc_action_bar_three, this, TC_NO_RES_ID, TC_NO_RES_ID, null);
		setRightAction(com.tc.R.drawable.tc_action_bar_search, TC_NO_RES_ID, this, TC_NO_RES_ID, TC_NO_RES_ID, null);

		midView.findViewById(R.id.tt_activity_midview_action_bar_toggle)
				.setVisibility(View.VISIBLE);
		tt_activity_midview_toggle_select = (ImageView) midView
				.findViewById(R.id.tt_activity_midview_toggle_select);
		tt_activity_midview_toggle_select.setOnClickListener(this);
		tt_activity_midview_toggle_square = (ImageView) midView
				.findViewById(R.id.tt_activity_midview_toggle_square);
		tt_activity_midview_toggle_square.setOnClickListener(this);

		// Each call to onCreateView puts a new select fragment into the container, replacing
		// whichever child was there.
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		ttMainSelectFragment = new TTMainSelectFragment();
		fragmentTransaction.replace(
				R.id.tt_fragment_mainmid_fragmentscontainer,
				ttMainSelectFragment);
		fragmentTransaction.commit();

		tt_activity_midview_toggle_select.setSelected(true);
		tt_activity_midview_toggle_square.setSelected(false);
		return midView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Visibility is recomputed on every resume, so it reflects the current authorisation
		// state.
		refreshRightBtn();
	}

	/**
	 * The right button is hidden only in square mode when the account is not authorised. INVISIBLE
	 * keeps its space in the bar.
	 */
	private void refreshRightBtn() {
		if (tt_activity_midview_toggle_square.isSelected()) {
			if (getTCApplication().getTCSinaWeibo().isAuthorised()) {
				tc_action_bar_right_btn.setVisibility(View.VISIBLE);
				tc_action_bar_right_btn_divider.setVisibility(View.VISIBLE);
			} else {
				tc_action_bar_right_btn.setVisibility(View.INVISIBLE);
				tc_action_bar_right_btn_divider.setVisibility(View.INVISIBLE);
			}
		} else {
			tc_action_bar_right_btn.setVisibility(View.VISIBLE);
			tc_action_bar_right_btn_divider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == com.tc.db.R.id.tc_action_bar_left_btn) {
			if (actionBarListener != null) {
				actionBarListener.actionBarLeftButtonClicked();
			}
		} else if (vId == com.tc.db.R.id.tc_action_bar_right_btn) {
			// In select mode the button opens search; in square mode it refreshes the square.
			// ttMainSquareFragment is non-null here, because only the square toggle branch sets
			// square mode, and that branch creates the fragment first.
			if (tt_activity_midview_toggle_select.isSelected()) {
				startActivity(new Intent(getActivity(),
						TTMenuSearchActivity.class));
			} else {
				ttMainSquareFragment.refreshLive();
			}
		} else if (vId == R.id.tt_activity_midview_toggle_select) {
			// Tapping the toggle that is already selected does nothing. Switching always builds a
			// new child fragment, so the previous child's state is not kept.
			if (tt_activity_midview_toggle_square.isSelected()) {
				tt_activity_midview_toggle_select.setSelected(true);
				tt_activity_midview_toggle_square.setSelected(false);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				ttMainSelectFragment = new TTMainSelectFragment();
				fragmentTransaction.replace(
						R.id.tt_fragment_mainmid_fragmentscontainer,
						ttMainSelectFragment);
				fragmentTransaction.commit();

				// The icon is swapped before refreshRightBtn runs; that method only changes
				// visibility.
				tc_action_bar_right_btn.setImageResource(com.tc.R.drawable.tc_action_bar_search);
				refreshRightBtn();
			}
		} else if (vId == R.id.tt_activity_midview_toggle_square) {
			if (tt_activity_midview_toggle_select.isSelected()) {
				tt_activity_midview_toggle_select.setSelected(false);
				tt_activity_midview_toggle_square.setSelected(true);

				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				ttMainSquareFragment = new TTMainSquareFragment();
				fragmentTransaction.replace(
						R.id.tt_fragment_mainmid_fragmentscontainer,
						ttMainSquareFragment);
				fragmentTransaction.commit();

				// Square mode turns the right button into a refresh button, matching the
				// refreshLive branch in onClick.
				tc_action_bar_right_btn.setImageResource(com.tc.R.drawable.tc_action_bar_refresh);
				refreshRightBtn();
			}
		}
	}

	public void setActionBarListener(
			TTMainMidActionBarListener actionBarListener) {
		this.actionBarListener = actionBarListener;
	}

	/**
	 * Only actionBarLeftButtonClicked is called from these two fragments.
	 */
	public interface TTMainMidActionBarListener {
		void actionBarLeftButtonClicked();

		void actionBarRightButtonClicked();
	}
}
