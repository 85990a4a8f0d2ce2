/*
 * Shows six donation buttons that start store purchases by index, and fills their labels from
 * prices loaded through the shared BillingProvider. Labels start with the layout text and switch
 * to Euro strings when the price formatter reports Euro. Store prices replace them once they
 * arrive. A callback registered in onCreateView reloads prices after verification, writes prices
 * onto the buttons and thanks the user after a purchase.
 */
package com.norberen.downloader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norberen.downloader.base.BaseFragment;
import com.norberen.downloader.billing.BillingCallback;
import com.norberen.downloader.billing.BillingProvider;
import com.norberen.downloader.storage.AmazonUtils;
import com.norberen.downloader.storage.PriceFormatter;
import com.troypoint.downloader.R;

import util.log.AppLog;

/**
 * Fragment that responds like a mini store, allowing for donations
 */
public class DonationFragment extends BaseFragment {


    /**
     * Customizes the header text based on the current store
     * @param view The donations fragment view
     */
    private void setupHeader(View view) {
        // When this check is false the header keeps the text from the layout.
        if(AmazonUtils.isAmazon(getAppContext())){
            TextView header = (TextView)view.findViewById(R.id.donation_header);
            header.setText(R.string.donation_description_amazon);
        }
    }

    /* Main View Setup*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donations, container, false);

        // One listener serves all six buttons, mapping button 1 to index 0 through button 6 to
        // index 5, which is the index purchase passes on.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                switch(view.getId()){
                    case R.id.donation_button1:
                        purchase(0);
                        break;
                    case R.id.donation_button2:
                        purchase(1);
                        break;
                    case R.id.donation_button3:
                        purchase(2);
                        break;
                    case R.id.donation_button4:
                        purchase(3);
                        break;
                    case R.id.donation_button5:
                        purchase(4);
                        break;
                    case R.id.donation_button6:
                        purchase(5);
                        break;
                }
            }
        };

        view.findViewById(R.id.donation_button1).setOnClickListener(clickListener);
        view.findViewById(R.id.donation_button2).setOnClickListener(clickListener);
        view.findViewById(R.id.donation_button3).setOnClickListener(clickListener);
        view.findViewById(R.id.donation_button4).setOnClickListener(clickListener);
        view.findViewById(R.id.donation_button5).setOnClickListener(clickListener);
        view.findViewById(R.id.donation_button6).setOnClickListener(clickListener);

        //NOTE: Only Euro currency is handled here, otherwise product display keeps the layout values until store prices load
        try{
            // A failure while checking the currency is logged and leaves the layout prices in
            // place rather than stopping the view from being built.
            if(PriceFormatter.isEuro()){
                ((Button)view.findViewById(R.id.donation_button1)).setText(R.string.donation_button_1_euro);
                ((Button)view.findViewById(R.id.donation_button2)).setText(R.string.donation_button_2_euro);
                ((Button)view.findViewById(R.id.donation_button3)).setText(R.string.donation_button_3_euro);
                ((Button)view.findViewById(R.id.donation_button4)).setText(R.string.donation_button_4_euro);
                ((Button)view.findViewById(R.id.donation_button5)).setText(R.string.donation_button_5_euro);
                ((Button)view.findViewById(R.id.donation_button6)).setText(R.string.donation_button_6_euro);
            }
        }catch(Exception e){
            AppLog.log("Currency determination error");
            e.printStackTrace();
        }


        //Create our billing callback
        BillingProvider.getInstance().setCallback(new BillingCallback() {
            // After the billing side reports verification, the prices are requested again.
            @Override
            public void onVerified() {
                loadProducts();
            }

            @Override
            public void onPricesLoaded(String[] prices) {
                // A null or empty result changes nothing, so the buttons keep their current text.
                if(prices == null || prices.length == 0){
                    AppLog.log("Products empty");
                    return;
                }
                // Prices can arrive when no root view exists, in which case they are dropped.
                if(getRootView() == null){
                    AppLog.log("View null");
                    return;
                }

                // Button ids in price order: prices[i] goes to button i+1. With four prices,
                // buttons 1 to 4 get store prices and buttons 5 and 6 keep their earlier text;
                // with eight, the last two are ignored.
                int[] buttonIds = new int[]{R.id.donation_button1,
                        R.id.donation_button2, R.id.donation_button3, R.id.donation_button4,
                        R.id.donation_button5, R.id.donation_button6
                };

                //Assign price values to buttons
                for(int i=0; i < prices.length && i< 6; i++){
                    ((Button)getRootView().findViewById(buttonIds[i])).setText(prices[i]);
                }

            }

            @Override
            public void onPurchased() {
                // The thank-you toast needs a host activity, so a purchase completed after
                // detaching shows nothing.
                if(getHostActivity() != null)
                    Toast.makeText(getHostActivity(), R.string.donation_thanks, Toast.LENGTH_LONG).show();
            }
        });

        setupHeader(view);
        // Requested once the view is in place, since loadPrices may answer at once through
        // onPricesLoaded, which needs getRootView().
        view.post(new Runnable() {
            @Override public void run() {
                loadProducts();
            }
        });

        return view;
    }


    /**
     * Load the product titles for each donation
     */
    public void loadProducts(){
        // Only asks the provider for prices; the answer comes back through onPricesLoaded on the
        // callback set in onCreateView.
        BillingProvider.getInstance().loadPrices();
    }
    /**
     * Starts a donation for the given index
     * @param productIndex 0 to length -1, but only up to 5
     */
    protected void purchase(int productIndex) {
        // Without a host activity there is nothing to start the purchase from, so the call does
        // nothing.
        if(getHostActivity() == null)
            return;

        BillingProvider.getInstance().purchase(getHostActivity(), productIndex);
    }


}
