/*
 * Stand-in for the in-app updater (com.sanojpunchihewa.updatemanager), which the package registry
 * does not serve; see README.md. It stands for an app store that has no update for the app: it
 * reports no download unless a test calls reportDownload.
 */
package com.sanojpunchihewa.updatemanager;

import android.app.Activity;

public class UpdateManager {

    public interface FlexibleUpdateDownloadListener {
        void onDownloadProgress(long bytesDownloaded, long totalBytesToDownload);
    }

    private FlexibleUpdateDownloadListener listener;
    private int mode;
    private int startedMode = -1;

    private UpdateManager() {
    }

    public static UpdateManager Builder(Activity activity) {
        return new UpdateManager();
    }

    public void addFlexibleUpdateDownloadListener(FlexibleUpdateDownloadListener listener) {
        this.listener = listener;
    }

    public UpdateManager mode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * The store has nothing to install, so starting only records the mode it was asked for.
     */
    public void start() {
        startedMode = mode;
    }

    /**
     * For tests: the store reports an update download in progress.
     */
    public void reportDownload(long bytesDownloaded, long totalBytesToDownload) {
        if (listener != null) {
            listener.onDownloadProgress(bytesDownloaded, totalBytesToDownload);
        }
    }

    /**
     * For tests: the mode the update was last started in, -1 when it was not started.
     */
    public int startedMode() {
        return startedMode;
    }
}
