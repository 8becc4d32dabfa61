// Stand-in for the engine's HTTP helper: a plain HTTP GET off the main thread.
package org.cocos2dx.lib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    public interface HttpCallback {
        void onFailure();

        void onResponse(String result);
    }

    public static void getByUrl(final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        body = out.toString("UTF-8");
                    }
                } catch (Exception e) {
                    callback.onFailure();
                    return;
                }
                callback.onResponse(body);
            }
        }).start();
    }
}
