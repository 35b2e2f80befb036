/*
 * Shows the apps returned by AppManager.getInstalledAppList in a three-column grid, with a message
 * view when the list is empty. A tap disables the grid, then starts the app's launch intent if
 * AppManager.check accepts its package, or otherwise opens the app's market URL. onResume enables
 * the grid again on return, and configuration changes rerun initView to rebuild the layout and
 * re-read the list.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.component.WelranorAppGridView;
import com.welranor.mydyned.manager.AppManager;
import com.welranor.mydyned.model.App;
import com.welranor.mydyned.utils.ActivityUtils;

import java.util.List;

/**
 * This class is used for viewing installed Welranor app list page.
 */
@SuppressLint("InflateParams")
public class ActivityLaunchWelranor extends BaseActivity {
	// Components
	private ImageButton headerLeftMenu;
	private ImageButton headerRightMenu;
	private TextView headerTitle;
	private WelranorAppGridView gvInstalledApps;
	
	// Local variable
	private List<App> listApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every tap disables the grid, so this call makes it usable again after coming back from
		// the launched app or market page.
		gvInstalledApps.setEnabled(true);
	}
	
	@Override
	protected void onCreateHeaderAction() {
	}
	
	private void initView() {
		setContentView(R.layout.activity_launch_welranor);
		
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
		headerTitle.setText(getResources().getString(R.string.page_title_launch_welranor));
		
		this.getSupportActionBar().hide();
		
		// Read again on each initView, so a rotation also picks up apps installed since the screen
		// first opened.
		listApp = AppManager.getInstalledAppList(this);
		gvInstalledApps = (WelranorAppGridView) findViewById(R.id.gvAppList);
		gvInstalledApps.setItems(listApp);
		gvInstalledApps.setNumColumns(3);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = inflater.inflate(R.layout.list_empty, null);
		TextView txtMsg = (TextView) emptyView.findViewById(R.id.txtMessage);
		txtMsg.setText(getResources().getString(R.string.label_empty_list_installed_app));
		
		// Shown in place of the grid contents when listApp is empty, with a message saying no apps
		// are installed.
		gvInstalledApps.setEmptyView(emptyView);
		gvInstalledApps.refreshLayout();
		gvInstalledApps.setOnGridClickListener(new WelranorAppGridView.OnGridItemClickListener() {
			
			@Override
			public void onItemClick(int pos) {
				// Disabled before anything is started so that repeated taps cannot launch the
				// target twice before onResume.
				gvInstalledApps.setEnabled(false);
				if(AppManager.check(ActivityLaunchWelranor.this, listApp.get(pos).getPackageName())){
					PackageManager pack = getPackageManager();
					Intent in = pack.getLaunchIntentForPackage(listApp.get(pos).getPackageName());
					// An app with no launcher activity has no launch intent.
					if (in != null)
						startActivity(in);
				}
				else{
					// A missing app opens its market URL in whatever app handles that link, if any.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse(listApp.get(pos).getMarketUrl()));
					try {
						startActivity(marketIntent);
					} catch (ActivityNotFoundException e) {
						// Raised when no installed activity can handle the market URL; the grid
						// then stays disabled until the screen resumes.
						ActivityUtils.showToastShort(ActivityLaunchWelranor.this, "No application link found.");
					}
				}
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the layout, header and grid from scratch, dropping the previous views and
		// listener.
		initView();
	}
}
