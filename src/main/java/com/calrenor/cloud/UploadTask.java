/*
 * Sends a plain GET to the given URL off the main thread and streams the response body into the
 * given file. doInBackground calls upload, whose progress reaches the OneDrive screen through
 * publishProgress and onProgressUpdate on the main thread. onPostExecute then reports the failure
 * flag, which the worker thread wrote before finishing.
 */
package com.calrenor.cloud;

import android.os.AsyncTask;

import com.calrenor.sdk.activities.OneDrive;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadTask  extends AsyncTask<Void, Long, Void> {

    private OneDrive oneDrive;
    private String url;
    private File file;
    /**
     * Set on a response outside 200–299 or on any IOException; false otherwise.
     */
    private boolean failed;

    public UploadTask(OneDrive oneDrive, String url, File file, Long fileSize) {
        super();
        this.oneDrive = oneDrive;
        this.url = url;
        this.file = file;
    }

    private String upload() {
        ResponseBody body = null;
        BufferedSink bufferedSink = null;
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder=new Request.Builder();
            builder.url(this.url);
            Response response = client.newCall(builder.build()).execute();
            body = response.body();
            if (!response.isSuccessful()) {
                failed = true;
                return null;
            }
            // contentLength is -1 when the server sends no length; the loop treats that as unknown
            // size.
            long fileSize = body.contentLength();

            Source source = body.source();

            bufferedSink = Okio.buffer(Okio.sink(file));
            Buffer buffer = bufferedSink.buffer();
            long totalRead = 0;
            long read = 0;
            // Reads at most 8 KiB per pass straight into the sink's buffer, and
            // emitCompleteSegments writes full segments to the file, so memory stays bounded.
            while ((read = source.read(buffer, 8 * 1024)) != -1) {
                bufferedSink.emitCompleteSegments();
                totalRead += read;
                // Unknown or zero size skips progress, which also avoids dividing by zero.
                if (fileSize <= 0) continue;
                // Example: 4096 of 16384 bytes gives 4096*100/16384 = 25.
                long progress = (totalRead * 100) / fileSize;
                publishProgress(progress, totalRead, fileSize);
            }
            bufferedSink.flush();
            bufferedSink.close();
            source.close();
        } catch (IOException e) {
            e.printStackTrace();
            failed=true;
        } finally {
            // Runs on every path, so the file and connection are released even when an exception
            // skipped the closes above.
            closeQuietly(bufferedSink);
            closeQuietly(body);
        }

        return null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        upload();

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        oneDrive.finishDownload(failed);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // Values arrive in the published order: percent, bytes read, total bytes.
        oneDrive.updateProgress(values[0], values[1], values[2]);
    }

}
