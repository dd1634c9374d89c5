/*
 * Implements the purchase callbacks as AlertDialogs. Success shows a completion dialog, an error
 * shows the message with Retry and Cancel buttons, and a cancellation shows nothing. Subclasses
 * supply retry, which runs only when the user taps Retry.
 */
package net.garsatix.myappfinder.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import net.garsatix.myappfinder.R;

public abstract class ProUpgradeDialog implements BillingManager.PurchaseCallbacks {
    private final Context context;

    public ProUpgradeDialog(Context context) {
        this.context = context;
    }

    @Override public void onPurchaseSuccess() {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_star_border_black_24dp)
                .setTitle(R.string.title_pro_upgrade_completed)
                .setMessage(R.string.msg_pro_upgrade_completed)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The message is shown exactly as BillingManager passed it, which may be a helper message or
     * the verification failure text.
     */
    @Override public void onPurchaseError(String message) {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_error_outline_black_24dp)
                .setTitle(R.string.title_error_pro_upgrade)
                .setMessage(message)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        retry();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override public void onPurchaseCancelled() {
        // Nothing to do.
    }

    /**
     * Invoked only from the error dialog's Retry button.
     */
    protected abstract void retry();
}
