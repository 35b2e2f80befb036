/*
 * Runs one GET, POST or HEAD request off the UI thread and reports the result to an MObserver.
 * Get, Post and Head pack the method, the URL, the header key/value pairs and an optional body
 * into one flat String array and pass it to execute. doInBackground unpacks that array and calls
 * NHttpUtils. The observer then receives OnComplete or OnCancelled. Like any AsyncTask, each
 * instance can be executed only once, so only one of the three request methods may be called per
 * object.
 */
package com.welranor.mydyned.http;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.welranor.mydyned.common.TError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AsyncHttpTask extends AsyncTask<String, Double, NHttpResponse> implements NHttpUtils.MConnectionWatcher {
	private static final String mLogTag = "JAsyncHttpTask";
	/**
	 * Static counter that gives each task a log id in creation order, starting at 0.
	 */
	private static long mPublicPrivateId = 0;
	private long mPrivateId;

	public interface MObserver {
		void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse);
		void OnCancelled(AsyncHttpTask aTask);
	}

	private MObserver mObserver;

	public AsyncHttpTask(MObserver aObserver) {
		mObserver = aObserver;
		mPrivateId = mPublicPrivateId++;
	}

	public TError Get(String aUrl, Map<String, String> aAdditionalHeaders) {
		
		Log.d(mLogTag, "ref: do get http task");
		
		// Two slots for method and URL plus two per header; for example, two headers give [GET,
		// url, k1, v1, k2, v2], which is 6 entries.
		int countPair = 2;
		if (aAdditionalHeaders!=null)
			countPair += (aAdditionalHeaders.size()<<1);
		String[] params = new String[countPair];
		params[0] = "GET";
		params[1] = aUrl;
		int index = 2;

		if (aAdditionalHeaders!=null) {
			for (Map.Entry<String, String> ent : aAdditionalHeaders.entrySet()) {
				params[index++] = ent.getKey();
				params[index++] = ent.getValue();
			}
		}
		
		Log.d(mLogTag, "ref: forking starts here");
		this.execute(params);
		return TError.EErrNone;
	}
	
	/**
	 * A running task is interrupted. A task that is not running reports the cancel at once through
	 * onCancelled with status -11, which calls the observer's OnCancelled.
	 */
	public void Cancel() {
		Log.d(mLogTag, "calling cancel");
		if (this.getStatus() == Status.RUNNING)
			this.cancel(true);
		else
			this.onCancelled(new NHttpResponse(-11, null, ""));
	}

	public TError Post(String aUrl, Map<String, String> aAdditionalHeaders, byte[] aContent) {
		int countPair = 2;
		if (aAdditionalHeaders!=null)
			countPair += (aAdditionalHeaders.size()<<1);
		// The body takes one extra slot at the end, making the array length odd; doInBackground
		// relies on that to detect a body.
		if (aContent!=null)
			countPair++;
		
		String[] params = new String[countPair];
		params[0] = "POST";
		params[1] = aUrl;
		int index = 2;
		
		if (aAdditionalHeaders!=null) {
			for (Map.Entry<String, String> ent : aAdditionalHeaders.entrySet()) {
				params[index++] = ent.getKey();
				params[index++] = ent.getValue();
			}
		}
		// ISO-8859-1 maps each byte to one char and back, so any body, binary too, is sent as given.
		if (aContent!=null)
			params[index++] = new String(aContent, StandardCharsets.ISO_8859_1);
		
		this.execute(params);
		return TError.EErrNone;
	}

	public TError Head(String aUrl, Map<String, String> aAdditionalHeaders) {
		int countPair = 2;
		if (aAdditionalHeaders!=null)
			countPair += (aAdditionalHeaders.size()<<1);
		String[] params = new String[countPair];
		
		params[0] = "HEAD";
		params[1] = aUrl;
		int index = 2;
		
		if (aAdditionalHeaders!=null)
		{
			for (Map.Entry<String, String> ent : aAdditionalHeaders.entrySet()) {
				params[index++] = ent.getKey();
				params[index++] = ent.getValue();
			}
		}
		
		this.execute(params);
		return TError.EErrNone;
	}

	@Override
	protected void onPreExecute() {
		Log.d(mLogTag, "ref: onPreExecute");
		super.onPreExecute();
	}

	@Override
	protected synchronized NHttpResponse doInBackground(String... params) {
		NHttpResponse output = null;
		Log.d(mLogTag, "ref: doInBackground - start - tid: "+mPrivateId);

		if (params.length<2) {
			Log.d(mLogTag, "ref: doInBackground - exit - tid: "+mPrivateId);
			return new NHttpResponse(-1, null, "");
		}

		if (params[1].length()==0) {
			Log.d(mLogTag, "ref: doInBackground - exit - tid: "+mPrivateId);
			return new NHttpResponse(-2, null, "");			
		}				

		// The method name is matched case-insensitively after upper-casing it with the default
		// locale.
		if (params[0].toUpperCase(Locale.getDefault()).compareTo("GET")==0) {
			Log.d(mLogTag, "ref: doInBackground - get 1 - tid: "+mPrivateId);
			Map<String, String> addHeaders = null;
			// Integer division drops an odd trailing body slot; for example, length 5 gives
			// (5-2)>>1 = 1 header pair.
			int countPair = (params.length-2)>>1;
			Log.d(mLogTag, "ref: doInBackground - get 2 - tid: "+mPrivateId);
			if (countPair>0) {
				addHeaders = new HashMap<String, String>();
				for (int k=0; k<countPair; k++) {
					addHeaders.put(params[k*2+2], params[k*2+3]);
				}
			}
			Log.d(mLogTag, "ref: doInBackground - get 3 - tid: "+mPrivateId);
			try {
				output = NHttpUtils.Get(params[1], addHeaders, this);	
			} catch (Exception ex) {
				StackTraceElement[] stArray = ex.getStackTrace();
				Log.d(mLogTag, "Exception caught: ");
				for (StackTraceElement elm : stArray)
					Log.d(mLogTag, elm.toString());
				output = new NHttpResponse(-3, null, "");
			}
			Log.d(mLogTag, "ref: doInBackground - get 4 - tid: "+mPrivateId);
			// On API 10 and below, a cancelled task reports OnCancelled from here, on the
			// background thread, and then still returns output.
			if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) && isCancelled()) {
				this.onCancelled(output);
				Log.d(mLogTag, "ref: doInBackground - exit (cancelled) - tid: "+mPrivateId);
			} else
				Log.d(mLogTag, "ref: doInBackground - exit - tid: "+mPrivateId);
		} else if (params[0].toUpperCase(Locale.getDefault()).compareTo("POST")==0) {
			Map<String, String> addHeaders = null;
			int countPair = (params.length-2)>>1;
			if (countPair>0) {
				addHeaders = new HashMap<String, String>();
				for (int k=0; k<countPair; k++)
					addHeaders.put(params[k*2+2], params[k*2+3]);
			}
			byte[] content = null;
			// Odd length means the last element is the body; ISO-8859-1 turns it back into the
			// exact bytes Post packed.
			if ((params.length %2)==1)
				content = params[params.length-1].getBytes(StandardCharsets.ISO_8859_1);

			try {
				output = NHttpUtils.Post(params[1], addHeaders, content, this);	
			} catch (Exception ex) {
				output = new NHttpResponse(-3, null, "");
			}
			if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) && isCancelled()) {
				this.onCancelled(output);
				Log.d(mLogTag, "ref: doInBackground - exit (cancelled) - tid: "+mPrivateId);
			} else
				Log.d(mLogTag, "ref: doInBackground - exit - tid: "+mPrivateId);
		} else if (params[0].toUpperCase(Locale.getDefault()).compareTo("HEAD")==0) {
			Map<String, String> addHeaders = null;
			int countPair = (params.length-2)>>1;
			if (countPair>0) {
				addHeaders = new HashMap<String, String>();
				for (int k=0; k<countPair; k++)
					addHeaders.put(params[k*2+2], params[k*2+3]);
			}
			try {
				// Unlike Get and Post, Head does not pass this task as a watcher, so NHttpUtils
				// cannot poll IsConnCancelled during a HEAD request.
				output = NHttpUtils.Head(params[1], addHeaders);	
			} catch (Exception ex) {
				output = new NHttpResponse(-3, null, "");
			}
			if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) && isCancelled()) {
				this.onCancelled(output);
				Log.d(mLogTag, "ref: doInBackground - exit (cancelled) - tid: "+mPrivateId);
			}
			else
				Log.d(mLogTag, "ref: doInBackground - exit - tid: "+mPrivateId);
		} else {
			Log.d(mLogTag, "ref: doInBackground - exit (invalid instruction) - tid: "+mPrivateId);
			return new NHttpResponse(-4, null, "");			
		}
		
		return output;
	}

	@Override
	protected void onPostExecute(NHttpResponse aResponse) {
		Log.d(mLogTag, "ref: onPostExecute");
		
		try {
			Log.d(mLogTag, "XXX oncomplete status : " + aResponse.Status());
			Log.d(mLogTag, "XXX oncomplete response : " + new String(aResponse.Content()));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(mLogTag, "XXX oncomplete response : errorrr");
		}
		
		super.onPostExecute(aResponse);
		mObserver.OnComplete(this, aResponse);
	}

	@Override
	protected void onCancelled(NHttpResponse aResponse) {
		Log.d(mLogTag, "ref: onCancelled");
		mObserver.OnCancelled(this);
	}

	@Override
	protected void onProgressUpdate(Double... aValues) {
		super.onProgressUpdate(aValues);
	}

	@Override
	public boolean IsConnCancelled() {
	  if (isCancelled())
		  Log.d(mLogTag, "is cancelled=true");
	  else
		  Log.d(mLogTag, "is cancelled=false");

	  return isCancelled();
	}

}
