// Stand-in for the outside download engine lib.download.engine.core, which no registry serves:
// a small replacement doing the real work (see FileDownloader).
package lib.download.engine.core;

import java.io.File;

/**
 * Download events; they are called on the download's own thread.
 */
public interface DownloadCallback {
    void onStart(String requestUrl, String target);

    void onProgress(long read, long count);

    void onSuccess(String requestUrl, String urlFileDir, String filePath, File file);

    void onFailure(DownloadResult result);
}
