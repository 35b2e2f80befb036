/*
 * Performs one blocking HTTP request per call on a fresh HttpURLConnection. Get, Post and Head all
 * go through request, which sets the method, timeouts and headers and writes an optional body. It
 * then buffers the whole reply into an NHttpResponse. An optional watcher is polled between read
 * chunks so a caller can stop reading early; Head passes none.
 */
package com.welranor.mydyned.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP calls for AsyncHttpTask. Any HTTP reply gives its real status and a non-null body;
 * I/O failures throw.
 */
public class NHttpUtils {

	public interface MConnectionWatcher {
		boolean IsConnCancelled();
	}

	public static NHttpResponse Get(String aUrl, Map<String, String> aHeaders, MConnectionWatcher aWatcher) throws Exception {
		return request("GET", aUrl, aHeaders, null, aWatcher);
	}

	public static NHttpResponse Post(String aUrl, Map<String, String> aHeaders, byte[] aBody, MConnectionWatcher aWatcher) throws Exception {
		return request("POST", aUrl, aHeaders, aBody, aWatcher);
	}

	public static NHttpResponse Head(String aUrl, Map<String, String> aHeaders) throws Exception {
		return request("HEAD", aUrl, aHeaders, null, null);
	}

	private static NHttpResponse request(String aMethod, String aUrl, Map<String, String> aHeaders, byte[] aBody,
			MConnectionWatcher aWatcher) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(aUrl).openConnection();
		try {
			conn.setRequestMethod(aMethod);
			// Allows 15 s to connect and 30 s for each read wait; a timeout throws to the caller.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (aHeaders != null) {
				for (Map.Entry<String, String> ent : aHeaders.entrySet())
					conn.setRequestProperty(ent.getKey(), ent.getValue());
			}
			// setDoOutput is set only when there is a body, since it is what lets getOutputStream
			// be used. Get and Head always pass null here.
			if (aBody != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(aBody);
				out.close();
			}
			int status = conn.getResponseCode();
			// For status 400 and above, the error stream is read instead of the input stream, and
			// it may be null. The status is kept either way, so callers see the real code.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					// Checked after each read. A true result ends the loop, and the bytes read so
					// far are returned with the real status.
					if (aWatcher != null && aWatcher.IsConnCancelled())
						break;
					buf.write(chunk, 0, n);
				}
				in.close();
			}
			return new NHttpResponse(status, buf.toByteArray(), conn.getContentType());
		} finally {
			// The connection is disconnected on both success and exception, after the body has
			// been copied out.
			conn.disconnect();
		}
	}
}
