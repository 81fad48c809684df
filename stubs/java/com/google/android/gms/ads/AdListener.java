/* Stand-in for Google Mobile Ads (not served here, and there is no ad server): every load ends in onAdFailedToLoad, no fill. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
