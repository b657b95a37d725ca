/*
 * Starts a FileDownloader task that saves url to path and reports progress to a DownloadListener
 * as whole percents; 100 comes only on completion, and errors are only logged, with no listener
 * call.
 */
package com.kt.mobile.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.logger.Logger;

import java.io.File;

/**
 * @package: com.kt.mobile.utils
 * @Description: 文件下载
 */
public class DownLoadUtils {

    public interface DownloadListener {
        void onProgress(File file, int percent);
    }

    public static void startDownload(String url, String path, String tag, DownloadListener listener) {
        FileDownloader.getImpl().create(url).setPath(path).setTag(tag).setListener(new FileDownloadSampleListener() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Unknown totals (0 or less) and the final chunk are skipped, so completed sends
                // 100 once; multiplying as long keeps large files from overflowing, e.g. 150000 of
                // 300000 bytes gives 50.
                if (totalBytes > 0 && soFarBytes < totalBytes) {
                    listener.onProgress(new File(path), (int) (soFarBytes * 100L / totalBytes));
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                listener.onProgress(new File(path), 100);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Logger.e("下载失败" + e);
            }
        }).start();
    }
}
