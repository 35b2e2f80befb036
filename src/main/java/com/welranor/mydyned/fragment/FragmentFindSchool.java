/*
 * Shows the schools of one SchoolCountry taken from the fragment arguments, lets the user filter
 * them by name as they type, and opens a web page, a detail screen or a map screen for them. When
 * the country's isEurope() is true the schools are drawn as one flat list; otherwise they are
 * grouped under collapsible owner headers. Text changes call doSearch or cancelSearch, and both
 * rebuild the rows inside llSchool; the onSearch and searchResult fields carry search state
 * between calls. Non-Europe school taps fetch the school detail through NHttpTask. The result then
 * goes to a Google or a Baidu activity, chosen by the stored map preference, or a chooser dialog
 * is shown when no preference is stored.
 */
package com.welranor.mydyned.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welranor.mydyned.ActivityFindSchool;
import com.welranor.mydyned.ActivityFindSchoolBaidu;
import com.welranor.mydyned.ActivitySchoolDetail;
import com.welranor.mydyned.ActivitySchoolDetailBaidu;
import com.welranor.mydyned.R;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.AsyncHttpTask.MObserver;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.School;
import com.welranor.mydyned.model.SchoolCountry;
import com.welranor.mydyned.model.SchoolOwner;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.JImageLoader;
import com.welranor.mydyned.utils.LocationUtil;
import com.welranor.mydyned.utils.Setting;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint({ "SetJavaScriptEnabled", "InflateParams", "DefaultLocale" })
public class FragmentFindSchool extends Fragment {

	// Key under which newInstance stores the country and onCreate reads it back, so both sides
	// must use this same constant.
	private static final String EXTRA_SCHOOL_COUNTRY = "com.welranor.mydyned.fragment.FragmentFindSchool.EXTRA_SCHOOL_COUNTRY";
	
	private EditText edtSearch;
	private LinearLayout llSchool;	
	private TextView txtShowInMap;
	private TextView txtCancelSearch;
	
	private Context mContext;
	
	private View parentView;	
	// True after doSearch has run since the last cancelSearch. It lets the watcher skip
	// cancelSearch when the box is emptied while no search is shown, and lets doSearch skip
	// redrawing identical results.
	private boolean onSearch = false;
	
	// Assigned only inside the runnable posted by showLoadingDialog, so it stays null until the
	// first show has run.
	private ProgressDialog mLoadingDialog;
	// Created in onCreate; show and dismiss of the loading dialog are both posted through it, so
	// they run in the order they were requested.
	private Handler mHandler;
		
	private SchoolCountry mSchoolCountry;
	// Last list drawn by populateSearchResult; doSearch compares fresh matches with it through
	// ArrayList.equals, which checks size and then each element in order with School.equals.
	private ArrayList<School> searchResult;
	
	// The country travels as a Serializable inside the arguments Bundle, so a fragment the system
	// recreates reads the same country back in onCreate.
	public static FragmentFindSchool newInstance(SchoolCountry sc) {
		FragmentFindSchool pageFragment = new FragmentFindSchool();
		Bundle args = new Bundle();
        args.putSerializable(EXTRA_SCHOOL_COUNTRY, sc);
        pageFragment.setArguments(args);
        
		return pageFragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getActivity();
		mHandler = new Handler();	
		searchResult = new ArrayList<School>();
		
		// Without arguments mSchoolCountry stays null and onViewCreated draws no rows.
		if(this.getArguments() != null){
			mSchoolCountry = (SchoolCountry) this.getArguments().getSerializable(EXTRA_SCHOOL_COUNTRY);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_find_school,
				container, false);
		
		llSchool = (LinearLayout) parentView.findViewById(R.id.llSchool);
		edtSearch = (EditText) parentView.findViewById(R.id.edtSearch);
		
		txtShowInMap = (TextView) parentView.findViewById(R.id.txtShowInMap);
		txtCancelSearch = (TextView) parentView.findViewById(R.id.txtCancelSearch);
			
		// Runs on every edit. Typing "ab" calls doSearch("a") and then doSearch("ab"); clearing
		// the box, or leaving only spaces, calls cancelSearch only while onSearch is true.
		// doSearch receives the untrimmed text, so "ab " matches only names containing "AB ".
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().trim().equals("")){
					if(onSearch)
						cancelSearch();
				}else{
					doSearch(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		// Clearing the text fires the watcher with an empty string, which restores the normal list
		// through cancelSearch; the keyboard is then hidden. The action is passed to
		// ActivityUtils.getScaleAnim as a Runnable, and the returned animation is started on the
		// tapped view.
		txtCancelSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
				
					@Override
					public void run() {
						edtSearch.setText("");
						InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
							      Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
					}
				});
				
