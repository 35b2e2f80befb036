/*
 * Shows the same School details as the Google-map screen, but with a Baidu MapView and Baidu
 * navigation. onCreate fills and wires the header and text fields the same way. It then picks the
 * map coordinates: Baidu-specific ones when either country code from LocationUtil is "cn", and the
 * plain ones otherwise. It builds the MapView in code with that centre, adds a marker whose
 * extra-info Bundle carries the School, and sets the view's height to a third of the screen. The
 * direction link and a marker tap both call startNavi. startNavi needs a current BDLocation from
 * LocationUtil and opens Baidu navigation, or offers to install the Baidu Map app when navigation
 * is not supported.
 */
package com.welranor.mydyned;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.welranor.mydyned.model.School;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.welranor.mydyned.utils.LocationUtil;

/**
 * Baidu-map variant of the school detail screen; it extends BaseActivity like the Google one.
 */
public class ActivitySchoolDetailBaidu extends BaseActivity {
    /**
     * Callers must store a Serializable School under this key; onCreate casts the extra and reads
     * from it at once.
     */
    public static final String EXTRA_SCHOOL_DETAIL = "com.welranor.mydyned.ActivitySchoolDetailBaidu.EXTRA_SCHOOL_DETAIL";
    
    private TextView txtGetDirection;
    private TextView txtSchoolName;
    private TextView txtSchoolAddress;
    private TextView txtSchoolCity;
    private TextView txtSchoolCountry;
    private TextView txtSchoolPhone;
    private TextView txtSchoolWebsite;
    private TextView txtSchoolEmail;
    private TextView txtSchoolContact;
    private TextView txtSchoolDesc;
    private ImageButton headerLeftMenu;
    private ImageButton headerRightMenu;
    private TextView headerTitle;
    
    /**
     * Read by the text fields, the marker's extra info and the direction link's call to startNavi.
     */
    private School mSchool;
    
