/* Stand-in for Google Mobile Ads (not served here, and there is no ad server): every load ends in onAdFailedToLoad, no fill. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
