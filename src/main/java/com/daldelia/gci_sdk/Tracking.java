/*
 * Sends user events to Appsee and AppsFlyer: login and registration with user name, player code
 * and a millisecond timestamp, deposits with amount, count and currency, and page changes as
 * Appsee screens. One instance is shared, and the context kept for AppsFlyer is the one passed on
 * the first getInstance call. trackLogin reads GCISDK init parameters, so startSDK must have run
 * first.
 */
package com.daldelia.gci_sdk;

import android.content.Context;

import com.appsee.Appsee;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracking {

    protected static Tracking             mInstance      = null;
    static Context                      mContext;


    /**
     * Later calls ignore their context argument; only the first one is stored.
     */
    protected static Tracking getInstance(Context context) {

        if (mInstance == null)
        {
            mInstance = new Tracking();
            mContext = context;
        }
        return mInstance;

    }

    public void trackLogin(String userName, String playerCode) {

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("userName", userName);
        eventValue.put("playerCode", playerCode);

        long time= System.currentTimeMillis();
        String timeStamp = String.valueOf(time);

        eventValue.put("timeStamp",timeStamp);
        //appsee

        if (GCISDK.getInitParams().ApseePrefix == null) {
            LogManager.logMessage("ApseePrefix is empty");
        } else {

             // Appsee gets the event and a prefixed user id only when ApseePrefix is set, so
             // prefix "app_" and player code "P42" give "app_P42".
             Appsee.addEvent("login", eventValue);

            Appsee.setUserId(GCISDK.getInitParams().ApseePrefix+playerCode);

        }

        //appsflyer

        AppsFlyerLib.getInstance().setCustomerUserId(playerCode);

        // AppsFlyer receives the login whether or not the Appsee prefix exists, with the player
        // code set as customer id first.
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValue);

    }


    public void trackRegistration(String userName, String playerCode) {

        // Unlike login, registration sets no Appsee user id and does not check ApseePrefix.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("userName", userName);
        eventValue.put("playerCode", playerCode);

        long time= System.currentTimeMillis();
        String timeStamp = String.valueOf(time);

        eventValue.put("timeStamp",timeStamp);

        //appsee

        Appsee.addEvent("registration", eventValue);

        //appsflyer

        AppsFlyerLib.getInstance().setCustomerUserId(playerCode);

        AppsFlyerLib.getInstance().trackEvent(mContext, "af_complete_registration", eventValue);

    }


    public void trackDeposit(JSONObject data) {

        try {
            String amountText = data.getString("amount");
            // A comma followed by one or two final digits is a decimal comma, and dots then group thousands.
            if (amountText.matches(".*,\\d{1,2}\\D*")) {
                amountText = amountText.replace(".", "").replace(',', '.');
            }
            // Every character except digits and dots is removed before parsing: "1.234,56" becomes
            // "1234.56" above, and "$1,234.56" becomes "1234.56" here; text with no digits throws
            // NumberFormatException, which is caught below.
            double amount=Double.parseDouble(amountText.replaceAll("[^\\d.]", ""));

            // A zero amount sends nothing to either service.
            if (amount > 0) {

                String playerCode = data.getString("playerCode");
                String depcount = data.getString("depositCount");
                String currency = data.getString("currency");
                String timestamp = data.getString("timestamp");

                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("playerCode", playerCode);
                eventValue.put("totalDepositCount", depcount);
                eventValue.put("timeStamp", timestamp);
                eventValue.put("amount", amount);

                //appsee

                Appsee.addEvent("deposit", eventValue);

                //appsflyer

                if (depcount.equals("1")) {

                    // The AppsFlyer purchase is sent only when depositCount is exactly "1", and
                    // the revenue fields are added to the same map that was passed to Appsee.
                    eventValue.put("af_currency", currency);
                    eventValue.put("af_revenue", amount);

                    AppsFlyerLib.getInstance().setCustomerUserId(playerCode);

                    AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", eventValue);

                }
            }

        } catch (JSONException | NumberFormatException e) {

            e.printStackTrace();
        }

    }


    public void trackPageChange(String title) {

        // The page title becomes the Appsee screen name.
        Appsee.startScreen(title);
    }
}
