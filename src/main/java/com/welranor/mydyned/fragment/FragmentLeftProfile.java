/*
 * Runs a profile editing screen with two tabs. The first tab edits personal details and the
 * avatar; the second enters pro account credentials and a server. onCreate reads the profile and
 * the country and language lists from the arguments, or falls back to stored preferences, and
 * resolves the starting positions. It also parses the birthdate and preloads the server list.
 * Every clickable view shares one listener. Choosers report back through onActivityResult, which
 * updates the shared pos fields and selectedIdServer. The submit button then reads those fields to
 * build the request for whichever tab is active.
 */
package com.welranor.mydyned.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.mydyned.ActivityChangePassword;
import com.welranor.mydyned.ActivityDynamicListPicker;
import com.welranor.mydyned.ActivityMain;
import com.welranor.mydyned.R;
import com.welranor.mydyned.http.AsyncHttpTask;
import com.welranor.mydyned.http.FileUploaderTask;
import com.welranor.mydyned.http.NHttpResponse;
import com.welranor.mydyned.http.NHttpTask;
import com.welranor.mydyned.model.Country;
import com.welranor.mydyned.model.Language;
import com.welranor.mydyned.model.Profile;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.ImagePickerUtil;
import com.welranor.mydyned.utils.ImageUtil;
import com.welranor.mydyned.utils.JImageLoader;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps the form's selections as plain index fields, so the lists they point into
 * must not be reordered after onCreate.
 */
@SuppressLint("DefaultLocale")
public class FragmentLeftProfile extends Fragment
{
	// Bundle key that is used to pass data to this fragment.
	public static final String ARG_PROFILE = "com.welranor.mydyned.fragment.FragmentLeftProfile.ARG_PROFILE";
	/**
	 * The value is stored with putSerializable and read back in onCreate with an unchecked cast,
	 * so it must be an ArrayList of Country.
	 */
	public static final String ARG_COUNTRY_LIST = "com.welranor.mydyned.fragment.FragmentLeftProfile.ARG_COUNTRY_LIST";
	public static final String ARG_LANGUAGE_LIST = "com.welranor.mydyned.fragment.FragmentLeftProfile.ARG_LANGUAGE_LIST";
	
	// Request code for starting activity for result.
	private static final int REQ_CODE_CHOOSE_COUNTRY = 101;
	/**
	 * These codes share one switch in onActivityResult with the image picker codes, so each value
	 * must differ from ImagePickerUtil.REQ_CAMERA, ImagePickerUtil.REQ_SDCARD and 203, or the
	 * switch will not compile.
	 */
	private static final int REQ_CODE_CHOOSE_GENDER = 102;
	private static final int REQ_CODE_CHOOSE_LANGUAGE = 103;
	private static final int REQ_CODE_CHOOSE_PRO_SERVER = 104;
	
	// Component in fragment..
	private ImageView imgAvatar;
	/**
	 * The two buttons act as tabs: the click handler keeps exactly one of them selected and shows
	 * only the matching detail layout.
	 */
	private Button btnInfo,btnWelranorPro;
	private LinearLayout llDetailWelranor, llDetailWelranorPro;
	private TextView txtProfileName,txtProfileRole;
	private EditText edtProfileEmail,edtProfileName;
	private TextView txtChangePassword,txtProfileGender, txtProfileDoB,txtProfileCountry;
	private EditText edtProfileCity;
	private TextView txtProfileLanguage, txtProfileCountryCode;
	private EditText edtPhone, edtIdWelranorPro, edtPasswordWelranorPro;
	/**
	 * txtSelectedServer's text doubles as the check for whether a server is chosen in
	 * validateInputWelranorPro.
	 */
	private TextView txtUpdateProfile,txtChangeServer,txtSelectedServer;
	
	// year, month and day for choosing date of birth.
	private int year , month, day;
	
	// Holds data of Profile, Country list, and Language list.
	private Profile mProfile;
	private ArrayList<Country> listCountry;
	private ArrayList<Language> listLanguage;
	
	// Context.
	private Context mContext;
	
	/**
	 * selectedIdServer is set from the chooser result and from the preloaded match in
	 * getProServerList.
	 */
	private String selectedCountry, selectedLanguage, selectedIdServer = "";
	/**
	 * The fields index listCountry, the two-entry gender list (0 male, 1 female), listLanguage,
	 * and the parallel server lists. They start at 0 until a match or a chooser result sets them.
	 */
	int posCountry,posGender,posLanguage,posServer;
	/**
	 * serverIdList and serverNameList are filled together in getProServerList, so the same index
	 * always names the same server in both.
	 */
	private ArrayList<String> serverIdList = new ArrayList<>();
	private ArrayList<String> serverNameList = new ArrayList<>();
	
