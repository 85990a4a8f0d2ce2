package com.norberen.downloader.storage;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Helper methods for showing store prices in the device's language.
 */
public class PriceFormatter {

    /**
     * Formats a store price in the currency of the marketplace (its country code, e.g. "DE") and
     * the device's language. Without a marketplace, or for a price without a number, the store's
     * text is kept.
     * @param price The price text from the store, e.g. "0.99" or "$0.99"
     * @param marketplace The store's country code, empty until the user data arrives
     * @return The price to show
     */
    public static String format(String price, String marketplace) {
        if (price == null) {
            return "";
        }
        if (marketplace == null || marketplace.length() == 0) {
            return price;
        }
        try {
            // Keeps digits and separators, then reads a comma as the decimal point. "$0.99" and
            // "0,99 €" both give 0.99. "1,299.00" becomes "1.299.00", which fails to parse and
            // keeps the store text.
            double amount = Double.parseDouble(price.replaceAll("[^0-9.,]", "").replace(',', '.'));
            // The country picks the currency and the language the style. For example, "en" with
            // "DE" shows euros in English style.
            NumberFormat format = NumberFormat.getCurrencyInstance(new Locale(getLocale(), marketplace.toUpperCase(Locale.ROOT)));
            return format.format(amount);
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * True if the currency of the device's locale is the euro; throws if the locale has no
     * country.
     */
    public static boolean isEuro() {
        return "EUR".equals(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
    }

    /**
     * The language of the device's locale, e.g. "en".
     */
    public static String getLocale() {
        return Locale.getDefault().getLanguage();
    }
}
