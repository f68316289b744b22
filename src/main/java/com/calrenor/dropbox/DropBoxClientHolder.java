/*
 * Holds a single process-wide Dropbox client that is built lazily from an access token. initClient
 * must run before getClient, which throws IllegalStateException while no client exists.
 */
package com.calrenor.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.LocalDropboxRequestor;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import okhttp3.OkHttpClient;

public class DropBoxClientHolder {
	private static DbxClientV2 client;

	public static void clearClient() {
		client = null;
	}

	public static DbxClientV2 getClient() {
		if (client == null) {
			throw new IllegalStateException("Client not initialized.");
		}
		return client;
	}

	/**
	 * A call while a client already exists is ignored, so a new token only takes effect after
	 * clearClient.
	 */
	public static void initClient(String accessToken) {
		if (client == null) {
			OkHttpClient okHttp3Client = OkHttp3Requestor.defaultOkHttpClient();
			DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("CalreNor");
			// The "dropbox.dir" setting serves Dropbox from a folder on this machine (stubs/lib).
			String localDir = System.getProperty("dropbox.dir");
			builder.withHttpRequestor(localDir != null ? new LocalDropboxRequestor(localDir) : new OkHttp3Requestor(okHttp3Client));
			DbxRequestConfig requestConfig = builder.build();
			client = new DbxClientV2(requestConfig, accessToken);
		}
	}
}
