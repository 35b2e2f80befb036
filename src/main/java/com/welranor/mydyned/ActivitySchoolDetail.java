/*
 * Shows the details of one School passed in the launching Intent, with a small Google map of its
 * location. onCreate does all the work in order: it turns the custom header into a back button,
 * reads the School, fills the text views, and makes phone, website and email tappable only when
 * their text is not blank. Taps on those fields and on the direction link play a scale animation
 * from ActivityUtils with a Runnable that builds a dial, browser, email or Google Maps directions
 * Intent. The map gets a marker and camera only when the fragment returns a GoogleMap.
 */
package com.welranor.mydyned;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.model.School;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Detail screen built on BaseActivity; the layout's own header views stand in for the hidden
 * action bar.
 */
public class ActivitySchoolDetail extends BaseActivity {
    
    
    /**
     * Callers must put a Serializable School under this key, because onCreate casts the extra to
     * School and reads from it straight away.
     */
    public static final String EXTRA_SCHOOL_DETAIL = "com.welranor.mydyned.ActivitySchoolDetail.EXTRA_SCHOOL_DETAIL";
    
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
     * Set once in onCreate and read by the field views, the direction link and the map marker.
     */
    private School mSchool;
    
    /**
     * Stays null when the map fragment cannot supply a map, in which case no marker or camera is
     * set.
     */
    private GoogleMap map;
    private LatLng target;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_detail);
        
        headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
        headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);
        
        headerLeftMenu.setImageResource(R.drawable.icon_header_back);
        // INVISIBLE rather than GONE keeps the button's space, so the header's layout stays the
        // same.
        headerRightMenu.setVisibility(View.INVISIBLE);
        
        headerLeftMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                finish();
            }
        });
        
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.page_title_information));
        
        getSupportActionBar().hide();
        
        // Used only to size the map to a third of the screen.
        int height = AppUtils.GetScreenHeight(ActivitySchoolDetail.this);
        
        // Every field read below dereferences this value, so the extra has to be present.
        mSchool = (School) getIntent().getSerializableExtra(ActivitySchoolDetail.EXTRA_SCHOOL_DETAIL);
        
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
        // The description is treated as HTML, so its tags render as styled text instead of showing
        // up literally.
        txtSchoolDesc.setText(Html.fromHtml(mSchool.getDesc()));
        
        // The text is trimmed first, so a value made only of spaces stays non-clickable.
        // clickListener is a field initialised when the activity is constructed, so it is already
        // set here.
        if(!txtSchoolPhone.getText().toString().trim().equals("")) txtSchoolPhone.setOnClickListener(clickListener);
        if(!txtSchoolWebsite.getText().toString().trim().equals("")) txtSchoolWebsite.setOnClickListener(clickListener);
        if(!txtSchoolEmail.getText().toString().trim().equals("")) txtSchoolEmail.setOnClickListener(clickListener);
        
        txtGetDirection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The directions Intent is built inside the Runnable passed to getScaleAnim rather
                // than started straight from the click.
                Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
                    
                    public void run() {
                        // The destination is the school's plain latitude and longitude joined by a
                        // comma; for example, 31.2 and 121.5 give daddr=31.2,121.5.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?f=d&daddr="+mSchool.getLatitude()+","+mSchool.getLongitude()));
                         // Naming the component targets the Google Maps activity directly, so no
                         // app chooser appears. If that component is missing, startActivity throws
                         // ActivityNotFoundException.
                         intent.setComponent(new ComponentName("com.google.android.apps.maps","com.google.android.maps.MapsActivity"));
                         startActivity(intent);
                    }
                });
                v.startAnimation(anim);
            }
        });
        
        //=========== Google Map Initialization
        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                .getMap();
        if (map != null) {
            // One third of the screen height; for example, a 1920-pixel-high screen gives a
            // 640-pixel map.
            findViewById(R.id.map).getLayoutParams().height = (height/3);
            target = new LatLng(mSchool.getLatitude(), mSchool.getLongitude());
            map.addMarker(new MarkerOptions().position(target)
                    .title(getResources().getString(R.string.button_show_direction))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_welranor))
                    .snippet(mSchool.getName() + ". City: " + mSchool.getCity()));
            
            // Centres the camera on the marker at zoom level 10.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(target).zoom(10).build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
    
    /**
     * One listener serves all three contact fields. It tells them apart by view id and reads each
     * field's current text rather than the School.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            Animation anim = ActivityUtils.getScaleAnim(new Runnable() {
                
                public void run() {
                    switch(v.getId()) {
                        case R.id.txtSchoolPhone:
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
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
                            // Uri.fromParts encodes the address as a mailto URI. ACTION_SENDTO
                            // inside a chooser lets the user pick among apps that handle mailto.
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
     * Empty on purpose: the header's only action, back, is already wired in onCreate.
     */
    @Override
    protected void onCreateHeaderAction() {}

}
