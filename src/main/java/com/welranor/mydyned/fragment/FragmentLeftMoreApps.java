/*
 * Shows a pull-to-refresh list of apps fetched from the server. onCreateView builds the list, and
 * onViewCreated starts the first fetch and posts a loading dialog; pulling down from the top
 * repeats the fetch. Each fetch runs through an NHttpTask whose observer checks connectivity and
 * status, parses the reply into the shared AppManager list and sets a new adapter. It then ends
 * the refresh indicator and posts the dialog's dismissal. Show and dismiss both go through one
 * Handler, so they run in the order they were posted.
 */
package com.welranor.mydyned.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.adapter.AdapterAppMore;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.AsyncHttpTask.MObserver;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.manager.AppManager;
import com.welranor.mydyned.model.App;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLeftMoreApps extends Fragment {

	private Context mContext;
	private View parentView;
	private ListView lvAppsMore;
	private PullToRefreshListView ptrLvAppsMore;
	/**
	 * Created in onCreate, so it posts to the thread the fragment was created on; showing and
	 * dismissing the dialog both go through it.
	 */
	private Handler mHandler;
	private ProgressDialog mLoadingDialog;
	/**
	 * Starts empty and is replaced by the list held in AppManager after each successful parse.
	 */
	private List<App> mListMoreApps;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mHandler = new Handler();
		mListMoreApps = new ArrayList<App>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		parentView = inflater.inflate(R.layout.fragment_moreapps, container, false);
		ptrLvAppsMore = (PullToRefreshListView) parentView.findViewById(R.id.lvAppsMore);
		lvAppsMore = ptrLvAppsMore.getRefreshableView();
		lvAppsMore.setDivider(null);
		// Only a pull from the top of the list starts a refresh, which goes to refreshHandler.
		ptrLvAppsMore.setMode(Mode.PULL_FROM_START);
		ptrLvAppsMore.setOnRefreshListener(refreshHandler);
		
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fetch starts before the dialog is posted, but a dismissal posted on completion still
		// runs after the queued show, because both use mHandler.
		getMoreApps();
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
	}
	
	private OnRefreshListener2<ListView> refreshHandler = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getMoreApps();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};
	
	private void getMoreApps() {
		// Shows the refresh indicator; each path of OnComplete that has an activity calls
		// onRefreshComplete to clear it.
		ptrLvAppsMore.setRefreshing();
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver() {
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				// A reply that arrives after the page was left has no activity to show on.
				if (getActivity() == null) {
					dismissLoadingDialog();
					return;
				}
				// Connectivity is checked when the reply arrives, not before the request; when
				// offline the reply is ignored and an info dialog is shown instead.
				if(!AppUtils.IsNetworkConnected(getActivity())) {
					ActivityUtils.showInfoDialog(getActivity(), getActivity().getResources().getString(R.string.error_no_internet), new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is read from the clicked view's tag, so this listener
							// relies on showInfoDialog putting it there.
							final Dialog dialog = (Dialog) v.getTag();
							dialog.dismiss();
						}
					});
					ptrLvAppsMore.onRefreshComplete();
					dismissLoadingDialog();
				} else {
					// Any status other than 200 counts as a server failure, and the current list
					// stays as it is.
					if (aResponse.Status() != 200) {
						ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
						ptrLvAppsMore.onRefreshComplete();
						dismissLoadingDialog();
					} else {
						try {
							String content = new String(aResponse.Content());
							JSONObject jsonResponse = new JSONObject(content);
							// The reply must be a JSON object holding a "data" array; bad JSON or
							// a missing key throws and ends up in the catch below.
							JSONArray jsonArr = jsonResponse.getJSONArray("data");
							// The array is turned back into text for App.ParseAppList and stored
							// in the AppManager singleton, and the list shown is read back from
							// there, so other users of AppManager see the same apps.
							AppManager.getInstance().setApps(App.ParseAppList(jsonArr.toString()));
							mListMoreApps = AppManager.getInstance().getApps();
							lvAppsMore.setAdapter(new AdapterAppMore(getActivity(), mListMoreApps));			
						} catch(Exception e) {
							e.printStackTrace();
							ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_unknown));
						}
						// Reached after success and after a parse failure, so the indicator and
						// the dialog clear either way.
						ptrLvAppsMore.onRefreshComplete();
						dismissLoadingDialog();
					}
				}
			}
			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
			}
     });
	 mTask.getAppsList();               
	}
	
	private void showLoadingDialog(final String aMessage) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog is kept so dismissLoadingDialog can close it; only the latest one is
				// held.
				mLoadingDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.app_name), aMessage);
			}
		});
	}
	
	private void dismissLoadingDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
					// A dismissal that runs before any dialog was shown does nothing.
					if(mLoadingDialog!=null)						
						mLoadingDialog.dismiss();
			}
		});
	}
}
