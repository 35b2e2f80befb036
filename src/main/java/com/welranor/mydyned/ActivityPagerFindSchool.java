/*
 * Shows one ViewPager page and tab per SchoolCountry taken from the intent. It opens on the tab
 * whose country code matches LocationUtil.getCountryCode(). If none matches and a Baidu location
 * is available, it opens on the "cn" tab instead; otherwise it stays on the first page. initView
 * builds the whole screen and runs from both onCreate and onConfigurationChanged.
 */
package com.welranor.mydyned;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.adapter.AdapterPagerFindSchool;
import com.welranor.mydyned.component.PagerSlidingTabStripNew;
import com.welranor.mydyned.model.SchoolCountry;
import com.welranor.mydyned.utils.LocationUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ActivityPagerFindSchool extends BaseActivity {

    /**
     * Key for an ArrayList of SchoolCountry; it is used without a null check, so a missing extra
     * fails when the list is first read.
     */
    public static final String EXTRA_SCHOOL_COUNTRY_LIST = "com.welranor.mydyned.ActivityPagerFindSchool.EXTRA_SCHOOL_COUNTRY_LIST";

    private ImageButton headerLeftMenu, headerRightMenu;
    private TextView headerTitle;
    private PagerSlidingTabStripNew tabs;
    private ViewPager pager;
    private AdapterPagerFindSchool adapter;
    private List<SchoolCountry> mListScCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_pager_find_school);

        mListScCountry = (ArrayList<SchoolCountry>) getIntent().getSerializableExtra(EXTRA_SCHOOL_COUNTRY_LIST);

        // Action Bar Tools
        headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
        headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);

        headerLeftMenu.setImageResource(R.drawable.icon_header_back);
        headerRightMenu.setVisibility(View.INVISIBLE);
        headerLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.page_title_school));
        getSupportActionBar().hide();

        String myCountryCode = LocationUtil.getCountryCode();
        boolean onMatchCountry = false;

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.list_empty, null);

        TextView txtEmpty = (TextView) view.findViewById(R.id.txtMessage);
        txtEmpty.setText(getResources().getString(R.string.label_empty_list));

        // Set Pager Tabs
        tabs = (PagerSlidingTabStripNew) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new AdapterPagerFindSchool(getSupportFragmentManager(), mListScCountry);

        // The adapter must be attached before setCurrentItem, or the target index would not exist
        // yet.
        pager.setAdapter(adapter);
        // Check Local Code
        for(int i=0; i<mListScCountry.size(); i++) {
            // The match ignores case, so "ID" matches "id", and the first matching country wins.
            if(mListScCountry.get(i).getCode().equalsIgnoreCase(myCountryCode)) {
                pager.setCurrentItem(i);
                onMatchCountry = true;
                break;
            }            
        }
        // Check if not set to default Location from Baidu Service
        if(!onMatchCountry) {
            // The fallback runs only when the device code matched nothing. For example, with code
            // "fr" absent from the list and a non-null Baidu location, it looks for "cn"; if that
            // is absent too, the pager remains on page 0.
            if(LocationUtil.getMyBDLocation() != null) {
                myCountryCode = "cn";
                for(int i=0; i<mListScCountry.size(); i++) {
                    if(mListScCountry.get(i).getCode().equalsIgnoreCase(myCountryCode)) {
                        pager.setCurrentItem(i);
                        break;
                    }            
                }
            }
        }
        
        // 4 dp converted to pixels for the current density; at density 2.0 that gives 8 px between
        // pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The tabs are bound after the adapter and starting page are set, so the strip shows the
        // selected tab.
        tabs.setViewPager(pager);

        // With a transparent indicator, the selected tab is marked only by its text color.
        tabs.setIndicatorColorResource(android.R.color.transparent);
        tabs.setTextColorResource(R.color.tab_text_def);
        tabs.setTextSelectedColorResource(R.color.tab_text_selected);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding replaces all views and recomputes the starting tab from location, so the page
        // the user was on is not kept.
        initView();
    }

    @Override
    protected void onCreateHeaderAction() {

    }

}
