// Stand-in for the StartApp ad SDK, which no reachable registry serves: it lets the app run and serves no ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd {
    public enum AdMode { REWARDED_VIDEO }

    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /** Every load fails: this stand-in has no ad to give. */
    public void loadAd(AdMode adMode, AdEventListener listener) {
        listener.onFailedToReceiveAd(new Ad("no ads in this stand-in"));
    }

    public boolean showAd() {
        return false;
    }

    public static void showAd(Context context) {
    }

    public static void onBackPressed(Context context) {
    }
}
