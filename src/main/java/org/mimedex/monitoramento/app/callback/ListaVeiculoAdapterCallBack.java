/*
 * Draws a vehicle's last known position on a map or a Street View panorama when either becomes
 * ready. The constructor captures the vehicle, its last position and the stored parameters, and
 * both ready callbacks read that position, so the vehicle must carry one. The map is made static:
 * every gesture is switched off and the camera is fixed at zoom 18 on a marker titled with the
 * plate.
 */
package org.mimedex.monitoramento.app.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.mimedex.data.bean.RastreamentoBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;

public class ListaVeiculoAdapterCallBack implements OnMapReadyCallback, OnStreetViewPanoramaReadyCallback {
    private Context context;
    private VeiculoBean bean = null;
    private RastreamentoBean rastreamentoBean = null;
    private ParametroTbl parametro;

    public ListaVeiculoAdapterCallBack(VeiculoBean bean, ParametroTbl p, Context context){
        this.bean = bean;
        // Captured once here, so if the vehicle later gets a different position object, both
        // callbacks still use this one.
        this.rastreamentoBean = bean.getUltimaPosicao();
        this.parametro = p;
        this.context = context;
    }
    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        // Zoom gestures are turned off, and the panorama is placed at the same coordinates the map
        // marker uses.
        panorama.setZoomGesturesEnabled(false);
        LatLng coord = new LatLng(rastreamentoBean.getLatitude(), rastreamentoBean.getLongitude());
        MarkerOptions marcadorOptions = new MarkerOptions();
        marcadorOptions.position(coord);
        marcadorOptions.title(this.bean.getPlaca());
        panorama.setPosition(coord);
    }

    @Override
    public void onMapReady(GoogleMap mapa) {
        // A stored map type above zero is passed straight to setMapType. Zero, a negative value or
        // missing parameters fall back to the normal type; for example, a stored 0 (MAP_TYPE_NONE)
        // becomes MAP_TYPE_NORMAL.
        if(parametro != null){
            if(parametro.getMapaPadrao()>0)
                mapa.setMapType(parametro.getMapaPadrao());
            else
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }else{
            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        mapa.getUiSettings().setMyLocationButtonEnabled(false);
        mapa.getUiSettings().setCompassEnabled(false);
        mapa.getUiSettings().setRotateGesturesEnabled(false);
        mapa.getUiSettings().setZoomGesturesEnabled(false);
        // setAllGesturesEnabled(false) also covers the rotate and zoom gestures switched off just
        // above.
        mapa.getUiSettings().setAllGesturesEnabled(false);

        LatLng coord = new LatLng(rastreamentoBean.getLatitude(), rastreamentoBean.getLongitude());
        MarkerOptions marcadorOptions = new MarkerOptions();
        marcadorOptions.position(coord);
        marcadorOptions.title(this.bean.getPlaca());

        // The marker is added with the default pin first, so if loading the custom icon throws
        // anything, the exception is swallowed and the default pin stays.
        Marker m = mapa.addMarker(marcadorOptions);
        try {
            // The icon bytes are fetched through LogicaService by the vehicle's icon id and
            // decoded into a bitmap for the marker.
            byte[] imagem = LogicaService.getInstance().getImagem(this.bean.getIcone()).getImagem();
            Bitmap bmp = BitmapFactory.decodeByteArray(imagem, 0, imagem.length);
            m.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
        }catch (Exception e){}
        // The camera jumps without animation to zoom 18, centred on the vehicle.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(coord, 18));
    }
}
