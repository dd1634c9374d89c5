/*
 * Base activity whose toolbar up button acts like the back key and is recorded as an analytics
 * button press; every other menu item goes to the default handling.
 */
package net.garsatix.myappfinder.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;

public abstract class BaseToolbarActivity extends AppCompatActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            Analytics.trackButtonPress(R.string.t_label_toolbar_up);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
