// Stand-in for Google Play's in-app billing service (the store app's IInAppBillingService, API 3),
// which can't be had here. It never sells: a purchase is answered BILLING_UNAVAILABLE and nothing
// is owned. Only a test's own call to markOwned may record an owned item.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final InAppBillingService INSTANCE = new InAppBillingService();

    private final Map<String, String[]> owned = new LinkedHashMap<>();

    public static InAppBillingService getInstance() {
        return INSTANCE;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" passes; the real service also supports "subs" at API 3.
        return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * Ignores apiVersion, packageName and type, and never adds a continuation token; the real
     * service lists only purchases of the asked type.
     */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            skus.add(entry.getKey());
            data.add(entry.getValue()[0]);
            signatures.add(entry.getValue()[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", owned.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    /** For tests only: records an owned item with its purchase JSON and signature. */
    public synchronized void markOwned(String sku, String purchaseJson, String signature) {
        owned.put(sku, new String[] {purchaseJson, signature});
    }

    /** For tests only: forgets every owned item. */
    public synchronized void clear() {
        owned.clear();
    }
}
