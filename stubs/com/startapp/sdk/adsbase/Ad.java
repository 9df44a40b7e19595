// Stand-in for the StartApp ad SDK, which no reachable registry serves: it lets the app run and serves no ad.
package com.startapp.sdk.adsbase;

public class Ad {
    private final String errorMessage;

    Ad(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
