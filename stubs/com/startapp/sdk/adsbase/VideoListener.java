// Stand-in for the StartApp ad SDK, which no reachable registry serves: it lets the app run and serves no ad.
package com.startapp.sdk.adsbase;

public interface VideoListener {
    void onVideoCompleted();
}
