package com.tc.db.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tc.TCFragment;
import com.tc.db.R;

public class DBMainLeftFragment extends TCFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not applied against the
		// container.
		return inflater.inflate(R.layout.db_activity_main_leftview, null);
	}
}
