// Stand-in for Google Maps' StreetViewPanorama: there is no imagery to show here, so the
// position and gestures it is given change nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {

    public void setPosition(LatLng posicao) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
