package com.tc.db.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.db.DBActivity;
import com.tc.db.DBData;
import com.tc.db.R;

import java.io.File;

public class DBStrategyActivity extends DBActivity {
	private DBLStrategyListAdaper listAdapter = null;
	private DBData dbData;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_activity_strategy);

		// Loaded before the adapter is created, since every adapter call reads from it.
		dbData = DBData.getCurrentDB(getApplicationContext());
		listAdapter = new DBLStrategyListAdaper();
		ListView strategyView = (ListView) findViewById(R.id.strategyListView);
		strategyView.setAdapter(listAdapter);
		strategyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				DBData.Collection.Item item = (DBData.Collection.Item) listAdapter.getItem(position);
				// The item's url is a path relative to the DB root, joined by plain concatenation.
				String fullURL = "file:///" + dbData.getCurrentDBRoot() + item.url;
				Intent intent = new Intent(DBStrategyActivity.this, DBWebviewActivity.class);
				intent.putExtra(DBWebviewActivity.INTENT_KEY_TITLE, item.name);
				intent.putExtra(DBWebviewActivity.INTENT_KEY_URL, fullURL);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onInitActionBar() {
		setLeftJustBack();
		setTitle("攻略");
	}

	class DBLStrategyListAdaper extends BaseAdapter {

		public int getCount() {
			return dbData.collection.items.size();
		}

		public Object getItem(int position) {
			return dbData.collection.items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row caches its icon and title views as tags keyed by their ids, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.db_activity_strategy_list_item, null);

				convertView.setTag(R.id.dbl_strategylistitem_icon, convertView
						.findViewById(R.id.dbl_strategylistitem_icon));
				convertView.setTag(R.id.dbl_strategylistitem_title, convertView
						.findViewById(R.id.dbl_strategylistitem_title));
			}

			// Even positions get one colour and odd positions the other, so rows stay striped even
			// when recycled.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.tt_list_item_n);
			} else {
				convertView.setBackgroundResource(R.color.tt_list_item_s);
			}
			DBData.Collection.Item item = dbData.collection.items
					.get(position);
			ImageView iconView = (ImageView) convertView
					.getTag(R.id.dbl_strategylistitem_icon);
			// The icon is loaded from a file under the DB root, the same way the page URL is
			// built.
			File imgFile= new File(dbData.getCurrentDBRoot() + item.icon);
			iconView.setImageURI(Uri.fromFile(imgFile));

			TextView titleView = (TextView) convertView
					.getTag(R.id.dbl_strategylistitem_title);
			titleView.setText(item.name);

			return convertView;
		}
	}
}
