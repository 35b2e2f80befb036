/*
 * Uploads an image file together with the saved app key in one multipart POST, run as an
 * AsyncTask. The constructor fixes the context, listener and file, and execute supplies the URL.
 * doInBackground writes the parts and reads the reply, then onPostExecute routes the result on the
 * UI thread. A null return from the background step is the only error signal, and mError carries
 * the message across threads.
 */
package com.welranor.mydyned.http;

import android.content.Context;
import android.os.AsyncTask;

import com.welranor.mydyned.utils.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs one file as multipart/form-data (field "avatar") with the stored app_key to the URL given
 * to execute. A null file sends the app_key alone. The listener is called on the UI thread: onStart before, then onDone
 * with the reply body, or onConnectionError when no reply came.
 */
public class FileUploaderTask extends AsyncTask<String, Void, String> {

	public interface InternetConnectionListener {
		void onStart();
		void onDone(String body);
		void onConnectionError(String message);
	}

	/**
	 * This boundary delimits every part in the body and must match the one declared in the
	 * Content-Type header.
	 */
	private static final String BOUNDARY = "----MyDynEdUpload";
	private Context mContext;
	private InternetConnectionListener mListener;
	private File mFile;
	private String mError;

	public FileUploaderTask(Context aContext, InternetConnectionListener aListener, File aFile) {
		mContext = aContext;
		mListener = aListener;
		mFile = aFile;
	}

	@Override
	protected void onPreExecute() {
		mListener.onStart();
	}

	@Override
	protected String doInBackground(String... aUrls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(aUrls[0]).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each part opens with "--", the boundary and CRLF, then its headers, a blank line and
			// the value. The app_key part is always written first.
			out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"app_key\"\r\n\r\n");
			out.write(PreferencesUtil.getInstance(mContext).getAppKey().getBytes("UTF-8"));
			out.writeBytes("\r\n");
			if (mFile != null) {
				out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\""
						+ mFile.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
				FileInputStream in = new FileInputStream(mFile);
				copy(in, out);
				in.close();
				out.writeBytes("\r\n");
			}
			// The closing delimiter is the boundary followed by "--", which marks the end of the
			// last part.
			out.writeBytes("--" + BOUNDARY + "--\r\n");
			out.close();

			int status = conn.getResponseCode();
			// For status 400 and above, the error stream is read instead of the input stream. An
			// HTTP error reply therefore still reaches onDone with its body. A null stream leaves
			// the body empty rather than failing.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, body);
				in.close();
			}
			conn.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// When an exception has no message, toString gives at least its class name, so
			// onConnectionError gets a non-null text from this path.
			mError = e.getMessage() == null ? e.toString() : e.getMessage();
			return null;
		}
	}

	private static void copy(InputStream aIn, java.io.OutputStream aOut) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies until read reports no more bytes; the caller closes both streams.
		while ((n = aIn.read(buf)) > 0)
			aOut.write(buf, 0, n);
	}

	@Override
	protected void onPostExecute(String aBody) {
		// Null only comes from the catch block, so an empty reply body still counts as success and
		// goes to onDone.
		if (aBody == null) {
			mListener.onConnectionError(mError);
		} else {
			mListener.onDone(aBody);
		}
	}
}
