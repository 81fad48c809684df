/* Stand-in for Google Maps (it draws only through Google Play services, which no host here has): markers show as plain tappable items. */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
