/*
 * Ties the Adjust SDK to the activity lifecycle: onCreate configures and starts the SDK with the
 * channel's app token, pause and resume are forwarded, and events and purchases are sent as Adjust
 * events. Attribution arrives by two paths, the change listener registered in init or a lazy pull
 * in getAttribution. Both paths store the latest AdjustAttribution and rebuild _attributionJson
 * from it. The Google ad id is requested asynchronously once during init and cached for
 * getGoogleAdId.
 */
package com.ss.library.plugin.adjust;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.JSBridgeHandler;
import com.ss.library.core.base.BasePlugin;
import com.ss.library.plugin.channel.ChannelBridge;

import x0.d_2;

public class AdjustPlugin extends BasePlugin{
    /**
     * The same instance is reused for every rebuild and returned by getAttribution.
     */
    private d_2 _attributionJson = new d_2();
    /**
     * Last attribution received; null means neither the listener nor a pull has produced one yet.
     */
    private AdjustAttribution _adjustAttribution;

    // 记录 gps ad id
    private String mGoogleAdId;

    /**
     * Returns early while no attribution is known; otherwise passes each field with its key name
     * to k, with costAmount turned into a string, or null when absent.
     */
    private void setAttribution() {
        if (_adjustAttribution == null) return;
        _attributionJson.k("trackerToken", _adjustAttribution.trackerToken);
        _attributionJson.k("trackerName", _adjustAttribution.trackerName);
        _attributionJson.k("network", _adjustAttribution.network);
        _attributionJson.k("campaign", _adjustAttribution.campaign);
        _attributionJson.k("adgroup", _adjustAttribution.adgroup);
        _attributionJson.k("creative", _adjustAttribution.creative);
        _attributionJson.k("clickLabel", _adjustAttribution.clickLabel);
        _attributionJson.k("adid", _adjustAttribution.adid);
        _attributionJson.k("costType", _adjustAttribution.costType);
        _attributionJson.k("costAmount", _adjustAttribution.costAmount != null ? _adjustAttribution.costAmount.toString() : null);
        _attributionJson.k("costType", _adjustAttribution.costType);
        _attributionJson.k("costCurrency", _adjustAttribution.costCurrency);
        _attributionJson.k("fbInstallReferrer", _adjustAttribution.fbInstallReferrer);
    }

    public d_2 getAttribution(){
        // Pulls from the SDK only when nothing is cached; if Adjust.getAttribution still returns
        // null, the same object as before is returned and the next call tries again.
        if (_adjustAttribution == null) {
            _adjustAttribution = Adjust.getAttribution();
            setAttribution();
        }
        return _attributionJson;
    }

    public String getGoogleAdId() {
        return mGoogleAdId;
    }

    public void init() {
        JSBridgeHandler.d(TAG, "init AdjustPlugin");
        String adjustToken = ChannelBridge.getAdjustToken();
        // The context comes from the activity wrapper, not mContext, and the environment is fixed
        // to production.
        AdjustConfig config = new AdjustConfig(Cocos2dxActivityWrapper.getContext(), adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        //URL国家策略
        config.setUrlStrategy("url_strategy_india");

        //归因信息回调
        config.setOnAttributionChangedListener(new OnAttributionChangedListener(){

            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                JSBridgeHandler.d(TAG, "onAttributionChanged");
                JSBridgeHandler.d(TAG, " adjustAttribution.adid = " + adjustAttribution.adid);
                // Replacing the cached attribution means later getAttribution calls return these
                // fields without pulling from the SDK again.
                _adjustAttribution = adjustAttribution;
                setAttribution();
            }
        });
        // The config is handed to the SDK here, together with its listener and URL strategy, so
        // every setter must come before this call.
        Adjust.onCreate(config);

        Adjust.getGoogleAdId(mContext, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                JSBridgeHandler.d(TAG, "getGoogleAdId:" + googleAdId);
                mGoogleAdId = googleAdId;
            }
        });
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // init runs after the base class onCreate, and init uses mContext for the ad id request.
        init();
    }


    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // Pause and resume forwarding keeps the SDK's session state in step with the activity.
        Adjust.onPause();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Adjust.onResume();
    }

    public void track(String eventToken) {
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    public void trackPurchase(String eventToken, String orderId, int revenue){
        AdjustEvent event = new AdjustEvent(eventToken);
        // Revenue is a whole number in Indian rupees: a revenue of 100 is reported as 100 INR.
        event.setRevenue(revenue, "INR");
        event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }

}
