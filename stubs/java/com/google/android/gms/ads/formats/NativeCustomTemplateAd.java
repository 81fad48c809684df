/* Stand-in for Google Mobile Ads (not served here, and there is no ad server): every load ends in onAdFailedToLoad, no fill. */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public interface NativeCustomTemplateAd {
    CharSequence getText(String assetName);

    Image getImage(String assetName);

    void performClick(String assetName);

    void recordImpression();

    interface Image {
        Uri getUri();
    }

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
