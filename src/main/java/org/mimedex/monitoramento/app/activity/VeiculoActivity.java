/*
 * Shows one vehicle's latest tracked position on a map and in tabs, refreshing it from the web
 * service on a fixed schedule. onCreate reads the vehicle id and plate from the intent, loads the
 * stored parameters, points the service singleton at their URL and token, and sizes the map;
 * onPostCreate builds the status, optional command and telemetry tabs. Each refresh runs
 * ListaVeiculoTask, which sends the device's last GPS fix, asks for the vehicle, replaces bean
 * with the first result, and then atualizaPosicao updates the date label, status tab, marker and
 * camera and checks for a stale transmission. A Timer started by addSchedule repeats the refresh
 * every 50 seconds until onDestroy cancels it.
 */
package org.mimedex.monitoramento.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.mimedex.data.bean.RastreamentoBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespListaVeiculo;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.adapter.AbaAdapter;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmFragment;
import org.mimedex.monitoramento.app.fragments.view.veiculo.VeiculoAbaComandoFragment;
import org.mimedex.monitoramento.app.fragments.view.veiculo.VeiculoAbaStatusFragment;
import org.mimedex.monitoramento.app.fragments.view.veiculo.VeiculoAbaTelemetriaFragment;
import org.mimedex.monitoramento.app.tools.Util;

public class VeiculoActivity extends BaseActivity  implements OnMapReadyCallback, OnStreetViewPanoramaReadyCallback{

    /**
     * Starts with only id and plate from the intent and is replaced wholesale by each successful
     * response, so the position and icon exist only after the first refresh.
     */
    private VeiculoBean bean=null;
    /**
     * addSchedule skips creating a new timer only while both this and atualizadorTime are
     * non-null.
     */
    private Timer timer=null;
    private ParametroTbl parametro=null;
    private View mProgressView;
    private MapView mapView;
    private GoogleMap mapa;
    private Marker marker;
    private VeiculoAtualizadorTime atualizadorTime=null;
    /**
     * Map height computed in onCreate; the map is shown only when it exceeds 150.
     */
    private int mapaSize=0;
    /**
     * Throttles the stale-position alert: after a dialog, later checks are only counted until
     * notificadoContador reaches 15, which re-arms the alert on the sixteenth check (about 16 × 50
     * s from the timer alone).
     */
    private boolean notificado=false;
    private int notificadoContador=0;

    private StreetViewPanoramaView viewMapaStreetView;
    private StreetViewPanorama mapaStreetView;

    private Button btnVeiculoStreetView;

    private TextView textData;

    /**
     * Index of the selected tab; the status list is rebuilt only while this is 0.
     */
    private int abaVisivel=0;

