/*
 * Hosts the settings screen. It switches to the dark settings theme when that option is on, makes
 * the toolbar the action bar with an up arrow, and sets the settings title.
 */
package net.garsatix.myappfinder.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;

public class SettingsActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so it applies to the inflated layout.
        if (AppSettings.getInstance().isDarkTheme()) {
            setTheme(R.style.Theme_MyAppFinder_Settings_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.title_settings);
    }
}
