/*
 * Sends Facebook pixel events by running the pixel's JavaScript inside a WebView that the plugin
 * creates itself. onCreate builds the WebView and loads an HTML page that carries the pixel
 * bootstrap script. When the page finishes loading, events queued in the meantime are replayed,
 * and later events go straight through. Each event becomes a javascript: URL that calls fbq. If no
 * pixel id is configured, the WebView is never created and every event is dropped.
 */
package com.ss.library.plugin.fbpixel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.library.core.base.BasePlugin;
import com.ss.library.plugin.channel.ChannelBridge;

import java.util.ArrayList;

public class FbPixelPlugin extends BasePlugin{
    private static String TAG = "FbPixelPlugin";
    private WebView mWebView = null;
    /**
     * Set only through onPageFinished; until then, events wait in eventList.
     */
    private boolean isInit = false;
    /**
     * Holds complete javascript: URLs in call order, waiting for the page to finish loading.
     */
    private ArrayList<String> eventList = new ArrayList<>();

    private void initCompleted(){
        isInit = true;
        // Queued scripts are replayed in insertion order, then the list is cleared so none runs
        // twice.
        if (!eventList.isEmpty()){
            for (int i = 0; i< eventList.size(); i++){
                String eventJS = eventList.get(i);
                Log.d(TAG, "initCompleted: " +eventJS);
                mWebView.loadUrl(eventJS);
            }
            eventList.clear();
        }
    }

    /**
     * The pixel id is inserted twice, once into the fbq init call and once into the noscript image
     * URL. The script locale comes from ChannelBridge.getFbPixelArea, "hi_IN" by default.
     */
    private void initPixel(String pixelId){
        String jsScript = "<script>\n" +
                "!function(f,b,e,v,n,t,s)\n" +
                "{if(f.fbq)return;n=f.fbq=function(){n.callMethod?\n" +
                "n.callMethod.apply(n,arguments):n.queue.push(arguments)};\n" +
                "if(!f._fbq)f._fbq=n;n.push=n;n.loaded=!0;n.version='2.0';\n" +
                "n.queue=[];t=b.createElement(e);t.async=!0;\n" +
                "t.src=v;s=b.getElementsByTagName(e)[0];\n" +
                "s.parentNode.insertBefore(t,s)}(window, document,'script',\n" +
                "'https://connect.facebook.net/" + ChannelBridge.getFbPixelArea()  + "/fbevents.js');\n" +
                String.format("fbq('init', '%s');\n", pixelId) +
                "fbq('track', 'PageView');\n" +
                "</script>\n" +
                String.format("<noscript>\n" +
                "  <img height=\"1\" width=\"1\" style=\"display:none\"\n" +
                "       src=\"https://www.facebook.com/tr?id=%s&ev=PageView&noscript=1\"/>\n" +
                "</noscript>", pixelId);

        String scriptStr = String.format("<html><title>Facebook Pixel Events</title>" +
                        "<head> %s </head>" +
                        "<body>页面的内容</body>" +
                        "</html>",
                jsScript);


        Log.i(TAG, "初始化js脚本Str>\n" + scriptStr);
        // Loading this page leads to onPageFinished, which is what sets isInit.
        mWebView.loadData(scriptStr,"text/html", null);
    }

    private void initWebView(){
        String pixelId = ChannelBridge.getFbPixelId();
        // With the unset marker, mWebView stays null, so fbEvent and fbCustomEvent log and drop
        // every event.
        if(pixelId.equals("null")){
            Log.d(TAG, "initWebView 失败，pixelId == null");
            return;
        }
        Log.d(TAG, "initWebView 开始");
        mWebView = new WebView(mContext);

        // The client is set before initPixel loads the page, so the finish callback cannot be
        // missed.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished: " + view.getTitle());
                initCompleted();
            }
        });

        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for both the pixel script and the javascript: URLs that events
        // use.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        initPixel(pixelId);
    }

    public void fbEvent(final String eventName, final String props) {
        Log.d(TAG, "fbEvent");
        if (mWebView == null){
            Log.d(TAG, "fbEvent 失败: webView = null");
            return;
        }
        // props is inserted unquoted as JavaScript source. For example, name Purchase with props
        // {value:1} gives javascript:fbq('track', 'Purchase', {value:1}); which runs at once if
        // the page is ready, or is queued otherwise.
        String eventJS = String.format("javascript:fbq('track', '%s', %s);",
                eventName, props);
        if (isInit){
            Log.i(TAG, eventJS);
            mWebView.loadUrl(eventJS);
        }else {
            Log.i(TAG, eventName + ":上报失败！等待初始化完成，自动上报");
            eventList.add(eventJS);
        }
    }

    public void fbCustomEvent(final String eventName, final String props) {
        Log.d(TAG, "fbCustomEvent");
        if (mWebView == null){
            Log.d(TAG, "fbCustomEvent 失败: webView = null");
            return;
        }
        // Same flow as fbEvent, but it calls trackCustom for event names that are not standard
        // pixel events.
        String eventJS = String.format("javascript:fbq('trackCustom', '%s', %s);",
                eventName, props);
        if (isInit){
            Log.i(TAG, eventName + ":" + eventJS);
            mWebView.loadUrl(eventJS);
        }else {
            Log.i(TAG, eventName + ":上报失败！等待初始化完成，自动上报");
            eventList.add(eventJS);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        initWebView();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Destroying and clearing the reference makes later events log and return instead of
        // touching a destroyed view.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
