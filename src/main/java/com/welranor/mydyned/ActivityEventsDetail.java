/*
 * Shows one event passed in the launching intent, with its title, HTML description and a
 * full-width image, and offers three header actions: back, share and add to calendar. Sharing
 * opens a list that leads either to the system share chooser or to a second list choosing the
 * WeChat timeline or a contact. For WeChat, an AsyncTask downloads the event image into a shared
 * field off the UI thread, then builds and sends a webpage message on the UI thread. Adding to the
 * calendar asks for confirmation, parses the event's dates and reports the result in a toast.
 */
package com.welranor.mydyned;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.common.Constant;
import com.welranor.mydyned.component.AspectRatioImageView;
import com.welranor.mydyned.model.Event;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.JImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityEventsDetail extends BaseActivity {

	/**
	 * The launching intent must carry a serializable Event under this key, because onCreate reads
	 * its fields directly.
	 */
	public final static String EXTRA_EVENTS_DETAIL = "com.welranor.mydyned.ActivityEventsDetail.EXTRA_EVENTS_DETAIL";
	
	// id="com.welranor.mydyned.R.id.header_left_menu"
    private ImageButton headerLeftMenu;  

	// id="com.welranor.mydyned.R.id.header_title"
    private TextView headerTitle;
    
	// id="com.welranor.mydyned.R.id.header_right_menu1"
    private ImageButton headerRightMenu1;
    
    /**
     * Third header button, shown and reused here as the add-to-calendar action.
     */
    private ImageButton headerRightMenu2;
	
	/**
	 * Created and registered with the app id in onCreate, before any share request can be sent
	 * through it.
	 */
	private IWXAPI wechatApi;		
	/**
	 * Written by ImageLoader on a background thread, then read and scaled on the UI thread in
	 * shareWeChat after the download finishes.
	 */
	private Bitmap thumbBmp;	
	/**
	 * Set once in onCreate from the intent, and read by every display, share and calendar step.
	 */
	private Event mEvent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_event_detail);
		
		wechatApi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID, true);
		wechatApi.registerApp(Constant.WECHAT_APP_ID);			
		
		headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
		headerRightMenu1 = (ImageButton) findViewById(R.id.header_right_menu1);
		headerRightMenu2 = (ImageButton) findViewById(R.id.header_right_menu2);
		
		// OVERRIDE HEADER IMAGES
		headerLeftMenu.setImageResource(R.drawable.icon_header_back);
		headerRightMenu1.setImageResource(R.drawable.icon_share);		
		headerRightMenu2.setImageResource(R.drawable.icon_add_event);
		headerRightMenu2.setVisibility(View.VISIBLE);
		
		// OVERRIDE HEADER ON CLICK LOGIC
		headerLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		headerRightMenu1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<String> data = new ArrayList<String>();
				data.add("Wechat");
				data.add(getResources().getString(R.string.dialog_option_share_via_other));
				// The list order fixes the positions handled below: index 0 is WeChat, index 1 is
				// the system chooser.
				ActivityUtils.showDialogSelectList(ActivityEventsDetail.this, getResources().getString(R.string.dialog_title_share_via) +" :", data, -1, new DialogInterface.OnDismissListener() {
					@Override
	    			public void onDismiss(DialogInterface dialog) {
	                }
	            }, new AdapterView.OnItemClickListener() {
	            	@Override
	        	    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	        	    	((Dialog)parent.getTag()).dismiss();	        	    	
	        	    	// Only position 1 goes to the generic chooser; any other position,
	        	    	// including 0, goes on to the WeChat options.
	        	    	if (pos == 1) {
	        	    		shareOther();
	        	    	} else {
	        	    		showWechatOption();
	        	    	}
	        	    }
	            });				
			};
		});

		headerRightMenu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCalenderChooseDialog();
			}
		});
		
		headerTitle = (TextView) findViewById(R.id.header_title);	
		headerTitle.setText( getResources().getString(R.string.home_menu_event));
		// The custom header views replace the action bar.
		getSupportActionBar().hide();		
		
		
		int screen_width = AppUtils.GetScreenWidth(this);
		
		// GET FROM INTENT!!
		Intent i = getIntent();
		mEvent = (Event)i.getSerializableExtra(ActivityEventsDetail.EXTRA_EVENTS_DETAIL);

		// GET THE SCREEN WIDTH FOR LAYOUT MANAGEMENT!!
		int layout_width = screen_width;
		
		TextView txtTitle = (TextView) findViewById(R.id.txtNewsTitle);
		AspectRatioImageView imgThumb = (AspectRatioImageView) findViewById(R.id.imgContent);
		TextView txtContent = (TextView) findViewById(R.id.txtContent);
		
		// SET TITLE
		txtTitle.setText(mEvent.getTitle());
		
		// The description is stored as HTML, so it is rendered through Html.fromHtml rather than
		// shown as raw markup.
		txtContent.setText(Html.fromHtml(mEvent.getDescription()));
		
		// SET THUMBNAIL PIC DIMENSION
		imgThumb.getLayoutParams().width = layout_width;
		// SET THUMBNAIL PIC
		JImageLoader.displayImage(mEvent.getImage(), imgThumb, JImageLoader.KNewsOptions);
	}
	
	@Override
    protected void onCreateHeaderAction() {
	}
	
	private void showCalenderChooseDialog() {
		ActivityUtils.showYesNoDialog(this, getString(R.string.label_confirm_add_event_to_calender), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar write runs before the dialog closes, and its result picks the toast
				// text: success_add_event on true, error_unknown on false.
				boolean added = addEventToCalender();
				((Dialog)v.getTag()).dismiss();
				ActivityUtils.showToastShort(ActivityEventsDetail.this, getResources().getString(added ? R.string.success_add_event : R.string.error_unknown));
			}
		}, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Dialog)v.getTag()).dismiss();
			}
		}, getResources().getString(R.string.button_label_ok), getResources().getString(R.string.button_label_cancel));
	}
	
	/**
	 * Dates are parsed with the pattern yyyy-MM-dd, so each becomes midnight of that day in the
	 * device time zone and any time part after the day is ignored. An event whose start and end
	 * fall on the same day therefore gets equal start and end millis, which is zero length.
	 */
	private boolean addEventToCalender() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date calDate = sdf.parse(mEvent.getStartDate());
			Date calEnd = sdf.parse(mEvent.getEndDate());
			// A bad date or a non-numeric id throws here and is caught, so nothing is pushed and
			// false tells the caller to show an error.
			ActivityUtils.pushAppointmentsToCalender(this, Integer.valueOf(mEvent.getId()), mEvent.getTitle(), Html.fromHtml(mEvent.getDescription()).toString(), "", CalendarContract.Events.STATUS_TENTATIVE, calDate.getTime(), calEnd.getTime());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A true flag posts to the WeChat timeline; false sends to a single chat session.
	 */
	private void shareWeChat(boolean isTimeline) {
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mEvent.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = mEvent.getTitle();
			msg.title = mEvent.getTitle();
			// The thumbnail is always scaled to 150x150 before encoding. If the download gave no
			// bitmap, this throws and the catch below sends nothing but an error toast.
			Bitmap nThumbBmp = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
			// The downloaded original is released once scaled (unless scaling returned it
			// unchanged); every share downloads it again through ImageLoader.
			if (nThumbBmp != thumbBmp) thumbBmp.recycle();
			msg.thumbData = Util.bmpToByteArray(nThumbBmp, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The type prefix plus the current millis gives each request its own transaction tag.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;	
			wechatApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
			ActivityUtils.showToastShort(this, getResources().getString(R.string.error_unknown));
		}
	}
	
	/**
	 * Shares the title as the subject and the event URL as the body through the system chooser,
	 * without needing the image.
	 */
	private void shareOther() {
	    Intent i = new Intent(Intent.ACTION_SEND);
	    i.setType("text/plain");
	    i.putExtra(Intent.EXTRA_SUBJECT, mEvent.getTitle());
	    i.putExtra(Intent.EXTRA_TEXT, mEvent.getUrl());
	    startActivity(Intent.createChooser(i, getResources().getString(R.string.dialog_title_share_via) +" :"));
	}

	private void showWechatOption() {
		ArrayList<String> data = new ArrayList<String>();
		data.add(getResources().getString(R.string.dialog_option_share_wechat_timeline));
		data.add(getResources().getString(R.string.dialog_option_share_wechat_contact));
		ActivityUtils.showDialogSelectList(this, getResources().getString(R.string.dialog_title_share_via_wechat_on) +" :", data, -1, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
            }
        }, new AdapterView.OnItemClickListener() {
        	@Override
    	    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    	    	((Dialog)parent.getTag()).dismiss();	        	    	
    	    	// A new task is made each time because an AsyncTask instance can run only once.
    	    	// Position 0 passes true for the timeline, and any other position passes false for
    	    	// a contact.
    	    	ImageLoader task = new ImageLoader();
				task.execute(pos == 0);
    	    }
        });		
	}
	
	/**
	 * onPreExecute shows a loading dialog on the UI thread, doInBackground downloads the image
	 * into thumbBmp, and onPostExecute closes the dialog and shares on the UI thread.
	 */
	private class ImageLoader extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getResources().getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			thumbBmp = ActivityUtils.getBitmapFromURL(mEvent.getImage());
			// The scene flag passes through unchanged so that onPostExecute knows which WeChat
			// target was chosen.
			return params[0];
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Runs only after doInBackground returns, so thumbBmp has already been written by the
			// download.
			shareWeChat(result);
		}
	}
	
	private String buildTransaction(final String type) {
		// A null type gives the bare millis; any other type is used as a prefix to them.
		return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
	}
	
	
}
