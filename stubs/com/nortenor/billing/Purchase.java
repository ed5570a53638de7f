// Stand-in for a Play in-app billing purchase (the billing service is not rebuilt).
// None is ever made: the stand-in billing helper reports no purchase.
package com.nortenor.billing;

public class Purchase {

    private final String sku;

    private Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