    /**
     * Container from the layout that receives the MapView created in code.
     */
    private FrameLayout mMapLayout;
    private BaiduMap mMap;
    private MapView mMapView;
    /**
     * Map centre, taken from either the Baidu or the plain coordinates depending on the country
     * check.
     */
    private LatLng target;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_detail_baidu);
        
        headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
        headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);
        
        headerLeftMenu.setImageResource(R.drawable.icon_header_back);
        headerRightMenu.setVisibility(View.INVISIBLE);
        
        headerLeftMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                finish();
            }
        });
        
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.page_title_information));
        
        // The layout's header views replace the action bar, so the action bar is hidden.
        getSupportActionBar().hide();
        
        int height = AppUtils.GetScreenHeight(ActivitySchoolDetailBaidu.this);
        
        // The extra must be present, since every field read below dereferences it.
        mSchool = (School) getIntent().getSerializableExtra(ActivitySchoolDetailBaidu.EXTRA_SCHOOL_DETAIL);
        
        txtGetDirection = (TextView) findViewById(R.id.txtGetDirection);
        txtSchoolName = (TextView) findViewById(R.id.txtSchoolName);
        txtSchoolAddress = (TextView) findViewById(R.id.txtSchoolAddress);
        txtSchoolCity = (TextView) findViewById(R.id.txtSchoolCity);
        txtSchoolCountry = (TextView) findViewById(R.id.txtSchoolCountry);
        txtSchoolPhone = (TextView) findViewById(R.id.txtSchoolPhone);
        txtSchoolWebsite = (TextView) findViewById(R.id.txtSchoolWebsite);
        txtSchoolEmail = (TextView) findViewById(R.id.txtSchoolEmail);
        txtSchoolContact = (TextView) findViewById(R.id.txtSchoolContact);
        txtSchoolDesc = (TextView) findViewById(R.id.txtSchoolDescription);
        
        txtSchoolName.setText(mSchool.getName());
        txtSchoolAddress.setText(mSchool.getAddress());
        txtSchoolCity.setText(mSchool.getCity());
        txtSchoolCountry.setText(mSchool.getCountryName());
        txtSchoolPhone.setText(mSchool.getTelp());
        txtSchoolWebsite.setText(mSchool.getWebsite());
        txtSchoolEmail.setText(mSchool.getEmail());
        txtSchoolContact.setText(mSchool.getContactPerson());
        // The description is rendered as HTML, so its tags show as styling.
        txtSchoolDesc.setText(Html.fromHtml(mSchool.getDesc()));
        
        // Trimming first keeps whitespace-only values non-clickable. clickListener is set when the
        // activity is constructed, so it is not null here.
        if(!txtSchoolPhone.getText().toString().trim().equals("")) txtSchoolPhone.setOnClickListener(clickListener);
        if(!txtSchoolWebsite.getText().toString().trim().equals("")) txtSchoolWebsite.setOnClickListener(clickListener);
        if(!txtSchoolEmail.getText().toString().trim().equals("")) txtSchoolEmail.setOnClickListener(clickListener);
        
        txtGetDirection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
                    
                    public void run() {
                       // startNavi always heads for the school's Baidu coordinates, whichever
                       // coordinates the map below ends up showing.
                       startNavi(mSchool);
                    }
                });
                v.startAnimation(anim);
            }
        });
        
        //=========== Baidu Map SDK Initialization
        mMapLayout = (FrameLayout) findViewById(R.id.mapLayout);
        // The Baidu coordinates are the default; the country check below may replace both values
        // together.
        double latitude = mSchool.getBaiduLat();
        double longitude = mSchool.getBaiduLong();
        
        // Unless either country code is "cn", the plain coordinates are used instead of the Baidu ones
        if(!LocationUtil.getBDCountryCode().equalsIgnoreCase("cn")
                && !LocationUtil.getCountryCode().equalsIgnoreCase("cn")){
            latitude = mSchool.getLatitude();
            longitude = mSchool.getLongitude();
        }
        
        target = new LatLng(latitude, longitude);
        
        // The map's initial status only sets its centre, so the zoom is left to the SDK's default.
        mMapView = new MapView(ActivitySchoolDetailBaidu.this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(target).build()));
        // Adding the view to the FrameLayout gives it layout params, which the height change at
        // the end of this method then edits.
        mMapLayout.addView(mMapView);
        mMap = mMapView.getMap();
        // markerClickHandler is a field initialised at construction, so it is already set when it
        // is registered here.
        mMap.setOnMarkerClickListener(markerClickHandler);
        
        // The School is stored under "school" so the marker click handler can read it back and
        // navigate to it.
        Bundle info = new Bundle();
        info.putSerializable("school", mSchool);
        
        OverlayOptions op = new MarkerOptions().position(new LatLng(latitude, longitude)).title(mSchool.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_welranor)).extraInfo(info);
        mMap.addOverlay(op);
        // One third of the screen height, for example 640 pixels on a 1920-pixel screen. It is set
        // before the first layout pass, so the view is measured at this height.
        mMapView.getLayoutParams().height = (height/3);
    }
    
    /**
     * Shared by the phone, website and email fields. After the scale animation's Runnable, it
     * picks a dial, browser or mailto Intent by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
                
                public void run() {
                    switch(v.getId()) {
                        case R.id.txtSchoolPhone:
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:"+txtSchoolPhone.getText().toString()));
                            startActivity(callIntent);
                            break;
                        
                        case R.id.txtSchoolWebsite:
                            String url = txtSchoolWebsite.getText().toString();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                            break;
                        
                        case R.id.txtSchoolEmail:
                            // ACTION_SENDTO with a mailto URI, shown through a chooser, offers
                            // only apps that handle email.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", txtSchoolEmail.getText().toString(), null));
                            startActivity(Intent.createChooser(emailIntent, "Send email"));
                            break;
                    }
                }
            });
            
            v.startAnimation(anim);
        }
    };

    /**
     * Empty because the back button set up in onCreate is the header's only action.
     */
    @Override
    protected void onCreateHeaderAction() {}
    
    /**
     * Starts Baidu navigation from the user's last Baidu location to endPoint's Baidu coordinates.
     * It stops with a toast when LocationUtil has no location yet.
     */
    public void startNavi(School endPoint){
        BDLocation myLoc = LocationUtil.getMyBDLocation();
        
        if(myLoc == null){
            Toast.makeText(ActivitySchoolDetailBaidu.this, "Baidu Map cannot retrieve your current location.", Toast.LENGTH_SHORT).show();
        } else {
            NaviPara para = new NaviPara();
            // The start point is copied from the BDLocation's latitude and longitude.
            para.startPoint = new LatLng(myLoc.getLatitude(), myLoc.getLongitude());
            para.startName = "My location";
            // The end point always uses the Baidu coordinates, whatever the country codes say.
            para.endPoint = new LatLng(endPoint.getBaiduLat(), endPoint.getBaiduLong());
            para.endName = endPoint.getName();
            
            try {
                // When this throws BaiduMapAppNotSupportNaviException, the catch block asks the
                // user whether to install the Baidu Map app instead of failing silently.
                BaiduMapNavigation.openBaiduMapNavi(para, this);
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
                
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySchoolDetailBaidu.this);
                builder.setMessage("Install Baidu Map app to complete your action?");
                // The title is empty, so the dialog shows only the question and its two buttons.
                builder.setTitle("");
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener(){
                    
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The Yes button closes the dialog, then hands off to
                                // BaiduMapNavigation.getLatestBaiduMapApp.
                                BaiduMapNavigation.getLatestBaiduMapApp(ActivitySchoolDetailBaidu.this);
                            }
                        });
                
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                    
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }
    }
    
    /**
     * Reads the marker's extra-info Bundle. Bundle.getBoolean returns false when "me" is absent,
     * so the school marker added in onCreate always goes to startNavi.
     */
    private BaiduMap.OnMarkerClickListener markerClickHandler = new BaiduMap.OnMarkerClickListener() {
        public boolean onMarkerClick(final Marker marker) {
            Bundle bundle = marker.getExtraInfo();
            
            if(bundle.getBoolean("me")){
                Toast.makeText(ActivitySchoolDetailBaidu.this, "My location", Toast.LENGTH_SHORT).show();
            } else {
                // Reads back the School stored under "school" when the marker was created.
                School school = (School) marker.getExtraInfo().getSerializable("school");
                startNavi(school);
            }
            
            return false;
        }
    };
    
}
