package net.garsatix.myappfinder.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.d_2;

import net.garsatix.myappfinder.R;

public abstract class ProUpgradeDialog implements BillingManager.PurchaseCallbacks {
    private final Context context;

    public ProUpgradeDialog(Context context) {
        this.context = context;
    }

    @Override public void onPurchaseSuccess() {
        new d_2.a_2(context)
                .c(R.drawable.ic_star_border_black_24dp)
                .a(R.string.title_pro_upgrade_completed)
                .b(R.string.msg_pro_upgrade_completed)
                .a(R.string.ok, null)
                .c();
    }

    @Override public void onPurchaseError(String message) {
        new d_2.a_2(context)
                .c(R.drawable.ic_error_outline_black_24dp)
                .a(R.string.title_error_pro_upgrade)
                .b(message)
                .a(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        retry();
                    }
                })
                .b(R.string.cancel, null)
                .c();
    }

    @Override public void onPurchaseCancelled() {
        // Nothing to do.
    }

    protected abstract void retry();
}
