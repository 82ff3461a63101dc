/*
 * Starts the AppsFlyer SDK when the app process is created and provides methods that report game
 * events to it. onCreate registers a listener that only logs attribution results, saves the
 * application context in a static field, and then calls init before start. Each event method
 * builds a value map and passes it, with an event name, to logEvent using that saved context, so
 * onCreate must have run before any of them.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AFApplication extends Application {
 
    private static final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";
    private static final String LOG_TAG = "LOG_TAG";
    /**
     * Set only in onCreate and shared by every event method; it stays null until onCreate has run.
     */
    private static Context currentContext;
 
 
    @Override
    public void onCreate() {
        super.onCreate();
 
        // Initialize AppsFlyer
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
 
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Conversion data is only logged, one attribute at a time as key = value; nothing
                // else uses it.
                for (String attrName : conversionData.keySet())
                    Log.d(LOG_TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
 
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(LOG_TAG, "error getting conversion data: " + errorMessage);
            }
 
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                // Deep-link attribution data gets the same logging; its values are strings rather
                // than objects.
                for (String attrName : conversionData.keySet())
                    Log.d(LOG_TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
 
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(LOG_TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
 
        currentContext = getApplicationContext();
        // init has to come before start, and the listener passed here is what receives the
        // callbacks above.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY,conversionListener,this);
 
        AppsFlyerLib.getInstance().start(this);
    }
 
    public void StageEvent(String StageId) {
        Log.d(LOG_TAG, "StageId : " + StageId);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", StageId);
        eventValue.put("af_content_type", "Stage");
        // The stage is part of the event name, so each stage is a separate event: StageId "12"
        // logs "af_level_achieved12".
        String key = "af_level_achieved" + StageId;
        AppsFlyerLib.getInstance().logEvent(currentContext, key, eventValue);
    }

    //af_purchase + price
    public void Pay(String price, String payId, String orderId) {
        Log.d(LOG_TAG, "price: " + price + " payId = " + payId + " orderId = " + orderId);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", 0);//purchase does not add revenue
        eventValue.put("af_currency", "USD");
        eventValue.put("af_quantity", 1);
        eventValue.put("af_content_id", payId);
        eventValue.put("order_id", orderId);
        // The price string is added to the event name: price "4.99" logs "af_purchase4.99", while
        // af_revenue stays 0.
        String key = "af_purchase" + price;
        AppsFlyerLib.getInstance().logEvent(currentContext, key, eventValue);
    }

  //af_purchase
    public void PayPurchase(String price, String payId, String orderId) {
        Log.d(LOG_TAG, "pricePurchase: " + price + " payId = " + payId + " orderId = " + orderId);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Unlike Pay, this puts the price string into af_revenue and always logs the fixed name
        // af_purchase.
        eventValue.put("af_revenue", price);
        eventValue.put("af_currency", "USD");
        eventValue.put("af_quantity", 1);
        eventValue.put("af_content_id", payId);
        eventValue.put("order_id", orderId);
        String key = "af_purchase";
        AppsFlyerLib.getInstance().logEvent(currentContext, key, eventValue);
    }
 
    //af_login
    public void Login() {
        // Logged with no value map.
        AppsFlyerLib.getInstance().logEvent(currentContext, "af_login", null);
    }

    //af_complete_registration
    public void Register(String RegisterType) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The caller's string becomes the only value on the registration event.
        eventValue.put("af_registration_method", RegisterType);
        AppsFlyerLib.getInstance().logEvent(currentContext, "af_complete_registration", eventValue);
    }
 
}
