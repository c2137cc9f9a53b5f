// Stand-in for the outside download engine lib.download.engine.core, which no registry serves:
// a small replacement doing the real work (see FileDownloader).
package lib.download.engine.core;

import java.io.File;

/**
 * Why a download did not run to a new file.
 */
public class DownloadResult {
    public enum ResultType {
        /** the same URL is downloading already */
        REPEAT_DOWNLOAD,
        /** the file is there already: getFile() is it */
        DOWNLOADFILE_EXISTING,
        /** HTTP or I/O error */
        DOWNLOAD_FAILED
    }

    private final ResultType type;
    private final String url;
    private final File file;
    private final String errorMessage;

    DownloadResult(ResultType type, String url, File file, String errorMessage) {
        this.type = type;
        this.url = url;
        this.file = file;
        this.errorMessage = errorMessage;
    }

    public ResultType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
