/*
 * Shows a support page in a WebView with JavaScript on and covers the load with a progress dialog.
 * onViewCreated sets the client, enables JavaScript, starts the load and posts the dialog.
 * MyWebViewClient's onPageFinished posts the dismissal through the same Handler, so it runs after
 * the show and closes the dialog once the page is done.
 */
package com.welranor.mydyned.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welranor.mydyned.R;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentLeftSupport extends Fragment {

	private Context mContext;
	private View parentView;
	private WebView wvSupport;
	/**
	 * Made in onCreate; both the show and the dismissal of the dialog are posted through it, so
	 * they run in posting order.
	 */
	private Handler mHandler;
	private ProgressDialog mLoadingDialog;
	
	/**
	 * Returns a new fragment with an empty arguments Bundle attached.
	 */
	public static FragmentLeftSupport newInstance(String aURL) {
		FragmentLeftSupport pageFragment = new FragmentLeftSupport();
	    Bundle args = new Bundle();
	    pageFragment.setArguments(args);
	    return pageFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
		mContext = getActivity();
		mHandler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		parentView = inflater.inflate(R.layout.fragment_support, container, false);
		wvSupport = (WebView) parentView.findViewById(R.id.wvSupport);
		
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The client is set before loadUrl, so onPageFinished for the first page reaches this
		// fragment.
		wvSupport.setWebViewClient(new MyWebViewClient());
		wvSupport.getSettings().setJavaScriptEnabled(true);
		wvSupport.loadUrl("https://mobile.company.example/index.php/contact?mode=webview");
		// The dialog stays up until MyWebViewClient reports a finished page.
		showLoadingDialog(getResources().getString(R.string.loading));
	}
	
	private void showLoadingDialog(final String aMessage) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoadingDialog = ProgressDialog.show(mContext, getResources().getString(R.string.app_name), aMessage);
			}
		});
	}
	
	private void dismissLoadingDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
					// A dismissal that runs before any dialog exists does nothing.
					if(mLoadingDialog!=null)						
						mLoadingDialog.dismiss();
			}
		});
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Every finished page posts a dismissal of whatever dialog mLoadingDialog last held.
			dismissLoadingDialog();
		}
	}
	
}
