/*
 * Shows every area that has at least one guide as a list grouped under initial-letter headers, and
 * opens that area's guide screen when an area row is tapped. The adapter's constructor flattens
 * TTData's area list once into a single sequence of header objects and area objects, so getView
 * and the click listener index the same list. The kind of object at a position decides which
 * layout its row uses, whether it reacts to taps, and whether an area row's divider is hidden.
 */
package com.tc.tt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.TCTrackAgent;
import com.tc.tt.TTData;
import com.tc.tt.activity.R;
import com.tc.tt.activity.TTGuideAreaActivity;

import java.util.ArrayList;

/**
 * 导览主界面中按首字母分组展示区域列表的部分
 */
public class TTMainSelectAreaFragment extends Fragment {
    /**
     * Backs the list with a flat snapshot taken at construction, so later changes to TTData's
     * areas are not seen until a new adapter is built.
     */
    public class TTAreaListAdapter extends BaseAdapter{

        /**
         * Holds TTAreaSection headers and TTData.TTArea rows in display order; a header is always
         * directly followed by at least one area.
         */
        private ArrayList<Object> mObjects = null;
        public TTAreaListAdapter(){
            mObjects = new ArrayList<Object>();
            ArrayList<TTData.TTArea> areas = TTData.getInstance().getAllArea();
            String initials = null;
            // Headers follow the order getAllArea returns, so an initial that reappears after a
            // different one gets a second header.
            for (TTData.TTArea area : areas) {
                if (area.guidesCount > 0) {		//空景点的区域不展示
                    // A header is added whenever this area's initial differs, ignoring case, from
                    // the previous kept area's; the first kept area always gets one because
                    // initials starts as null and equalsIgnoreCase(null) is false.
                    if (!area.areainitial.equalsIgnoreCase(initials)) {
                        initials = area.areainitial;
                        mObjects.add(new TTAreaSection(initials));
                    }
                    mObjects.add(area);
                }
            }
        }

        @Override
        public int getCount() {
            return mObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return mObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused only when its string tag marks it as the same kind of row, "0"
            // for headers and "1" for areas; otherwise a new row of the needed kind is inflated.
            View view = convertView;
            Object object = mObjects.get(position);
            if (object instanceof TTAreaSection){
                if (convertView == null || !"0".equals(convertView.getTag())){
                    view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.tt_fragment_mainmid_areaview_item_section, null);
                    view.setTag("0");
                    // Child views are cached on the row, keyed by their own ids, so rebinding a
                    // recycled row skips findViewById.
                    view.setTag(R.id.tt_fragment_mainmid_areaview_item_section_areainitial, view.findViewById(R.id.tt_fragment_mainmid_areaview_item_section_areainitial));
                }
                TextView view_name = (TextView)(view.getTag(R.id.tt_fragment_mainmid_areaview_item_section_areainitial));
                view_name.setText(((TTAreaSection)object).areaInitial);
            }else if (object instanceof TTData.TTArea){
                if (convertView == null || !"1".equals(convertView.getTag())){
                    view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.tt_fragment_mainmid_areaview_item_area, null);
                    view.setTag("1");
                    view.setTag(R.id.tt_fragment_mainmid_areaview_item_area_name, view.findViewById(R.id.tt_fragment_mainmid_areaview_item_area_name));
                    view.setTag(R.id.tt_fragment_mainmid_areaview_item_area_detail, view.findViewById(R.id.tt_fragment_mainmid_areaview_item_area_detail));
                    view.setTag(R.id.tt_fragment_mainmid_areaview_item_area_count, view.findViewById(R.id.tt_fragment_mainmid_areaview_item_area_count));
                    view.setTag(R.id.tt_fragment_mainmid_areaview_item_area_divider, view.findViewById(R.id.tt_fragment_mainmid_areaview_item_area_divider));
                }
                TTData.TTArea item = (TTData.TTArea)object;
                TextView itemname = (TextView)view.getTag(R.id.tt_fragment_mainmid_areaview_item_area_name);
                itemname.setText(item.areaname);
                TextView itemdetail = (TextView)view.getTag(R.id.tt_fragment_mainmid_areaview_item_area_detail);
                itemdetail.setText("");
                itemdetail.setText(item.areaDetail);
                TextView icount = (TextView)view.getTag(R.id.tt_fragment_mainmid_areaview_item_area_count);
                // Builds the count label; for example, guidesCount 12 gives "12个景点".
                icount.setText(String.format("%1$d个景点", item.guidesCount));
                View divider = (View)view.getTag(R.id.tt_fragment_mainmid_areaview_item_area_divider);
                // Reset to visible first because a recycled row may still carry the hidden state
                // from its previous position.
                divider.setVisibility(View.VISIBLE);
                // The divider is hidden when the next item is a header, and the final row keeps
                // it: for [header A, area A1, area A2, header B, area B1], A2 hides it while A1
                // and B1 show it.
                if (position + 1 < mObjects.size()) {
                    Object nextobject = mObjects.get(position + 1);
                    if (!(nextobject instanceof TTData.TTArea)) {
                        divider.setVisibility(View.INVISIBLE);
                    }
                }
            }
            return view;
        }
    }

    //selectguideview中的每个区域的headview
    class TTAreaSection{
        /**
         * Letter shown as the header text, copied from the first area of its group.
         */
        String areaInitial = null;
        TTAreaSection(String areainit){
            areaInitial = areainit;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tt_fragment_selectview = inflater.inflate(R.layout.tt_fragment_mainmid_areaview, null);
        ListView listView = (ListView)tt_fragment_selectview.findViewById(R.id.tt_main_midview_area_listview);
        // A fresh adapter is built each time the view is created, so the list reflects TTData at
        // that moment.
        TTAreaListAdapter adapter = new TTAreaListAdapter();
        listView.setAdapter(adapter);
        // List dividers are turned off because area rows draw their own divider view.
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are list items too, but only area rows start TTGuideAreaActivity
                // with the area id and name, then report the tap to TCTrackAgent.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof TTData.TTArea){
                    TTData.TTArea area = (TTData.TTArea)object;
                    Intent intent = new Intent(getActivity(), TTGuideAreaActivity.class);
                    intent.putExtra("TTGUIDEGRID_INTENT_AREA_ID", area.id);
                    intent.putExtra("TTGUIDEGRID_INTENT_AREA_NAME", area.areaname);
                    startActivity(intent);
                    TCTrackAgent.onEvent("ProvinceList", "areaName", area.areaname);
                }
            }
        });
        return tt_fragment_selectview;
    }

}
