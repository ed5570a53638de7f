// Stand-in for the Play in-app billing helper (the billing service is not rebuilt).
// It always answers unpaid: setup succeeds, the inventory holds no purchase, a purchase fails.
package com.nortenor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper {

    /** Told when setup has finished. */
    public interface SetupListener {
        void onIabSetupFinished(BillingResult result);
    }

    /** Told when an inventory query has finished. */
    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /** Told when a purchase flow has finished. */
    public interface PurchaseListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** The public key is not used: no purchase is ever verified or reported. */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(SetupListener listener) {
        listener.onIabSetupFinished(new BillingResult(BillingResult.OK, "Setup finished"));
    }

    public void queryInventoryAsync(InventoryListener listener) {
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory loaded"), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String extraData) {
        listener.onIabPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE,
                "Billing is not available"), null);
    }

    /** No purchase flow runs here, so no activity result is ever the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
