/* Stand-in for Google Maps (it draws only through Google Play services, which no host here has): markers show as plain tappable items. */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final LinearLayout markerList;
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;

    GoogleMap(LinearLayout markerList) {
        this.markerList = markerList;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Markers are listed, not drawn on a map, so there is no camera to move. */
    public void moveCamera(CameraUpdate update) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Each marker is a button labelled with its title; a tap on it fires the marker-click listener. */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        if (options.isVisible()) {
            Button item = new Button(markerList.getContext());
            item.setText(options.getTitle());
            item.setTag(marker);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                }
            });
            markerList.addView(item);
        }
        return marker;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
