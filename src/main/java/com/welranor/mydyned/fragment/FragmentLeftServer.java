/*
 * Shows a pull-to-refresh list of server statuses. onCreateView builds the list, and onViewCreated
 * starts the first request and posts a loading dialog; pulling down from the top repeats the
 * request. When the NHttpTask completes, the observer checks connectivity and then status, and on
 * a 200 reply hands the text to Server.parseServer and sets a fresh adapter. Every branch that
 * still has an activity ends the refresh indicator and posts the dialog's dismissal. That
 * dismissal goes through the same Handler as the show, so it runs after it.
 */
package com.welranor.mydyned.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welranor.mydyned.R;
import com.welranor.mydyned.adapter.AdapterServerList;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.AsyncHttpTask.MObserver;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.Server;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class FragmentLeftServer extends Fragment {

	private Context mContext;
	private View parentView;
	private ListView lvServer;
	private PullToRefreshListView ptrLvServer;
	/**
	 * Made in onCreate, so dialog work is posted to the thread that created the fragment.
	 */
	private Handler mHandler;
	private ProgressDialog mLoadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mHandler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		parentView = inflater.inflate(R.layout.fragment_server, container, false);
		ptrLvServer = (PullToRefreshListView) parentView.findViewById(R.id.lvServer);
		lvServer = ptrLvServer.getRefreshableView();
		// Only pulling from the top of the list triggers refreshServerStatus through
		// refreshHandler.
		ptrLvServer.setMode(Mode.PULL_FROM_START);
		ptrLvServer.setOnRefreshListener(refreshHandler);
		
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The request starts before the dialog is queued, but because both show and dismiss are
		// posted on mHandler, the dismissal still runs after the show.
		refreshServerStatus();
		showLoadingDialog(getResources().getString(R.string.loading));
	}
	
	private OnRefreshListener2<ListView> refreshHandler = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshServerStatus();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};	
	
	private void refreshServerStatus() {
		// Shows the refresh indicator; each OnComplete branch that has an activity clears it with
		// onRefreshComplete.
		ptrLvServer.setRefreshing();
		NHttpTask mTask = new NHttpTask(getActivity(), new MObserver() {
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				// A reply that arrives after the page was left has no activity to show on.
				if (getActivity() == null) {
					dismissLoadingDialog();
					return;
				}
				// Connectivity is checked only when the reply comes back; when offline a toast is
				// shown and the reply is not read.
				if(!AppUtils.IsNetworkConnected(getActivity())) {
					ActivityUtils.showToastShort(getActivity(), getResources().getString(R.string.error_no_internet));
					ptrLvServer.onRefreshComplete();
					dismissLoadingDialog();
				} else {
					// Any status other than 200 is reported as a server failure and leaves the
					// shown list unchanged.
					if (aResponse.Status() != 200) {
						ActivityUtils.showToastShort(getActivity(), getResources().getString(R.string.error_server_not_found));
						ptrLvServer.onRefreshComplete();
						dismissLoadingDialog();
					} else {
						try {
							String content = new String(aResponse.Content());
							// The whole reply text goes to Server.parseServer; any exception it
							// throws is caught below and reported as an unknown error, and the old
							// list stays.
							List<Server> mListServer = Server.parseServer(content);
							// A new adapter replaces the old one on every successful refresh.
							lvServer.setAdapter(new AdapterServerList(getActivity(), mListServer));
						} catch(Exception e) {
							e.printStackTrace();
							ActivityUtils.showToastShort(getActivity(), getResources().getString(R.string.error_unknown));
						}
						// The refresh indicator and the loading dialog are cleared either way.
						ptrLvServer.onRefreshComplete();
						dismissLoadingDialog();
					}
				}
			}
			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
			}
     });
	 mTask.getServerList();                  
	}
	
	private void showLoadingDialog(final String aMessage) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog is kept in mLoadingDialog so the later dismissal can reach it.
				mLoadingDialog = ProgressDialog.show(mContext, getResources().getString(R.string.app_name), aMessage);
			}
		});
	}
	
	private void dismissLoadingDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
					// If no dialog was created yet, the dismissal does nothing.
					if(mLoadingDialog!=null)						
						mLoadingDialog.dismiss();
			}
		});
	}
	
}
