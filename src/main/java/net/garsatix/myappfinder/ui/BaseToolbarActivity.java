package net.garsatix.myappfinder.ui;

import android.view.MenuItem;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;

public abstract class BaseToolbarActivity extends android.support.v7.app.e_2 {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button acts like back and is logged as a button press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            Analytics.trackButtonPress(R.string.t_label_toolbar_up);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
