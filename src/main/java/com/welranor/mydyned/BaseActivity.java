/*
 * Base for the app's activities. It sets up a layout inflater and a main-thread handler, reapplies
 * the saved app language every time an activity resumes, and offers a loading dialog that can be
 * shown or dismissed from any thread. Subclasses must implement onCreateHeaderAction and may
 * override onPrepareHeader.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
abstract public class BaseActivity extends SherlockFragmentActivity {

	private List<Integer> mActionViewIds = new ArrayList<Integer>();
	private RelativeLayout mHeaderLayout;
	protected LayoutInflater mLayoutInflater;
	/**
	 * Created with the activity on the main thread, so posted runnables run there, and a show
	 * followed by a dismiss runs in that same order.
	 */
	protected Handler mHandler = new Handler();
	protected ProgressDialog mLoadingDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android layout inflater
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// Called after mLayoutInflater is set, so an override can inflate header views with it.
		onPrepareHeader();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//Change app language
		Locale locale = new Locale(PreferencesUtil.getInstance(this).getAppLanguage()); 
		// Repeated on each resume so that a language saved in preferences while another screen was
		// open takes effect when this one returns.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		
	}

	protected void onPrepareHeader() {
	}

	protected abstract void onCreateHeaderAction();

	protected int getActionCount() {
		return mActionViewIds.size() - 1;
	}

	protected View getActionView(int id) {
		return mHeaderLayout.findViewById(id);
	}

	protected void onBackMenuClick(View v) {
		finish();
	}

	protected void showLoadingDialog(final String message) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mLoadingDialog = ProgressDialog.show(BaseActivity.this, getResources().getString(R.string.app_name), message);
			}
		});
	}

	protected void dismissLoadingDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();	
				}
			}
		});
	}
	public static final char EBackIconPrevious = 0;
	public static final char EBackIconSide = 1;
	public static final char EBackIconNone = 2;
}
