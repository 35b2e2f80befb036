/*
 * Shows the items of one SocialMedia from the intent as ViewPager pages with tabs. The header
 * shows that object's title. When it has no items, an empty-list message is inserted above the
 * pager. initView builds the whole screen and runs from both onCreate and onConfigurationChanged.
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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welranor.mydyned.adapter.AdapterPagerSocMed;
import com.welranor.mydyned.component.PagerSlidingTabStripNew;
import com.welranor.mydyned.model.SocialMedia;

@SuppressLint("InflateParams")
public class ActivityPagerSocMed extends BaseActivity {

    /**
     * Key for the Serializable SocialMedia; its title and item list are read without null checks,
     * so it must be present.
     */
    public static final String EXTRA_SOCIAL_MEDIA = "com.welranor.mydyned.ActivityPagerSocMed.EXTRA_SOCIAL_MEDIA";
    
    private ImageButton headerLeftMenu, headerRightMenu;
    private TextView headerTitle;
    private SocialMedia mSocMed;
    private PagerSlidingTabStripNew tabs;
    private AdapterPagerSocMed adapter;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    
    private void initView() {
        setContentView(R.layout.activity_pager_social_media);

        mSocMed = (SocialMedia) getIntent().getSerializableExtra(EXTRA_SOCIAL_MEDIA);
        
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
        // The header title comes from the data, not from a string resource as on the other pager
        // screens.
        headerTitle.setText(mSocMed.getTitle());
        getSupportActionBar().hide();

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.list_empty, null);

        TextView txtEmpty = (TextView) view.findViewById(R.id.txtMessage);
        txtEmpty.setText(getResources().getString(R.string.label_empty_list));

        // Set Pager Tabs
        tabs = (PagerSlidingTabStripNew) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        // On an empty item list, the message view is placed just before the pager in the same
        // parent, and the pager still gets an adapter with no pages.
        if (mSocMed.getListItem().isEmpty())
            ((ViewGroup) pager.getParent()).addView(view, ((ViewGroup) pager.getParent()).indexOfChild(pager));
        adapter = new AdapterPagerSocMed(getSupportFragmentManager(), mSocMed.getListItem());

        pager.setAdapter(adapter);
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);

        tabs.setIndicatorColorResource(android.R.color.transparent);
        tabs.setTextColorResource(R.color.tab_text_def);
        tabs.setTextSelectedColorResource(R.color.tab_text_selected);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rebuild re-reads the same intent extra, so the title and pages stay the same.
        initView();
    }

    @Override
    protected void onCreateHeaderAction() {

    }

}
