/*
 * Feeds AppConfig items to the detail page's grid. It reuses ItemView cells and fills each with
 * its icon, falling back to the default app icon when there is none.
 */
package com.melbevio.tt.activity.download3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melbevio.tt.activity.data.AppConfig;

import java.util.List;

/**
 * The related apps of the detail page's grid: icon, name and size (as "1.5M" or "12K") of each
 * AppConfig.
 */
public class ItemAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public ItemAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only an ItemView is reused; any other convertView is replaced by a new cell.
		ItemView view = convertView instanceof ItemView ? (ItemView) convertView : new ItemView(this, context);
		AppConfig app = (AppConfig) items.get(position);
		if (app.icon != null) {
			view.icon.setImageBitmap(app.icon);
		} else {
			view.icon.setImageResource(android.R.drawable.sym_def_app_icon);
		}
		view.titleView.setText(app.name);
		// Above 1024 the size shows as megabytes with one truncated decimal: 1536 gives 1.5M and
		// 1100 gives 1.0M, while exactly 1024 stays 1024K.
		view.infoView.setText(app.size > 1024 ? app.size / 1024 + "." + app.size % 1024 * 10 / 1024 + "M" : app.size + "K");
		return view;
	}
}
