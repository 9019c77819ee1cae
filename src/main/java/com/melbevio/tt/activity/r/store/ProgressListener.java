package com.melbevio.tt.activity.r.store;

/**
 * Progress listener receiving notification about the progress of the file downloading.
 */
public interface ProgressListener {
   /**
    * Method is called periodically while the download is running.
    * @param progress bytes written at the moment to the storage
    */
   void onProgress(int progress);
}