				v.startAnimation(anim);
			}
		});
		
		txtShowInMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
				
					@Override
					public void run() {
						// An empty preference opens the chooser. "Google", in any letter case,
						// opens ActivityFindSchool, and any other stored value opens the Baidu
						// screen. Each screen receives the country's full school list.
						if(Setting.getInstance(mContext).getMap().equals("")){
							showMapChooser(mSchoolCountry.getAllListSchool());
						}else{							
							if(Setting.getInstance(mContext).getMap().equalsIgnoreCase("Google")){
								Intent i = new Intent(getActivity(), ActivityFindSchool.class);
								i.putExtra(ActivityFindSchool.EXTRA_SCHOOL_LIST, mSchoolCountry.getAllListSchool());
								startActivity(i);
							}else{
								Intent i = new Intent(getActivity(), ActivityFindSchoolBaidu.class);
								i.putExtra(ActivityFindSchoolBaidu.EXTRA_SCHOOL_LIST, mSchoolCountry.getAllListSchool());								
								startActivity(i);
							}						
						}
					}
				});
				
				v.startAnimation(anim);
			}
		});
		
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Same branch as cancelSearch, so the first screen and a cancelled search look the same.
		if(mSchoolCountry != null){
			if(mSchoolCountry.isEurope())
				populateSchoolList();
			else
				populateListOwner();
		}
	}
	
	// searchResult gets its own copy of the matches, and all rows are built again from scratch.
	private void populateSearchResult(ArrayList<School> aList){
		searchResult = new ArrayList<School>(aList);
		llSchool.removeAllViews();
		for(int i=0;i<aList.size();i++){
			llSchool.addView(generateItemSchool(aList.get(i)));
		}
	}
	
	// Flattens the schools of every owner, owner by owner in list order, into rows without owner
	// headers.
	private void populateSchoolList(){
		llSchool.removeAllViews();
		
		for(int i=0;i<mSchoolCountry.getOwnerList().size();i++){
			SchoolOwner scOwner = mSchoolCountry.getOwnerList().get(i);
			for(int j=0;j<scOwner.getListSchool().size();j++){
				llSchool.addView(generateItemSchool(scOwner.getListSchool().get(j)));
			}
		}
	}
	
	private void populateListOwner(){
		llSchool.removeAllViews();
		//onCreateView sudah membuat llSchool
		for(int i=0;i<mSchoolCountry.getOwnerList().size();i++){			
			llSchool.addView(generateItemOwner(i));
		}
	}
	
	// Builds one owner header with its school rows nested under it. Every school row is built now,
	// even while the group is collapsed; the header tap only toggles visibility.
	private LinearLayout generateItemOwner(int position){
		final LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_owner_school, null, false);
				
		LinearLayout llOwner = (LinearLayout) view.findViewById(R.id.llOwner);
		final LinearLayout llSchoolList = (LinearLayout) view.findViewById(R.id.llSchoolList);
		final View imgTriangle = view.findViewById(R.id.imgTriangle);
		final View imgDropDown = view.findViewById(R.id.imgDropDown);
		
		TextView name = (TextView) view.findViewById(R.id.txtOwnerName);
				
		final SchoolOwner owner = mSchoolCountry.getOwnerList().get(position);		
		name.setText(owner.getName());
		
		llOwner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only GONE counts as closed, so a list that is INVISIBLE is hidden again by the
				// next tap rather than shown.
				boolean show = (llSchoolList.getVisibility() == View.GONE);
				
				if(show){
					llSchoolList.setVisibility(View.VISIBLE);
					imgTriangle.setVisibility(View.VISIBLE);
					imgDropDown.setBackgroundResource(R.drawable.arrow_up);
				}else{
					llSchoolList.setVisibility(View.GONE);
					imgTriangle.setVisibility(View.GONE);
					imgDropDown.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		
		for(int i=0;i<owner.getListSchool().size();i++){
			llSchoolList.addView(generateItemSchool(owner.getListSchool().get(i)));
		}
		
		return view;
	}
	
	// Picks the row form from the school's own isEurope(). Europe rows show the website under the
	// name, have a white background and no icon, and a tap opens getUrl() with ACTION_VIEW. Other
	// rows show the city, load the logo, and a tap fetches the detail.
	private LinearLayout generateItemSchool(final School sc){
		final LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_school, null, false);		
		ImageView imgIcon = (ImageView) view.findViewById(R.id.imgSchoolIcon);
		
		TextView txtSchoolName = (TextView) view.findViewById(R.id.txtSchoolName);
		TextView txtSchoolCity = (TextView) view.findViewById(R.id.txtSchoolCity);
		
		if(sc.isEurope()){
			imgIcon.setVisibility(View.GONE);
			view.setBackgroundColor(getResources().getColor(android.R.color.white));
			
			txtSchoolName.setText(sc.getName());
			txtSchoolCity.setText(sc.getWebsite());
			view.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
					
						@Override
						public void run() {							
							String url = sc.getUrl();
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(browserIntent);
						}
					});
					
					v.startAnimation(anim);
				}
			});
		}else{
			txtSchoolName.setText(sc.getName());
			txtSchoolCity.setText(sc.getCity());
			
			view.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
					
						@Override
						public void run() {
							loadSchoolDetail(sc);
						}
					});
					
					v.startAnimation(anim);
				}
			});
			
			// A logo URL made only of whitespace counts as missing and hides the icon.
			if(sc.getUrlLogo().trim().equals(""))
				imgIcon.setVisibility(View.GONE);
			else
				JImageLoader.displayImage(sc.getUrlLogo(), imgIcon, JImageLoader.KDefaultOptions);
		}
		
		return view;
	}
	
	// Shows the loading dialog, then posts the school id as "id" and calls getSchoolDetail.
	// OnComplete dismisses the dialog first on every path. If there is no network it shows an info
	// dialog; a 200 status is parsed and routed like the map button; any other status gives a
	// server toast.
	private void loadSchoolDetail(final School aSc){
		showLoadingDialog(getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(mContext, new MObserver() {
			
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				dismissLoadingDialog();
				
				if (!AppUtils.IsNetworkConnected(mContext)) {
					ActivityUtils.showInfoDialog(mContext, mContext.getResources().getString(R.string.error_no_internet), new OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog) v.getTag()).dismiss();
						}
					});
					return;
				} else {
					if (aResponse.Status() == 200) {
						try {							
							String content = new String(aResponse.Content());
							// Parsing uses the tapped school's country name and isEurope, so the
							// detail object carries the same values as the row.
							School sc = School.parseSchoolObject(content, aSc.getCountryName(), aSc.isEurope());
													
							if(Setting.getInstance(mContext).getMap().equals("")){
								showMapChooser(sc);
							}else{							
								if(Setting.getInstance(mContext).getMap().equalsIgnoreCase("Google")){
									Intent i = new Intent(mContext, ActivitySchoolDetail.class);
									i.putExtra(ActivitySchoolDetail.EXTRA_SCHOOL_DETAIL, sc);
									startActivity(i);
								}else{
									Intent i = new Intent(mContext, ActivitySchoolDetailBaidu.class);
									i.putExtra(ActivitySchoolDetailBaidu.EXTRA_SCHOOL_DETAIL, sc);
									startActivity(i);
								}						
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							ActivityUtils.showToastShort(mContext, getResources().getString(R.string.error_unknown));
						}
					} else {
						ActivityUtils.showToastShort(mContext, getResources().getString(R.string.error_server_not_found));
					}
				}
			}
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask) {				
			}
		});
		
		// The id is sent as its decimal string, for example 42 becomes "42".
		mTask.addPostParam("id", String.valueOf(aSc.getId()));
		mTask.getSchoolDetail();
	}
	
	// Compares each name with the keyword after upper-casing both, in the default locale, across
	// all owners. For example "lon" becomes "LON", which is found in "LONDON ACADEMY". Matches are
	// always shown as a flat list, even for grouped countries.
	private void doSearch(String keyword){
		ArrayList<School> newSearchResult = new ArrayList<School>();
		for(int i=0;i<mSchoolCountry.getOwnerList().size();i++){
			SchoolOwner scOwner = mSchoolCountry.getOwnerList().get(i);
			for(int j=0;j<scOwner.getListSchool().size();j++){
				if(scOwner.getListSchool().get(j).getName().toUpperCase().contains(keyword.toUpperCase()))
					newSearchResult.add(scOwner.getListSchool().get(j));
			}
		}
		
		// The first search always redraws because onSearch is still false, and that replaces the
		// grouped or flat starting list.
		if(onSearch && searchResult.equals(newSearchResult)){
			// results unchanged, keep the current list
		}else{
			populateSearchResult(newSearchResult);
		}
			
		onSearch = true;
	}
	
	// searchResult is left as it is, but onSearch goes false, so the next doSearch redraws anyway.
	private void cancelSearch(){
		if(mSchoolCountry != null){
			if(mSchoolCountry.isEurope())
				populateSchoolList();
			else
				populateListOwner();
		}
		
		onSearch = false;
	}
	
	// Dialog with a map radio group and a "make default" checkbox; an outside touch does not close
	// it. If the box is ticked, "Google" or "Baidu" is saved when the selected label, lower-cased,
	// contains that word, and later taps then skip this dialog. Choosing Google needs Google Play
	// Services, otherwise their dialog is shown; the detail opens only when LocationUtil's country
	// code is not "cn". Any label without "google" opens the Baidu detail.
	private void showMapChooser(final School sc){
		View v = LayoutInflater.from(mContext).inflate(R.layout.map_dialog_chooser, null);		
		final RadioGroup rbMap = (RadioGroup) v.findViewById(R.id.radioGroupMap);
		final CheckBox cbDefault = (CheckBox) v.findViewById(R.id.cbDefault);
		
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(mContext.getResources().getString(R.string.dialog_title_show_map_using));
		alertDialog.setView(v);
		
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, mContext.getResources().getString(R.string.button_show_map), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	String radiovalue = ((RadioButton) v.findViewById(rbMap.getCheckedRadioButtonId())).getText().toString().toLowerCase(Locale.getDefault());
		    	if(cbDefault.isChecked()){
		    		if(radiovalue.contains("Google".toLowerCase(Locale.getDefault()))){
		    			Setting.getInstance(mContext).setDefaultMap("Google");
		    		}else if(radiovalue.contains("Baidu".toLowerCase(Locale.getDefault()))){
		    			Setting.getInstance(mContext).setDefaultMap("Baidu");
		    		}
		    	}
		    	
		    	if(radiovalue.contains("Google".toLowerCase())){
		    		if(AppUtils.IsGooglePlayServiceInstalled(getActivity())){		    			
		    			if(!LocationUtil.getCountryCode().equalsIgnoreCase("cn")){	
		    				Intent i = new Intent(mContext, ActivitySchoolDetail.class);
							i.putExtra(ActivitySchoolDetail.EXTRA_SCHOOL_DETAIL, sc);
							startActivity(i);
		    			}
					}else{
						ActivityUtils.showGooglePlayServiceDialog(mContext);
					}	    		
		    	}else{
		    		Intent i = new Intent(mContext, ActivitySchoolDetailBaidu.class);
					i.putExtra(ActivitySchoolDetailBaidu.EXTRA_SCHOOL_DETAIL, sc);
					startActivity(i);
		    	}		    	
		    	
		    	// Closed only after the launch logic has run.
		    	alertDialog.dismiss();
		    }
		});
		
		alertDialog.show();
	}
	
	// Same dialog and saving rule as the single-school version. Choosing Google here opens the
	// list map directly, with no Play Services or country checks. Both branches send the country's
	// full list.
	private void showMapChooser(final ArrayList<School> aListSchool){
		View v = LayoutInflater.from(mContext).inflate(R.layout.map_dialog_chooser, null);		
		final RadioGroup rbMap = (RadioGroup) v.findViewById(R.id.radioGroupMap);
		final CheckBox cbDefault = (CheckBox) v.findViewById(R.id.cbDefault);
		
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(mContext.getResources().getString(R.string.dialog_title_show_map_using));
		alertDialog.setView(v);
		
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, mContext.getResources().getString(R.string.button_show_map), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	String radiovalue = ((RadioButton) v.findViewById(rbMap.getCheckedRadioButtonId())).getText().toString().toLowerCase(Locale.getDefault());
		    	if(cbDefault.isChecked()){
		    		if(radiovalue.contains("Google".toLowerCase(Locale.getDefault()))){
		    			Setting.getInstance(mContext).setDefaultMap("Google");
		    		}else if(radiovalue.contains("Baidu".toLowerCase(Locale.getDefault()))){
		    			Setting.getInstance(mContext).setDefaultMap("Baidu");
		    		}
		    	}
		    	
		    	if(radiovalue.contains("Google".toLowerCase())){
		    		Intent i = new Intent(getActivity(), ActivityFindSchool.class);
					i.putExtra(ActivityFindSchool.EXTRA_SCHOOL_LIST, mSchoolCountry.getAllListSchool());
					startActivity(i);
		    	}else{
		    		Intent i = new Intent(getActivity(), ActivityFindSchoolBaidu.class);
					i.putExtra(ActivityFindSchoolBaidu.EXTRA_SCHOOL_LIST, mSchoolCountry.getAllListSchool());								
					startActivity(i);
		    	}		    	
		    	
		    	alertDialog.dismiss();
		    }
		});
		
		alertDialog.show();
	}
	
	// Posting keeps the dialog work on the handler's thread, and because it shares a queue with
	// dismissLoadingDialog, a dismiss requested later always runs after this show.
	private void showLoadingDialog(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoadingDialog = ProgressDialog.show(mContext, getResources().getString(R.string.app_name), message);
			}
		});
	}

	private void dismissLoadingDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// A dismiss that runs before any show has run finds mLoadingDialog null and does
				// nothing.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
			}
		});
	}
}
