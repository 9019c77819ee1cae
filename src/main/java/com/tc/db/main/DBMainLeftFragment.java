/*
 * Supplies the left slide panel, where the whole inflated view acts as one button.
 */
package com.tc.db.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tc.TCFragment;
import com.tc.db.R;
import com.tc.db.activity.DBStrategyActivity;

public class DBMainLeftFragment extends TCFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout_ attributes on the layout's root are not resolved
		// against a container.
		View view = inflater.inflate(R.layout.db_activity_main_leftview, null);
		// The panel is the guide's strategy ("攻略"): a tap opens its list.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), DBStrategyActivity.class));
			}
		});
		return view;
	}
}
