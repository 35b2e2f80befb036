/*
 * Lists the news items passed in the intent. Tapping a row posts that row's id to fetch the item's
 * detail, parses the reply into a News object and opens ActivityNewsDetail with it. A loading
 * dialog covers the request. If the device has no network, an info dialog appears; a status other
 * than 200 shows a toast instead.
 */
package com.welranor.mydyned;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welranor.mydyned.adapter.AdapterNews;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.News;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityNews extends BaseActivity {
	
	/**
	 * The value must be an ArrayList of News, because initView casts it without a check.
	 */
	public static final String EXTRA_NEWS = "com.welranor.mydyned.ActivityNews.EXTRA_NEWS";

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle;
	
	private AdapterNews adapter;
	private ListView lvNews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.activity_news);

		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);
		headerLeftMenu.setImageResource(R.drawable.icon_header_back);
		headerRightMenu.setVisibility(View.INVISIBLE);
		headerLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(getResources().getString(R.string.home_menu_news));

		getSupportActionBar().hide();
		
		List<News> listNews = (ArrayList<News>) getIntent().getSerializableExtra(EXTRA_NEWS);
		
		lvNews = (ListView) findViewById(R.id.lvNews);
		adapter = new AdapterNews(this, listNews);
		lvNews.setAdapter(adapter);
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The id comes from the row's ViewHolder tag set by AdapterNews, not from the
				// click position.
				AdapterNews.ViewHolder holder = (AdapterNews.ViewHolder) view.getTag();
				retrieveNewsDetail(holder.id);
			}
		});
	}
	
	private void retrieveNewsDetail(String id) {
showLoadingDialog(getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {
			
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				dismissLoadingDialog();
				
				// Connectivity is checked after the response arrives, and before the status, so an
				// offline failure shows the no-internet dialog rather than the server error.
				if (!AppUtils.IsNetworkConnected(ActivityNews.this)) {
					ActivityUtils.showInfoDialog(ActivityNews.this,
							getResources().getString(R.string.error_no_internet), new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
								}
							});
				} else if (aResponse.Status() != 200) {
					ActivityUtils.showToastShort(ActivityNews.this, 
							getResources().getString(R.string.error_server_not_found));
				} else {
					try {
						String content = new String(aResponse.Content());
						
						// If parsing fails, the stack trace is printed and nothing opens; the user
						// gets an error toast.
						News news = News.ParseNewsDetail(content);
						
						Intent i = new Intent(ActivityNews.this, ActivityNewsDetail.class);
						i.putExtra(ActivityNewsDetail.EXTRA_NEWS_DETAIL, news);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
						ActivityUtils.showToastShort(ActivityNews.this, getResources().getString(R.string.error_unknown));
					}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
				
			}
		});
		
		// The id must be added before getNewsDetail sends the request.
		mTask.addPostParam("id", id);
		mTask.getNewsDetail();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflates the layout again and builds a new adapter from the same intent extra.
		initView();
	}

	@Override
	protected void onCreateHeaderAction() {

	}

}
