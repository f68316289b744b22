package com.calrenor.dropbox;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream handed to the Dropbox download: passes the bytes on to out and reports the count
 * so far against size after each write. After cancel() the next write throws, which ends the
 * download.
 */
public class FileDownloader extends OutputStream {
	private final long size;
	private final OutputStream out;
	private final ProgressListener listener;
	private long written;
	private volatile boolean cancelled;

	public interface ProgressListener {
		void onProgress(long progress, long total);
	}

	public FileDownloader(long size, OutputStream out, ProgressListener listener) {
		this.size = size;
		this.out = out;
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[]{(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (cancelled) {
			throw new IOException("Download cancelled");
		}
		out.write(b, off, len);
		written += len;
		listener.onProgress(written, size);
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
