// Stand-in for the StartApp ad SDK, which no reachable registry serves: it lets the app run and serves no ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String developerId, String appId, SDKAdPreferences preferences) {
    }
}
