// Stand-in for the Adjust SDK's device id listener (the SDK is not served here).
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
