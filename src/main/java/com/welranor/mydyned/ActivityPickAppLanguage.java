/*
 * Lets the user pick the app language from a fixed list of six code/name pairs and confirm it in a
 * yes/no dialog. On confirmation it returns RESULT_OK, stores the chosen code in PreferencesUtil
 * and closes. EXTRA_ON_CHANGE is added only when the chosen code differs from the stored one, so
 * the caller can tell whether anything changed. initView builds the screen and runs from both
 * onCreate and onConfigurationChanged.
 */
package com.welranor.mydyned;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welranor.mydyned.component.ListViewAppLanguage;
import com.welranor.mydyned.model.SerializedNameValuePair;
import com.welranor.mydyned.utils.ActivityUtils;
import com.welranor.mydyned.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityPickAppLanguage extends BaseActivity {

    /**
     * A boolean extra set to true only on an actual change; when the language is unchanged it is
     * absent, so the caller must treat a missing value as false.
     */
    public static final String EXTRA_ON_CHANGE = "com.welranor.mydyned.ActivityPickAppLanguage.EXTRA_ON_CHANGE";
    
    private ImageButton headerLeftMenu, headerRightMenu;
    private TextView headerTitle;
    private ScrollView svLanguage;
    private PreferencesUtil mpref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        mpref = PreferencesUtil.getInstance(this);
        initView();
    }
    
    private void initView() {
        setContentView(R.layout.activity_pick_language);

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
        headerTitle.setText(getResources().getString(R.string.button_setting_app_language));
        getSupportActionBar().hide();
        
        svLanguage = (ScrollView) findViewById(R.id.svLanguage);
        
        // Each pair holds the code that gets stored followed by its display name, and the list
        // order is the order shown.
        List<SerializedNameValuePair> listLang = new ArrayList<>();
        listLang.add(new SerializedNameValuePair("en", "English"));
        listLang.add(new SerializedNameValuePair("es", "Spanish"));
        listLang.add(new SerializedNameValuePair("in", "Indonesian"));
        listLang.add(new SerializedNameValuePair("tr", "Turkish"));
        listLang.add(new SerializedNameValuePair("zh", "Chinese"));
        listLang.add(new SerializedNameValuePair("ja", "Japanese"));
        
        // The stored language is passed in along with the list, and the callback receives the code
        // of the tapped row.
        ListViewAppLanguage lvLanguage = new ListViewAppLanguage(this, listLang, mpref.getAppLanguage(), new ListViewAppLanguage.OnItemClickCallback() {
            @Override
            public void onItemClick(final String key) {
                ActivityUtils.showYesNoDialog(ActivityPickAppLanguage.this, getString(R.string.label_confirm_change_language), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();                        
                        
                        Intent data = new Intent();
                        // Check previous Language setting
                        if(!mpref.getAppLanguage().equalsIgnoreCase(key)) {
                            data.putExtra(EXTRA_ON_CHANGE, true);
                        }
                        // The result is set before finish so the caller receives it.
                        setResult(RESULT_OK, data);
                        mpref.setAppLanguage(key);
                        finish();
                    }
                }, new View.OnClickListener() {
                    // Cancel only closes the dialog and leaves the screen and stored language
                    // unchanged.
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                    }
                }, getResources().getString(R.string.button_label_ok), getResources().getString(R.string.button_label_cancel));                
            }
        });
        
        // The language list is built in code and placed inside the layout's ScrollView.
        svLanguage.addView(lvLanguage);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Rebuilding reads the stored language again, so a saved choice is reflected in the
        // rebuilt list.
        initView();
    }
    

    @Override
    protected void onCreateHeaderAction() {

    }

}
