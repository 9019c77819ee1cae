/*
 * Shows the user's guides, either favourites plus downloaded guides or, in update mode, only the
 * downloaded guides that have a pending update, each row with its download state and a price.
 * onCreateView binds to TTDownloadService, and the first list fill and action bar setup wait for
 * onServiceConnected, because refreshData and refreshActionbar read the service's download map
 * without a null check. While the fragment is resumed, a handler message redraws the rows every
 * 500 ms so download progress stays current. The action bar buttons switch isInUpdate, and each
 * switch rebuilds the action bar and the id list.
 */
package com.tc.tt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.TCService;
import com.tc.TCUtil;
import com.tc.db.R;
import com.tc.download.TCDownloadData;
import com.tc.tt.TTData;
import com.tc.tt.TTMainBaseFragment;
import com.tc.tt.activity.TTGuideDetailActivity;
import com.tc.tt.api.TTApiClient;
import com.tc.tt.download.TTDownloadService;
import com.tc.view.TCProgressbarImageView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.util.functions.Action1;

public class TTMainMyAreaFragment extends TTMainBaseFragment {
	public static final String ACTION_ALL_GUIDES = "ACTION_ALL_GUIDES";
	private TTDownloadService ttDownloadService;

	private LinearLayout tt_my_area_null_view;
	private TextView tt_my_area_btn_jump;

