/*
 * Starts UI background work: loadThumbnail runs a ThumbnailTask and saveText a TextSaveTask, each
 * on a new thread, and each reports through the Handler passed in. The static collections are
 * shared across the package; DownloadStarter fills downloadingUrls.
 */
package com.melbevio.tt.activity.r.store;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailLoader {
   
   public static Map bitmapCache = new HashMap(); 
   public static Map loadingTasks = new HashMap();
   public static List downloadingUrls = new ArrayList();
   public static List queuedUrls = new ArrayList();
   
   public void loadThumbnail (String url, int index, Handler handlerLeft) {
      // A null url starts nothing, so no message ever reaches handlerLeft.
      if (url != null) {
    	  ThumbnailTask task = new ThumbnailTask(this, url, index, handlerLeft);
    	  Thread bootStrapper = new Thread(task);
          bootStrapper.start();  
      }
   }
   
   public void saveText(String url, String filePath, Handler handler) {
	   TextSaveTask task = new TextSaveTask(this, url, filePath, handler);
	   Thread bootStrapper = new Thread(task);
	   bootStrapper.start();
   }
}
