// Stand-in for the outside download engine lib.download.engine.core, which no registry serves:
// a small replacement doing the real work: it downloads a URL over HTTP on a thread of its own.
package lib.download.engine.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FileDownloader {
    private static FileDownloader instance;
    private final Set<String> running = new HashSet<>();

    public static synchronized FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /**
     * Downloads url into dir (null: the app's cache folder) as fileName, through a part file that
     * is renamed when complete. Without overwrite, an existing file is not fetched again.
     */
    public void download(Context context, final String url, String dir, String fileName, boolean overwrite,
                         final Map<String, String> headers, final Proxy proxy, final DownloadCallback callback) {
        final File folder = dir == null ? context.getCacheDir() : new File(dir);
        final File file = new File(folder, fileName);
        if (!overwrite && file.exists()) {
            callback.onFailure(new DownloadResult(DownloadResult.ResultType.DOWNLOADFILE_EXISTING, url, file, "file exists"));
            return;
        }
        synchronized (running) {
            if (!running.add(url)) {
                callback.onFailure(new DownloadResult(DownloadResult.ResultType.REPEAT_DOWNLOAD, url, null, "downloading"));
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onStart(url, file.getPath());
                    fetch(url, folder, file, headers, proxy, callback);
                    callback.onSuccess(url, folder.getPath(), file.getPath(), file);
                } catch (IOException e) {
                    callback.onFailure(new DownloadResult(DownloadResult.ResultType.DOWNLOAD_FAILED, url, null, e.toString()));
                } finally {
                    synchronized (running) {
                        running.remove(url);
                    }
                }
            }
        }).start();
    }

    private void fetch(String url, File folder, File file, Map<String, String> headers, Proxy proxy,
                       DownloadCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? new URL(url).openConnection()
                : new URL(url).openConnection(proxy));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long count = connection.getContentLength();
            folder.mkdirs();
            File part = new File(folder, file.getName() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    callback.onProgress(read, count);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
        } finally {
            connection.disconnect();
        }
    }
}
