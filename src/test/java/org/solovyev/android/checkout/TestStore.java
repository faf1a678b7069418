/*
 * A fake in-app billing service for Checkout's Billing under Robolectric. install gives the
 * Billing a connector that hands it this store and a verifier that passes every purchase through,
 * so unsigned purchases are accepted. A test then adds priced SKUs and owned purchases, Billing's
 * queries read them back from the lists, and each consumed token is recorded for the test to check
 * through consumed().
 */
package org.solovyev.android.checkout;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * For tests only: a store that the app's Billing talks to instead of the Play Store, which this
 * machine does not have. It prices the SKUs it is given, holds the purchases a test puts in it and
 * buys whatever is asked. It takes every purchase as paid: installing it is how a test sets billing
 * to paid; nothing in the app does.
 */
public final class TestStore implements IInAppBillingService {
    /**
     * Owned purchases in the store's JSON shape, in the order added; getPurchases filters them by
     * product type on every call.
     */
    private final List<JSONObject> purchases = new ArrayList<>();
    /**
     * Tokens passed to consumePurchase, in call order, repeats kept.
     */
    private final List<String> consumed = new ArrayList<>();
    /**
     * Serialized SKU-details entries, matched against the requested ids in getSkuDetails.
     */
    private final List<String> prices = new ArrayList<>();

    /** Connects the Billing to a new store and accepts its purchases without a signature. */
    public static TestStore install(Billing billing) {
        TestStore store = new TestStore();
        billing.setConnector(new Billing.ServiceConnector() {
            @Override
            public boolean connect() {
                // The connector reports success at once, with this store as the service.
                billing.setService(store, true);
                return true;
            }

            @Override
            public void disconnect() {
                billing.setService(null, false);
            }
        });
        // The verifier hands back the very list it was given, so empty signatures pass.
        billing.setPurchaseVerifier((list, listener) -> listener.onSuccess(list));
        return store;
    }

    /** Prices a SKU: its store entry, e.g. ("premium_monthly", 4_990_000, "EUR"). */
    public TestStore price(String sku, long micros, String currency) {
        try {
            // Every priced SKU is typed as a subscription, and its display price is micros over a
            // million to two places in the root locale: 4,990,000 with EUR gives "4.99 EUR".
            prices.add(new JSONObject().put("productId", sku).put("type", "subs").put("title", sku).put("description", sku)
                    .put("price", String.format(java.util.Locale.ROOT, "%.2f %s", micros / 1e6, currency))
                    .put("price_amount_micros", micros).put("price_currency_code", currency).toString());
        } catch (JSONException e) {
            // Turned unchecked so that price can stay chainable without declaring a throw.
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** A purchase the account already made, as the store reports it. */
    public TestStore purchased(String sku, String token) {
        purchases.add(purchase(sku, token));
        return this;
    }

    /** The purchase data the store hands back after buying. */
    public static Intent bought(String sku, String token) {
        // Response code 0 with an empty signature, which the verifier set up by install accepts.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase(sku, token).toString()).putExtra("INAPP_DATA_SIGNATURE", "");
    }

    public List<String> consumed() {
        return consumed;
    }

    private static JSONObject purchase(String sku, String token) {
        try {
            // The order id is derived from the token ("t1" gives "order-t1"); purchase time and
            // state are fixed at 1 and 0.
            return new JSONObject().put("orderId", "order-" + token).put("packageName", "com.tellatro.patientapp")
                    .put("productId", sku).put("purchaseTime", 1L).put("purchaseState", 0).put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return ResponseCodes.OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return ResponseCodes.OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        // A request with no id list matches nothing, and an empty details list comes back with OK.
        ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (String price : prices) {
            try {
                // Each stored entry is parsed again to read its productId; a SKU priced twice is
                // returned twice.
                if (wanted != null && wanted.contains(new JSONObject(price).getString("productId"))) {
                    details.add(price);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", ResponseCodes.OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /** Subscriptions and in-app products alike: every purchase the store holds, under the type asked. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        ArrayList<String> skus = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            // The comparison sorts each purchase: without "consumable" in its productId it is
            // listed only for subscription queries, with it only for other types, so
            // "premium_monthly" answers a subscription query and "coins_consumable" an in-app one.
            if (type.equals(ProductTypes.SUBSCRIPTION) != purchase.optString("productId").contains("consumable")) {
                data.add(purchase.toString());
                // The three lists stay index-aligned: one empty signature and one SKU per data
                // entry.
                signatures.add("");
                skus.add(purchase.optString("productId"));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", ResponseCodes.OK);
        // No continuation token is put in the bundle, so every matching purchase comes in one
        // page.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", ResponseCodes.OK);
        // A pending intent for a made-up action; FLAG_IMMUTABLE is required for pending intents on
        // recent Android versions.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                org.robolectric.RuntimeEnvironment.getApplication(), 0, new Intent("test.store.BUY"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // The token is only recorded: the purchase stays in purchases and is still reported by
        // getPurchases.
        consumed.add(purchaseToken);
        return ResponseCodes.OK;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return ResponseCodes.OK;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        // The old SKUs are not looked at; this acts as a plain buy of the new SKU.
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        // History is the same list as the current purchases for that type.
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
