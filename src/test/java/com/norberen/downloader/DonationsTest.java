/*
 * Checks the Donations tab's header, its six button labels and its purchase flow, plus
 * PriceFormatter directly. Tests fill PurchasingService's catalogue with Products keyed by
 * AmazonBillingProvider.DONATION_SKUS before opening the tab. They then press buttons and read the
 * toasts and the SKUs and receipts PurchasingService recorded. The default locale is pinned to US
 * for each test and restored afterwards, since labels and price formats depend on it.
 */
package com.norberen.downloader;

import static com.norberen.downloader.AppTestSupport.idle;
import static com.norberen.downloader.AppTestSupport.navigate;
import static com.norberen.downloader.AppTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.PurchaseResponse;
import com.norberen.downloader.billing.amazon.AmazonBillingProvider;
import com.norberen.downloader.storage.PriceFormatter;
import com.norberen.downloader.ui.navigation.NavigationItem;
import com.troypoint.downloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * The Donations tab reached from the drawer, its prices from the store and purchases through it
 * (the store stand-in answers unpaid unless a test sets otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class DonationsTest {

    /**
     * Same order as SKUS, so BUTTONS[i] is expected to show and buy SKUS[i].
     */
    private static final int[] BUTTONS = {R.id.donation_button1, R.id.donation_button2, R.id.donation_button3,
            R.id.donation_button4, R.id.donation_button5, R.id.donation_button6};
    private static final String[] SKUS = AmazonBillingProvider.DONATION_SKUS;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default locale saved by setUp and put back by tearDown, so a test's locale change does
     * not leak into later tests.
     */
    private Locale locale;

    @Before
    public void setUp() {
        PurchasingService.reset();
        locale = Locale.getDefault();
        // US is the base locale; its currency is not the euro, so labels fall back to the non-euro
        // strings.
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Euro labels where the locale's currency is the euro; the Amazon store has its own header. */
    @Test
    public void donationsShowHeaderAndSixButtons() {
        // Germany's currency is the euro, so with no products in the catalogue the buttons show
        // the euro strings.
        Locale.setDefault(Locale.GERMANY);
        MainActivity activity = openDonations();
        assertEquals(app.getString(R.string.donation_description), header(activity));
        assertArrayEquals(strings(R.string.donation_button_1_euro, R.string.donation_button_2_euro,
                R.string.donation_button_3_euro, R.string.donation_button_4_euro, R.string.donation_button_5_euro,
                R.string.donation_button_6_euro), labels(activity));

        // After the installer package name is set, the next opened tab shows the Amazon header.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        assertEquals(app.getString(R.string.donation_description_amazon), header(openDonations()));
    }

    @Test
    public void emptyCatalogueKeepsLabelsAndOnlyTellsNotAvailable() {
        MainActivity activity = openDonations();
        // With no products, the labels stay the plain resource strings instead of prices.
        assertArrayEquals(strings(R.string.donation_button_1, R.string.donation_button_2, R.string.donation_button_3,
                R.string.donation_button_4, R.string.donation_button_5, R.string.donation_button_6), labels(activity));

        // Pressing a button with nothing to buy gives one error toast and records no purchase.
        activity.findViewById(R.id.donation_button2).performClick();
        idle();
        assertEquals(app.getString(R.string.error_oops_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(PurchasingService.getPurchasedSkus().isEmpty());
    }

    /** Products put in out of order show in SKU order; each button buys its own SKU, unpaid. */
    @Test
    public void pricesShowInOrderAndUnpaidPurchaseShowsNoThanks() {
        // Added from the last SKU to the first, so the label order can only come from SKU order; i
        // = 0 gives price "1.99", shown as "$1.99".
        for (int i = SKUS.length - 1; i >= 0; i--) {
            PurchasingService.addProduct(new Product(SKUS[i], "Donation " + i, "", (i + 1) + ".99"));
        }
        MainActivity activity = openDonations();
        assertArrayEquals(new String[]{"$1.99", "$2.99", "$3.99", "$4.99", "$5.99", "$6.99"}, labels(activity));

        // All six are pressed before the looper runs once.
        for (int id : BUTTONS) {
            activity.findViewById(id).performClick();
        }
        idle();
        // The recorded SKUs equal SKUS in order, showing each button bought its own SKU.
        assertEquals(Arrays.asList(SKUS), PurchasingService.getPurchasedSkus());
        // An unpaid answer gives no toast and no fulfilled receipt.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(PurchasingService.getFulfilledReceiptIds().isEmpty());
    }

    @Test
    public void successfulPurchaseThanksAndIsFulfilled() {
        PurchasingService.addProduct(new Product(SKUS[0], "Donation", "", "0.99"));
        MainActivity activity = openDonations();
        // Set after the tab is open, so it applies to the purchase made by the click below.
        PurchasingService.setNextPurchaseStatus(PurchaseResponse.RequestStatus.SUCCESSFUL);

        activity.findViewById(R.id.donation_button1).performClick();
        idle();
        assertEquals(app.getString(R.string.donation_thanks), ShadowToast.getTextOfLatestToast());
        // A successful purchase is fulfilled exactly once.
        assertEquals(1, PurchasingService.getFulfilledReceiptIds().size());
    }

    /** SKUs the store lacks: the others keep their place, the missing ones cannot be bought. */
    @Test
    public void skuOrderWithMissingProducts() {
        // Only SKUS[0] and SKUS[2] have products; SKUS[1] has none.
        PurchasingService.addProduct(new Product(SKUS[2], "Donation", "", "9.99"));
        PurchasingService.addProduct(new Product(SKUS[0], "Donation", "", "0.99"));
        MainActivity activity = openDonations();
        assertEquals("$0.99", labels(activity)[0]);
        // The second button's SKU has no product, so its label is the resource string, without a
        // dollar price.
        assertFalse(labels(activity)[1].contains("$"));

        // Button 2 fails with the error toast while button 3 still buys SKUS[2], the only SKU
        // recorded.
        activity.findViewById(R.id.donation_button2).performClick();
        activity.findViewById(R.id.donation_button3).performClick();
        idle();
        assertEquals(app.getString(R.string.error_oops_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(SKUS[2]), PurchasingService.getPurchasedSkus());
    }

    /** The store's price in the marketplace's currency and the device's language, else as given. */
    @Test
    public void priceFormatting() {
        // A null price gives an empty label.
        assertEquals("", PriceFormatter.format(null, "US"));
        // An empty marketplace leaves the price as given.
        assertEquals("0.99", PriceFormatter.format("0.99", ""));
        // A lower-case marketplace code is accepted too.
        assertEquals("$0.99", PriceFormatter.format("0.99", "us"));
        // Text that already carries a symbol, or is not a number, passes through unchanged.
        assertEquals("$4.99", PriceFormatter.format("$4.99", "US"));
        assertEquals("free", PriceFormatter.format("free", "US"));
        assertFalse(PriceFormatter.isEuro());

        Locale.setDefault(Locale.GERMANY);
        // Under the German locale the comma decimal is read and written back as German euro text,
        // with a no-break space before the symbol.
        assertEquals("0,99\u00a0€", PriceFormatter.format("0,99", "DE"));
        assertTrue(PriceFormatter.isEuro());

        // A language-only locale has no country.
        Locale.setDefault(new Locale("en"));
        try {
            PriceFormatter.isEuro();
            fail("a locale without country has no currency");
        } catch (IllegalArgumentException expected) {
        }
        // The tab still opens under that locale and shows the plain label instead of failing.
        assertEquals(app.getString(R.string.donation_button_1), labels(openDonations())[0]);
    }

    private MainActivity openDonations() {
        MainActivity activity = start();
        navigate(activity, NavigationItem.DONATE);
        return activity;
    }

    private static String header(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.donation_header)).getText().toString();
    }

    /**
     * Current text of the six buttons, in BUTTONS order.
     */
    private static String[] labels(MainActivity activity) {
        String[] labels = new String[BUTTONS.length];
        for (int i = 0; i < BUTTONS.length; i++) {
            labels[i] = ((Button) activity.findViewById(BUTTONS[i])).getText().toString();
        }
        return labels;
    }

    /**
     * Resource strings for the given ids, in the same order, for comparing with labels.
     */
    private String[] strings(int... ids) {
        String[] strings = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            strings[i] = app.getString(ids[i]);
        }
        return strings;
    }
}
