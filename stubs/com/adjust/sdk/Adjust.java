// Stand-in for the Adjust attribution SDK, which is not served here and whose service is not rebuilt.
// It logs each call with its values under the tag "Adjust". No ad click exists here, so after onCreate
// it answers the config's listener with an organic attribution; the adid and the advertising id are
// made once per process.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final String ADID = UUID.randomUUID().toString().replace("-", "");
    private static final String GOOGLE_AD_ID = UUID.randomUUID().toString();
    private static AdjustAttribution sAttribution;

    public static void onCreate(final AdjustConfig config) {
        Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment
                + " urlStrategy=" + config.urlStrategy);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdjustAttribution attribution = new AdjustAttribution();
                attribution.trackerName = "Organic";
                attribution.network = "Organic";
                attribution.adid = ADID;
                sAttribution = attribution;
                Log.i(TAG, "attribution trackerName=Organic network=Organic adid=" + ADID);
                if (config.attributionListener != null) {
                    config.attributionListener.onAttributionChanged(attribution);
                }
            }
        });
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static AdjustAttribution getAttribution() {
        return sAttribution;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead listener) {
        Log.i(TAG, "getGoogleAdId " + GOOGLE_AD_ID);
        listener.onGoogleAdIdRead(GOOGLE_AD_ID);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent token=" + event.eventToken + " revenue=" + event.revenue
                + " currency=" + event.currency + " orderId=" + event.orderId);
    }
}
