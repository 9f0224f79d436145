/*
 * Streams a file as an OkHttp request body while reporting upload percentage. writeTo copies the
 * file in 1 KB chunks into the sink and posts progress to the main thread, where ProgressUpdater
 * calls the listener, so the listener can update UI directly.
 */
package com.garmeria.mananews.notification;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProgressRequestBody extends RequestBody {

    private final File file;
    private final ProgressListener listener;
    private final String mediaType;

    public ProgressRequestBody(final File file, String type, final ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        this.mediaType = type;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws IOException {
        long lastPercent = 0;
        long fileLength = file.length();

        byte[] buffer = new byte[1024];
        FileInputStream in = new FileInputStream(file);
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            long uploaded = 0;
            for (int read; (read = in.read(buffer)) != -1; ) {

                // update progress on UI thread
                uploaded += read;
                sink.write(buffer, 0, read);
                int percent = (int) (100 * uploaded / fileLength);

                // Only rising multiples of 3 are posted. For example, a 10240-byte file read in
                // ten 1024-byte chunks gives 10, 20, …, 100 percent, of which only 30, 60 and 90
                // reach the listener.
                if (percent > lastPercent && percent % 3 == 0) {
                    handler.post(new ProgressUpdater(uploaded, fileLength));
                    lastPercent = percent;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so OkHttp still sees the failure; the stream is closed in
            // finally either way.
            throw e;
        } finally {
            in.close();
        }
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    private class ProgressUpdater implements Runnable {
        long uploaded;
        long fileLength;

        public ProgressUpdater(long uploaded, long fileLength) {
            this.uploaded = uploaded;
            this.fileLength = fileLength;
        }

        @Override
        public void run() {
            // Recomputes the percent from the captured byte counts with long arithmetic before
            // narrowing to int.
            listener.onProgress((int) (uploaded * 100L / fileLength));
        }
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }
}