	private ListView tt_my_area_listview;
	/**
	 * True while the list shows only guides with pending updates; it also blocks row clicks and
	 * changes what both action bar buttons do.
	 */
	private boolean isInUpdate;
	/**
	 * Price results for the latest request, read by list position in getView.
	 */
	private JSONArray prices;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.tc.tt.activity.R.layout.tt_fragment_myarea, null);

		tt_my_area_null_view = (LinearLayout) view.findViewById(com.tc.tt.activity.R.id.tt_fragment_myarea_linear_layout);
		tt_my_area_btn_jump = (TextView) view.findViewById(com.tc.tt.activity.R.id.tt_fragment_myarea_button);
		tt_my_area_btn_jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ttMainActivity.gotoScheme(ACTION_ALL_GUIDES);
			}
		});		


		initTCActionbarFromView(view);
		tc_action_bar_title.setText(com.tc.tt.activity.R.string.tt_my_area);
		setLeftAction(com.tc.R.drawable.tc_action_bar_three, actionbarOnClickListener, TC_NO_RES_ID, TC_NO_RES_ID, null);
		tc_action_bar_right_btn.setOnClickListener(actionbarOnClickListener);

		tt_my_area_listview = (ListView) view.findViewById(com.tc.tt.activity.R.id.tt_fragment_myarea_listview);
		isInUpdate = false;
		myAreaAdapter = new MyAreaAdapter();
		tt_my_area_listview.setAdapter(myAreaAdapter);
		tt_my_area_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In update mode rows are not opened; the right-hand image on each row handles the
				// update instead.
				if (isInUpdate) {
					return;
				}
				Intent intent = new Intent(getActivity(), TTGuideDetailActivity.class);
				// The id comes from getItemId, so it is the guide id and not the row position.
				intent.putExtra("TTGuideDetailActivity_Intent_Guide_ID", (int)id);
				startActivity(intent);
			}
		});

		tt_my_area_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
				new AlertDialog.Builder(ttMainActivity)
				.setMessage(com.tc.tt.activity.R.string.tt_delete_question)
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {		
						// Removes the local files only when a completed download exists, then
						// drops the favourite flag; refreshData then leaves the guide out unless
						// it is still downloaded.
						TCDownloadData tcDownloadData = ttDownloadService.downloadDataHashMap.get((int)id);
						if (tcDownloadData != null && tcDownloadData.isDownloaded()) {
							tcDownloadData.delete();
						}
						ttMainActivity.setGuideFavourite((int)id, false);
						myAreaAdapter.refreshData();
					}}).show();

				return true;
			}
		});

		// Bound here and unbound in onDestroyView, so each view creation pairs with one unbind.
		ttMainActivity.bindService(new Intent(ttMainActivity, TTDownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);

		// Opening this screen clears the "new items" flag; commit writes it synchronously before
		// the view is returned.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("HAS_NEW_MY_AREA", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("HAS_NEW_MY_AREA", false);
		editor.commit();

		return view;	
	}

	@Override
	public void onDestroyView() {
		// Unbinding before super keeps the bind and unbind calls matched to the view's lifetime.
		ttMainActivity.unbindService(serviceConnection);
		super.onDestroyView();
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder exposes the service object directly, which assumes a local, same-process
			// service.
			ttDownloadService = (TTDownloadService) ((TCService.TCServiceBinder)service).getTCService();
			// This is the first point where the service is available, so the initial action bar
			// state and list contents are built here.
			refreshActionbar();
			myAreaAdapter.refreshData();
		}
	};

	private MyAreaAdapter myAreaAdapter;

	@Override
	protected void onNewMyAreaEvent() {
		myAreaAdapter.refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume the service is usually not yet connected, and onServiceConnected
		// does the refresh instead; later resumes refresh here.
		if (ttDownloadService != null) {
			refreshActionbar();
			myAreaAdapter.refreshData();
		}

		// Starts the 500 ms redraw loop, which reposts itself until onPause removes message 0.
		uiHandler.sendEmptyMessage(0);
	}

	@Override
	public void onPause() {
		// Removing message 0 stops the redraw loop, because each run only reschedules itself.
		uiHandler.removeMessages(0);
		super.onPause();
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ttDownloadService != null) {
				// Once every pending update is gone and the list is empty, update mode ends on its
				// own and the normal list is shown again.
				if (isInUpdate && myAreaAdapter.getCount() == 0) {
					isInUpdate = false;
					refreshActionbar();
					myAreaAdapter.refreshData();
				}
				// Redraws rows so progress percentages and state icons follow the download service
				// without a separate listener.
				myAreaAdapter.notifyDataSetChanged();
			}

			uiHandler.sendEmptyMessageDelayed(0, 500);
		}
	};

	private View.OnClickListener actionbarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tc_action_bar_left_btn:
				// In update mode the left button acts as cancel: it only leaves update mode and
				// does not forward the click.
				if (isInUpdate) {
					isInUpdate = !isInUpdate;
					refreshActionbar();
					myAreaAdapter.refreshData();
					return;
				}				

				Activity activity = getActivity();
				// The click is forwarded only when the hosting activity implements the listener;
				// otherwise it is ignored.
				if (activity instanceof TTMainFragment.TTMainMidActionBarListener) {
					TTMainFragment.TTMainMidActionBarListener ttMainMidActionBarListener = (TTMainFragment.TTMainMidActionBarListener) activity;
					ttMainMidActionBarListener.actionBarLeftButtonClicked();
				}
				break;
			case R.id.tc_action_bar_right_btn:
				// The right button enters update mode from the update icon and leaves it from the
				// confirm icon.
				isInUpdate = !isInUpdate;
				refreshActionbar();
				myAreaAdapter.refreshData();
				break;				
			}
		}
	};

	/**
	 * Kept false until the price response for the current id list arrives, so stale prices are not
	 * shown against new rows.
	 */
	private boolean showPrice = false;
	
	private class MyAreaAdapter extends BaseAdapter {	
		/**
		 * Holds the most recent price request; the response handler compares against it to discard
		 * answers to older requests.
		 */
		Observable<JSONArray> pricesObserveable;

		public MyAreaAdapter() {}

		private ArrayList<Integer> guideIds = new ArrayList<Integer>();

		/**
		 * Rebuilds guideIds from the service's download map and the activity's favourites, starts
		 * a new price request, and toggles the empty view. The list is built in a temporary array
		 * first, so guideIds is replaced in one step. Example in normal mode: favourites [5, 8]
		 * and downloaded guides {8, 12} give [5, 8, 12], with favourites first and no duplicates.
		 */
		public void refreshData() {
			ArrayList<Integer> tempIds = new ArrayList<Integer>();
			if (isInUpdate) {
				for (Map.Entry<Integer, TCDownloadData> entry : ttDownloadService.downloadDataHashMap.entrySet()) {
					// Key 0 in the download map is always skipped and never listed as a guide.
					if (entry.getKey() == 0) {
						continue;
					}

					if (entry.getValue().hasUpdate()) {
						tempIds.add(entry.getKey());
					}
				}
			} else {
				for (int id : ttMainActivity.getAllFavouriteGuideId()) {
					tempIds.add(id);
				}

				for (Map.Entry<Integer, TCDownloadData> entry : ttDownloadService.downloadDataHashMap.entrySet()) {
					if (entry.getKey() == 0) {
						continue;
					}

					// The contains check keeps a guide that is both a favourite and downloaded
					// from appearing twice; it is linear, so the build is quadratic in the list
					// size.
					if (entry.getValue().isDownloaded() && !tempIds.contains(entry.getKey())) {
						tempIds.add(entry.getKey());
					}
				}
			}
			guideIds.clear();
			guideIds.addAll(tempIds);
			
			showPrice = false;
			
			// The ids are sent as strings in list order, and getView reads prices by the same
			// positions.
			ArrayList<String> strIds = new ArrayList<String>();
			for (Integer integer : guideIds) {
				strIds.add(integer.toString());	
			}
			final Observable<JSONArray> request = TTApiClient.getPoiPricesObservable(strIds);
			pricesObserveable = request;
			pricesObserveable.subscribe(new Action1<JSONArray>() {				
				@Override
				public void call(final JSONArray v) {
					Log.i("", "pricesObserveable subscribed is " + v);
					// The price callback may not run on the main thread, so the result is
					// applied and the adapter notified through the main-thread handler.
					uiHandler.post(new Runnable() {						
						@Override
						public void run() {
							// A response to an earlier request is ignored.
							if (pricesObserveable != request) {
								return;
							}
							prices = v;
							showPrice = true;
							MyAreaAdapter.this.notifyDataSetChanged();	
						}
					});
					
				}
			});
			
			// Rows are redrawn at once without prices, because showPrice was reset above.
			notifyDataSetChanged();
			
			// The empty placeholder replaces the list whenever no ids remain, including in update
			// mode before the handler ends it.
			if (myAreaAdapter.getCount() == 0) {
				setNoItemView(true);
			} else {
				setNoItemView(false);
			}
		}

		@Override
		public int getCount() {
			return guideIds.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Returns the guide id, which both click handlers use to look up the guide and its
			// download data.
			return guideIds.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A new row inflates its layout and stores a ViewHolder as its tag; a recycled row
			// reuses that holder.
			if (convertView == null) {			
				convertView = LayoutInflater.from(getActivity()).inflate(com.tc.tt.activity.R.layout.tt_guide_list_item, null);
				viewHolder = new ViewHolder(convertView);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			TTData.TTGuide guide = getTTGuideById(guideIds.get(position));
			// Only the first album's thumbnail is shown, so each guide is expected to have at
			// least one album.
			viewHolder.tt_guide_list_item_icon.setImageURL(guide.getGuideAlbums().get(0).thumburl, null);
			viewHolder.tt_guide_list_item_name.setText(guide.name);
			
			
			if (!TTMainMyAreaFragment.this.showPrice) {
				viewHolder.tt_guide_list_item_right_text.setText("");
				viewHolder.tt_guide_list_item_right_text_unit.setText("");
			} else {			
				try {
					// A minPrice of -1 leaves the price cells blank; a JSON error is only logged
					// and leaves whatever text the reused row already held.
					int price = prices.getJSONObject(position).getInt("minPrice");
					if (price != -1) {
						viewHolder.tt_guide_list_item_right_text.setText(String.format("¥%d", price));
						viewHolder.tt_guide_list_item_right_text_unit.setText("起");
					} else {
						viewHolder.tt_guide_list_item_right_text.setText("");
						viewHolder.tt_guide_list_item_right_text_unit.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			// Visibility is reset on every bind, because recycled rows may still carry the state
			// of a downloading or updatable guide.
			viewHolder.tt_guide_list_item_right_text.setVisibility(View.VISIBLE);
			viewHolder.tt_guide_list_item_right_img.setVisibility(View.GONE);
			// The tag gives the row position to rightBtnOnClickListener, so the shared listener
			// knows which guide was tapped.
			viewHolder.tt_guide_list_item_right_img.setTag(position);
			
			TCDownloadData tcDownloadData = ttDownloadService.downloadDataHashMap.get(guide.id);
			// The size line appears only when a completed download exists; the state checks below
			// run inside that case.
			if (tcDownloadData == null || !tcDownloadData.isDownloaded()) {
				viewHolder.tt_guide_list_item_size.setVisibility(View.GONE);
			} else {			
				if (tcDownloadData.isDownloading()) {
					// The percentage uses integer division and shows 0 when the total is unknown,
					// for example 250 of 1000 bytes gives 25%.
					viewHolder.tt_guide_list_item_size.setText(getString(com.tc.tt.activity.R.string.tt_updating) + "  " + (tcDownloadData.getTotalSize() == 0 ? 0 : 100 * tcDownloadData.getDownloadedSize() / tcDownloadData.getTotalSize()) + "%");
					viewHolder.tt_guide_list_item_right_text.setVisibility(View.GONE);
					viewHolder.tt_guide_list_item_right_img.setImageResource(com.tc.tt.activity.R.drawable.tt_guide_list_item_cancel_bg);
					viewHolder.tt_guide_list_item_right_img.setVisibility(View.VISIBLE);
				} else if (tcDownloadData.isUnzipping()) {				
					viewHolder.tt_guide_list_item_size.setText(com.tc.tt.activity.R.string.tt_unzipping);
				} else if (tcDownloadData.hasUpdate()) {
					viewHolder.tt_guide_list_item_size.setText(TCUtil.getFileSize(tcDownloadData.getTotalSize()));
					viewHolder.tt_guide_list_item_right_text.setVisibility(View.GONE);
					viewHolder.tt_guide_list_item_right_img.setImageResource(com.tc.tt.activity.R.drawable.tt_guide_list_item_update_bg);	
					viewHolder.tt_guide_list_item_right_img.setVisibility(View.VISIBLE);
				} else {
					// For a finished download with no update, the row shows the first size
					// reported by the download data.
					viewHolder.tt_guide_list_item_size.setText(TCUtil.getFileSize(tcDownloadData.getFirstSize()));
				}

				viewHolder.tt_guide_list_item_size.setVisibility(View.VISIBLE);
			}

			viewHolder.tt_guide_list_item_type.setText(guide.category);
			viewHolder.tt_guide_list_item_favourite.setText(getString(com.tc.tt.activity.R.string.tt_xx_people_favourite, guide.favcount));
			viewHolder.tt_guide_list_item_sign.setText(getString(com.tc.tt.activity.R.string.tt_xx_people_sign, guide.checkincount));
			return convertView;
		}

		/**
		 * Scans every known guide on each call and returns null when no guide has the id.
		 */
		private TTData.TTGuide getTTGuideById(int id) {
			for (TTData.TTGuide guide : TTData.getInstance().getAllGuides()) {
				if (guide.id == id) {
					return guide;
				}
			}

			return null;
		}

		private class ViewHolder {
			/**
			 * Fixed accent colour applied to the favourite count text.
			 */
			private int DISTANCE_COLOR = Color.parseColor("#F58033");

			TCProgressbarImageView tt_guide_list_item_icon;
			TextView tt_guide_list_item_name;
			TextView tt_guide_list_item_size;
			TextView tt_guide_list_item_type;
			TextView tt_guide_list_item_favourite;
			TextView tt_guide_list_item_sign;
			TextView tt_guide_list_item_right_text;
			TextView tt_guide_list_item_right_text_unit;
			ImageView tt_guide_list_item_right_img;

			public ViewHolder(View convertView) {
				tt_guide_list_item_icon = (TCProgressbarImageView) convertView.findViewById(com.tc.tt.activity.R.id.tt_guide_list_item_icon);
				tt_guide_list_item_name = (TextView) convertView.findViewById(com.tc.tt.activity.R.id.tt_guide_list_item_name);
				tt_guide_list_item_name.getPaint().setFakeBoldText(true);
				tt_guide_list_item_size = (TextView) convertView.findViewById(com.tc.tt.activity.R.id.tt_guide_list_item_size);
				tt_guide_list_item_size.getPaint().setFakeBoldText(true);
				tt_guide_list_item_type = (TextView) convertView.findViewById(com.tc.tt.activity.R.id.tt_guide_list_item_type);
				tt_guide_list_item_favourite= (TextView) convertView.findViewById(com.tc.tt.activity.R.id.tt_guide_list_item_favourite);	
				tt_guide_list_item_favourite.setTextColor(DISTANCE_COLOR);
				tt_guide_list_item_favourite.getPaint().setFakeBoldText(true);
				tt_guide_list_item_sign = (TextView) convertView.findViewById(com.tc.tt.activity.R.id.tt_guide_list_item_sign);
				tt_guide_list_item_right_text = (TextView) convertView.findViewById(com.tc.tt.activity.R.id.tt_guide_list_item_right_text);
				tt_guide_list_item_right_text_unit = (TextView) convertView.findViewById(com.tc.tt.activity.R.id.tt_guide_list_item_right_text_unit);
				tt_guide_list_item_right_img = (ImageView) convertView.findViewById(com.tc.tt.activity.R.id.tt_guide_list_item_right_img);
				// The listener is attached once per inflated row; the row position comes from the
				// tag set in getView.
				tt_guide_list_item_right_img.setOnClickListener(rightBtnOnClickListener);
				convertView.setTag(this);
			}
		}

		private View.OnClickListener rightBtnOnClickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Reads the position set in getView and maps it to a guide id through the current
				// guideIds.
				int position = (Integer)v.getTag();
				int guideId = guideIds.get(position);
				final TCDownloadData tcDownloadData = ttDownloadService.downloadDataHashMap.get(guideId);
				if (tcDownloadData != null) {
					// A running download asks for confirmation before stopping; in every other
					// case start is called at once, which is also how the update icon begins an
					// update.
					if (tcDownloadData.isDownloading()) {
						new AlertDialog.Builder(ttMainActivity)
						.setMessage(com.tc.tt.activity.R.string.tt_cancel_download)
						.setNegativeButton(android.R.string.no, null)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {	
								tcDownloadData.stop();
							}}).show();
					} else {
						tcDownloadData.start();
					}
				}
			}
		};
	}

	/**
	 * Rebuilds the action bar for the current mode and needs a connected service. In normal mode
	 * the right button and the tip dot appear only when at least one download, other than key 0,
	 * has an update. In update mode the left button shows a cross and the right button a confirm
	 * icon.
	 */
	private void refreshActionbar() {
		// Both extras are hidden first, so a stale update hint disappears once no update remains.
		tc_action_bar_left_msg_tip.setVisibility(View.GONE);
		tc_action_bar_right_btn_divider.setVisibility(View.GONE);
		if (!isInUpdate) {
			tc_action_bar_left_btn.setImageResource(com.tc.R.drawable.tc_action_bar_three);
			tc_action_bar_right_btn.setVisibility(View.INVISIBLE);

			for (Map.Entry<Integer ,TCDownloadData> entry : ttDownloadService.downloadDataHashMap.entrySet()) {
				if (entry.getKey() == 0) {
					continue;
				}

				if (entry.getValue().hasUpdate()) {

					tc_action_bar_right_btn.setImageResource(com.tc.tt.activity.R.drawable.tt_my_area_action_bar_update);
					setActionBarBtnBackground(tc_action_bar_right_btn, TC_NO_RES_ID);
					tc_action_bar_right_btn.setVisibility(View.VISIBLE);
					tc_action_bar_right_btn_divider.setVisibility(View.VISIBLE);
					tc_action_bar_left_msg_tip.setVisibility(View.VISIBLE);
					// A single update is enough to show the button, so the scan stops there.
					break;
				}
			}
		} else {
			tc_action_bar_left_btn.setImageResource(com.tc.R.drawable.tc_action_bar_cross);
			tc_action_bar_right_btn.setImageResource(com.tc.R.drawable.tc_action_bar_sure);
			setActionBarBtnBackground(tc_action_bar_right_btn, com.tc.R.drawable.tc_action_bar_blue_bt_bg);
			tc_action_bar_right_btn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows either the empty placeholder or the list, never both at once.
	 */
	private void setNoItemView(boolean noItem) {		
		if(noItem){
			tt_my_area_null_view.setVisibility(View.VISIBLE);
			tt_my_area_listview.setVisibility(View.GONE);
		}else{
			tt_my_area_null_view.setVisibility(View.GONE);
			tt_my_area_listview.setVisibility(View.VISIBLE);
		}
	}

}
