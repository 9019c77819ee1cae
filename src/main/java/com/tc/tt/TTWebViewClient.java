package com.tc.tt;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tc.TCTrackAgent;
import com.tc.tt.activity.TTGuideBookActivity;
import com.tc.tt.activity.TTGuideDetailActivity;

public class TTWebViewClient extends WebViewClient {
	
	private Context context; 

    public TTWebViewClient(Context context) {
		super();
		this.context = context;
	}
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	url = handleEvent(url);
    	boolean intercept = true;
    	if(url.startsWith("app://guide/")){
    		String idsUrl = url.substring("app://guide/".length());
    		// Ids go through Integer.parseInt, so a non-numeric segment throws
    		// NumberFormatException.
    		String[] args = idsUrl.split("/");
    		if(args.length == 1){
    			int sgId = Integer.parseInt(args[0]);
    			context.startActivity(
    			new Intent(context,TTGuideDetailActivity.class)
	    			.putExtra("TTGuideDetailActivity_Intent_Guide_ID",sgId));
    			TCTrackAgent.onEvent("ProvinceSitesList", "SiteName", TTData.getInstance().getGuideById(sgId).name);
    		}else if(args.length == 3){
    			int sgId = Integer.parseInt(args[0]);
    			if("poi".equals(args[1])){
    				int poi = Integer.parseInt(args[2]);
    			}else if("guidebook".equals(args[1])){
    				int guidebook = Integer.parseInt(args[2]);
    				context.startActivity(
    					new Intent(context,TTGuideBookActivity.class)
    		    			.putExtra("SG_ID", sgId)
    		    			.putExtra("GUIDEBOOK_ID", guidebook));
    			}
    		}
    	}else if(url.startsWith("app://tongtian/guidebooks/")){
    		String idStr = url.substring("app://tongtian/guidebooks/".length());
    		int gid = Integer.parseInt(idStr);
    		context.startActivity(
    			new Intent(context,TTGuideBookActivity.class)
	    			.putExtra("GUIDEBOOK_ID", gid));
    	}else{
    		intercept = super.shouldOverrideUrlLoading(view, url);
    	}
    	
        return intercept;
    }
    
    protected String handleEvent(String url){
    	// Only the first matching marker is handled, checked in this order. The text after it must
    	// be an integer.
    	if(url.contains("/slides/")){
    		String[] split = url.split("/slides/");
    		onEventSlides(Integer.parseInt(split[1]));
    		url = split[0];
    	}else if(url.contains("/category/")){
    		String[] split = url.split("/category/");
    		onEventCategory(Integer.parseInt(split[1]));
    		url = split[0];
    	}else if(url.contains("/advlocation/")){
    		String[] split = url.split("/advlocation/");
    		onEventAdvlocation(Integer.parseInt(split[1]));
    		url = split[0];
    	}
		return url;
    }
    
    protected void onEventSlides(int id){
    	
    }
    
    protected void onEventCategory(int id){
    	
    }
    
    protected void onEventAdvlocation(int id){
    	
    }
    
}
