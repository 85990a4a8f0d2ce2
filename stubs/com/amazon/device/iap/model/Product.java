// Stand-in for the Amazon in-app purchasing SDK, a billing service (not served by any registry): com.amazon.device.iap.model.Product.
package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon in-app purchasing SDK's product; tests make them for the stand-in's
 * catalogue (the donations are consumables).
 */
public final class Product {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    public Product(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The price text as the store shows it. */
    public String getPrice() {
        return price;
    }

    public String getProductType() {
        // A fixed string; the SDK returns a ProductType enum taken from the product.
        return "CONSUMABLE";
    }
}
