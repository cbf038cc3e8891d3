/*
 * Downloads a URL into the app's private files directory, writing to a temporary file first and
 * copying it to the final name when the stream ends. While the bytes arrive, it posts to the main
 * thread once to tell the caller that a configured percentage has been reached. After that it also
 * posts progress updates to an optional listener. Another thread can set running to false to stop
 * the loop. The result is the final path, the string "downloadInterrupted", or null on an error.
 */
package com.startapp.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.AdsCommonMetaData;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class FileDownloader {

    /**
     * Volatile so that a write from another thread is seen by the read loop, which checks it after
     * each chunk.
     */
    public volatile boolean running = true;

    public ProgressListener progressListener = null;

    /**
     * Holds the URL being downloaded and is reset to null on every exit path.
     */
    public String currentUrl = null;

    public final String download(final Context context, final URL url, String fileName, final DownloadCallback callback) {
        this.currentUrl = url.toString();
        this.running = true;
        String filePath;
        File tempFile = null;
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        FileOutputStream tempOutput = null;
        try {
            int notifyPercentage = AdsCommonMetaData.getInstance().getVideoConfig().getNotifyPercentage();
            filePath = context.getFilesDir() + "/" + fileName;
            File file = new File(filePath);
            // If the final file already exists nothing is downloaded and the method falls through
            // to return its path.
            if (!file.exists()) {
                String tempName = fileName + ".temp";
                String tempPath = filePath + ".temp";
                tempFile = new File(context.getFilesDir() + "/" + tempName);
                URLConnection connection = url.openConnection();
                connection.connect();
                int contentLength = connection.getContentLength();
                inputStream = connection.getInputStream();
                dataInputStream = new DataInputStream(inputStream);
                byte[] buffer = new byte[4096];
                // openFileOutput writes the temp file into the same files directory as tempPath,
                // using the bare name.
                tempOutput = context.openFileOutput(tempName, Context.MODE_PRIVATE);
                int totalRead = 0;
                int lastProgress = 0;
                boolean notified = false;
                int read;
                while (true) {
                    read = dataInputStream.read(buffer);
                    if (read <= 0 || !this.running) {
                        break;
                    }
                    tempOutput.write(buffer, 0, read);
                    totalRead += read;
                    // The percentage is computed in double before truncation, so 204800 bytes of
                    // 1000000 gives 20.48, which becomes 20.
                    int progress = (int) ((totalRead * 100.0d) / contentLength);
                    // Once the configured percentage is reached the caller may start using the temporary file
                    if (progress >= notifyPercentage) {
                        // The callback receives the temp path only once, on the first chunk that
                        // reaches the threshold. For example, with a threshold of 15 the
                        // notification fires at 15 percent or above and is not repeated.
                        if (!notified) {
                            new Handler(Looper.getMainLooper()).post(new ThresholdReachedTask(callback, tempPath));
                            notified = true;
                        }
                        // A progress update is posted only when the whole percentage has risen
                        // since the last one, so repeated 20s post nothing.
                        if (progress >= lastProgress + 1) {
                            if (this.progressListener != null) {
                                new Handler(Looper.getMainLooper()).post(new ProgressUpdateTask(this, progress));
                            }
                            lastProgress = progress;
                        }
                    }
                }
                // A stop leaves read positive, because the loop broke on the running check rather
                // than at end of stream. That case deletes the temp file and returns the
                // interrupted marker without copying.
                if (!this.running && read > 0) {
                    tempFile.delete();
                    this.currentUrl = null;
                    IoUtils.closeQuietly(inputStream);
                    IoUtils.closeQuietly(dataInputStream);
                    IoUtils.closeQuietly(tempOutput);
                    return "downloadInterrupted";
                }
                // Copies the finished temporary download to its final path
                FileInputStream input = null;
                OutputStream output = null;
                try {
                    input = new FileInputStream(tempFile);
                    output = new FileOutputStream(file);
                    byte[] copyBuffer = new byte[1024];
                    while (true) {
                        int count = input.read(copyBuffer);
                        if (count <= 0) {
                            break;
                        }
                        output.write(copyBuffer, 0, count);
                    }
                } catch (Exception e) {
                    // A failed copy closes the streams, deletes the partial final file and is
                    // rethrown to the outer handler, which deletes the temp file and returns null.
                    IoUtils.closeQuietly(input);
                    IoUtils.closeQuietly(output);
                    file.delete();
                    throw e;
                } catch (Throwable e) {
                    try {
                        input.close();
                        output.close();
                    } catch (Exception ignored) {
                    }
                    throw e;
                }
                try {
                    input.close();
                    try {
                        output.close();
                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {
                }
                this.currentUrl = null;
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(dataInputStream);
                IoUtils.closeQuietly(tempOutput);
                return filePath;
            }
        } catch (Throwable error) {
            try {
                if (tempFile != null) {
                    tempFile.delete();
                }
                if (!(error instanceof IOException) && !(error instanceof OutOfMemoryError)) {
                    ErrorTracker.report(error);
                }
            } finally {
                this.currentUrl = null;
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(dataInputStream);
                IoUtils.closeQuietly(tempOutput);
            }
            return null;
        }
        // Reached only when the final file already existed before the call.
        this.currentUrl = null;
        return filePath;
    }
}
