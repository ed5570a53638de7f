// Stand-in for the Play in-app billing inventory (the billing service is not rebuilt).
// It holds no purchase.
package com.nortenor.billing;

public class Inventory {

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return false;
    }
}
