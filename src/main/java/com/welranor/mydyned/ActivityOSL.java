/*
 * Shows a static layout with a back button and the app name as the header title; the back button
 * closes the screen.
 */
package com.welranor.mydyned;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityOSL extends BaseActivity {

    private ImageButton headerLeftMenu, headerRightMenu;
    private TextView headerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opensourcelibs);

        headerLeftMenu = (ImageButton) findViewById(R.id.header_left_menu);
        headerRightMenu = (ImageButton) findViewById(R.id.header_right_menu1);

        headerLeftMenu.setImageResource(R.drawable.icon_header_back);
        // INVISIBLE rather than GONE keeps the right button's space in the header while hiding it.
        headerRightMenu.setVisibility(View.INVISIBLE);
        headerLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.app_name));
        getSupportActionBar().hide();
    }

    /**
     * No header actions are added beyond those set up in onCreate.
     */
    @Override
    protected void onCreateHeaderAction() {

    }

}
