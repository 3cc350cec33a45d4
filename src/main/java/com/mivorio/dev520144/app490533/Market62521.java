/*
 * Opens the store page for the link held in the Market62521_sublink resource and records
 * analytics. StoreLauncher chooses between Amazon, Samsung and Google Play.
 */
package com.mivorio.dev520144.app490533;

import android.content.Context;
import android.widget.Toast;

public class Market62521 {
    /**
     * Start the intent for this item
     *
     * @param context    Your current context
     */
    public void runIntent(Context context) {
        Context appContext = context.getApplicationContext();
        String sublink = appContext.getResources().getString(R.string.Market62521_sublink);

        if (StoreLauncher.isAmazon()) {
            String packageName = StoreLauncher.getAmazonAppId(sublink);
            // For Amazon, an empty app id shows a toast and opens no store.
            if (packageName.length() == 0)
            {
                Toast toast = Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                String market = "amzn://apps/" + packageName;
                String browser = "http://www.amazon.com/gp/mas/dl/" + packageName;
                StoreLauncher.openStore(context, market, browser);

                Analytics.trackEventWithLabel("Market", market, null);
                Analytics.trackSecondaryEvent("Market", "Amazon", null);
                Analytics.onDestroy();
            }
        }  else if (StoreLauncher.isSamsung()) {
            String packageName = StoreLauncher.getSamsungAppId(context, sublink);
            // The Samsung id serves as both the store link and the fallback link; a null or empty
            // id does nothing and shows no toast.
            if (packageName != null && !packageName.equals("")) {
                String market = packageName;
                StoreLauncher.openStore(context, market, market);

                Analytics.trackEventWithLabel("Market", market, null);
                Analytics.trackSecondaryEvent("Market", "Samsung Apps", null);
                Analytics.onDestroy();
            }
        } else {
            String market = "market://" + sublink;
            String browser;
            if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
                browser = "http://play.google.com/store/apps/" + sublink;
            }
            else {
                browser = "http://play.google.com/store/" + sublink;
            }
            StoreLauncher.openStore(context, market, browser);

            Analytics.trackEventWithLabel("Market", market, null);
            Analytics.trackSecondaryEvent("Market", "Google Play", null);
            Analytics.onDestroy();
        }

        // Runs for every branch, including failed Amazon or Samsung lookups, after each branch's
        // Analytics.onDestroy.
        Analytics.trackScreen("Market");
        Analytics.onStop();
    }

}
