// Stand-in for Google Maps' Polyline: a line kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mapa;
    private final List<LatLng> points;

    public Polyline(List<Polyline> mapa, PolylineOptions options) {
        this.mapa = mapa;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        mapa.remove(this);
    }
}
