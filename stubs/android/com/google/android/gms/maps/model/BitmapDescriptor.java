// Stand-in for Google Maps' BitmapDescriptor: the image of a marker. The stand-in draws no map, so
// it keeps no pixels.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
