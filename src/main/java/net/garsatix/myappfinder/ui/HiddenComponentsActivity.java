/*
 * Hosts the hidden-components list. It applies the dark theme when that setting is on, inflates
 * the layout, and makes its toolbar the action bar with an up arrow.
 */
package net.garsatix.myappfinder.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;

public class HiddenComponentsActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView so the views inflate with
        // the chosen theme.
        if (AppSettings.getInstance().isDarkTheme()) {
            setTheme(R.style.Theme_MyAppFinder_Basic_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_components);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
