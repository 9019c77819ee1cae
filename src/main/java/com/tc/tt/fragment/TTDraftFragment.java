/*
 * Shows the user's saved comment drafts in a list and lets the user reopen a draft in
 * DBCommentActivity or delete it after a confirmation dialog. Drafts are read through the host
 * activity, which must be a TTFragmentActivity because both reloadData and the delete path cast
 * getActivity() to it. The list is reloaded on every start and on each draft event. The adapter
 * reads the shared draftArrayList field directly, so reloadData swaps in a new list and then calls
 * notifyDataSetChanged to redraw the rows.
 */
package com.tc.tt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.R;
import com.tc.TCDraftData;
import com.tc.TCUtil;
import com.tc.db.comment.DBCommentActivity;
import com.tc.tt.TTData;
import com.tc.tt.TTFragmentActivity;
import com.tc.tt.TTMainBaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TTDraftFragment extends TTMainBaseFragment{
	private TTDraftListAdapter	listAdapter		= null;
	/**
	 * Starts empty so the adapter reports zero rows until the first reload; reloadData replaces
	 * this reference rather than filling the existing list.
	 */
	private ArrayList<TCDraftData> draftArrayList	= new ArrayList<TCDraftData>(0);

	/**
	 * Carries the long-pressed draft's id from the long-click handler to the dialog's yes button;
	 * each long press overwrites it.
	 */
	private int					currentDraftId	= 0;

	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View draftView = inflater.inflate(R.layout.tc_simple_listview_layout, null);
		//设置背景色
		setSimpleListviewlayoutBackgroundResource(draftView, com.tc.tt.activity.R.color.tt_background_color);

		//初始化 App action bar
		initTCActionbarFromView(draftView);

		this.tc_action_bar_title.setText(com.tc.tt.activity.R.string.tt_draft);

		// The left button forwards to the host only when it implements TTMainMidActionBarListener;
		// otherwise the click does nothing.
		setLeftAction(R.drawable.tc_action_bar_three, new View.OnClickListener() {
			@Override
			public void onClick (final View v) {
				final Activity ownerActivity = getActivity();
				if (ownerActivity instanceof TTMainFragment.TTMainMidActionBarListener) {
					((TTMainFragment.TTMainMidActionBarListener)ownerActivity).actionBarLeftButtonClicked();
				}
			}
		}, TC_NO_RES_ID, TC_NO_RES_ID, null);

		// 待点评列表
		final ListView draftListView = (ListView)draftView.findViewById(R.id.tc_simple_listview);
		// reloadData calls notifyDataSetChanged on this adapter, so it must be created here before
		// onStart or onDraftEvent runs.
		listAdapter = new TTDraftListAdapter();
		draftListView.setAdapter(listAdapter);
		draftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (final AdapterView<?> parent, final View view, final int position, final long id) {
				// The click position indexes draftArrayList directly, the same way the adapter's
				// getItem does.
				final TCDraftData draft = draftArrayList.get(position);
				goComment(draft);
			}
		});

		draftListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick (final AdapterView<?> parent, final View view, final int position, final long id) {
				//1.弹出对话框的对象
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				final TCDraftData draft = draftArrayList.get(position);
				// Stored in a field because the dialog's click callback runs later and needs the
				// id of the draft that was pressed.
				currentDraftId = draft.id;

				builder.setMessage(com.tc.tt.activity.R.string.tt_delete_question)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick (final DialogInterface dialog, final int id) {
						final TTFragmentActivity activity = (TTFragmentActivity)getActivity();
						// Uses the same database path, resource string and "ttdraft" table name
						// that reloadData reads from, so the reload right after shows the list
						// without the deleted draft.
						activity.deleteDraftById(DBCommentActivity.TT_USER_DB_PATH, getString(com.tc.tt.activity.R.string.tt_draft_create_if_not_exists), "ttdraft", currentDraftId);
						reloadData();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.setTitle(com.tc.tt.activity.R.string.tt_delete_draft_title);
				//3.创建alertDialog
				builder.create().show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the draft.
				return true;
			}
		});

		return draftView;
	}

	@Override
	protected void onDraftEvent () {
		reloadData();
	}

	@Override
	public void onStart () {
		// Reloading on every start picks up drafts that were saved or deleted while this fragment
		// was off screen.
		reloadData();
		super.onStart();
	}

	class TTDraftListAdapter extends BaseAdapter{
		@Override
		public int getCount () {
			return draftArrayList.size();
		}

		@Override
		public Object getItem (final int position) {
			return draftArrayList.get(position);
		}

		@Override
		public long getItemId (final int position) {
			// The row id is just the position, not the draft's id; deletion takes the id from the
			// draft object instead.
			return position;
		}

		@Override
		public View getView (final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when there is no recycled view. The two text views are
				// cached as keyed tags so later binds skip findViewById.
				convertView = LayoutInflater.from(getActivity()).inflate(com.tc.tt.activity.R.layout.tt_fragment_draft_item, null);
				// 缓存tag
				convertView.setTag(com.tc.tt.activity.R.id.tt_fragment_mainmid_draftview_item_content, convertView.findViewById(com.tc.tt.activity.R.id.tt_fragment_mainmid_draftview_item_content));
				convertView.setTag(com.tc.tt.activity.R.id.tt_fragment_mainmid_draftview_item_creattime, convertView.findViewById(com.tc.tt.activity.R.id.tt_fragment_mainmid_draftview_item_creattime));
			}

			final TCDraftData draft = draftArrayList.get(position);

			final TextView nameView = (TextView)convertView.getTag(com.tc.tt.activity.R.id.tt_fragment_mainmid_draftview_item_content);
			nameView.setText(draft.content);
			//设置字体
			nameView.getPaint().setFakeBoldText(true);

			final TextView catagoryView = (TextView)convertView.getTag(com.tc.tt.activity.R.id.tt_fragment_mainmid_draftview_item_creattime);
			// createTime holds seconds and Date needs milliseconds. The L suffix makes the
			// multiplication long, so 1,500,000,000 seconds becomes 1,500,000,000,000 ms with no
			// int overflow.
			final Date date = new Date(draft.createTime * 1000L);
			final SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

			catagoryView.setText(formatter.format(date));

			return convertView;
		}
	}

	/**
	 * Opens the comment screen in draft mode, with the draft id and its content, type and optional
	 * picture. The POI type is always "area", the rating is fixed at 10, and the comment type
	 * doubles as the request code.
	 */
	private void goComment (final TCDraftData data) {
		final Intent intent = new Intent(getActivity(), DBCommentActivity.class);

		intent.putExtra("KEY_FROM_TT_OR_DB", true);
		intent.putExtra("IS_DRAFT", true);
		intent.putExtra("DRAFT_ID", data.id);

		intent.putExtra("COMMENT_POI_ID", data.poiId);
		intent.putExtra("COMMENT_POI_TYPE_ID", TCUtil.poiType2PoiTypeId("area"));
		intent.putExtra("COMMENT_RATING", 10);
		intent.putExtra("COMMENT_TYPE", data.commentType);

		final TTData.TTGuide guide = TTData.getInstance().getGuideById(data.poiId);

		// The title falls back to an empty string when TTData has no guide with this poiId.
		intent.putExtra("COMMENT_TITLE", guide == null ? "" : guide.name);

		intent.putExtra("COMMENT_CONTENT", data.content);
		// The picture extra is added only when the draft has a path, so the receiver sees no key
		// at all otherwise.
		if (data.picPath != null) {
			intent.putExtra("COMMENT_PIC", data.picPath);
		}

		startActivityForResult(intent, data.commentType);
	}

	/**
	 * Replaces the list from the user database and redraws. getActivity() must be a
	 * TTFragmentActivity.
	 */
	private void reloadData () {
		final TTFragmentActivity activity = (TTFragmentActivity)getActivity();
		draftArrayList = activity.getAllDrafts(DBCommentActivity.TT_USER_DB_PATH, this.getString(com.tc.tt.activity.R.string.tt_draft_create_if_not_exists), "ttdraft");
		listAdapter.notifyDataSetChanged();
	}
}
