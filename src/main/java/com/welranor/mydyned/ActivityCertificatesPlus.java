/*
 * Shows a learner's certificate progress as ten level buttons, each with an expandable panel of
 * module items, plus small popups that show scores. The data arrives either as a JSON string in
 * the launching intent or from a server request; loadCertificate parses it, builds the screen
 * through initView and fills each panel through initClickAction. Three index-aligned lists of
 * panels, buttons and animation offsets let collapse close every other level when one opens. One
 * popup window is shared by level, module and sub-lesson taps, and onDialog, currModule and
 * currSubLesson record what it shows, so a second tap on the same item closes it. Any scroll
 * closes the open floating menu and the popup.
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

/**
 * Activity for the certificate map. It listens to floating menu open and close events so that only
 * one menu stays open, and to scroll changes of the view tree so that open popups are dropped.
 * Layout changes are received but not acted on.
 */
@SuppressLint("InflateParams")
public class ActivityCertificatesPlus extends BaseActivity implements FloatingActionMenu.MenuStateChangeListener,
		ViewTreeObserver.OnScrollChangedListener, View.OnLayoutChangeListener {
	/**
	 * Outer vertical scroller; its tree observer reports scrolls to onScrollChanged.
	 */
	private ScrollView svMain;
	
	/**
	 * Intent extra carrying the certificate JSON as a string, in the same form the server reply is
	 * parsed from; without it onCreate fetches the data instead.
	 */
	public static final String EXTRA_CERT_LIST = "com.welranor.mydyned.ActivityCertificates.EXTRA_CERT_LIST";

	private ImageView btnCertA1, btnCertA2, btnCertB1, btnCertB2, btnCertC2 , 
			btnCertC1, btnCertA1plus, btnCertA2plus, btnCertB1plus, btnCertB2plus;

	private LinearLayout llA1, llA2, llB1, llB2, llC2, llC1, llA1plus, llA2plus, llB1plus, llB2plus;
	private FrameLayout flA1, flA2, flB1, flB2, flC2, flC1, flA1plus, flA2plus, flB1plus, flB2plus;
	/**
	 * Panels in the order C2, C1, B2plus, B2, B1plus, B1, A2plus, A2, A1plus, A1; index i here
	 * must match index i in listButton and listCertButton, because collapse walks all three
	 * together.
	 */
	private List<LinearLayout> listContent = new ArrayList<LinearLayout>();
	/**
	 * Level buttons, index-aligned with listContent.
	 */
	private List<View> listButton = new ArrayList<View>();
	/**
	 * Move offsets for each button, filled by initButtonPosition in the same order as listContent.
	 */
	private List<CertButton> listCertButton = new ArrayList<CertButton>();
	
	/**
	 * Shared with every ListViewCertModule, so onMenuOpened can reach all menus at once.
	 */
	private List<FloatingActionMenu> menus;
	/**
	 * The menu reported open last, or null after onMenuClosed.
	 */
	private FloatingActionMenu currentMenu;
	/**
	 * Parsed levels with A1 at index 0 up to C2 at index 9; the code reads fixed indices 0 to 9,
	 * so the list needs at least ten entries.
	 */
	private List<Certificate> certList;
	/**
	 * The one popup currently or last shown; each new popup replaces this reference.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * True while a popup shown by this screen is taken to be visible; the toggle checks in
	 * onClickModule and showCertProgressDialog use it.
	 */
	private boolean onDialog = false;
	
	/**
	 * Start and end offsets for each level button's slide, rebuilt on every initButtonPosition
	 * call.
	 */
	private CertButton C2, C1, B2 ,	B1, A2, A1,
			B2plus, B1plus, A2plus, A1plus;
	
	private ListViewCertModule lvCertModuleA1, lvCertModuleA1plus, lvCertModuleA2, lvCertModuleA2plus, 
			lvCertModuleB1, lvCertModuleB1plus, lvCertModuleB2, lvCertModuleB2plus, lvCertModuleC1, lvCertModuleC2;

	private ImageButton headerLeftMenu;
	private ImageButton headerRightMenu;
	private TextView headerTitle;
	private TextView headerSubTitle;
	
	private int mType;
	/**
	 * Module whose popup was opened last; it is cleared when a sub-lesson popup opens, so only one
	 * of these two is set at a time.
	 */
	private Certificate.Module currModule;
	private Certificate.SubLesson currSubLesson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() == null || getIntent().getExtras() == null || 
				!getIntent().hasExtra(EXTRA_CERT_LIST)) {
			// No JSON handed over, so the data is requested from the server and loadCertificate
			// runs when the reply comes back.
			reloadCertificate();
		} else {
			loadCertificate(getIntent().getStringExtra(EXTRA_CERT_LIST));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		// Inflates a fresh view tree, so every view reference below is looked up again;
		// onConfigurationChanged depends on this to rebind after rotation.
		setContentView(R.layout.activity_certificate_acc2);

		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);

		headerLeftMenu.setImageResource(R.drawable.icon_header_back);
		headerRightMenu.setImageResource(R.drawable.icon_info_cert);

		headerRightMenu.setVisibility(View.VISIBLE);

		headerLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityCertificatesPlus.this.finish();
			}
		});
		headerRightMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCertInfo(ActivityCertificatesPlus.this);
			}
		});

		headerTitle = (TextView) findViewById(R.id.header_title);
		headerSubTitle = (TextView) findViewById(R.id.header_subtitle);

		headerTitle.setText(getResources().getString(R.string.page_title_certificate));
		
		// The custom header views above replace the action bar.
		getSupportActionBar().hide();
		
		// A new list on each call, so menus from an earlier layout are dropped before
		// initClickAction registers new ones.
		menus = new ArrayList<FloatingActionMenu>();
		
		svMain = (ScrollView) findViewById(R.id.svMain);
		svMain.getViewTreeObserver().addOnScrollChangedListener(this);
		
		flC2 = (FrameLayout) findViewById(R.id.flC2);
		flC2.setOnClickListener(itemClick);
		
		flC1 = (FrameLayout) findViewById(R.id.flC1);
		flC1.setOnClickListener(itemClick);
		
		flB2plus = (FrameLayout) findViewById(R.id.flB2plus);
		flB2plus.setOnClickListener(itemClick);
		
		flB2 = (FrameLayout) findViewById(R.id.flB2);
		flB2.setOnClickListener(itemClick);
		
		flB1plus = (FrameLayout) findViewById(R.id.flB1plus);
		flB1plus.setOnClickListener(itemClick);
		
		flB1 = (FrameLayout) findViewById(R.id.flB1);
		flB1.setOnClickListener(itemClick);
		
		flA2plus = (FrameLayout) findViewById(R.id.flA2plus);
		flA2plus.setOnClickListener(itemClick);
		
		flA2 = (FrameLayout) findViewById(R.id.flA2);
		flA2.setOnClickListener(itemClick);
		
		flA1plus = (FrameLayout) findViewById(R.id.flA1plus);
		flA1plus.setOnClickListener(itemClick);

		flA1 = (FrameLayout) findViewById(R.id.flA1);
		flA1.setOnClickListener(itemClick);
		
		llC2 = (LinearLayout) findViewById(R.id.llC2);
		llC1 = (LinearLayout) findViewById(R.id.llC1);
		llB2plus = (LinearLayout) findViewById(R.id.llB2plus);
		llB2 = (LinearLayout) findViewById(R.id.llB2);
		llB1plus = (LinearLayout) findViewById(R.id.llB1plus);
		llB1 = (LinearLayout) findViewById(R.id.llB1);
		llA2plus = (LinearLayout) findViewById(R.id.llA2plus);
		llA2 = (LinearLayout) findViewById(R.id.llA2);
		llA1plus = (LinearLayout) findViewById(R.id.llA1plus);
		llA1 = (LinearLayout) findViewById(R.id.llA1);

		btnCertC2 = (ImageView) findViewById(R.id.btnCertC2);
		btnCertC2.setOnClickListener(itemClick);

		btnCertC1 = (ImageView) findViewById(R.id.btnCertC1);
		btnCertC1.setOnClickListener(itemClick);
		
		btnCertB2plus = (ImageView) findViewById(R.id.btnCertB2plus);
		btnCertB2plus.setOnClickListener(itemClick);
		
		btnCertB2 = (ImageView) findViewById(R.id.btnCertB2);
		btnCertB2.setOnClickListener(itemClick);
		
		btnCertB1plus = (ImageView) findViewById(R.id.btnCertB1plus);
		btnCertB1plus.setOnClickListener(itemClick);

		btnCertB1 = (ImageView) findViewById(R.id.btnCertB1);
		btnCertB1.setOnClickListener(itemClick);
		
		btnCertA2plus = (ImageView) findViewById(R.id.btnCertA2plus);
		btnCertA2plus.setOnClickListener(itemClick);

		btnCertA2 = (ImageView) findViewById(R.id.btnCertA2);
		btnCertA2.setOnClickListener(itemClick);
		
		btnCertA1plus = (ImageView) findViewById(R.id.btnCertA1plus);
		btnCertA1plus.setOnClickListener(itemClick);
		
		btnCertA1 = (ImageView) findViewById(R.id.btnCertA1);
		btnCertA1.setOnClickListener(itemClick);
		
		// The add order here sets the index pairing with listButton and listCertButton; changing
		// it in one place and not the others makes collapse close the wrong panel.
		listContent.add(llC2);
		listContent.add(llC1);
		listContent.add(llB2plus);
		listContent.add(llB2);
		listContent.add(llB1plus);
		listContent.add(llB1);
		listContent.add(llA2plus);
		listContent.add(llA2);
		listContent.add(llA1plus);
		listContent.add(llA1);
		
		listButton.add(btnCertC2);
		listButton.add(btnCertC1);
		listButton.add(btnCertB2plus);
		listButton.add(btnCertB2);
		listButton.add(btnCertB1plus);
		listButton.add(btnCertB1);
		listButton.add(btnCertA2plus);
		listButton.add(btnCertA2);
		listButton.add(btnCertA1plus);
		listButton.add(btnCertA1);
		// Runs after the buttons exist, because it moves them and appends to listCertButton.
		initButtonPosition();
	}

	/**
	 * Only the ten image button ids have cases; the frames share this listener but match no case,
	 * so a tap on them does nothing. The certList index runs the other way from listContent: C2 is
	 * certList 9 but listContent 0.
	 */
	View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCertC2:
				collapse(llC2, btnCertC2, C2, certList.get(9));
				break;
			case R.id.btnCertC1:
				collapse(llC1, btnCertC1, C1, certList.get(8));
				break;
			case R.id.btnCertB2plus:
				collapse(llB2plus, btnCertB2plus, B2plus, certList.get(7));
				break;
			case R.id.btnCertB2:
				collapse(llB2, btnCertB2, B2, certList.get(6));
				break;
			case R.id.btnCertB1plus:
				collapse(llB1plus, btnCertB1plus, B1plus, certList.get(5));
				break;
			case R.id.btnCertB1:
				collapse(llB1, btnCertB1, B1, certList.get(4));
				break;
			case R.id.btnCertA2plus:
				collapse(llA2plus, btnCertA2plus, A2plus, certList.get(3));
				break;
			case R.id.btnCertA2:
				collapse(llA2, btnCertA2, A2, certList.get(2));
				break;
			case R.id.btnCertA1plus:
				collapse(llA1plus, btnCertA1plus, A1plus, certList.get(1));
				break;
			case R.id.btnCertA1:
				collapse(llA1, btnCertA1, A1, certList.get(0));
				break;
			}
		}
	};
	
	/**
	 * Builds one module strip per level from certList entries 0 to 9 and puts it into that level's
	 * panel. Each strip gets the shared menus list and a callback: a module tap goes to
	 * onClickModule with the strip as the scroll view to re-centre, and a sub-lesson tap goes to
	 * showCertProgressDialog with no module.
	 */
	private void initClickAction(ArrayList<Certificate> certList) {
		lvCertModuleA1 = new ListViewCertModule(this, certList.get(0).getModules(), 
				menus, new ListViewCertModule.OnItemClickCallback() {

					@Override
					public void onItemClick(View parentView, Certificate.Module mdl) {
						onClickModule(lvCertModuleA1, parentView, mdl);
					}

					@Override
					public void onSubItemClick(View parentView,
							Certificate.SubLesson subLesson) {
						showCertProgressDialog(parentView, null, subLesson);
					}
			
		});
		// Clears the panel first, so a second call after a configuration change replaces the strip
		// instead of stacking another one.
		llA1.removeAllViews();
		llA1.addView(lvCertModuleA1);
		
		lvCertModuleA1plus = new ListViewCertModule(this, certList.get(1).getModules(), 
				menus, new ListViewCertModule.OnItemClickCallback() {

					@Override
					public void onItemClick(View parentView, Certificate.Module mdl) {
						onClickModule(lvCertModuleA1plus, parentView, mdl);
					}

					@Override
					public void onSubItemClick(View parentView,
							Certificate.SubLesson subLesson) {
						showCertProgressDialog(parentView, null, subLesson);
					}
			
		});
		llA1plus.removeAllViews();
		llA1plus.addView(lvCertModuleA1plus);
		
		lvCertModuleA2 = new ListViewCertModule(this, certList.get(2).getModules(), 
				menus, new ListViewCertModule.OnItemClickCallback() {

					@Override
					public void onItemClick(View parentView, Certificate.Module mdl) {
						onClickModule(lvCertModuleA2, parentView, mdl);
					}

					@Override
					public void onSubItemClick(View parentView,
							Certificate.SubLesson subLesson) {
						showCertProgressDialog(parentView, null, subLesson);
					}
			
		});
		llA2.removeAllViews();
		llA2.addView(lvCertModuleA2);
		
		lvCertModuleA2plus = new ListViewCertModule(this, certList.get(3).getModules(), 
				menus, new ListViewCertModule.OnItemClickCallback() {

					@Override
					public void onItemClick(View parentView, Certificate.Module mdl) {
						onClickModule(lvCertModuleA2plus, parentView, mdl);
					}

					@Override
					public void onSubItemClick(View parentView,
							Certificate.SubLesson subLesson) {
						showCertProgressDialog(parentView, null, subLesson);
					}
			
		});
		llA2plus.removeAllViews();
		llA2plus.addView(lvCertModuleA2plus);
		
		lvCertModuleB1 = new ListViewCertModule(this, certList.get(4).getModules(), 
				menus, new ListViewCertModule.OnItemClickCallback() {

					@Override
					public void onItemClick(View parentView, Certificate.Module mdl) {
						onClickModule(lvCertModuleB1, parentView, mdl);
					}

					@Override
					public void onSubItemClick(View parentView,
							Certificate.SubLesson subLesson) {
						showCertProgressDialog(parentView, null, subLesson);
					}
			
		});
		llB1.removeAllViews();
		llB1.addView(lvCertModuleB1);
		
		lvCertModuleB1plus = new ListViewCertModule(this, certList.get(5).getModules(), 
				menus, new ListViewCertModule.OnItemClickCallback() {

					@Override
					public void onItemClick(View parentView, Certificate.Module mdl) {
						onClickModule(lvCertModuleB1plus, parentView, mdl);
					}

					@Override
					public void onSubItemClick(View parentView,
							Certificate.SubLesson subLesson) {
						showCertProgressDialog(parentView, null, subLesson);
					}
			
		});
		llB1plus.removeAllViews();
		llB1plus.addView(lvCertModuleB1plus);
		
		lvCertModuleB2 = new ListViewCertModule(this, certList.get(6).getModules(), 
				menus, new ListViewCertModule.OnItemClickCallback() {

					@Override
					public void onItemClick(View parentView, Certificate.Module mdl) {
						onClickModule(lvCertModuleB2, parentView, mdl);
					}

					@Override
					public void onSubItemClick(View parentView,
							Certificate.SubLesson subLesson) {
						showCertProgressDialog(parentView, null, subLesson);
					}
			
		});
		llB2.removeAllViews();
		llB2.addView(lvCertModuleB2);
		
		lvCertModuleB2plus = new ListViewCertModule(this, certList.get(7).getModules(), 
				menus, new ListViewCertModule.OnItemClickCallback() {

					@Override
					public void onItemClick(View parentView, Certificate.Module mdl) {
						onClickModule(lvCertModuleB2plus, parentView, mdl);
					}

					@Override
					public void onSubItemClick(View parentView,
							Certificate.SubLesson subLesson) {
						showCertProgressDialog(parentView, null, subLesson);
					}
			
		});
		llB2plus.removeAllViews();
		llB2plus.addView(lvCertModuleB2plus);
		
		lvCertModuleC1 = new ListViewCertModule(this, certList.get(8).getModules(), 
				menus, new ListViewCertModule.OnItemClickCallback() {

					@Override
					public void onItemClick(View parentView, Certificate.Module mdl) {
						onClickModule(lvCertModuleC1, parentView, mdl);
					}

					@Override
					public void onSubItemClick(View parentView,
							Certificate.SubLesson subLesson) {
						showCertProgressDialog(parentView, null, subLesson);
					}
			
		});
		llC1.removeAllViews();
		llC1.addView(lvCertModuleC1);
		
		lvCertModuleC2 = new ListViewCertModule(this, certList.get(9).getModules(), 
				menus, new ListViewCertModule.OnItemClickCallback() {

					@Override
					public void onItemClick(View parentView, Certificate.Module mdl) {
						onClickModule(lvCertModuleC2, parentView, mdl);
					}

					@Override
					public void onSubItemClick(View parentView,
							Certificate.SubLesson subLesson) {
						showCertProgressDialog(parentView, null, subLesson);
					}
			
		});
		llC2.removeAllViews();
		llC2.addView(lvCertModuleC2);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the layout and button positions for the new configuration, and refills the
		// panels once they were filled. The index lists are refilled from the new layout.
		listContent.clear();
		listButton.clear();
		listCertButton.clear();
		initView();
		// lvCertModuleC2 is the last strip initClickAction assigns, so a non-null value shows a
		// full pass has completed before.
		if (lvCertModuleC2 != null)
			initClickAction((ArrayList<Certificate>) certList);
	}
	
	/**
	 * Nothing to add here; initView wires the header buttons itself.
	 */
	@Override
	protected void onCreateHeaderAction() {
	}

	/**
	 * Steps must stay in this order. The panels exist only after initView, and initClickAction
	 * fills them. Any exception is printed and toasted, so a parse failure or a missing "type" key
	 * means initView never runs.
	 */
	private void loadCertificate(String content) {
		try {
			Certificate cert = new Certificate();
			certList = cert.parseCertificateList2(content);
			// The "type" key is read straight from the raw JSON, apart from the list parse; if it
			// is missing, getInt throws and the catch below ends the load.
			mType = new JSONObject(content).getInt("type");
			initView();
			initClickAction((ArrayList<Certificate>) certList);
		} catch(Exception e) {
			e.printStackTrace();
			ActivityUtils.showToastShort(this, getResources().getString(R.string.error_unknown));
		}
	}
	
	private void reloadCertificate() {
		showLoadingDialog(getResources().getString(R.string.loading));
		// The reply callback does all the work; its results are shown as toasts, and the loading
		// dialog is dismissed in each branch of OnComplete.
		NHttpTask mTask = new NHttpTask(this, new AsyncHttpTask.MObserver() {
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				// Connectivity is checked when the reply arrives, before the status, so an offline
				// device gets the no-internet toast whatever the status.
				if (!AppUtils.IsNetworkConnected(ActivityCertificatesPlus.this)) {
					ActivityUtils.showToastShort(ActivityCertificatesPlus.this,
									getResources().getString(R.string.error_no_internet));
					dismissLoadingDialog();
				} else {
					if (aResponse.Status() == 200 ) {
						try {
							// The body bytes are decoded with the platform default charset.
							// loadCertificate catches its own errors, so this catch only covers
							// the decoding.
							String content = new String(aResponse.Content());
							loadCertificate(content);
						} catch(Exception e){
							e.printStackTrace();
						}
						dismissLoadingDialog();
					} else {
						ActivityUtils.showToastShort(ActivityCertificatesPlus.this,
								getResources().getString(R.string.error_server_not_found));
						dismissLoadingDialog();
					}
				}
			}
			@Override
			public void OnCancelled(AsyncHttpTask aTask) {
			}
		});
		
		// The stored app key is the only post parameter sent with the certificate request.
		mTask.addPostParam("app_key", PreferencesUtil.getInstance(this).getAppKey());
		mTask.getCertAcc();
	}

	/**
	 * Toggles one level. An open panel collapses, its button slides from end back to start, and
	 * the popup closes. A closed panel expands, its button slides from start to end, and when the
	 * slide ends a popup with the level score and "Level " plus the code opens above the button.
	 * Either way, the loop at the end collapses every other panel, so at most one stays open.
	 */
	private void collapse(final View v, final View button, final CertButton certButton, final Certificate aCert) {
		// Any open floating menu closes first, so it is not left over a panel that is about to
		// move.
		closeFloatingMenu();
		if (v.getVisibility() == View.VISIBLE) {
			ActivityUtils.collapse(v);
			ActivityUtils.animateMove(button, certButton.getEnd(), certButton.getStart(), null);
			// No popup yet when the level is tapped again before its first one opened.
			if (mPopupWindow != null)
				mPopupWindow.dismiss();
			onDialog = false;
		} else {
			ActivityUtils.expand(v);
			ActivityUtils.animateMove(button, certButton.getStart(), certButton.getEnd(), 
					new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// Built only after the slide ends, so the button's position on screen
							// is read where the slide left it.
							View vv = ActivityUtils
									.getDialogViewCertificate(ActivityCertificatesPlus.this, 
											aCert.getScore(), "Level " + aCert.getCode(), true);

							mPopupWindow = new PopupWindow(vv,
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
									getResources()));
							mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
							mPopupWindow.setOutsideTouchable(true);
							int[] loc = new int[] { 0, 0 };
							button.getLocationOnScreen(loc);
							// Raises the popup by the dialog height less the end offset's y. For
							// example, a 200 px dialog height and an end y of 40 give y = 160, so
							// the popup top sits 160 px above the button.
							int y = getResources().getDimensionPixelSize(
									R.dimen.cert_info_dialog_height)
									- (int) certButton.getEnd().y;
							// Popup width is the dialog width plus 16 dp; for example 180 px plus
							// 32 px at density 2 gives 212 px.
							int width = getResources().getDimensionPixelSize(
									R.dimen.cert_info_dialog_width)
									+ ActivityUtils.getPixelSizeOfDp(
											ActivityCertificatesPlus.this, 16);
							int x = 0;
							try {
								// Centres the popup on the button, then shifts it by the end
								// offset's x. For example, a 100 px button and a 212 px popup give
								// (100 - 212) / 2 = -56, and an end x of 10 gives -46.
								x = (button.getWidth() - width) / 2;
								x += (int) certButton.getEnd().x;
							} catch (Exception e) {
							}

							mPopupWindow.showAtLocation(button, Gravity.NO_GRAVITY,
									loc[0] + x, loc[1] - y);
							onDialog = true;
						}
		});
		}
		// Compares by view id and skips panels already GONE, so only the panels that are showing
		// get a collapse and a return slide; index i picks the matching button and offsets.
		for (int i = 0; i < listContent.size(); i++)
			if (listContent.get(i).getId() != v.getId())
				if (listContent.get(i).getVisibility() != View.GONE) {
					ActivityUtils.collapse(listContent.get(i));
					ActivityUtils.animateMove(listButton.get(i), listCertButton.get(i).getEnd(), listCertButton.get(i).getStart(), null);
				}
	}
	
	/**
	 * Toggles the popup for one module item. A second tap on the same label while the popup is up
	 * closes it. Otherwise a new popup opens above the item. If the item is partly outside the
	 * screen, the strip is scrolled to centre it first and this method is called again after the
	 * scroll.
	 */
	private void onClickModule(final HorizontalScrollView hv, final View parentView, Certificate.Module mdl) {
		Log.d("AAA", String.format("onItemClick : %s", mdl.getName()));
		if (mPopupWindow != null && onDialog && currModule != null && 
				 currModule.getLabel().equals(mdl.getLabel())) {
			mPopupWindow.dismiss();
			onDialog = false;
		} else {
			int percent = 0;
			boolean showPercent = true;
			try {
				// Labels containing "MT" show the mastery score without the percent form; all
				// other labels show the lesson percent. If either getter throws, percent stays 0,
				// and in the MT case showPercent is still true because the throw comes before it
				// is cleared.
				if (mdl.getLabel().contains("MT")) {
					percent = mdl.getMastery().getScore();
					showPercent = false;
				} else
					percent = mdl.getLessons().getPercent();
			} catch(Exception e) {
				
			}
			View v = ActivityUtils
					.getDialogViewCertificate(ActivityCertificatesPlus.this, 
							percent, mdl.getName(), showPercent);

			mPopupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
					getResources()));
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			int[] loc = new int[] { 0, 0 };
			parentView.getLocationOnScreen(loc);
			// Places the popup three quarters of the dialog height above the item; for example, a
			// 200 px height gives y = 150.
			int y = getResources().getDimensionPixelSize(
					R.dimen.cert_info_dialog_height) * 3 / 4;
			int width = getResources().getDimensionPixelSize(
					R.dimen.cert_info_dialog_width)
					+ ActivityUtils.getPixelSizeOfDp(
							ActivityCertificatesPlus.this, 16);
			int x = 0;
			try {
				onDialog = true;
				// Item partly off screen: scroll it into view and reopen the popup afterwards
				if (loc[0] < 0 || loc[0] + parentView.getWidth() > AppUtils.GetScreenWidth(this)) {
					// Cleared so that the call focusOnView makes later, for the same label, opens
					// a new popup instead of taking the closing branch above.
					onDialog = false;
					focusOnView(hv, parentView, mdl);
				}
				Log.d("AAA", String.format("loc x : %d", loc[0]));
				Log.d("AAA", String.format("loc y : %d", loc[1]));
				Log.d("AAA", String.format("parentView.getWidth() : %d", parentView.getWidth()));
				Log.d("AAA", String.format("getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width) : %d", getResources().getDimensionPixelSize(R.dimen.cert_info_dialog_width)));
				// Centres the popup horizontally on the item: half of (item width minus popup
				// width).
				x = (parentView.getWidth() - width) / 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("AAA", String.format("showAtLocation : %d", loc[0]));
			mPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY,
					loc[0] + x, loc[1] - y);
			// Recorded so the next tap on this label can close the popup; the sub-lesson record is
			// cleared so its toggle check fails.
			currModule = mdl;
			currSubLesson = null;
		}		
	}
	
	/**
	 * Same toggle as onClickModule, keyed on the sub-lesson name. The popup has no wave and is
	 * raised by the full cert_info_dialog_height_2. aSubLesson must not be null, since its name
	 * and percent are read.
	 */
	public void showCertProgressDialog(View aParentView, Certificate.Module aMdl, Certificate.SubLesson aSubLesson) {
		if (mPopupWindow != null && onDialog && currSubLesson != null && 
				 currSubLesson.getName().equals(aSubLesson.getName())) {
			mPopupWindow.dismiss();
			onDialog = false;
		} else {
			View v = ActivityUtils
					.getDialogViewCertificateWithoutWave(ActivityCertificatesPlus.this, 
							aSubLesson.getPercent(), aSubLesson.getName(), true);

			mPopupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
					getResources()));
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			int[] loc = new int[] { 0, 0 };
			aParentView.getLocationOnScreen(loc);
			int y = getResources().getDimensionPixelSize(
					R.dimen.cert_info_dialog_height_2);
			int width = getResources().getDimensionPixelSize(
					R.dimen.cert_info_dialog_width)
					+ ActivityUtils.getPixelSizeOfDp(
							ActivityCertificatesPlus.this, 16);
			int x = 0;
			try {
				x = (aParentView.getWidth() - width) / 2;
			} catch (Exception e) {
			}
			mPopupWindow.showAtLocation(aParentView, Gravity.NO_GRAVITY,
					loc[0] + x, loc[1] - y);
			onDialog = true;
			currSubLesson = aSubLesson;
			currModule = null;
		}
	}
	
	/**
	 * Modal info dialog without a title. Outside touches do not close it, and the OK button
	 * dismisses it and resets onDialog.
	 */
	public void showCertInfo(Context c) {
		final Dialog popupDialog = new Dialog(c);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_cert_info);
		Button btnYes = (Button) popupDialog.findViewById(R.id.popUpButtonOK);
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				onDialog = false;
			}
		});
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}

	public void closeFloatingMenu() {
		if (currentMenu != null)
			currentMenu.close(true);
	}
	
	/**
	 * Closes every registered menu, then records the one reported open, so closeFloatingMenu and
	 * onScrollChanged can close it later.
	 */
	@Override
	public void onMenuOpened(FloatingActionMenu menu) {
		for (FloatingActionMenu m : menus)
			m.close(true);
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
	
	/**
	 * Popups are placed at fixed screen coordinates and do not follow scrolled content, so any
	 * scroll closes them and the open menu.
	 */
	@Override
	public void onScrollChanged() {
		if (currentMenu != null)
			currentMenu.close(true);
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			onDialog = false;
		}
	}
	
	/**
	 * Places the ten level buttons on one shared row and builds their slide offsets. factor starts
	 * at 1.0 and becomes 1.5 when the density type is above 3; on tablets with density above 1 it
	 * gains 1.1, giving 2.1 or 2.6. Resource positions and offsets are multiplied by it.
	 */
	private void initButtonPosition() {
		float factor = 1.0f;
		if (AppUtils.getDeviceDensityTypeFloat(this) > 3)
			factor = 1.5f;
		if (getResources().getBoolean(R.bool.isTablet)) {
			float d = getResources().getDisplayMetrics().density;
			if (d > 1)
				factor += 1.1f;
		}
		Log.d("AAA", "AppUtils.getDeviceDensityTypeFloat(this) : " + AppUtils.getDeviceDensityTypeFloat(this));
		Log.d("AAA", "factor : " + factor);
		// Row height from the all_y value, scaled; each branch below may shift it before every
		// button gets it.
		float y = getPosition(R.dimen.all_y) * factor;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float density = getResources().getDisplayMetrics().density;
        Log.d("AAA", "width : "+width + " height : "+height + " Density : "+density) ;
        // Hand-tuned offsets for a few specific screen configurations
        if(width == 1080 && height == 1920 && density ==2.75){
        	y += 111.0f;
        	btnCertC2.setX(getPosition(R.dimen.c2_x) * factor + 180.0f);
        	btnCertC1.setX(getPosition(R.dimen.c1_x) * factor + 240.0f);
        	btnCertB2.setX(getPosition(R.dimen.b2_x) * factor + 65.0f);
        	btnCertB1.setX(getPosition(R.dimen.b1_x_cert1) * factor + 380.0f);
        	btnCertA2.setX(getPosition(R.dimen.a2_x_cert1) * factor - 160.0f);
        	btnCertA1.setX(getPosition(R.dimen.a1_x) * factor + 70.0f);
        	btnCertB2plus.setX(getPosition(R.dimen.b2plus_x) * factor + 150.0f);
        	btnCertB1plus.setX(getPosition(R.dimen.b1plus_x) * factor + 245.0f);
        	btnCertA2plus.setX(getPosition(R.dimen.a2plus_x) * factor + 60.0f);
        	btnCertA1plus.setX(getPosition(R.dimen.a1plus_x) * factor + 245.0f);
        } else if(width == 480 && height == 782 && density ==1.5){
        	y -= 65.0f;
        	btnCertC2.setX(getPosition(R.dimen.c2_x) * factor - 165.0f);
        	btnCertC1.setX(getPosition(R.dimen.c1_x) * factor - 140.0f);
        	btnCertB2.setX(getPosition(R.dimen.b2_x) * factor - 50.0f);
        	btnCertB1.setX(getPosition(R.dimen.b1_x_cert1) * factor + 40.0f);
        	btnCertA2.setX(getPosition(R.dimen.a2_x_cert1) * factor - 340.0f);
        	btnCertA1.setX(getPosition(R.dimen.a1_x) * factor - 40.0f);
        	btnCertB2plus.setX(getPosition(R.dimen.b2plus_x) * factor - 70.0f);
        	btnCertB1plus.setX(getPosition(R.dimen.b1plus_x) * factor - 130.0f);
        	btnCertA2plus.setX(getPosition(R.dimen.a2plus_x) * factor - 55.0f);
        	btnCertA1plus.setX(getPosition(R.dimen.a1plus_x) * factor - 150.0f);
        }else if(width == 480 && height == 800 && density ==1.5){
        	y -= 66.0f;
        	btnCertC2.setX(getPosition(R.dimen.c2_x) * factor - 165.0f);
        	btnCertC1.setX(getPosition(R.dimen.c1_x) * factor - 140.0f);
        	btnCertB2.setX(getPosition(R.dimen.b2_x) * factor - 50.0f);
        	btnCertB1.setX(getPosition(R.dimen.b1_x_cert1) * factor + 40.0f);
        	btnCertA2.setX(getPosition(R.dimen.a2_x_cert1) * factor - 340.0f);
        	btnCertA1.setX(getPosition(R.dimen.a1_x) * factor - 40.0f);
        	btnCertB2plus.setX(getPosition(R.dimen.b2plus_x) * factor - 70.0f);
        	btnCertB1plus.setX(getPosition(R.dimen.b1plus_x) * factor - 130.0f);
        	btnCertA2plus.setX(getPosition(R.dimen.a2plus_x) * factor - 55.0f);
        	btnCertA1plus.setX(getPosition(R.dimen.a1plus_x) * factor - 150.0f);
        } else {
			// Offsets scale with screen width and are truncated to whole pixels. For example, at
			// 720 px C2 moves left by (int) 28.8 = 28, C1 right by 14, B1 right by 144 and A2 left
			// by 288.
			btnCertC2.setX(getPosition(R.dimen.c2_x) * factor - (int) (width * 0.04)); 
			btnCertC1.setX(getPosition(R.dimen.c1_x) * factor + (int) (width * 0.02)); 
			btnCertB2.setX(getPosition(R.dimen.b2_x) * factor); 
			btnCertB1.setX(getPosition(R.dimen.b1_x_cert1) * factor + (int) (width * 0.2)); 
			btnCertA2.setX(getPosition(R.dimen.a2_x_cert1) * factor - (int) (width * 0.4)); 
			btnCertA1.setX(getPosition(R.dimen.a1_x) * factor); 
			btnCertB2plus.setX(getPosition(R.dimen.b2plus_x) * factor); 
			btnCertB1plus.setX(getPosition(R.dimen.b1plus_x) * factor); 
			btnCertA2plus.setX(getPosition(R.dimen.a2plus_x) * factor); 
			btnCertA1plus.setX(getPosition(R.dimen.a1plus_x) * factor);
        	}
        btnCertA1plus.setY(y);
        btnCertB2plus.setY(y);
		btnCertB1plus.setY(y);
		btnCertA2plus.setY(y);
		btnCertC2.setY(y);
		btnCertC1.setY(y);
		btnCertB2.setY(y);
		btnCertB1.setY(y);
		btnCertA2.setY(y);
		btnCertA1.setY(y);
		// Every slide starts at (0, 0); the end offsets scale with factor, so at 1.5 C2 ends at
		// (15, 60).
		C2 = new CertButton(new Point(0f, 0f), new Point(10 * factor, 40 * factor));
		C1 = new CertButton(new Point(0f, 0f), new Point(-30 *factor, 40 * factor));
		B2plus = new CertButton(new Point(0f, 0f), new Point(-10 *factor, 40 * factor));
		B2 = new CertButton(new Point(0f, 0f), new Point(-10 *factor, 40 * factor));
		B1plus = new CertButton(new Point(0f, 0f), new Point(10 *factor, 40 * factor));
		B1 = new CertButton(new Point(0f, 0f), new Point(-10 *factor, 40 * factor));
		A2plus = new CertButton(new Point(0f, 0f), new Point(-10 *factor, 40 * factor));
		A2 = new CertButton(new Point(0f, 0f), new Point(20 *factor, 40 * factor));
		A1plus = new CertButton(new Point(0f, 0f), new Point(-10 *factor, 40 * factor));
		A1 = new CertButton(new Point(0f, 0f), new Point(-40 * factor, 40 * factor));
		// Appended, not replaced, so the list must be empty before each call;
		// onConfigurationChanged clears it before calling initView again.
		listCertButton.add(C2);
		listCertButton.add(C1);
		listCertButton.add(B2plus);
		listCertButton.add(B2);
		listCertButton.add(B1plus);
		listCertButton.add(B1);
		listCertButton.add(A2plus);
		listCertButton.add(A2);
		listCertButton.add(A1plus);
		listCertButton.add(A1);
	}
	
	/**
	 * Reads a resource stored as a plain float. TypedValue.getFloat reinterprets the raw data bits
	 * and applies no unit or density, which is why callers scale the result by factor themselves.
	 */
	private float getPosition(int aDimen) {
		TypedValue outValue = new TypedValue();
		getResources().getValue(aDimen, outValue, true);
		return outValue.getFloat();
	}
	
	/**
	 * Pair of offsets passed to ActivityUtils.animateMove: start is where the button rests and end
	 * is where it slides to when its panel opens.
	 */
	private class CertButton {
		Point pStart, pEnd;
		
		public CertButton(Point start, Point end) {
			pStart = start;
			pEnd = end;
		}
		public Point getStart() { return pStart; }
		public Point getEnd() { return pEnd; }
	}
	
	/**
	 * Smooth-scrolls the strip so the item's centre lines up with the strip's centre, then after
	 * 400 ms runs onClickModule again so the popup is placed from the settled position.
	 */
	private final void focusOnView(final HorizontalScrollView scroll, final View view, final Certificate.Module mdl){
	    new Handler().post(new Runnable() {
	            @Override
	            public void run() {
					int vLeft = view.getLeft();
					int vRight = view.getRight();
					int sWidth = scroll.getWidth();
					// Scroll target is (left + right - strip width) / 2; for example, left 600,
					// right 800 and width 720 give 340.
					scroll.smoothScrollTo((vLeft+vRight - sWidth) / 2, 0);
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
