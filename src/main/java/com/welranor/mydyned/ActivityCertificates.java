/*
 * Shows six certificate levels, each as a button over a collapsible panel that holds the level's
 * module list, with popups that give scores. The certificate JSON comes from an intent extra or,
 * when there is none, from an HTTP request. loadCertificate parses it and picks the layout by its
 * type, then initView and initClickAction build the screen in that order. A level tap expands one
 * panel, collapses the others and, when the button's move animation ends, shows a popup with the
 * level score. Module and sub-lesson taps toggle one shared popup through mPopupWindow, onDialog,
 * currModule and currSubLesson, and any scroll dismisses it together with an open floating menu.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welranor.mydyned.component.ListViewCertModule;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.Certificate;
import com.welranor.mydyned.model.Point;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ActivityCertificates extends BaseActivity implements FloatingActionMenu.MenuStateChangeListener, ViewTreeObserver.OnScrollChangedListener, View.OnLayoutChangeListener{
	/**
	 * Key of the intent extra that carries the certificate JSON as a string. When it is present,
	 * onCreate parses it directly and makes no network request.
	 */
	public static final String EXTRA_CERT_LIST = "com.welranor.mydyned.ActivityCertificates.EXTRA_CERT_LIST";

	/**
	 * One popup reference is shared by level, module and sub-lesson taps. Each new popup replaces
	 * the reference, so only the latest one can be dismissed through it.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * The floating menu reported open by onMenuOpened, or null after onMenuClosed.
	 */
	private FloatingActionMenu currentMenu;
	/**
	 * Handed to every ListViewCertModule. onMenuOpened closes each menu in it. initView creates a
	 * new list, so the module lists must be built after initView to share it.
	 */
	private List<FloatingActionMenu> menus;

	private ScrollView svMain;
	/**
	 * initClickAction and itemClick read indexes 0 to 5 as A1, A2, B1, B2, C1 and C2, so the list
	 * needs at least six entries.
	 */
	private List<Certificate> certList;

	private FrameLayout flC2, flC1, flB2, flB1, flA2, flA1;
	private LinearLayout llC2, llC1, llB2, llB1, llA2, llA1;
	/**
	 * Panels are held in the order C2, C1, B2, B1, A2, A1. The loop in collapse pairs index i here
	 * with listButton and listCertButton, so all three lists must be filled in this same order.
	 */
	private List<LinearLayout> listContent = new ArrayList<LinearLayout>();


	private int mType; //selects the layout: 1 = acc1, 3 = pro, 6 = pro europe, otherwise acc1

	private ImageButton headerLeftMenu, headerRightMenu;
	private TextView headerTitle, headerSubTitle;

	private ImageView btnCertC2, btnCertC1, btnCertB2, btnCertB1, btnCertA2, btnCertA1;
	private List<View> listButton = new ArrayList<View>();
	/**
	 * Start and end offsets for each level button's move animation, created in initButtonPosition.
	 */
	private CertButton C2, C1, B2, B1, A2, A1;
	private List<CertButton> listCertButton = new ArrayList<CertButton>();

	private ListViewCertModule lvCertModuleA1, lvCertModuleA2, lvCertModuleB1, lvCertModuleB2, lvCertModuleC1, lvCertModuleC2;
	/**
	 * The module or sub-lesson the open popup belongs to. A show sets one of them and nulls the
	 * other, so a second tap on the same item closes the popup instead of reopening it.
	 */
	private Certificate.Module currModule;
	private Certificate.SubLesson currSubLesson;

	/**
	 * True while a popup from this screen is marked open. The toggle branches only compare against
	 * currModule or currSubLesson when this flag and mPopupWindow are both set.
	 */
	private boolean onDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the extra, the layout is built at once. Otherwise reloadCertificate fetches the
		// data, and no content view is set until its response has been parsed.
		if (getIntent() != null 
				&& getIntent().getExtras() != null
				&& getIntent().hasExtra(EXTRA_CERT_LIST)){
			loadCertificate(getIntent().getStringExtra(EXTRA_CERT_LIST));
		} else {
			reloadCertificate();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Inflates the layout for mType, binds the header and the six levels, and appends to
	 * listContent and listButton. Because it only appends, callers that run it again must clear
	 * those lists first.
	 */
	private void initView() {
		switch (mType) {
		case Certificate.TYPE_ACC:
			setContentView(R.layout.activity_certificate_acc1);
			break;
		case Certificate.TYPE_PRO:
			setContentView(R.layout.activity_certificate_pro);
			break;
		case Certificate.TYPE_EUROPE:
			setContentView(R.layout.activity_certificate_pro_europe);
			break;
		default:
			setContentView(R.layout.activity_certificate_acc1);
			break;
		}

		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);
		headerLeftMenu.setImageResource(R.drawable.icon_header_back);
		headerRightMenu.setImageResource(R.drawable.icon_info_cert);
		headerRightMenu.setVisibility(View.VISIBLE);
		headerLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		headerRightMenu.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				showCertInfo(ActivityCertificates.this);
			}
		});

		headerTitle = (TextView) findViewById(R.id.header_title);
		headerSubTitle = (TextView) findViewById(R.id.header_subtitle);

		headerTitle.setText(getResources().getString(R.string.page_title_certificate));

		getSupportActionBar().hide();

		// A fresh menu list is made here, so module lists built afterwards register with this one.
		menus = new ArrayList<FloatingActionMenu>();
		svMain = (ScrollView) findViewById(R.id.svMain);		
		// The observer belongs to the whole view tree, so scrolling inside a module list also
		// reaches onScrollChanged, not just scrolling of svMain.
		svMain.getViewTreeObserver().addOnScrollChangedListener(this);

		flC2 = (FrameLayout)findViewById(R.id.flC2);
		flC2.setOnClickListener(itemClick);
		flC1 = (FrameLayout)findViewById(R.id.flC1);
		flC1.setOnClickListener(itemClick);
		flB2 = (FrameLayout)findViewById(R.id.flB2);
		flB2.setOnClickListener(itemClick);
		flB1 = (FrameLayout)findViewById(R.id.flB1);
		flB1.setOnClickListener(itemClick);
		flA2 = (FrameLayout)findViewById(R.id.flA2);
		flA2.setOnClickListener(itemClick);
		flA1 = (FrameLayout)findViewById(R.id.flA1);
		flA1.setOnClickListener(itemClick);

		llC2 = (LinearLayout)findViewById(R.id.llC2);
		llC1 = (LinearLayout)findViewById(R.id.llC1);
		llB2 = (LinearLayout)findViewById(R.id.llB2);
		llB1 = (LinearLayout)findViewById(R.id.llB1);
		llA2 = (LinearLayout)findViewById(R.id.llA2);
		llA1 = (LinearLayout)findViewById(R.id.llA1);

		btnCertC2 = (ImageView)findViewById(R.id.btnCertC2);
		btnCertC2.setOnClickListener(itemClick);
		btnCertC1 = (ImageView)findViewById(R.id.btnCertC1);
		btnCertC1.setOnClickListener(itemClick);
		btnCertB2 = (ImageView)findViewById(R.id.btnCertB2);
		btnCertB2.setOnClickListener(itemClick);
		btnCertB1 = (ImageView)findViewById(R.id.btnCertB1);
		btnCertB1.setOnClickListener(itemClick);
		btnCertA2 = (ImageView)findViewById(R.id.btnCertA2);
		btnCertA2.setOnClickListener(itemClick);
		btnCertA1 = (ImageView)findViewById(R.id.btnCertA1);
		btnCertA1.setOnClickListener(itemClick);

		// This order must match listButton and listCertButton, which initButtonPosition fills the
		// same way.
		listContent.add(llC2);
		listContent.add(llC1);
		listContent.add(llB2);
		listContent.add(llB1);
		listContent.add(llA2);
		listContent.add(llA1);

		listButton.add(btnCertC2);
		listButton.add(btnCertC1);
		listButton.add(btnCertB2);
		listButton.add(btnCertB1);
		listButton.add(btnCertA2);
		listButton.add(btnCertA1);
		
		// Must come after the button lookups, because it sets their positions and appends to
		// listCertButton.
		initButtonPosition();
	}

	/**
	 * Builds one ListViewCertModule for each level from certList indexes 0 to 5 and puts it into
	 * the matching panel. A list with fewer than six certificates throws here, and loadCertificate
	 * catches it. Module taps pass that level's list to onClickModule as the scroll view to
	 * recentre. Sub-lesson taps go to showCertProgressDialog with no module.
	 */
	private void initClickAction(ArrayList<Certificate> certList) {
		lvCertModuleA1 = new ListViewCertModule(this, certList.get(0).getModules(), menus, new ListViewCertModule.OnItemClickCallback() {
			@Override
			public void onItemClick(View parentView, Certificate.Module mdl) {
				onClickModule(lvCertModuleA1, parentView, mdl);
			}

			@Override
			public void onSubItemClick(View parentView, Certificate.SubLesson subLesson) {
				showCertProgressDialog(parentView, null, subLesson);
			}
		});
		// Clearing the panel first keeps a rebuild after a configuration change from stacking a
		// second list.
		llA1.removeAllViews();
		llA1.addView(lvCertModuleA1);

		lvCertModuleA2 = new ListViewCertModule(this, certList.get(1).getModules(), menus, new ListViewCertModule.OnItemClickCallback() {
			@Override
			public void onItemClick(View parentView, Certificate.Module mdl) {
				onClickModule(lvCertModuleA2, parentView, mdl);
			}

			@Override
			public void onSubItemClick(View parentView, Certificate.SubLesson subLesson) {
				showCertProgressDialog(parentView, null, subLesson);
			}
		});
		llA2.removeAllViews();
		llA2.addView(lvCertModuleA2);

		lvCertModuleB1 = new ListViewCertModule(this, certList.get(2).getModules(), menus, new ListViewCertModule.OnItemClickCallback() {
			@Override
			public void onItemClick(View parentView, Certificate.Module mdl) {
				onClickModule(lvCertModuleB1, parentView, mdl);
			}

			@Override
			public void onSubItemClick(View parentView, Certificate.SubLesson subLesson) {
				showCertProgressDialog(parentView, null, subLesson);
			}
		});
		llB1.removeAllViews();
		llB1.addView(lvCertModuleB1);

		lvCertModuleB2 = new ListViewCertModule(this, certList.get(3).getModules(), menus, new ListViewCertModule.OnItemClickCallback() {
			@Override
			public void onItemClick(View parentView, Certificate.Module mdl) {
				onClickModule(lvCertModuleB2, parentView, mdl);
			}

			@Override
			public void onSubItemClick(View parentView, Certificate.SubLesson subLesson) {
				showCertProgressDialog(parentView, null, subLesson);
			}
		});
		llB2.removeAllViews();
		llB2.addView(lvCertModuleB2);

		lvCertModuleC1 = new ListViewCertModule(this, certList.get(4).getModules(), menus, new ListViewCertModule.OnItemClickCallback() {
			@Override
			public void onItemClick(View parentView, Certificate.Module mdl) {
				onClickModule(lvCertModuleC1, parentView, mdl);
			}

			@Override
			public void onSubItemClick(View parentView, Certificate.SubLesson subLesson) {
				showCertProgressDialog(parentView, null, subLesson);
			}
		});
		llC1.removeAllViews();
		llC1.addView(lvCertModuleC1);

		lvCertModuleC2 = new ListViewCertModule(this, certList.get(5).getModules(), menus, new ListViewCertModule.OnItemClickCallback() {
			@Override
			public void onItemClick(View parentView, Certificate.Module mdl) {
				onClickModule(lvCertModuleC2, parentView, mdl);
			}

			@Override
			public void onSubItemClick(View parentView, Certificate.SubLesson subLesson) {
				showCertProgressDialog(parentView, null, subLesson);
			}
		});
		llC2.removeAllViews();
		llC2.addView(lvCertModuleC2);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the layout for the new configuration, and its module lists once they were
		// built. The index lists are refilled from the new layout.
		listContent.clear();
		listButton.clear();
		listCertButton.clear();
		initView();
		if (lvCertModuleC2 != null)
			initClickAction((ArrayList<Certificate>) certList);
	}

	@Override
	protected void onCreateHeaderAction() {
	}

	/**
	 * The same string is parsed twice: Certificate builds the list, and a plain JSONObject
	 * supplies the integer "type". A missing "type" throws, which ends in the error toast with no
	 * layout set.
	 */
	private void loadCertificate(String content) {
		try {
			Certificate cert = new Certificate();
			certList = cert.parseCertificateList2(content);
			JSONObject jObj = new JSONObject(content);
			mType = jObj.getInt("type");
			// initView must run before initClickAction, which fills the layouts it looks up. Any
			// parse or layout error is printed and toasted, and the screen may stay empty.
			initView();
			initClickAction((ArrayList<Certificate>) certList);
		} catch (Exception e){
			e.printStackTrace();
			ActivityUtils.showToastShort(this, getResources().getString(R.string.error_unknown));
		}
	}

	/**
	 * Shows the loading dialog, then posts the stored app key to the certificate request. The
	 * callback checks connectivity first and the HTTP status second, and only a 200 response is
	 * parsed. Each of the three branches in OnComplete dismisses the dialog.
	 */
	private void reloadCertificate() {
		showLoadingDialog(getResources().getString(R.string.loading));
		NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				if (!AppUtils.IsNetworkConnected(ActivityCertificates.this)){
					ActivityUtils.showToastShort(ActivityCertificates.this, getResources().getString(R.string.error_no_internet));
					dismissLoadingDialog();
				} else if (aResponse.Status() != 200){
					ActivityUtils.showToastShort(ActivityCertificates.this, getResources().getString(R.string.error_server_not_found));
					dismissLoadingDialog();
				} else {
					try {
						// Decodes the response bytes with the platform default charset.
						String content = new String(aResponse.Content());
						loadCertificate(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
			}
		});
		mTask.addPostParam("app_key", PreferencesUtil.getInstance(this).getAppKey());
		mTask.getCertAcc();
	}

	View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the six button ids act here. Any other view that shares this listener, such as
			// the level frames, falls to the default branch. Each case pairs a panel and button
			// with the certificate at the index initClickAction used for that level.
			switch(view.getId()) {
			case R.id.btnCertC2:
				collapse(llC2, btnCertC2, C2, certList.get(5));
				break;
			case R.id.btnCertC1:
				collapse(llC1, btnCertC1, C1, certList.get(4));
				break;
			case R.id.btnCertB2:
				collapse(llB2, btnCertB2, B2, certList.get(3));
				break;
			case R.id.btnCertB1:
				collapse(llB1, btnCertB1, B1, certList.get(2));
				break;
			case R.id.btnCertA2:
				collapse(llA2, btnCertA2, A2, certList.get(1));
				break;
			case R.id.btnCertA1:
				collapse(llA1, btnCertA1, A1, certList.get(0));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Toggles one level. A visible panel collapses, its button moves from the end offset back to
	 * the start, and the popup closes. A hidden panel expands and its button moves to the end
	 * offset; the popup with the certificate score and "Level " plus its code opens only when that
	 * move finishes. Afterwards every other panel that is not GONE collapses and its button moves
	 * back. For example, tapping B1 while A2 is open collapses index 4, llA2, and moves listButton
	 * index 4 from its end to its start.
	 */
	private void collapse(View v, View button, CertButton certButton, Certificate aCert) {
		// Closes any open floating menu before panels change size.
		closeFloatingMenu();
		if(v.getVisibility() == View.VISIBLE){
			ActivityUtils.collapse(v);
			ActivityUtils.animateMove(button, certButton.getEnd(), certButton.getStart(), null);
			// No popup yet when the level is tapped again before its first one opened.
			if (mPopupWindow != null)
				mPopupWindow.dismiss();
			onDialog = false;
		} else{
			ActivityUtils.expand(v);
			ActivityUtils.animateMove(button, certButton.getStart(), certButton.getEnd(), new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Built inside onAnimationEnd so the button's screen location is read after
					// the move has finished.
					View vv = ActivityUtils.getDialogViewCertificate(ActivityCertificates.this, aCert.getScore(), "Level " + aCert.getCode(), true);
					mPopupWindow = new PopupWindow(vv,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT );
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					// With a background set, touches outside the popup close it.
					mPopupWindow.setOutsideTouchable(true);

					int[] loc = {0, 0};
					button.getLocationOnScreen(loc);
					// end.y reduces the lift above the button's top. With a 100 px dialog height
					// and end.y of 40, the popup is placed 60 px above the button's screen top.
					int y = getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_height) - (int)certButton.getEnd().y;
					// The popup width is taken as the dialog width plus 16 dp. x centres that
					// width on the button and adds end.x: a 120 px button and a 200 px width give
					// x = -40, and end.x of 10 makes it -30.
					int width = getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width) + ActivityUtils.getPixelSizeOfDp(ActivityCertificates.this, 16);
					int x = 0;
					try{
						x = (button.getWidth() - width) / 2;
						x += (int) certButton.getEnd().x;
					} catch (Exception e){
					}
					mPopupWindow.showAtLocation(button, Gravity.NO_GRAVITY, loc[0] + x, loc[1] - y);
					onDialog = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		// Skips the tapped panel by id, so it is not collapsed again right after its own toggle.
		for (int i = 0; i < listContent.size(); i++){
			if (listContent.get(i).getId() != v.getId() && listContent.get(i).getVisibility() != View.GONE){
				ActivityUtils.collapse(listContent.get(i));
				ActivityUtils.animateMove(listButton.get(i), listCertButton.get(i).getEnd(), listCertButton.get(i).getStart(), null);
			}
		}
	}

	/**
	 * Shows, swaps or closes the popup for a module. If a popup is marked open and belongs to a
	 * module with the same label, it closes. Otherwise the popup is rebuilt above parentView; the
	 * else branch repeats the same build for when no popup is marked open. Labels containing "MT"
	 * show the mastery score without a percent; all others show the lessons percent. Any failure
	 * while reading these leaves the value at 0.
	 */
	private void onClickModule(HorizontalScrollView hv, View parentView, Certificate.Module mdl ) {
		Log.d("AAA", String.format("onItemClick : %s", mdl.getName()));
		if (mPopupWindow != null && onDialog) {
			if (currModule != null && currModule.getLabel().equals(mdl.getLabel())) {
				mPopupWindow.dismiss();
				onDialog = false;
			} else {
				int percent = 0;
				boolean showPercent = true;
				try {
					if (mdl.getLabel().contains("MT")) {
						percent = mdl.getMastery().getScore();
						showPercent = false;
					} else {
						percent = mdl.getLessons().getPercent();
					}
				}catch (Exception e){
				}
				View v = ActivityUtils.getDialogViewCertificate(ActivityCertificates.this, percent, mdl.getName(), showPercent);
				mPopupWindow = new PopupWindow(v,
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT );
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mPopupWindow.setOutsideTouchable(true);

				int[] loc = {0, 0};
				parentView.getLocationOnScreen(loc);
				// The multiplication runs before the integer division: a 160 px dialog height
				// gives 480 / 4 = 120 px of lift.
				int y = getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_height) * 3/4;
				int width = getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width) + ActivityUtils.getPixelSizeOfDp(ActivityCertificates.this, 16);
				int x = 0;
				try{
					onDialog = true;
					// module partly off screen: scroll it into view and reopen the popup there
					if (loc[0] < 0 || loc[0] + parentView.getWidth() > AppUtils.GetScreenWidth(ActivityCertificates.this)){
						onDialog = false;
						focusOnView(hv, parentView, mdl);
					}
					Log.d("AAA", String.format("loc x : %d", loc[0]));
					Log.d("AAA", String.format("loc y : %d", loc[1]));
					Log.d("AAA", String.format("parentView.getWidth() : %d", parentView.getWidth()));
					Log.d("AAA", String.format("getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width) : %d", getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width)));
					x = (parentView.getWidth() - width) / 2;
				} catch (Exception e){
					e.printStackTrace();
				}
				Log.d("AAA", String.format("showAtLocation : %d", loc[0]));

				mPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, loc[0] + x, loc[1] - y);
				// Clearing currSubLesson keeps a later sub-lesson tap from matching stale state.
				currModule = mdl;
				currSubLesson = null;
			}
		} else {
			int percent = 0;
			boolean showPercent = true;
			try {
				if (mdl.getLabel().contains("MT")) {
					percent = mdl.getMastery().getScore();
					showPercent = false;
				} else {
					percent = mdl.getLessons().getPercent();
				}
			}catch (Exception e){

			}
			View v = ActivityUtils.getDialogViewCertificate(ActivityCertificates.this, percent, mdl.getName(), showPercent);
			mPopupWindow = new PopupWindow(v,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT );
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);

			int[] loc = {0, 0};
			parentView.getLocationOnScreen(loc);
			int y = getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_height) * 3/4;
			int width = getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width) + ActivityUtils.getPixelSizeOfDp(ActivityCertificates.this, 16);
			int x = 0;
			try{
				onDialog = true;
				// module partly off screen: scroll it into view and reopen the popup there
				if (loc[0] < 0 || loc[0] + parentView.getWidth() > AppUtils.GetScreenWidth(ActivityCertificates.this)){
					onDialog = false;
					focusOnView(hv, parentView, mdl);
				}
				Log.d("AAA", String.format("loc x : %d", loc[0]));
				Log.d("AAA", String.format("loc y : %d", loc[1]));
				Log.d("AAA", String.format("parentView.getWidth() : %d", parentView.getWidth()));
				Log.d("AAA", String.format("getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width) : %d", getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width)));
				x = (parentView.getWidth() - width) / 2;
			} catch (Exception e){
				e.printStackTrace();
			}
			Log.d("AAA", String.format("showAtLocation : %d", loc[0]));

			mPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, loc[0] + x, loc[1] - y);
			currModule = mdl;
			currSubLesson = null;

		}
	}

	public void showCertProgressDialog(View aParentView, Certificate.Module aMdl, final Certificate.SubLesson aSubLesson) {
		// Same toggle as for modules, keyed on the sub-lesson name. currSubLesson and currModule
		// share onDialog, so showing either popup clears the other.
		if (mPopupWindow != null && onDialog) {
			if (currSubLesson != null && currSubLesson.getName().equals(aSubLesson.getName())) {
				mPopupWindow.dismiss();
				onDialog = false;
			} else {
				// Uses the dialog view without the wave, always shows the percent, and lifts the
				// popup by the full second dialog height, with no off-screen check.
				View v = ActivityUtils.getDialogViewCertificateWithoutWave(ActivityCertificates.this, aSubLesson.getPercent(), aSubLesson.getName(), true);
				mPopupWindow = new PopupWindow(v,
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT );
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mPopupWindow.setOutsideTouchable(true);

				int[] loc = {0, 0};
				aParentView.getLocationOnScreen(loc);
				int y = getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_height_2);
				int width = getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width) + ActivityUtils.getPixelSizeOfDp(ActivityCertificates.this, 16);
				int x = 0;
				try{
					// Centres the popup width, dialog width plus 16 dp, on the sub-lesson row. A
					// 300 px row with a 200 px width gives x = 50.
					x = (aParentView.getWidth() - width) / 2;
				} catch (Exception e){
				}
				mPopupWindow.showAtLocation(aParentView, Gravity.NO_GRAVITY, loc[0] + x, loc[1] - y);
				onDialog = true;
				currSubLesson = aSubLesson;
				currModule = null;
			}
		} else {
			View v = ActivityUtils.getDialogViewCertificateWithoutWave(ActivityCertificates.this, aSubLesson.getPercent(), aSubLesson.getName(), true);
			mPopupWindow = new PopupWindow(v,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT );
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);

			int[] loc = {0, 0};
			aParentView.getLocationOnScreen(loc);
			int y = getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_height_2);
			int width = getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width) + ActivityUtils.getPixelSizeOfDp(ActivityCertificates.this, 16);
			int x = 0;
			try{
				x = (aParentView.getWidth() - width) / 2;
			} catch (Exception e){
			}
			mPopupWindow.showAtLocation(aParentView, Gravity.NO_GRAVITY, loc[0] + x, loc[1] - y);
			onDialog = true;
			currSubLesson = aSubLesson;
			currModule = null;
		}
	}

	/**
	 * Opens a modal info dialog that has no title. Outside touches do not close it, and its OK
	 * button dismisses it and clears onDialog.
	 */
	public void showCertInfo(Context c) {
		final Dialog popupDialog = new Dialog(c);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_cert_info);

		Button btnYes = (Button)popupDialog.findViewById(R.id.popUpButtonOK);

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupDialog.dismiss();
				onDialog = false;
				
			}
		});

		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}

	/**
	 * Closes the recorded menu with animation, and does nothing when none is recorded.
	 */
	public void closeFloatingMenu() {
		if(currentMenu != null) {
			currentMenu.close(true);
		}
	}

	@Override
	public void onMenuOpened(FloatingActionMenu menu) {
		for (FloatingActionMenu m : menus) {
			m.close(true);
		}
		currentMenu = menu;
	}

	@Override
	public void onMenuClosed(FloatingActionMenu menu) {
		currentMenu = null;
	}


	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	}


	@Override
	public void onScrollChanged() {
		if(currentMenu != null){
			currentMenu.close(true);
		}

		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			onDialog = false;
		}
	}

	/**
	 * Places the six level buttons and creates their animation offsets. factor starts at 1.5 when
	 * the density type is above 3, otherwise at 1, and tablets with a density above 1 add 1.1,
	 * giving 2.5 or 2.1. X positions come from float resources times factor, plus fixed offsets
	 * for three exact screens or width-based offsets for all other screens. All six buttons share
	 * one y.
	 */
	private void initButtonPosition(){
		float factor;
		if (AppUtils.getDeviceDensityTypeFloat(this) > 3 ){
			factor = 1.5f;
		} else {
			factor = 1;
		}
		
		if (getResources().getBoolean(R.bool.isTablet)) {
			float density = getResources().getDisplayMetrics().density;
			if (density > 1) {
				factor += 1.1f;
			}
		}
		Log.d("AAA", "AppUtils.getDeviceDensityTypeFloat(this) : "+ AppUtils.getDeviceDensityTypeFloat(this));
		Log.d("AAA", "factor : "+ factor);
		
		// Example: an all_y of 100 with a factor of 2.1 gives y = 210.
		float y = getPosition(R.dimen.all_y) * factor;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		float density = getResources().getDisplayMetrics().density;
		Log.d("AAA", "width : "+width+" height : "+height+" Density : "+density);
		// fixed offsets for a few specific screen sizes and densities
		if (width == 1080 && height == 1920 && density == 2.75){
			y = y + 111;
			btnCertC2.setX(getPosition(R.dimen.c2_x) * factor + 240);
			btnCertC1.setX(getPosition(R.dimen.c1_x) * factor + 170);
			btnCertB2.setX(getPosition(R.dimen.b2_x) * factor + 50);
			btnCertB1.setX(getPosition(R.dimen.b1_x_cert1) * factor + 60);
			btnCertA2.setX(getPosition(R.dimen.a2_x_cert1) * factor + 240);
			btnCertA1.setX(getPosition(R.dimen.a1_x) * factor + 70);
		} else	

		if (width == 480 && height == 782 && density == 1.5){
			y = y - 65;
			btnCertC2.setX(getPosition(R.dimen.c2_x) * factor - 140);
			btnCertC1.setX(getPosition(R.dimen.c1_x) * factor - 180);
			btnCertB2.setX(getPosition(R.dimen.b2_x) * factor - 50);
			btnCertB1.setX(getPosition(R.dimen.b1_x_cert1) * factor - 120);
			btnCertA2.setX(getPosition(R.dimen.a2_x_cert1) * factor - 160);
			btnCertA1.setX(getPosition(R.dimen.a1_x) * factor - 40);
		} else	

		if (width == 480 && height == 800 && density == 1.5){
			y = y - 66;
			btnCertC2.setX(getPosition(R.dimen.c2_x) * factor - 140);
			btnCertC1.setX(getPosition(R.dimen.c1_x) * factor - 180);
			btnCertB2.setX(getPosition(R.dimen.b2_x) * factor - 50);
			btnCertB1.setX(getPosition(R.dimen.b1_x_cert1) * factor - 120);
			btnCertA2.setX(getPosition(R.dimen.a2_x_cert1) * factor - 160);
			btnCertA1.setX(getPosition(R.dimen.a1_x) * factor - 40);
		} else	

		{
			btnCertC2.setX(getPosition(R.dimen.c2_x) * factor );
			// Width-based shifts are truncated to int. On a 720 px wide screen, C1 moves left 28
			// px, B2 14, B1 50 and A2 7, while C2 and A1 are not shifted.
			btnCertC1.setX(getPosition(R.dimen.c1_x) * factor - (int)(width*0.04));
			btnCertB2.setX(getPosition(R.dimen.b2_x) * factor - (int)(width*0.02));
			btnCertB1.setX(getPosition(R.dimen.b1_x_cert1) * factor - (int)(width*0.07));
			btnCertA2.setX(getPosition(R.dimen.a2_x_cert1) * factor - (int)(width*0.01));
			btnCertA1.setX(getPosition(R.dimen.a1_x) * factor);
		}
		
		btnCertC2.setY(y);
		btnCertC1.setY(y);
		btnCertB2.setY(y);
		btnCertB1.setY(y);
		btnCertA2.setY(y);
		btnCertA1.setY(y);
		
		// Every button starts at (0, 0), and its end offset scales with factor: at 1.5, C1 ends at
		// (-45, 60).
		C2 = new CertButton(new Point(0, 0), new Point(10 * factor, 40 * factor));
		C1 = new CertButton(new Point(0, 0), new Point(-30 * factor, 40 * factor));
		B2 = new CertButton(new Point(0, 0), new Point(-10 * factor, 40 * factor));
		B1 = new CertButton(new Point(0, 0), new Point(40 * factor, 40 * factor));
		A2 = new CertButton(new Point(0, 0), new Point(-10 * factor, 40 * factor));
		A1 = new CertButton(new Point(0, 0), new Point(-40 * factor, 40 * factor));

		// Appended in the same C2-to-A1 order as listContent and listButton, so collapse can pair
		// them by index.
		listCertButton.add(C2);
		listCertButton.add(C1);
		listCertButton.add(B2);
		listCertButton.add(B1);
		listCertButton.add(A2);
		listCertButton.add(A1);
	}

	/**
	 * Reads the resource as a raw float through TypedValue.getFloat, with no density conversion.
	 * The only scaling is the factor applied by the caller, so these resources must hold plain
	 * float values.
	 */
	private float getPosition(int aDimen) {
		TypedValue outValue = new TypedValue();
		getResources().getValue(aDimen, outValue, true);
		return outValue.getFloat();
	}

	/**
	 * Holds one level button's start and end offsets. collapse animates from start to end on
	 * expand and from end to start on collapse.
	 */
	private class CertButton {
		Point pStart, pEnd;
		public CertButton(Point start, Point end){
			pStart = start;
			pEnd = end;
		}
		public Point getStart(){
			return pStart;
		}

		public Point getEnd(){
			return pEnd;
		}
	}

	/**
	 * Posts to the current thread's queue to scroll the list so the view's centre meets the list's
	 * centre, then calls onClickModule again after 400 ms so the popup is placed at the view's new
	 * screen position. Example: left 800, right 1100 and a list width of 1080 give a scroll target
	 * of (1900 - 1080) / 2 = 410.
	 */
	private final void focusOnView(final HorizontalScrollView scroll, final View view, final Certificate.Module mdl){
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				int vLeft = view.getLeft();
				int vRight = view.getRight();
				int sWidth = scroll.getWidth();
				scroll.smoothScrollTo(((vLeft + vRight - sWidth) / 2), 0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onClickModule(scroll, view, mdl);
					}
				}, 400);
			}
		});
	}
}
