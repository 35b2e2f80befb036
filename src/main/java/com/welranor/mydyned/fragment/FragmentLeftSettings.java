/*
 * Builds the settings page, where each row opens another screen and two rows wait for a result.
 * The app-language picker reports whether the language changed. If it did, changeLanguage applies
 * the saved language to the default locale and the resources, and the main activity is asked to
 * show home. The default-map row opens a generic list picker with the current choice preselected;
 * the returned position is saved through Setting and the label is refreshed. posMap ties the saved
 * value to the picker's list index across both steps.
 */
package com.welranor.mydyned.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.mydyned.ActivityAbout;
import com.welranor.mydyned.ActivityDynamicListPicker;
import com.welranor.mydyned.ActivityMain;
import com.welranor.mydyned.ActivityOSL;
import com.welranor.mydyned.ActivityPickAppLanguage;
import com.welranor.mydyned.ActivityPickMediaLanguage;
import com.welranor.mydyned.ActivityWebView;
import com.welranor.mydyned.R;
import com.welranor.mydyned.utils.PreferencesUtil;
import com.welranor.mydyned.utils.Setting;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentLeftSettings extends Fragment {

	private View parentView;
	private LinearLayout llMediaLanguage, llAppLanguage, llDefaultMap;
	private LinearLayout llFaq, llAbout, llOSL, llContact;
	private TextView txtSelectedMap;
	private ImageView imgEmptyMap;
	/**
	 * Distinct codes let onActivityResult tell which picker returned.
	 */
	private static final int REQ_CODE_CHOOSE_MAP = 201, REQ_CODE_CHOOSE_APP_LANGUAGE = 202;
	/**
	 * Index of the saved map in the picker list: -1 when none is saved, 0 for the first entry and
	 * 1 for any other saved value.
	 */
	int posMap;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_setting, container, false);	
		llMediaLanguage = (LinearLayout) parentView.findViewById(R.id.llMediaLanguage);
		llMediaLanguage.setOnClickListener(clickListener);
		llAppLanguage = (LinearLayout) parentView.findViewById(R.id.llAppLanguage);
		llAppLanguage.setOnClickListener(clickListener);
		llDefaultMap = (LinearLayout) parentView.findViewById(R.id.llDefaultMap);
		llDefaultMap.setOnClickListener(clickListener);
		llFaq = (LinearLayout) parentView.findViewById(R.id.llFaq);
		llFaq.setOnClickListener(clickListener);
		llAbout = (LinearLayout) parentView.findViewById(R.id.llAbout);
		llAbout.setOnClickListener(clickListener);
		llOSL = (LinearLayout) parentView.findViewById(R.id.llOSL);
		llOSL.setOnClickListener(clickListener);
		llContact = (LinearLayout) parentView.findViewById(R.id.llContact);
		llContact.setOnClickListener(clickListener);
		txtSelectedMap = (TextView) parentView.findViewById(R.id.txtSelectedMap);
		imgEmptyMap = (ImageView) parentView.findViewById(R.id.imgEmptyMap);
		
		// With an empty saved map the label stays hidden and posMap stays -1. A stored value equal
		// to the first name gives 0, and any other string gives 1.
		posMap = -1;
		if(!Setting.getInstance(getActivity()).getMap().equals("")) {
			if(Setting.getInstance(getActivity()).getMap().equals("Google")) {
				posMap = 0;
				txtSelectedMap.setText("Google Map");
			} else {
				posMap = 1;
				txtSelectedMap.setText("Baidu Map");
			}
			txtSelectedMap.setVisibility(View.VISIBLE);
			imgEmptyMap.setVisibility(View.GONE);
		}
		
		return parentView;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.llMediaLanguage) {
				Intent i = new Intent(getActivity(), ActivityPickMediaLanguage.class);
				startActivity(i);
			} else if(v.getId()==R.id.llAppLanguage) {
				Intent i = new Intent(getActivity(), ActivityPickAppLanguage.class);
				// Started for a result, so the picker can report whether the language changed.
				startActivityForResult(i, REQ_CODE_CHOOSE_APP_LANGUAGE);
			} else if(v.getId()==R.id.llDefaultMap) {
				// The list order must match posMap: index 0 is the first name and 1 the second,
				// the same mapping onActivityResult uses to save the choice.
				ArrayList<String> listMap = new ArrayList<String>();
				listMap.add("Google");
				listMap.add("Baidu");
				openChooser(REQ_CODE_CHOOSE_MAP, "Default Map Viewer", posMap, listMap);
			} else if(v.getId()==R.id.llFaq) {
				Intent i = new Intent(getActivity(), ActivityWebView.class);
				i.putExtra(ActivityWebView.EXTRA_URL, "http://company.example/us/main/connect/faq/approach-and-theory");
				i.putExtra(ActivityWebView.EXTRA_TITLE, "FAQ");
				startActivity(i);
			} else if(v.getId()==R.id.llAbout) {
				Intent i = new Intent(getActivity(), ActivityAbout.class);
				startActivity(i);
			} else if(v.getId()==R.id.llOSL) {
				Intent i = new Intent(getActivity(), ActivityOSL.class);
				startActivity(i);
			} else if(v.getId()==R.id.llContact){
				Intent i = new Intent(getActivity(), ActivityWebView.class);
				i.putExtra(ActivityWebView.EXTRA_URL, "http://company.example/us/main/connect");
				i.putExtra(ActivityWebView.EXTRA_TITLE, "Contact");
				startActivity(i);
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// resultCode is not checked; each case reads what it needs straight from data.
		switch(requestCode) {
		case REQ_CODE_CHOOSE_APP_LANGUAGE:
			try {
				// If the picker returned no intent, data is null, this call throws, and the catch
				// leaves the language as it was.
				boolean onChange = data.getBooleanExtra(ActivityPickAppLanguage.EXTRA_ON_CHANGE, false);
				if(onChange) {
					// The locale is applied before showHome, so the home screen is built with
					// resources in the new language.
					changeLanguage();
					((ActivityMain)getActivity()).showHome(true);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
			
		case REQ_CODE_CHOOSE_MAP:
			try {
				// A reply without the position extra keeps the current posMap. Position 0 saves
				// the first name and any other value saves the second.
				posMap = data.getIntExtra(ActivityDynamicListPicker.EXTRA_SELECTED_POSITION, posMap);
				Setting.getInstance(getActivity()).setDefaultMap((posMap==0?"Google":"Baidu"));
					// The label is set from the value read back from Setting, so it shows what was
					// actually stored.
					if(Setting.getInstance(getActivity()).getMap().equals("Google")) {
						txtSelectedMap.setText("Google Map");
					} else {
						txtSelectedMap.setText("Baidu Map");
					}
					txtSelectedMap.setVisibility(View.VISIBLE);
					imgEmptyMap.setVisibility(View.GONE);
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private void openChooser(final int aRequestCode, final String aTitle, final int aSelectedPosition, final ArrayList<String> aList) {
		 Intent i = new Intent(getActivity(), ActivityDynamicListPicker.class);
		 i.putExtra(ActivityDynamicListPicker.EXTRA_TITLE, aTitle);
		 // ArrayList matches the Serializable overload of putExtra, so the list travels as a
		 // serialized extra.
		 i.putExtra(ActivityDynamicListPicker.EXTRA_LIST, aList);
		 i.putExtra(ActivityDynamicListPicker.EXTRA_SELECTED_POSITION, aSelectedPosition);
		 startActivityForResult(i, aRequestCode);
	}
	
	private void changeLanguage() {
		 // The saved app-language code becomes a Locale. It is set as the JVM default and pushed
		 // into the activity's resources, so strings loaded afterwards use it.
		 Locale locale = new Locale(PreferencesUtil.getInstance(getActivity()).getAppLanguage());
		 Locale.setDefault(locale);
		 Configuration config = new Configuration();
		 config.locale = locale;
		 getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
	}
	
}
