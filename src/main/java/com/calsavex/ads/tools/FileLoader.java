package com.calsavex.ads.tools;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.calsavex.ads.Controller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileLoader {
	public static final String TAG = "FileLoader",
			ANDROID_LOCAL_RESOURCE = "android.resource://";

	private OnLoadedListener listener;

	private String url, cacheDir, cachePath;
	private boolean loaded = false;
	private CacheDownloadTask task;
	private int connTimeoutSec = 5;
	private int readTimeoutSec = 30;
	private boolean errored = false;

	public FileLoader(String url) {
		this.url = url;

		if (this.url.contains(ANDROID_LOCAL_RESOURCE)) {
			// Local resources leave cacheDir and cachePath null. exec and getUri test for the same
			// scheme first, so those fields are never used for them.
			return;
		}

		this.cacheDir = Controller.getInstance().getContext().getCacheDir()
				+ File.separator + "calsavex.ads-cache";
		// The cache name is a hash of the whole URL followed by the last path segment, so
		// "a/b/v.mp4" and "c/v.mp4" get separate cache files. Any query string stays in the name.
		String[] urlSplit = this.url.split("/");
		String filename = Integer.toHexString(this.url.hashCode()) + "-" + urlSplit[urlSplit.length - 1];
		this.cachePath = this.cacheDir + File.separator + filename;
	}

	public void setListener(OnLoadedListener listener) {
		this.listener = listener;
	}

	public void exec() {
		if (url.contains(ANDROID_LOCAL_RESOURCE)) {
			if (listener != null) {
				listener.onLoaded();
			}
			return;
		}

		// The result of mkdir is ignored, so an existing folder is fine.
		new File(this.cacheDir).mkdir();

		File cacheFile = new File(cachePath);

		if (!cacheFile.exists() || cacheFile.length() == 0) {
			this.loaded = false;
			task = new CacheDownloadTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { this.url, this.cachePath });
		} else {
			// If the file cannot be made readable, neither callback fires and loaded stays false.
			if (!cacheFile.canRead()) {
				cacheFile.setReadable(true);
			}

			if (cacheFile.canRead()) {
				this.loaded = true;

				if (listener != null) {
					listener.onLoaded();
				}
			}

		}

	}

	public boolean isFileLoaded() {
		return this.loaded;
	}

	class CacheDownloadTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// errored is an outer field shared with onDownloaded, and it is reset here before each
			// download starts.
			errored = false;
		}

		protected Boolean doInBackground(final String... args) {
			Log.i(TAG, "Caching media file: " + cachePath);

			String fileURL = args[0];
			String fullPath = args[1];

			File targetFile = new File(fullPath);

			// When a non-empty file already exists the download is skipped and reported as success.
			// The download goes to a temporary file that is renamed only once complete, so a
			// partial download never takes the cache file's place.
			if (!targetFile.exists() || targetFile.length() == 0) {
				File tmp = new File(fullPath + ".tmp");
				InputStream inputStream = null;
				FileOutputStream outStream = null;
				try {
					URL url = new URL(fileURL);
					URLConnection connection = url.openConnection();
					// Timeouts are given in seconds and converted here, so the defaults of 5 and
					// 30 become 5000 and 30000 milliseconds. They are read when the download runs,
					// not when exec is called.
					connection.setConnectTimeout(connTimeoutSec * 1000);
					connection.setReadTimeout(readTimeoutSec * 1000);
					connection.connect();

					inputStream = connection.getInputStream();
					BufferedInputStream inStream = new BufferedInputStream(
							inputStream, 1024 * 5);
					outStream = new FileOutputStream(tmp);
					byte[] buff = new byte[1024 * 5];
					int len;

					while ((len = inStream.read(buff)) != -1) {
						outStream.write(buff, 0, len);
					}

					outStream.flush();
					// Closing before the rename puts every byte into the temporary file. The
					// second close in finally has no further effect.
					outStream.close();
					if (!tmp.renameTo(targetFile)) {
						throw new IOException("Cannot rename " + tmp + " to " + targetFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a refused rename, deletes the partial temporary file
					// and marks the load as errored.
					tmp.delete();
					errored = true;
					return false;
				} finally {
					// Closing inputStream also releases what the buffered wrapper holds.
					try {
						if (outStream != null) outStream.close();
						if (inputStream != null) inputStream.close();
					} catch (IOException ignored) {
					}
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDownloaded(result);
		}

		protected void onDownloaded(Boolean result) {
			super.onPostExecute(result);

			// The outcome is taken from errored rather than from result. The two agree, since
			// doInBackground returns false exactly when it sets errored.
			if (errored) {
				if (listener != null) {
					listener.onLoadError();
				}
			} else {
				loaded = true;
				if (listener != null) {
					listener.onLoaded();
				}
			}
		}
	}

	/**
	 * For local resources and cache hits, the callbacks run inside exec on the caller's thread.
	 * After a download they run from onPostExecute on the main thread.
	 */
	public static abstract class OnLoadedListener {
		public abstract void onLoaded();

		public abstract void onLoadError();
	}

	public Uri getUri() {
		if (url.contains(ANDROID_LOCAL_RESOURCE)) {
			return Uri.parse(url);
		}

		File cacheFile = new File(cachePath);

		if (!cacheFile.canRead()) {
			cacheFile.setReadable(true);
		}

		// The remote URL is returned instead of the path until a load has succeeded, or when the
		// cache file has vanished or is empty.
		if (!this.loaded || !cacheFile.exists() || cacheFile.length() == 0) {
			return Uri.parse(url);
		} else {
			// The cache path has no scheme, so this Uri is a bare file path.
			return Uri.parse(cachePath);
		}
	}

	public void setConnTimeoutSec(int connTimeoutSec) {
		this.connTimeoutSec = connTimeoutSec;
	}

	public void setReadTimeoutSec(int readTimeoutSec) {
		this.readTimeoutSec = readTimeoutSec;
	}
}
