/*
 * Shows the updated-components layout with a toolbar, switching to the dark basic theme when that
 * setting is on. purchasePro creates a BillingManager tied to this activity on first use and
 * starts a purchase with UpdateBillingListener. The purchase flow reports back through
 * onActivityResult, which forwards the result to that manager.
 */
package net.garsatix.myappfinder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.billing.BillingManager;
import net.garsatix.myappfinder.billing.ProUpgradeDialog;

/**
 * Updated-components screen that can also start a Pro purchase through purchasePro.
 */
public class UpdatedComponentsActivity extends BaseToolbarActivity {

    /**
     * Null until purchasePro first runs, and the same instance is reused for later attempts and
     * retries.
     */
    private BillingManager billingManager;

    public void purchasePro() {
        if (billingManager == null) {
            billingManager = new BillingManager(this);
        }
        billingManager.purchasePro(1, new UpdateBillingListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only once a manager exists, so results for other request codes
        // before any purchase skip billing entirely.
        if (billingManager != null
                && billingManager.handleActivityResult(requestCode, resultCode, data)) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppSettings.getInstance().isDarkTheme()) {
            setTheme(R.style.Theme_MyAppFinder_Basic_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updated_components);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private class UpdateBillingListener extends ProUpgradeDialog {
        public UpdateBillingListener(Context context) {
            super(context);
        }

        @Override
        protected void retry() {
            // A retry starts a new purchase on the existing manager with the same listener, so it
            // needs purchasePro to have run first.
            billingManager.purchasePro(1, this);
        }
    }
}
