/*
 * Wraps BillingHelper for the single "pro" in-app product. The constructor starts setup
 * asynchronously. purchasePro and queryInventory calls made before setup finishes are parked in
 * the pending fields, then replayed from onSetupFinished or failed there if setup fails. After a
 * failed setup, the next request clears setupResult and starts setup again. Both flows write the
 * pro status into AppSettings. dispose nulls the helper, and every callback checks for this so
 * that late results are ignored.
 */
package net.garsatix.myappfinder.billing;

import android.app.Activity;
import android.content.Intent;

import timber.log.Timber;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.data.Analytics;

public class BillingManager {
    public interface InventoryCallbacks {
        void onInventoryLoaded();
        void onInventoryError(BillingResult result);
    }

    public interface PurchaseCallbacks {
        void onPurchaseSuccess();
        void onPurchaseError(String message);
        void onPurchaseCancelled();
    }

    private Activity activity;
    private BillingHelper helper;
    private boolean setupDone;
    private BillingResult setupResult;

    /**
     * Only one pending purchase and one pending inventory request are kept. A second early call
     * overwrites the first listener, which is then never called back.
     */
    private Integer pendingPurchaseCode;
    private PurchaseCallbacks pendingPurchaseListener;
    private InventoryCallbacks pendingInventoryListener;

    public BillingManager(Activity activity) {
        this.activity = activity;

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        helper = new BillingHelper(activity, base64EncodedPublicKey);

        startSetup();
    }

    private void startSetup() {
        helper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Timber.d("Setup finished.");
                // A null helper means dispose has run, so the result is ignored.
                if (helper == null) return;

                if (result == null || !result.isSuccess()) {
                    Timber.e("Problem setting up in-app billing: %s", result);
                    // A stored result marks setup as failed; the next purchasePro or
                    // queryInventory sees it and restarts setup.
                    setupResult = result;
                    String message = result == null ? "setup error" : result.getMessage();
                    if (pendingInventoryListener != null) {
                        pendingInventoryListener.onInventoryError(new BillingResult(-1008, message));
                        pendingInventoryListener = null;
                    }
                    if (pendingPurchaseCode != null) {
                        // A non-null pendingPurchaseCode implies a listener is set, since
                        // purchasePro always assigns both together.
                        pendingPurchaseListener.onPurchaseError(message);
                        pendingPurchaseListener = null;
                        pendingPurchaseCode = null;
                    }
                    return;
                }

                // Set before replaying, so the replayed calls go straight to the helper instead of
                // being parked again.
                setupDone = true;

                if (pendingInventoryListener != null) {
                    InventoryCallbacks listener = pendingInventoryListener;
                    pendingInventoryListener = null;
                    queryInventory(listener);
                }

                if (pendingPurchaseCode != null) {
                    int requestCode = pendingPurchaseCode;
                    PurchaseCallbacks listener = pendingPurchaseListener;
                    pendingPurchaseCode = null;
                    pendingPurchaseListener = null;
                    purchasePro(requestCode, listener);
                }
            }
        });
    }

    public void dispose() {
        if (helper != null) {
            try {
                helper.dispose();
            } catch (BillingHelper.HelperException e) {
                e.printStackTrace();
            }
            // After dispose, setupResult is null and setupDone is false. Later requests are only
            // parked, and no setup is started for them.
            setupDone = false;
            helper = null;
            activity = null;
            setupResult = null;
        }
    }

    public void purchasePro(int requestCode, final PurchaseCallbacks callbacks) {
        if (!setupDone) {
            pendingPurchaseCode = requestCode;
            pendingPurchaseListener = callbacks;

            // A null setupResult means setup is still running, so the request waits for it. A
            // non-null value means setup failed, so setup is retried.
            if (setupResult != null) {
                setupResult = null;
                startSetup();
            }
            return;
        }

        try {
            helper.launchPurchaseFlow(activity, "pro", requestCode, new BillingHelper.PurchaseListener() {
                public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                    Timber.d("Purchase finished: %s, purchase: %s", result, purchase);
                    if (helper == null) return;

                    String errorMessage = null;
                    if (result.isFailure()) {
                        int response = result.getResponse();

                        // Response -1005 is passed on as a cancellation. Response 7 is treated as
                        // success: pro is recorded as purchased, without signature verification or
                        // the analytics event.
                        if (response == -1005) {
                            callbacks.onPurchaseCancelled();
                            return;
                        } else if (response == 7) {
                            AppSettings.getInstance().setProPurchased(true);
                            callbacks.onPurchaseSuccess();
                            return;
                        }
                        Timber.e("Error purchasing: %s", result);
                        errorMessage = result.getMessage();

                    } else if (!verifyPurchase(purchase)) {
                        Timber.e("Error purchasing. Authenticity verification failed.");
                        errorMessage = "Error purchasing. Authenticity verification failed.";
                    }

                    if (errorMessage != null) {
                        callbacks.onPurchaseError(errorMessage);
                    } else {
                        // The analytics event is sent only on the verified success path, not on
                        // the response-7 path.
                        Analytics.trackEvent("billing", "purchased", "pro");
                        AppSettings.getInstance().setProPurchased(true);
                        callbacks.onPurchaseSuccess();
                        Timber.d("Purchase successful.");
                    }
                }
            }, "");

        } catch (BillingHelper.HelperException e) {
            Timber.i(e, "billing buy error");
            // Exceptions raised while launching the flow reach the caller through the same error
            // callback as failed results.
            callbacks.onPurchaseError(e.getMessage());
        }
    }

    public void queryInventory(final InventoryCallbacks callbacks) {
        if (!setupDone) {
            pendingInventoryListener = callbacks;

            if (setupResult != null) {
                setupResult = null;
                startSetup();
            }
            return;
        }

        try {
            helper.queryInventoryAsync(new BillingHelper.InventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                    if (helper == null) return;

                    if (result.isFailure()) {
                        Timber.e("Failed to query inventory: %s", result);
                        callbacks.onInventoryError(result);
                    } else {
                        Timber.d("Query inventory was successful.");
                        boolean isPro = false;

                        // Do we have the pro upgrade?
                        Purchase proPurchase = inventory.getPurchase("pro");
                        // Pro counts only when the purchase exists and its signature verifies.
                        // Otherwise false is written, which can revoke a previously stored pro
                        // status.
                        if (proPurchase != null && verifyPurchase(proPurchase)) {
                            isPro = true;
                        }

                        AppSettings.getInstance().setProPurchased(isPro);
                        callbacks.onInventoryLoaded();
                    }
                }
            });
        } catch (BillingHelper.HelperException e) {
            Timber.i(e, "billing check error");
            // Exceptions raised while starting the query are wrapped in a BillingResult, so
            // callers handle a single error type.
            callbacks.onInventoryError(new BillingResult(-1008, e.getMessage()));
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands activity results to the helper and returns its answer.
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by both flows; it delegates to Purchase.verifySignature.
     */
    boolean verifyPurchase(Purchase purchase) {
        return purchase.verifySignature();
    }
}
