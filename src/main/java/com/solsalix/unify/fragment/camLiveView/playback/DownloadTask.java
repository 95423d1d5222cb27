/*
 * Downloads one file over HTTP on a background thread into a local path and reports to a
 * DownloadListener. doInBackground hands the URL to downloadFile, which opens an authenticated GET
 * through HttpClient using the device's tunnel id and token. A 200 response is streamed by
 * writeStream into a temporary file, which is renamed into place only when the copy completes.
 * Failures call onFailed from the background thread, while onPostExecute calls onFinish on the UI
 * thread. The listener and forceDownload should be set before the task is executed.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.os.AsyncTask;

import com.drarano.framework.log.Logger;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpClient;
import com.drarano.solsalix.core.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public final class DownloadTask extends AsyncTask<String, Integer, Void> {

	private String tag = "DownloadTask";

	String remoteName = "";
	String localPath = "";

	/**
	 * Download listener
	 */
	public DownloadListener listener = null;

	/**
	 * Server configure
	 */
	DeviceInfo cfg = null;

	/**
	 * Used to represent whether AsyncTask has been cancelled.
	 */
	public boolean cancelled = false;

	/**
	 * File total size. Got it from the Content-Length header of the http
	 * response.
	 */
	long totalBytes = 0;

	/**
	 * Constructor
	 */
	public DownloadTask(DeviceInfo config, String remoteName, String localPath) {
		this.cfg = config;
		this.remoteName = remoteName;
		this.localPath = localPath;
	}

	/**
	 * Force download even the destination file exists
	 */
	boolean forceDownload = false;

	int timeout = 60 * 1000;

	@Override
	protected final void onPostExecute(final Void result) {
		super.onPostExecute(result);

		// onPostExecute runs whenever the task ends without AsyncTask cancellation, so a listener
		// can get onFinish after onFailed or after a skipped download; the check here is on the
		// public cancelled flag, not isCancelled().
		if (this.listener != null && !cancelled) {

			Logger.debug(tag, "onPostExecute", "Trace:  listener.onFinish");
			this.listener.onFinish();

		}
	}

	@Override
	protected final Void doInBackground(final String... params) {
		// Only params[0] is used, as the URL; the result is always null.
		return downloadFile(params);
	}

	/**
	 * Copies the stream into fout in 1024-byte chunks and returns true only when end of stream is
	 * reached without cancellation or an exception; both streams are closed in the finally block.
	 */
	private boolean writeStream(InputStream is, File fout) {
		boolean isCompleted = false;

		if (is != null) {
			FileOutputStream os = null;

			try {

				byte[] buffer = new byte[1024];
				int read = 0;

				os = new FileOutputStream(fout);
				int dloadBytes = 0;

				while ((read = is.read(buffer)) != -1) {

					// Cancellation stops the copy mid-file, leaving a partial temporary file and a
					// false result.
					if (isCancelled()) {
						break;
					}

					os.write(buffer, 0, read);

					dloadBytes += read;
					// Progress is the running byte count paired with the Content-Length total,
					// which stays 0 when the header was absent; the long total is narrowed to int.
					publishProgress(dloadBytes, (int) this.totalBytes);
				}

				os.flush();

				if (!isCancelled()) {
					isCompleted = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(tag, "writeStream2File", e.getMessage());

				// An I/O failure reports -1 here, and the caller then gets false and leaves the
				// temporary file unrenamed.
				if (this.listener != null && !cancelled) {
					listener.onFailed(-1);
				}

			} finally {
				try {
					if (is != null) {
						is.close();
					}

					if(os != null){
						os.close();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return isCompleted;
	}

	private Void downloadFile(String... urls) {

		HttpURLConnection connection = null;

		try {
			final File fout = new File(this.localPath);

			// An existing destination is kept unless forceDownload is set; then no request is made
			// and only onPostExecute reports, with onFinish.
			if (this.forceDownload || !fout.exists()) {

				HttpClient httpClient = new HttpClient();

				ConnectionConfig connConfig = new ConnectionConfig();

				// The connection path is the device's tunnel id and the password its current
				// token, so cfg must be non-null.
				connConfig.path = String.valueOf(cfg.tunnelId);

				connConfig.username = "admin";
				connConfig.password = cfg.getToken();

				new StringBuilder("mPassword: ").append(connConfig.password);

				httpClient.setConfig(connConfig);

				connection = httpClient.openConnection2(urls[0], null,
						null, HttpClient.GET_METHOD);

				if (connection != null) {

					final int rcode = connection.getResponseCode();
					Logger.info(tag, "doInBackground", "Trace: Http response code = " + rcode);

					if (HttpURLConnection.HTTP_OK == rcode) {

						List<String> clenlist = connection.getHeaderFields().get("Content-Length");

						if (clenlist != null) {
							// Only the first Content-Length value is used; a non-numeric value
							// throws and is reported as -1 by the outer catch.
							this.totalBytes = Long.parseLong(clenlist.get(0));
						}

						InputStream is = connection.getInputStream();

						// download into a temporary file first
						final File ftmp = new File(this.localPath + ".dlink");

						// The body goes to localPath plus a .dlink suffix, so an interrupted copy
						// never sits at localPath; missing parent directories are created first.
						File dir = ftmp.getParentFile();

						if (!dir.exists()) {

							if (dir.mkdirs()) {

								if (!ftmp.exists()) {
									dir.createNewFile();
								}
							}
						} else {
							if (!ftmp.exists()) {
								ftmp.createNewFile();
							}
						}

						boolean bComplete = writeStream(is, ftmp);

						// Only a complete copy is renamed over the destination path.
						if (bComplete) {
							// completed
							ftmp.renameTo(new File(this.localPath));
						}

					} else {
						// Any non-200 code, such as 404, is passed to onFailed unchanged, and the
						// error stream is closed before disconnecting.
						if (this.listener != null && !cancelled) {
							Logger.debug(tag, "doInBackground", "Trace: listener.onFailed");

							this.listener.onFailed(rcode);
						}

						InputStream es = connection.getErrorStream();
						if (es != null) {
							es.close();
						}
					}

				} else {
					// A null connection from openConnection2 reports -1 without checking the
					// cancelled flag.
					if (this.listener != null) {
						this.listener.onFailed(-1);
					}
				}

			} else {
				Logger.debug(tag, "doInBackground", "Trace: Destination file exist");

			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(tag, "doInBackground", e.getMessage());
			// Any other exception also reports -1; the finally block then disconnects any
			// connection that was opened.
			if (this.listener != null) {
				this.listener.onFailed(-1);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}
}
