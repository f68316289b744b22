package com.calrenor.common.progress;

/**
 * Receives the progress of a file upload: percent done, bytes sent so far and the file size.
 */
public interface ProgressListener {

    void progressUpdate(long percent, long bytesSent, long total);
}
