package net.garsatix.myappfinder.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API 3, "inapp" items). Listeners are called on the
 * main thread.
 */
public class BillingHelper {
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InAppBillingService service;
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void startSetup(SetupListener listener) {
        service = InAppBillingService.getInstance();
        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
        if (response != 0) {
            service = null;
        }
        listener.onSetupFinished(new BillingResult(response,
                response == 0 ? "Setup successful." : "Billing v3 is not supported."));
    }

    private void checkSetup(String operation) throws HelperException {
        if (service == null) {
            throw new HelperException("Billing helper is not set up. Can't perform " + operation);
        }
    }

    public void dispose() throws HelperException {
        checkSetup("dispose");
        service = null;
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseListener listener, String extraData) throws HelperException {
        checkSetup("launchPurchaseFlow");
        Bundle buyBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, extraData);
        int response = buyBundle.getInt("RESPONSE_CODE");
        if (response != 0) {
            listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
            return;
        }
        PendingIntent buyIntent = buyBundle.getParcelable("BUY_INTENT");
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        try {
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), null);
        }
    }

    /**
     * Returns false when the result is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        int response = data == null ? 0 : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || data == null || response != 0) {
            listener.onPurchaseFinished(new BillingResult(response != 0 ? response : -1006,
                    "Problem purchasing item."), null);
        } else {
            try {
                Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"), publicKey);
                listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
            } catch (JSONException | NullPointerException e) {
                listener.onPurchaseFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    public void queryInventoryAsync(final InventoryListener listener) throws HelperException {
        checkSetup("queryInventory");
        final InAppBillingService billing = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result = new BillingResult(0, "Inventory refresh successful.");
                Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE);
                int response = owned.getInt("RESPONSE_CODE");
                if (response != 0) {
                    result = new BillingResult(response, "Error refreshing inventory.");
                } else {
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    try {
                        for (int i = 0; i < data.size(); i++) {
                            inventory.addPurchase(new Purchase(data.get(i), signatures.get(i), publicKey));
                        }
                    } catch (JSONException e) {
                        result = new BillingResult(-1002, "Error parsing JSON response.");
                    }
                }
                final BillingResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public static class HelperException extends Exception {
        public HelperException(String message) {
            super(message);
        }
    }
}