	// Reference for View.
	private View parentView;
	
	// Custom Shared Preference Helper.
	private PreferencesUtil myPref;
	
	/**
	 * Set only by an image picker result; uploadAvatar converts this bitmap, not the scaled copy
	 * shown on screen, into the uploaded file.
	 */
	private Bitmap bitmap; // hold avatar image.
	
	/**
	 * Decides what the submit button does: false posts the personal profile, true validates and
	 * posts the pro credentials.
	 */
	boolean onWelranorPro = false;	
	/**
	 * @param aProfile Data of Profile.
	 * @param aListCountry itemList Data for Country.
	 * @param aListLanguage itemList Data for Language.
	 * @return A new instance of fragment FragmentLeftProfile.
	 */
	public static FragmentLeftProfile newInstance(Profile aProfile, ArrayList<Country> aListCountry, ArrayList<Language> aListLanguage)
	{
		// A fragment is built through this factory so the data survives recreation inside its
		// arguments bundle.
		FragmentLeftProfile pageFragment = new FragmentLeftProfile();
		
		Bundle args = new Bundle();
		args.putSerializable(ARG_PROFILE, aProfile);
		args.putSerializable(ARG_COUNTRY_LIST, aListCountry);
		args.putSerializable(ARG_LANGUAGE_LIST, aListLanguage);
		pageFragment.setArguments(args);
		
		return pageFragment;
	}

	// Handler
	private Handler mHandler;
	
	// Progress dialog instance to show loading process.
	private ProgressDialog mLoadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The host activity serves as context; updateProfile and uploadAvatar later cast it to
		// ActivityMain, so the host must be that class.
		mContext = getActivity();
		
		// Initialize handler.
		mHandler = new Handler();
		
		myPref = PreferencesUtil.getInstance(mContext);
		
		// Without arguments, the profile is rebuilt from the stored name and role title, and both
		// lists are left empty.
		if(getArguments() != null)
		{
			mProfile = (Profile) getArguments().getSerializable(ARG_PROFILE);
			listCountry = (ArrayList<Country>) getArguments().getSerializable(ARG_COUNTRY_LIST);
			listLanguage = (ArrayList<Language>) getArguments().getSerializable(ARG_LANGUAGE_LIST);
		}
		else
		{
			mProfile = new Profile();
			mProfile.setName(myPref.getName());
			mProfile.setRoleTitle(myPref.getRoleTitle());
			listCountry = new ArrayList<>();
			listLanguage = new ArrayList<>();
		}
		
		// Selections start empty, so the fallbacks inside the loops can tell whether any entry
		// matched.
		selectedCountry = "";
		selectedLanguage = "";
		// posGender takes the profile's gender code; onActivityResult shows 0 as male and any
		// other value as female.
		posGender = mProfile.getGenderCode();
		
		// The country is matched by its code against the stored country code, ignoring case, and a
		// later match overwrites an earlier one. For example, with codes ID, US, SG and a stored
		// "us", posCountry becomes 1. With a stored "FR", the first country's name is shown and
		// posCountry stays 0.
		for(int i=0;i<listCountry.size();i++)
		{
			if(listCountry.get(i).getCountryCode().equalsIgnoreCase(myPref.getCountryCode()))
			{
				selectedCountry = listCountry.get(i).getName();
				posCountry = i;
			}
			
			// The fallback runs inside the last iteration, so an empty list never reaches get(0)
			// and leaves selectedCountry as "".
			if(i == listCountry.size()-1)
			{
				if(selectedCountry.equals(""))
					selectedCountry = listCountry.get(0).getName();
			}
		}
		
		// Unlike the country, the language code is compared with equals, so case must match
		// exactly; the same first-entry fallback applies.
		for(int i=0;i<listLanguage.size();i++)
		{
			if(mProfile.getLanguage().equals(listLanguage.get(i).getCode()))
			{
				selectedLanguage = listLanguage.get(i).getName();
				posLanguage = i;
			}
			
			if(i == listLanguage.size()-1)
			{
				if(selectedLanguage.equals(""))
					selectedLanguage = listLanguage.get(0).getName();
			}
		}
		
