package com.mivorio.dev520144.app490533;

/**
 * One running download: its cancelled flag is watched while the file is saved, and its progress
 * goes out through the downloader.
 */
final class DownloadTask {
    /**
     * volatile, because it is set on one thread and read by the thread saving the file without
     * locking.
     */
    volatile boolean cancelled;
    private final FileDownloader downloader;
    private final String uri;

    DownloadTask(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    void onProgress(long progress, long total) {
        downloader.broadcastProgress(uri, progress, total);
    }
}