    private VeiculoAbaComandoFragment veiculoAbaComandoFragment;
    private VeiculoAbaStatusFragment veiculoAbaStatusFragment;
    private VeiculoAbaTelemetriaFragment veiculoAbaTelemetriaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.view_veiculo);

        // The tabs and dialogs take the activity and stored parameters in their constructors and
        // are built anew on each create, so the framework is not asked to restore its copies.
        super.onCreate(null);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without stored parameters the activity finishes below once the views are set up.
        ParametroDAO parametroDAO = new ParametroDAO(getBaseContext());
        parametro = parametroDAO.getParametro();
        String veiculoPlaca=null;
        int veiculoId=0;
        try{
            veiculoPlaca=getIntent().getStringExtra("veiculoPlaca");
        }catch (Exception ex){}
        try{
            veiculoId=getIntent().getIntExtra("veiculoId",0);
        }catch (Exception ex){}
        // A missing extra leaves the id at 0, which closes the screen under a generic title.
        if(veiculoId>0) {
            bean = new VeiculoBean();
            bean.setId(veiculoId);
            bean.setPlaca(veiculoPlaca);

            getToolbar().setTitle(bean.getPlaca());
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Marks this vehicle as the one being monitored; onDestroy sets it back to 0.
            Util.getInstance().setVeiculoMonitorandoId(veiculoId);


            mapView = findViewById(R.id.veiculoMapa);
            viewMapaStreetView=findViewById(R.id.veiculoMapaStreetView);
            mProgressView = findViewById(R.id.viewVeiculoProgressBar);
            btnVeiculoStreetView=findViewById(R.id.btnVeiculoStreetView);

            viewMapaStreetView.onCreate(savedInstanceState);


            // Example: a height of 1000 gives 400, so the map is shown; 375 gives 150, which is
            // not above 150, so the map is hidden.
            mapaSize = (int)(Util.getInstance().getHeigth()/2.5);
            if(mapaSize>150) {

                mapView.getLayoutParams().height = mapaSize;

                // MapView needs its lifecycle forwarded by hand; onResume is called here because
                // the activity's own onResume does not forward it.
                mapView.onCreate(savedInstanceState);
                mapView.onResume();

                viewMapaStreetView.getLayoutParams().height = mapaSize;


                try {
                    MapsInitializer.initialize(this.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // onMapReady receives the map asynchronously; until then mapa is null and addMaker
                // does nothing.
                mapView.getMapAsync(this);

                btnVeiculoStreetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mostraStreetView();
                    }
                });
            }else{
                // A null mapView is what onPostCreate checks to start the schedule itself, since
                // onMapReady will never run.
                mapView.setVisibility(View.GONE);
                mapView=null;
                mapa=null;
                mapaStreetView=null;
            }


            // In both branches the street view panel and its button end up hidden and their fields
            // cleared.
            btnVeiculoStreetView.setVisibility(View.GONE);
            viewMapaStreetView.setVisibility(View.GONE);
            viewMapaStreetView=null;
            btnVeiculoStreetView=null;


            // The service singleton must hold URL and token before the first refresh in onResume.
            if(parametro!=null) {
                LogicaService.getInstance().setUrl(parametro.getUrl());
                LogicaService.getInstance().setToken(parametro.getToken());
            }else{
                finish();
            }

        }else {
            getToolbar().setTitle("Veiculo");
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Each resume requests the position at once; addSchedule adds no second timer if one is
        // already running.
        super.onResume();

        verificaPosicao();
        addSchedule();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, so parametro is already loaded from the database.
        AbaAdapter adapter = new AbaAdapter(getSupportFragmentManager());
        // The status tab receives true when the user is not a client.
        veiculoAbaStatusFragment=new VeiculoAbaStatusFragment(!parametro.isUsuarioCliente(),this);
        adapter.add(veiculoAbaStatusFragment, "Status");
        // The command tab exists only with permission, so telemetry sits at index 1 or 2;
        // verificaTab treats only index 0 specially.
        if(parametro.isPermissaoComando()) {
            veiculoAbaComandoFragment = new VeiculoAbaComandoFragment(parametro, this);
            adapter.add(veiculoAbaComandoFragment, "Comando");
        }
        veiculoAbaTelemetriaFragment =new VeiculoAbaTelemetriaFragment(parametro,this);
        adapter.add(veiculoAbaTelemetriaFragment, "Telemetria");
        ViewPager viewPager =findViewById(R.id.veiculoAbaView);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.viewVeiculoTab);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                verificaTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        textData=findViewById(R.id.viewVeiculoTXTData);

        // With no map, onMapReady never fires, so the schedule is started here instead.
        if(mapView==null){
            addSchedule();
        }
    }

    /**
     * The first run is immediate (new Date()), then every 50000 ms; the guard keeps the calls from
     * onResume, onMapReady and onPostCreate from creating several timers.
     */
    public void addSchedule(){
        if(atualizadorTime==null || timer==null) {
            atualizadorTime = new VeiculoAtualizadorTime();
            timer = new Timer();
            timer.schedule(atualizadorTime, new Date(), 50000);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_veiculo_monitoramento, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            if (item.getTitle().equals(bean.getPlaca())) {
                timer.cancel();
                finish();
            } else if (item.getTitle().equals("Mapa normal")) {
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (item.getTitle().equals("Mapa satelite")) {
                mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (item.getTitle().equals("Mapa satelite com nome de ruas")) {
                mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Returns true for every item, so none is passed on.
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The try also absorbs a null timer when the screen closed before any schedule began.
        try {
            timer.cancel();
            timer=null;
        }catch (Exception ex){}
        atualizadorTime=null;

        Util.getInstance().setVeiculoMonitorandoId(0);
        if (mapView != null) mapView.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    @Override
    public void onMapReady(GoogleMap mapa) {
        this.mapa=mapa;

        if(parametro!=null && parametro.getMapaPadrao()>0) {
            this.mapa.setMapType(parametro.getMapaPadrao());
        }else{
            this.mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        if (ContextCompat.checkSelfPermission(this.getBaseContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.mapa.setMyLocationEnabled(true);
        }

        // Starting here means the first timer run can already place the marker.
        addSchedule();
    }

    /**
     * Toggles between map and street view. The first call, with no panorama yet, resumes the
     * panorama view and requests it asynchronously, and onStreetViewPanoramaReady centres it;
     * later calls swap visibility and re-centre on the last position when one is known.
     */
    public void mostraStreetView(){
        if(mapaStreetView==null){
            viewMapaStreetView.onResume();
            viewMapaStreetView.getStreetViewPanoramaAsync(this);
            mapView.setVisibility(View.GONE);
            viewMapaStreetView.setVisibility(View.VISIBLE);
            btnVeiculoStreetView.setText("Mapa");
        }else {
            if(viewMapaStreetView!=null && viewMapaStreetView.getVisibility() == View.GONE) {
                mapView.setVisibility(View.GONE);
                viewMapaStreetView.setVisibility(View.VISIBLE);
                if(bean.getUltimaPosicao()!=null) {
                    mapaStreetView.setPosition(new LatLng(bean.getUltimaPosicao().getLatitude(), bean.getUltimaPosicao().getLongitude()));
                }
                btnVeiculoStreetView.setText("Mapa");

            }else {
                mapView.setVisibility(View.VISIBLE);
                viewMapaStreetView.setVisibility(View.GONE);
                btnVeiculoStreetView.setText("Streetview");
            }
        }
    }

    /**
     * Runs on the Timer's own thread and only starts a new ListaVeiculoTask on each tick.
     */
    public class VeiculoAtualizadorTime extends TimerTask {

        @Override
        public void run() {
            verificaPosicao();
        }
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama mapaStreetView) {
        // Centres the panorama at the last known position when a refresh has already provided one.
        this.mapaStreetView=mapaStreetView;

        if(bean!=null && bean.getUltimaPosicao()!=null) {
            this.mapaStreetView.setPosition(new LatLng(bean.getUltimaPosicao().getLatitude(), bean.getUltimaPosicao().getLongitude()));
        }
    }

    /**
     * Does nothing until a response has supplied a position; otherwise refreshes label, status
     * tab, marker and the transmission-age check, in that order.
     */
    private void atualizaPosicao(){
        RastreamentoBean posicao=bean.getUltimaPosicao();
        if(posicao!=null){


            textData.setText("Data posição:" +posicao.getUltimaTransmissao());


            if(abaVisivel==0 && veiculoAbaStatusFragment!=null){
                veiculoAbaStatusFragment.montaLista(bean);
            }




            // addMaker returns at once when no map is available, so the label and tabs still
            // update without one.
            addMaker(bean.getUltimaPosicao().getLatitude(),bean.getUltimaPosicao().getLongitude(),bean.getPlaca());
            verificaDataTransmissao();
        }
    }

    /**
     * Parses the transmission time as dd/MM/yyyy HH:mm; a parse failure or missing message is
     * swallowed by the empty catch and no alert is shown.
     */
    private void verificaDataTransmissao(){
        SimpleDateFormat sdf =new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try{
            Calendar agora=Calendar.getInstance();
            Calendar posicao=Calendar.getInstance();
            posicao.setTime(sdf.parse(bean.getUltimaPosicao().getUltimaTransmissao()));
            long milhiseg=agora.getTimeInMillis()-posicao.getTimeInMillis();
            // dias counts whole days, horas the hours left over (mod 24), minutos the minutes left
            // over (mod 60).
            long dias=milhiseg/DateUtils.DAY_IN_MILLIS;
            long horas=((milhiseg/DateUtils.HOUR_IN_MILLIS)) % 24 ;
            long minutos=((milhiseg/DateUtils.MINUTE_IN_MILLIS)) % 60;
            String mensagem="";
            boolean notifica=false;
            // Example: 26 h old gives dias 1 and the day message with #dia replaced by 1; 1 h 25
            // min gives horas 1, minutos 25 and the hour message; 1 h 10 min alerts nothing.
            if(dias>0){
                mensagem=parametro.getMensagemExibicaoVeiculoSemComunicarDia().replace("#dia",""+dias);
                notifica=true;
            }else if(horas>1 || (horas==1 && minutos>20)){
                mensagem=parametro.getMensagemExibicaoVeiculoSemComunicarHora().replace("#hora",""+horas);
                notifica=true;
            }

            // Reset comes before the check, so a counter that reached 15 re-arms the alert on this
            // same call.
            if(notificadoContador==15){
                notificadoContador=0;
                notificado=false;
            }

            // Suppressed checks, including those with an empty configured message, still advance
            // the counter.
            if(!notifica || notificado==true || mensagem.trim().equals("")){
                notificadoContador++;
            }else{
                DialogConfirmFragment dialog=new DialogConfirmFragment(mensagem);
                dialog.show(getSupportFragmentManager(), "Alerta");
                notificado=true;
                notificadoContador=0;
            }
        }catch (Exception ex){}
    }

    /**
     * Replaces any earlier marker, then tries to set the vehicle's icon fetched from the service;
     * if fetching or decoding fails the default marker stays. The camera jumps to zoom 19 on each
     * update.
     */
    public void addMaker(double latitude,double longitude, String text){

        if(mapa==null){
            return;
        }

        LatLng latLng=new LatLng(latitude,longitude);

        removeMaker();

        MarkerOptions marckerOptions =new MarkerOptions();
        marckerOptions.position(latLng);
        marckerOptions.title(text);

        marker = mapa.addMarker(marckerOptions);

        try {
            byte[] imagem = LogicaService.getInstance().getImagem(bean.getIcone()).getImagem();
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeByteArray(imagem, 0, imagem.length)));
        }catch (Exception ex){
            ex.printStackTrace();
        }

        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19f));

        // Street view follows the vehicle only while the panorama exists and is the visible view.
        if(mapaStreetView!=null && viewMapaStreetView.getVisibility() == View.VISIBLE) {
            mapaStreetView.setPosition(new LatLng(bean.getUltimaPosicao().getLatitude(), bean.getUltimaPosicao().getLongitude()));
        }
    }

    public void removeMaker(){
        // Errors from removing a marker are ignored and the field is cleared anyway.
        if(marker!=null){
            try{marker.remove();}catch (Exception ex){}
            marker=null;
        }
    }

    /**
     * Tab 0 triggers a fresh server request; other tabs only redraw from the bean already held.
     */
    private void verificaTab(int tabIndex){
        abaVisivel=tabIndex;
        switch (tabIndex) {
            case 0:
                verificaPosicao();
                break;
            default:
                atualizaPosicao();
        }
    }

    /**
     * Returns the current bean, which each successful refresh replaces with a new object.
     */
    public VeiculoBean getVeiculoBean(){
        return bean;
    }

    /**
     * Visibility is set both before and after the fade so the view ends in the right state even
     * when the animation is cut short.
     */
    public void showProgress(final boolean show) {
        // Fade the loading view using the system short animation time where available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inner task that also reads and writes the outer activity's fields such as bean and
     * parametro.
     */
    public class ListaVeiculoTask extends AsyncTask<Void, Void, Boolean> {

        private VeiculoActivity veiculoActivity;
        private RespListaVeiculo respListaVeiculo;

        ListaVeiculoTask(VeiculoActivity veiculoActivity) {
            this.veiculoActivity = veiculoActivity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                veiculoActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        veiculoActivity.showProgress(true);
                    }
                });

                // When the singleton has lost its token, parameters are reloaded, which also
                // replaces the activity's parametro.
                if(LogicaService.getInstance().getToken()==null){
                    ParametroDAO parametroDAO = new ParametroDAO(getApplicationContext());
                    parametro = parametroDAO.getParametro();
                    if(parametro!=null) {
                        LogicaService.getInstance().setUrl(parametro.getUrl());
                        LogicaService.getInstance().setToken(parametro.getToken());
                    }
                }


                // Zeros are sent when the fine location permission is missing or the GPS provider
                // has no last fix.
                double latitude=0;
                double longitude=0;
                double velocidade=0;

                if (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) VeiculoActivity.this.getSystemService(VeiculoActivity.LOCATION_SERVICE);
                    Location location =locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location!=null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        velocidade = location.getSpeed();
                    }
                }

                // Requests the vehicle by its id together with the device's position and speed.
                this.respListaVeiculo = LogicaService.getInstance().listaVeiculo(1, 0, bean.getId(),null, latitude, longitude, velocidade);

            }catch (Exception ex){
                // After a failure respListaVeiculo stays null, so onPostExecute redraws nothing
                // and only hides the progress view.
                try{
                    DialogConfirmFragment dialog=new DialogConfirmFragment("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.");
                    dialog.show(getSupportFragmentManager(), "Aviso");
                }catch (Exception ex2){}
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // Only the first list entry is used; an empty result keeps the previous bean and
            // display.
            if(this.respListaVeiculo!=null && this.respListaVeiculo.getQuantidadeTotal()>0) {
                bean=respListaVeiculo.getLista().get(0);
                atualizaPosicao();
            }

            veiculoActivity.runOnUiThread(new Runnable() {
                public void run() {
                    veiculoActivity.showProgress(false);
                }
            });
        }


        @Override
        protected void onCancelled() {
            veiculoActivity.runOnUiThread(new Runnable() {
                public void run() {
                    veiculoActivity.showProgress(false);
                }
            });
        }
    }

    /**
     * Each call starts a new task, whether it comes from the UI thread or from the timer thread.
     */
    public void verificaPosicao(){
        new ListaVeiculoTask(this).execute((Void) null);
    }

    /**
     * Null until onPostCreate has built the tabs.
     */
    public  VeiculoAbaTelemetriaFragment getVeiculoAbaTelemetriaFragment(){
        return veiculoAbaTelemetriaFragment;
    }
}