		// The birthdate must be three dash-separated numbers: "1990-07-15" gives year 1990, month
		// 6 and day 15. The month is made zero-based for DatePickerDialog. Fewer parts or
		// non-numeric parts make the index or parseInt throw here.
		String[] dates = mProfile.getBirthdate().split("-");
		
		year = Integer.parseInt(dates[0]);
		month = Integer.parseInt(dates[1]) -1;
		day = Integer.parseInt(dates[2]);
		// The server list is preloaded without opening the chooser, so the saved server can be
		// matched and its name shown before the user opens the pro tab.
		getProServerList(false);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated unattached; the fragment manager adds it to the container.
		parentView = inflater.inflate(R.layout.fragment_profile, container, false);
		imgAvatar = (ImageView) parentView.findViewById(R.id.imgAvatar);
		btnInfo = (Button) parentView.findViewById(R.id.btnInfo);
		// The info tab starts selected, matching the initial false value of onWelranorPro.
		btnInfo.setSelected(true);
		btnWelranorPro = (Button) parentView.findViewById(R.id.btnWelranorPro);
		llDetailWelranor = (LinearLayout) parentView.findViewById(R.id.llDetailWelranor);
		llDetailWelranorPro = (LinearLayout) parentView.findViewById(R.id.llDetailWelranorPro);
		txtProfileName = (TextView) parentView.findViewById(R.id.txtProfileName);
		txtProfileRole = (TextView) parentView.findViewById(R.id.txtProfileRole);
		
		edtProfileEmail = (EditText) parentView.findViewById(R.id.edtProfileEmail);
		edtProfileName  = (EditText) parentView.findViewById(R.id.edtProfileName);
		txtChangePassword = (TextView) parentView.findViewById(R.id.txtChangePassword);
		txtProfileGender = (TextView) parentView.findViewById(R.id.txtProfileGender);
		txtProfileDoB = (TextView) parentView.findViewById(R.id.txtProfileDoB);
		txtProfileCountry = (TextView) parentView.findViewById(R.id.txtProfileCountry);
		edtProfileCity = (EditText) parentView.findViewById(R.id.edtProfileCity);
		txtProfileLanguage = (TextView) parentView.findViewById(R.id.txtProfileLanguage);
		
		txtProfileCountryCode = (TextView) parentView.findViewById(R.id.txtProfileCountryCode);
		edtPhone = (EditText) parentView.findViewById(R.id.edtProfilePhone);
		txtUpdateProfile = (TextView) parentView.findViewById(R.id.txtUpdateProfile);
		edtIdWelranorPro = (EditText) parentView.findViewById(R.id.edtIdWelranorPro);
		edtPasswordWelranorPro = (EditText) parentView.findViewById(R.id.edtPasswordWelranorPro);
		txtChangeServer = (TextView) parentView.findViewById(R.id.txtChangeServer);
		txtSelectedServer = (TextView) parentView.findViewById(R.id.txtSelectedServer);
		
		edtIdWelranorPro.setText(myPref.getProId());
		
		// The header shows the stored name and role, not the profile's, so the update callbacks
		// refresh it by writing preferences first.
		txtProfileName.setText(myPref.getName());
		txtProfileRole.setText(myPref.getRoleTitle());
		edtProfileEmail.setText(mProfile.getEmail());
		edtProfileName.setText(mProfile.getName());
		txtProfileGender.setText(mProfile.getGender(mContext));
		txtProfileDoB.setText(mProfile.getBirthdate());
		edtProfileCity.setText(mProfile.getCity());
		txtProfileCountry.setText(selectedCountry);
		
		txtProfileLanguage.setText(selectedLanguage);
		
		// The dial code is set only when a country matches the stored code. When onCreate fell
		// back to the first country, the layout's default dial code stays in place.
		for(int i=0;i<listCountry.size();i++)
			if(listCountry.get(i).getCountryCode().equalsIgnoreCase(myPref.getCountryCode()))
				txtProfileCountryCode.setText(listCountry.get(i).getDialCode());
		
		edtPhone.setText(mProfile.getMobileNo());
		
		// One listener serves every clickable view and dispatches on the view id.
		imgAvatar.setOnClickListener(clickListener);
		btnInfo.setOnClickListener(clickListener);
		btnWelranorPro.setOnClickListener(clickListener);
		txtChangePassword.setOnClickListener(clickListener);
		txtProfileGender.setOnClickListener(clickListener);
		txtProfileDoB.setOnClickListener(clickListener);
		txtProfileCountry.setOnClickListener(clickListener);
		txtProfileLanguage.setOnClickListener(clickListener);
		txtChangeServer.setOnClickListener(clickListener);
		txtUpdateProfile.setOnClickListener(clickListener);
		
