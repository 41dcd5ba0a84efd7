package listener;

/**
 * startDownload is called by apply. The video is already fetched for the preview, so by default
 * it goes straight on to onDownloadComplete.
 */
public interface DownloadListener {
    default void startDownload() {
        onDownloadComplete();
    }

    void onDownloadComplete();
}
