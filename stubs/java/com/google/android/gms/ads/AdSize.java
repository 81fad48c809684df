/* Stand-in for Google Mobile Ads (not served here, and there is no ad server): every load ends in onAdFailedToLoad, no fill. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
