/*
 * Shows one ViewPager page and tab per MediaMenu taken from the intent, with a back button and a
 * fixed "media" header title. When the list is empty, an empty-list message is inserted above the
 * pager. All pages are kept in memory at once. initView builds the whole screen and runs from both
 * onCreate and onConfigurationChanged.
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

import com.welranor.mydyned.adapter.AdapterPagerMedia;
import com.welranor.mydyned.component.PagerSlidingTabStripNew;
import com.welranor.mydyned.model.MediaMenu;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ActivityPagerMedia extends BaseActivity {

    /**
     * Key for an ArrayList of MediaMenu; it is used without a null check, so the extra is
     * required.
     */
    public static final String EXTRA_MEDIA_LIST = "com.welranor.mydyned.ActivityPagerMedia.EXTRA_MEDIA_LIST";
    
    private ImageButton headerLeftMenu, headerRightMenu;
    private TextView headerTitle;
    private List<MediaMenu> mListMedia;
    private PagerSlidingTabStripNew tabs;
    private AdapterPagerMedia adapter;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    
    private void initView() {
        setContentView(R.layout.activity_pager_media);

        mListMedia = (ArrayList<MediaMenu>) getIntent().getSerializableExtra(EXTRA_MEDIA_LIST);
        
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
        headerTitle.setText(getResources().getString(R.string.home_menu_media));
        getSupportActionBar().hide();

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.list_empty, null);

        TextView txtEmpty = (TextView) view.findViewById(R.id.txtMessage);
        txtEmpty.setText(getResources().getString(R.string.label_empty_list));

        // Set Pager Tabs
        tabs = (PagerSlidingTabStripNew) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        // The message view goes into the pager's parent at the pager's own index, so it sits just
        // before the pager, which still gets an adapter with zero pages.
        if (mListMedia.isEmpty())
            ((ViewGroup) pager.getParent()).addView(view, ((ViewGroup) pager.getParent()).indexOfChild(pager));
        adapter = new AdapterPagerMedia(getSupportFragmentManager(), mListMedia);

        pager.setAdapter(adapter);
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // The limit equals the page count so no page is destroyed when swiping; 5 menus give a
        // limit of 5. For an empty list, ViewPager raises 0 to its minimum of 1.
        pager.setOffscreenPageLimit(mListMedia.size());

        tabs.setViewPager(pager);

        tabs.setIndicatorColorResource(android.R.color.transparent);
        tabs.setTextColorResource(R.color.tab_text_def);
        tabs.setTextSelectedColorResource(R.color.tab_text_selected);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The list is re-read from the same intent, so the rebuilt screen shows the same pages.
        initView();
    }

    @Override
    protected void onCreateHeaderAction() {

    }

}
