// Stand-in for the StartApp ad SDK, which no reachable registry serves: it lets the app run and serves no ad.
package com.startapp.sdk.adsbase;

public class SDKAdPreferences {
    public enum Gender { FEMALE }

    private int age;
    private Gender gender;

    public SDKAdPreferences setAge(int age) {
        this.age = age;
        return this;
    }

    public SDKAdPreferences setGender(Gender gender) {
        this.gender = gender;
        return this;
    }
}
