/*
 * Lists the guide books of the guide whose id arrives in KEY_GUIDE_ID and opens the tapped one in
 * TTGuideBookActivity. The anonymous adapter reads guide.getGuideBooks() on every call. Its
 * getItemId returns each book's id, which the click listener receives as id and forwards as
 * GUIDEBOOK_ID, together with the guide's id as SG_ID.
 */
package com.tc.tt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.TCTrackAgent;
import com.tc.tt.TTActivity;
import com.tc.tt.TTData;

public class TTGuideBooksActivity extends TTActivity {

	private TTData.TTGuide guide;
	private ListView tc_simple_listview;

	public static final String KEY_GUIDE_ID = "KEY_GUIDE_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_simple_listview_layout);

		Intent intent = getIntent();
		int id = intent.getIntExtra(KEY_GUIDE_ID, 0);
		guide = TTData.getInstance().getGuideById(id);

		// With no matching guide the activity keeps the empty layout, and no title, adapter or
		// click listener is set.
		if (null != guide) {
			setTitle(guide.name + "攻略");

			tc_simple_listview = (ListView) findViewById(R.id.tc_simple_listview);
			tc_simple_listview.setAdapter(new BaseAdapter() {
				// Computed once when the adapter is created, not for each row.
				private int padding = dp2px(20);
				private int textSize = dp2px(11);

				@Override
				public int getCount() {
					return guide.getGuideBooks().size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					// The book id returned here becomes the id argument of onItemClick below.
					return guide.getGuideBooks().get(position).id;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Recycled rows are plain TextViews created here, so only the text changes on
					// reuse; rows are numbered from 1, e.g. position 0 shows "1. " followed by the
					// title.
					if (convertView == null) {
						TextView textView = new TextView(
								TTGuideBooksActivity.this);
						textView.setTextSize(textSize);
						textView.setPadding(padding, padding, padding, padding);
						textView.getPaint().setFakeBoldText(true);
						textView.setTextColor(Color.BLACK);
						convertView = textView;
					}

					((TextView) convertView).setText((position + 1)
							+ ". " + guide.getGuideBooks().get(position).title);

					return convertView;
				}
			});

			tc_simple_listview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Passing the guide's id as SG_ID makes TTGuideBookActivity load the page from
					// the DB/<id>/guidebooks folder when that id is positive.
					startActivity(new Intent(getApplicationContext(),
							TTGuideBookActivity.class)
							.putExtra(TTGuideBookActivity.SG_ID, guide.id)
							.putExtra(TTGuideBookActivity.GUIDEBOOK_ID, (int)id));
					
					TCTrackAgent.onEvent("SitesRaidersList");
				}
			});
		}
	}

	@Override
	protected void onInitActionBar() {
		setSimpleListviewlayoutBackgroundResource(R.color.tt_background_color);
		setLeftJustBack();
	}
}