		return parentView;
	}
	
	@Override
	public void onViewCreated(View view,  @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		try
		{
			// Any failure while loading the avatar is caught, so the rest of the form still works.
			JImageLoader.displayImage(mProfile.getAvatar(), imgAvatar, JImageLoader.KAvatarOptions);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created when the user picks an image source; onActivityResult uses it to decode the image
	 * picker results.
	 */
	private ImagePickerUtil imagePickerUtil;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Each chooser result is read from EXTRA_SELECTED_POSITION, defaulting to the current
		// position, and resultCode is not checked. If data is null, the call throws and the catch
		// leaves the previous selection in place.
		switch (requestCode)
		{
			case REQ_CODE_CHOOSE_COUNTRY:
				try
				{
					posCountry = data.getIntExtra(ActivityDynamicListPicker.EXTRA_SELECTED_POSITION, posCountry);
					// The returned position indexes listCountry directly, because the chooser list
					// was built in the same order.
					selectedCountry = listCountry.get(posCountry).getName();
					txtProfileCountry.setText(selectedCountry);
					txtProfileCountryCode.setText(listCountry.get(posCountry).getDialCode());
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case REQ_CODE_CHOOSE_GENDER:
				try
				{
					posGender = data.getIntExtra(ActivityDynamicListPicker.EXTRA_SELECTED_POSITION, posGender);
					// Only position 0 maps to the male label; every other value shows the female
					// label.
					txtProfileGender.setText(posGender == 0 ? mContext.getResources().getString(R.string.opt_gender_male):mContext.getResources().getString(R.string.opt_gender_female));
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case REQ_CODE_CHOOSE_LANGUAGE:
				try
				{
					posLanguage = data.getIntExtra(ActivityDynamicListPicker.EXTRA_SELECTED_POSITION, posLanguage);
					selectedLanguage = listLanguage.get(posLanguage).getName();
					txtProfileLanguage.setText(selectedLanguage);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			
			case REQ_CODE_CHOOSE_PRO_SERVER:
				try
				{
					posServer = data.getIntExtra(ActivityDynamicListPicker.EXTRA_SELECTED_POSITION, posServer);
					// The id and the name are taken at the same index from the two parallel lists.
					selectedIdServer = serverIdList.get(posServer);
					txtSelectedServer.setText(serverNameList.get(posServer));
					
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			// Image picker request codes.
			case ImagePickerUtil.REQ_CAMERA:
			case ImagePickerUtil.REQ_SDCARD:
			// All three codes are passed to imagePickerUtil, which decodes the result with the
			// maximum size from the profile_pic_max_size dimension.
			case 203:
				try
				{
					int imgSize = mContext.getResources().getDimensionPixelSize(R.dimen.profile_pic_max_size);
					bitmap = imagePickerUtil.getBitmapResult(requestCode, resultCode, data, imgSize);
					if (bitmap != null)
					{
						// The preview is scaled to the view's current size. If the view is not
						// laid out yet, a zero width or height makes createScaledBitmap throw, and
						// the catch skips the preview while bitmap stays set.
						int width = imgAvatar.getWidth();
						int height = imgAvatar.getHeight();
						Bitmap resizedbBitmap = Bitmap.createScaledBitmap(bitmap,  width, height, false);
						imgAvatar.setImageBitmap(resizedbBitmap);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Launches the list picker with a title, the option names and the preselected position.
	 * reqCode then routes the result back to the matching case in onActivityResult.
	 */
	private void openChooser(int reqCode, String aTitle, int selectedPos, ArrayList<String> aList)
	{
		Intent i = new Intent(mContext, ActivityDynamicListPicker.class);
		i.putExtra(ActivityDynamicListPicker.EXTRA_TITLE, aTitle);
		i.putExtra(ActivityDynamicListPicker.EXTRA_LIST, aList);
		i.putExtra(ActivityDynamicListPicker.EXTRA_SELECTED_POSITION, selectedPos);
		startActivityForResult(i, reqCode);
	}
	
	// Listener when a view is clicked.
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// The action is handed as a Runnable to ActivityUtils.getScaleAnim, and the resulting
			// animation starts on the clicked view.
			Animation anim = ActivityUtils.getScaleAnim(new Runnable()
			{
				@Override
				public void run()
				{
					switch (v.getId())
					{
					case R.id.imgAvatar:
						showImageSourceChooserDialog();
						
						break;
					
					// Switching tabs changes the submit label as well as the visible layout, so
					// the same button reads update or submit.
					case R.id.btnInfo:
						btnInfo.setSelected(true);
						btnWelranorPro.setSelected(false);
						onWelranorPro=false;
						llDetailWelranor.setVisibility(View.VISIBLE);
						llDetailWelranorPro.setVisibility(View.GONE);
						txtUpdateProfile.setText(mContext.getResources().getString(R.string.button_profile_update));
						break;
						
					case R.id.btnWelranorPro:
						btnInfo.setSelected(false);
						btnWelranorPro.setSelected(true);
						onWelranorPro=true;
						llDetailWelranor.setVisibility(View.GONE);
						llDetailWelranorPro.setVisibility(View.VISIBLE);
						txtUpdateProfile.setText(mContext.getResources().getString(R.string.button_label_submit));
						break;
						
					case R.id.txtChangeServer:
						// If no servers are loaded yet, the list is fetched with openChooser true,
						// so the chooser opens once the response arrives.
						if (serverNameList.size() > 0)
							openChooser(REQ_CODE_CHOOSE_PRO_SERVER, mContext.getResources().getString(R.string.label_chooser_server), posServer, serverNameList);
						else
							getProServerList(true);
						break;
						
					case R.id.txtChangePassword:
						startActivity(new Intent(mContext, ActivityChangePassword.class));
						break;
						
					case R.id.txtProfileGender:
						// The option order must stay male then female, because onActivityResult
						// and posGender use 0 for male.
						ArrayList<String> listGender = new ArrayList<>();
						listGender.add(mContext.getResources().getString(R.string.opt_gender_male));
						listGender.add(mContext.getResources().getString(R.string.opt_gender_female));
						openChooser(REQ_CODE_CHOOSE_GENDER, mContext.getResources().getString(R.string.label_chooser_gender), posGender, listGender);
						break;
					
					case R.id.txtProfileDoB:
						showDatePickerDialog();
						break;
						
					case R.id.txtProfileCountry:
						// Names are added in listCountry order so the returned position can index
						// listCountry; the language list below follows the same rule.
						ArrayList<String> list = new ArrayList<>();
					
						for(int i=0; i < listCountry.size(); i++)
							list.add(listCountry.get(i).getName());
						
						openChooser(REQ_CODE_CHOOSE_COUNTRY, mContext.getResources().getString(R.string.label_chooser_country), posCountry, list);
						break;
						
					case R.id.txtProfileLanguage:
						ArrayList<String> list2 = new ArrayList<>();
					
						for(int i=0; i < listLanguage.size(); i++)
							list2.add(listLanguage.get(i).getName());
						
						openChooser(REQ_CODE_CHOOSE_LANGUAGE, mContext.getResources().getString(R.string.label_chooser_language), posLanguage, list2);
						break;
						
					case R.id.txtUpdateProfile:
						// Only the pro tab validates before sending; the info tab submits the form
						// as it is.
						if(onWelranorPro)
						{
							
							if (validateInputWelranorPro())
							{
								updateProfilePro();
							}
						}
						else
						{
							updateProfile();
						}
						break;
					}
				}
			});
			
			v.startAnimation(anim);
		}
	};
	
	/**
	 * Shows the loading dialog, posts the form fields, and handles the JSON reply. On a true
	 * status it stores the country code and name and refreshes the header and the drawer. The
	 * server's message or error is shown, then the avatar upload starts.
	 */
	private void updateProfile()
	{
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
		NHttpTask mTask = new NHttpTask(getActivity(), new AsyncHttpTask.MObserver() {
			@Override
			public void OnCancelled(AsyncHttpTask aTask) {}
			
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				dismissLoadingDialog();
				// Connectivity is checked when the request completes, before the status code is
				// looked at.
				if(!AppUtils.IsNetworkConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(getActivity(), getActivity().getResources().getString(R.string.error_no_internet), new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							((Dialog)v.getTag()).dismiss();
						}
					});
				}
				else if (aResponse.Status() != 200)
				{
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
				}
				else
				{
					try
					{
						  hideKeyboard();
						  String content = new String(aResponse.Content());
						  JSONObject obj = new JSONObject(content);
						  boolean status = obj.getBoolean("status");
						  
						  String toast = null;

						  if (status) {
							  // Storing the country code makes the next onCreate preselect this
							  // country and its dial code.
							  myPref.setCountryCode(listCountry.get(posCountry).getCountryCode());
							  myPref.setName(edtProfileName.getText().toString());
							  txtProfileName.setText(myPref.getName());
							  
							  // refresh information on left drawer.
							  ((ActivityMain) mContext).reloadProfileName(myPref.getName());
							  
							  toast  = obj.getString("message");
						  } else {
							  toast  = obj.getString("error");
						  }
						  
						  if (toast != null) {
							  ActivityUtils.showInfoDialog(mContext, toast, new View.OnClickListener() {
								  @Override
								  public void onClick(View v) {
									  ((Dialog)v.getTag()).dismiss();
								  }
							  });
						  }

						  // uploadAvatar is reached after both true and false statuses, as long as
						  // the JSON parsed.
						  uploadAvatar();

					  }
					  catch (Exception e) {
						  e.printStackTrace();
					  }
					
					dismissLoadingDialog();
				}
			}
		});
		
		// Gender is taken from the displayed label: the male label sends "m" and any other text
		// sends "f".
		String gendervalue = txtProfileGender.getText().toString();
		String gender;
		
		if (gendervalue.equals(mContext.getResources().getString(R.string.opt_gender_male))) {
			gender = "m";
		} else {
			gender = "f";
		}
		String name=edtProfileName.getText().toString();
		try
		{
			name = new String(name.getBytes(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		    Log.e("utf8", "conversion", e);
		}
		
		// Country and language are sent as codes looked up through posCountry and posLanguage, so
		// those positions must be valid for their lists.
		mTask.addPostParam("app_key", myPref.getAppKey());
		mTask.addPostParam("name", name);
		mTask.addPostParam("country_iso", listCountry.get(posCountry).getCountryCode());
		mTask.addPostParam("city", edtProfileCity.getText().toString().trim());
		mTask.addPostParam("mobile_no", edtPhone.getText().toString().trim());
		mTask.addPostParam("birthdate", txtProfileDoB.getText().toString().trim());
		mTask.addPostParam("gender", gender);
		mTask.addPostParam("language", listLanguage.get(posLanguage).getCode());
		mTask.postUpdateProfile();
	}
	
	/**
	 * Update Welranor PRO profile.
	 */
	private void updateProfilePro()
	{
		// Posts the pro id, password and selected server id. On success it stores the id and
		// server for later preselection. In both outcomes it then reloads the profile to refresh
		// the role.
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(getActivity(), new AsyncHttpTask.MObserver() {
			@Override
			public void OnCancelled(AsyncHttpTask aTask) {}
			
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				dismissLoadingDialog();
				if(!AppUtils.IsNetworkConnected(getActivity()))
				{
					ActivityUtils.showInfoDialog(getActivity(), getActivity().getResources().getString(R.string.error_no_internet), new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							((Dialog)v.getTag()).dismiss();
						}
					});
				}
				else if (aResponse.Status() != 200)
				{
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_server_not_found));
				}
				else
				{
					try
					{
						  hideKeyboard();
						  String content = new String(aResponse.Content());
						  JSONObject obj = new JSONObject(content);
						  boolean status = obj.getBoolean("status");
						  
						  String toast = null;

						  if (status) {
							  // Saving the server id lets getProServerList match it and preselect
							  // it on the next load.
							  myPref.setProId(edtIdWelranorPro.getText().toString());
							  myPref.setProServerId(selectedIdServer);
							  
							  toast  = obj.getString("message");
						  } else {
							  toast  = obj.getString("error");
						  }
						  // Runs for both true and false statuses, so the role shown in the header
						  // follows whatever the server now reports.
						  loadProfile();
						  if (toast != null) {
							  ActivityUtils.showInfoDialog(mContext, toast, new View.OnClickListener() {
								  @Override
								  public void onClick(View v) {
									  ((Dialog)v.getTag()).dismiss();
								  }
							  });
						  }
					  }
					  catch (Exception e) {
						  e.printStackTrace();
					  }
				}
			}
		});
		
		mTask.addPostParam("app_key", myPref.getAppKey());
		// The id is the same field that validateInputWelranorPro checks as an email address.
		mTask.addPostParam("id", edtIdWelranorPro.getText().toString());
		mTask.addPostParam("pass", edtPasswordWelranorPro.getText().toString());
		mTask.addPostParam("server", selectedIdServer);
		mTask.postUpdateProfilePro();
	}
	
	/**
	 * Writes bitmap to a file named from the current time in milliseconds plus ".jpg" and posts it
	 * to account/update_picture. On a true status the returned avatar URL is stored and the drawer
	 * is refreshed. A false status shows the server message, and an unparsable reply shows a fixed
	 * toast.
	 */
	private void uploadAvatar() {
		FileUploaderTask task = new FileUploaderTask(mContext, new FileUploaderTask.InternetConnectionListener() {
			@Override
			public void onStart() {
				System.out.println("start uploading image");
			}
			
			@Override
			public void onDone(String str) {
				// The loading dialog from updateProfile is dismissed here again, because the
				// upload is the last step of that flow.
				dismissLoadingDialog();
				System.out.println("reponse add image: " + str);

				try {
					JSONObject obj = new JSONObject(str);
					boolean status = obj.getBoolean("status");

					if(status){
						JSONObject j = obj.getJSONObject("data");
						myPref.setAvatar(j.getString("avatar"));
						ActivityUtils.showToastShort(mContext, "Profile updated.");
						// refresh avatar on left drawer.
						((ActivityMain) mContext).reloadAvatar();
					}else{
						ActivityUtils.showToastShort(mContext, obj.getString("message"));
					}
				} catch (JSONException e) {
					ActivityUtils.showToastShort(mContext, "Failed to update your avatar. Try again later");
				}
			}

			@Override
			public void onConnectionError(String message) {
				dismissLoadingDialog();
				ActivityUtils.showToastShort(mContext, message + ", try again later.");
			}
		}, ImageUtil.ConvertToFile(mContext, bitmap, 100, System.currentTimeMillis()+ ".jpg"));
		
		task.execute(new String[]{NHttpTask.getApiUrl(mContext, "account/update_picture")});
	}
	
	/**
	 * Fetches the profile with the app key. On status 200 it rebuilds the stored role key from the
	 * role key and trimmed email, stores the role title, and shows it. Other statuses are ignored
	 * without a message.
	 */
	private void loadProfile() {
		NHttpTask mTask = new NHttpTask(mContext, new AsyncHttpTask.MObserver() {
			
			@Override
			public void OnCancelled(AsyncHttpTask aTask) {}
			
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse) {
				if(!AppUtils.IsNetworkConnected(mContext))
				{
					ActivityUtils.showInfoDialog(mContext, getResources().getString(R.string.error_no_internet), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
						}
					});
				}
				else if (aResponse.Status() == 200)
				{
					try {
						String content = new String(aResponse.Content());
						Profile p = Profile.parseProfile(content);
						// The email is trimmed before building the key, so stray spaces from the
						// server do not change the stored role key.
						myPref.setRoleKey(PreferencesUtil.buildRoleKey(p.getRoleKey(), p.getEmail().trim()));
						myPref.setRoleTitle(PreferencesUtil.buildRoleTitleByKey(p.getRoleTitle(), p.getRoleKey()));
						txtProfileRole.setText(myPref.getRoleTitle());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		mTask.addPostParam("app_key", myPref.getAppKey());
		mTask.getProfile();
	}
	
	/**
	 * Get server welranor-pro list 
	 * @param openChooser whether to open the server chooser once the list is loaded.
	 */
	private void getProServerList(final boolean openChooser)
	{
		showLoadingDialog(mContext.getResources().getString(R.string.loading));
		
		NHttpTask mTask = new NHttpTask(getActivity(),new AsyncHttpTask.MObserver()
		{
			@Override
			public void OnCancelled(AsyncHttpTask aTask){}
			
			@Override
			public void OnComplete(AsyncHttpTask aTask, NHttpResponse aResponse)
			{
				dismissLoadingDialog();
				
				if (aResponse.Status() != 200)
				{
					ActivityUtils.showToastShort(getActivity(), mContext.getResources().getString(R.string.error_load_server_pro));
				}
				else
				{
					// Both lists are cleared first so a reload does not duplicate entries. If
					// parsing fails partway, the entries read before the failure remain.
					serverNameList.clear();
					serverIdList.clear();
					
					try
					{
						String content = new String(aResponse.Content());
						JSONObject obj = new JSONObject(content);
						JSONArray arrServer = obj.getJSONArray("data");
						
						for (int i = 0; i < arrServer.length(); i++)
						{
							JSONObject server = arrServer.getJSONObject(i);
							
							String name = server.getString("name");
							String idServer = server.getString("server");
							
							serverNameList.add(name);
							serverIdList.add(idServer);
							
							// Matching the stored id here sets posServer, so the chooser later
							// opens on the saved server.
							if (myPref.getProServerId().equalsIgnoreCase(idServer))
							{
								posServer = i;
								selectedIdServer = idServer;
								txtSelectedServer.setText(name);
							}
						}
						
						// Open the server chooser if requested.
						if(openChooser)
							openChooser(REQ_CODE_CHOOSE_PRO_SERVER, "Select Server", posServer, serverNameList);

					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		
		mTask.getProServerList();
	}
	
	/**
	 * Show dialog to choose pick image source.
	 */
	private void showImageSourceChooserDialog()
	{
		// Item positions matter: 0 starts the camera picker and 1 the SD card picker in the click
		// handler.
		final String[] items = new String[]{"From Camera", "From SD Card"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_item, items);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setTitle(mContext.getResources().getString(R.string.label_chooser_picture));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	// The picker is bound to this fragment so its results arrive in this fragment's
		    	// onActivityResult.
		    	imagePickerUtil = ImagePickerUtil.GetInstance(getActivity(), FragmentLeftProfile.this);
		    	
		        if (item == 0) {
		        	imagePickerUtil.startCameraPickerActivity();
		        } else if (item == 1) {
		        	imagePickerUtil.startSDCardPickerActivity();
		        }
		        
		    }
		});
		
		builder.show();
	}
	
	/**
	 * Check whether input is correct.
	 * @return Return false if 1 or more require fields are empty/not valid, otherwise return true.
	 */
	private boolean validateInputWelranorPro()
	{	
		// Checks run in order, and only the first failing check shows a toast, so the user sees
		// one message per attempt.
		if(edtIdWelranorPro.getText().toString().trim().equals(""))
		{
			// If email is empty.
			ActivityUtils.showToastShort(mContext, mContext.getResources().getString(R.string.error_validation_empty_pro_welranor_id));
		}
		else if(!AppUtils.validateEmail(edtIdWelranorPro.getText().toString().trim()))
		{
			// If email pattern is incorrect.
			ActivityUtils.showToastShort(mContext, mContext.getResources().getString(R.string.error_validation_invalid_pro_welranor_id));
		}
		else if(edtPasswordWelranorPro.getText().toString().trim().equals(""))
		{
			// If password is empty.
			ActivityUtils.showToastShort(mContext, mContext.getResources().getString(R.string.error_validation_empty_password));
		}
		else if(txtSelectedServer.getText().toString().trim().equals(""))
		{
			// If server is not chosen.
			ActivityUtils.showToastShort(mContext, mContext.getResources().getString(R.string.error_validation_empty_pro_server_selected));
		}
		else
		{
			return true;
		}
		
		return false;
	}
	
	// Listener for showing Date picker dialog.
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() 
	{
		// The picker gives a zero-based month, so one is added for display. There is no zero
		// padding: 5 January 2000 shows as "2000-1-5", which onCreate's split and parseInt still
		// read back.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) 
		{
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			
			txtProfileDoB.setText(new StringBuilder().append(year).append("-").append(month + 1).append("-").append(day));
		}
	};	
	
	private void showDatePickerDialog()
	{
		// The dialog opens on the stored year, zero-based month and day, which onCreate parsed or
		// the last pick set.
		new DatePickerDialog(mContext, pickerListener, year, month, day).show();
	}
	
	/**
	 * Show progress dialog.
	 */
	private void showLoadingDialog(final String message)
	{
		// mHandler was created in onCreate on the main thread, so the dialog is always built there
		// whatever thread calls this.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mLoadingDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.app_name), message);
			}
		});
	}
	
	/**
	 * To dismiss progress dialog.
	 */
	private void dismissLoadingDialog()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The null check covers a dismiss posted before any dialog was shown; only the
				// most recently shown dialog is referenced.
				if (mLoadingDialog != null) 
					mLoadingDialog.dismiss();
			}
		});
	}
	
	/**
	 *  Hide soft keyboard for input on EditText.
	 */
	private void hideKeyboard()
	{
		try
		{
			// The keyboard is hidden only while some view in the activity has focus, using the
			// fragment root's window token.
			View view = this.getActivity().getCurrentFocus();

            if (view != null)
            {
            	InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Hiding on stop keeps the keyboard from staying open after the fragment leaves the
		// screen.
		hideKeyboard();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When a pager hides this page, the hint turns false, so the keyboard is closed as well.
		if (!isVisibleToUser) {
			hideKeyboard();
		}
	}
}
