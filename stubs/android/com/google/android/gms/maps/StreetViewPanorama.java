// Stand-in for Google Maps' StreetViewPanorama: it keeps the position it is asked to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {
    private LatLng posicao;

    public void setPosition(LatLng posicao) {
        this.posicao = posicao;
    }

    public LatLng getPosition() {
        return posicao;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
