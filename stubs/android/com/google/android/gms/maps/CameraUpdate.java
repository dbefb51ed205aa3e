// Stand-in for Google Maps' CameraUpdate: a move to a point and zoom, or to fit a box of points.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition posicao;
    private final LatLngBounds limites;

    CameraUpdate(CameraPosition posicao, LatLngBounds limites) {
        this.posicao = posicao;
        this.limites = limites;
    }

    /** A box is shown whole around its centre: the zoom halves the world until the box fills it. */
    CameraPosition aplica() {
        if (posicao != null) return posicao;
        double extensao = Math.max(limites.northeast.latitude - limites.southwest.latitude,
                limites.northeast.longitude - limites.southwest.longitude);
        // Zoom ignores the view's size, unlike Google Maps.
        float zoom = extensao <= 0 ? 21f : (float) Math.min(21, Math.log(360 / extensao) / Math.log(2));
        return new CameraPosition(limites.getCenter(), zoom);
    }
}
