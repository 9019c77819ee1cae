/*
 * Hosts a search fragment declared in its layout and wires it up. The area id from the launching
 * intent is passed to the fragment, the fragment's cancel button acts as back, and a tapped result
 * that resolves to a guide, either directly or through a POI's guide, opens the guide detail
 * screen for that guide's id.
 */
package com.tc.tt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tc.tt.TTData;
import com.tc.tt.TTFragmentActivity;
import com.tc.tt.fragment.TTSearchFragment;

public class TTMenuSearchActivity extends TTFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tt_activity_guide_search);
		
		// Stays 0 when the launching intent has no area id extra.
		int areaId = 0;
		Intent intent = getIntent();
		if(intent.hasExtra("TTGUIDEGRID_INTENT_AREA_ID")){
			areaId = intent.getIntExtra("TTGUIDEGRID_INTENT_AREA_ID", 0);
		}
		
		// The fragment comes from the layout set just above, so it can only be found after
		// setContentView; the cast requires that the layout holds a search fragment under this id.
		TTSearchFragment searchFragmnet = (TTSearchFragment)getSupportFragmentManager().findFragmentById(R.id.tt_activity_guide_search_fragment);
		searchFragmnet.setAreaId(areaId);
		searchFragmnet.setCancelButtonClickedListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchFragmnet.setItemClickedListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A result may be a guide or a POI, and a POI is mapped to the guide it belongs
				// to; any other item leaves guide null, so the tap does nothing.
				Object object = parent.getItemAtPosition(position);
				TTData.TTGuide guide = null;
				if(object instanceof TTData.TTGuide){
					guide = (TTData.TTGuide)object;
				}else if(object instanceof TTData.TTGuidePoi){
					TTData.TTGuidePoi poi = (TTData.TTGuidePoi)object;
					guide = poi.getGuide();
				}
				if(guide != null){
					Intent intent = new Intent(TTMenuSearchActivity.this, TTGuideDetailActivity.class);
					intent.putExtra("TTGuideDetailActivity_Intent_Guide_ID", guide.id);
					TTMenuSearchActivity.this.startActivity(intent);
				}
			}
			
		});
		
	}

}
