/*
 * Lets the user place a geofence notification on a map, centered on a vehicle's last position, and
 * send it to the server. The vehicle and telemetry arrive as serialized byte arrays in the intent
 * extras. The map loads asynchronously, and onMapReady then builds the marker and circle. Moving
 * the seek bar calls alteraRaio, which resizes the circle, relabels it and rezooms the camera. OK
 * starts TelemetriaTask, which adds or removes the telemetry through LogicaService, sending raio
 * for an add. It then shows the server's message and closes when that message is dismissed.
 */
package org.mimedex.monitoramento.app.dialogs;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import org.mimedex.data.bean.TelemetriaBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespTelemetria;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.tools.Util;

public class DialogTelemetriaMapActivity extends AppCompatActivity implements OnMapReadyCallback {

  private SeekBar seekBar = null;
  private TextView lblMensagem = null;
  private TextView lblRaio = null;
  private Button btnOk = null;
  private Button btnCancelar = null;
  private MapView mapView = null;
  private GoogleMap mapa = null;
  private Marker marker = null;

  private ParametroTbl parametro = null;
  private VeiculoActivity veiculoActivity = null;

  private View mProgressView = null;
  private int mapaSize = 0;
  /**
   * Fence radius in meters, never below 70. alteraRaio keeps it in step with the seek bar,
   * addMaker draws the first circle with it, and the task sends it divided by 100.
   */
  private int raio = 70;
  private Circle markerCircle;

  private VeiculoBean veiculoBean;
  private TelemetriaBean telemetriaBean;
  private LatLng latlng = null;
  private DecimalFormat decimalFormat = null;
  /**
   * The task's runnables use this to reach runOnUiThread.
   */
  private DialogTelemetriaMapActivity act;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_dialog_telemetria_mapa);
    super.onCreate(savedInstanceState);

    act = this;

    btnOk = findViewById(R.id.dialogTelemetriaMapaBtnOk);
    btnCancelar = findViewById(R.id.dialogTelemetriaMapaBtnCancelar);
    lblMensagem = findViewById(R.id.dialogTelemetriaMapTxt);
    lblRaio = findViewById(R.id.dialogTelemetriaMapTxtRaioLbl);
    mProgressView = findViewById(R.id.dialogTelemetriaMapaProgress);
    mapView = findViewById(R.id.dialogTelemetriaMapa);
    seekBar = findViewById(R.id.dialogTelemetriaMapaSeekBar);
    // The value 70 fits the bar's default maximum of 100, and no listener is attached yet, so this
    // only positions the bar. The circle takes its radius from raio instead.
    seekBar.setProgress(raio);

    veiculoActivity = (VeiculoActivity) getParent();
    parametro = new ParametroDAO(getBaseContext()).getParametro();
    decimalFormat = new DecimalFormat("#,##0.00");

    seekBar.setMax(15000);

    lblMensagem.setText("Caso o veiculo passe do raio exibido no mapa você será notificado. Deseja habilitar a notificação de no endereço e raio posicionado no mapa?");

    lblRaio.setText("Raio: " + raio + " metros. Arraste o cursor abaixo para aumentar o raio");

    if (mapaSize > 150) {
      mapView.getLayoutParams().height = mapaSize;
    }
    // A MapView needs the activity's lifecycle forwarded to it: onCreate and onResume here,
    // onDestroy in onDestroy. getMapAsync later calls onMapReady on this activity.
    mapView.onCreate(savedInstanceState);
    mapView.onResume();
    try {
      MapsInitializer.initialize(getApplicationContext());
    } catch (Exception e) {
      e.printStackTrace();
    }
    mapView.getMapAsync(this);

    try {
      // Each extra holds a serialized bean. If decoding fails, the stack trace is printed and the
      // code goes on.
      veiculoBean = (VeiculoBean) Util.getInstance().deserialize(getIntent().getByteArrayExtra("veiculoBean"));
    }catch(Exception e){
      e.printStackTrace();
      veiculoBean = null;
    }
    try {
      telemetriaBean = (TelemetriaBean) Util.getInstance().deserialize(getIntent().getByteArrayExtra("telemetriaBean"));
    }catch(Exception e){
      e.printStackTrace();
      veiculoBean = null;
    }
    // finish() does not end onCreate, so the listeners below are still attached. onMapReady
    // therefore checks veiculoBean again before using it.
    if (veiculoBean == null){
      finish();
    }

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        alteraRaio(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    btnCancelar.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });

    btnOk.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gravaCerca();
      }
    });
  }

  /**
   * OK stays unclickable while a request runs, so a second tap cannot send a duplicate request.
   * atualizaPai, or the failure branch of onPostExecute, makes it clickable again.
   */
  public void gravaCerca(){
    btnOk.setClickable(false);
    new TelemetriaTask().execute((Void) null);
  }

  public void alteraRaio(int progress){
    // markerCircle and mapa exist only after onMapReady; a move of the bar before that is ignored.
    if (markerCircle == null) return;
    // Values of 70 or less snap back to the 70 m minimum at zoom 17. Above that, the zoom drops as
    // the radius grows, so the circle stays in view.
    if(progress > 70) {
      markerCircle.setRadius(progress);
      int zoom = 17;
      if(progress < 1000){
        try {
          // Under 1 km, the zoom falls by one step per 200 m, using integer division. For example,
          // 600 gives 17 - 3 = 14 and 999 gives 17 - 4 = 13.
          zoom -= progress / 200;
        }catch(Exception e){}
        lblRaio.setText("Raio:" + progress + " metros. Arraste o cursor abaixo para aumentar o raio");
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
      }else{
        try {
          // From 1 km up, the divisor grows with the radius and is at least 300. For example, 5000
          // gives 5000/700 = 7, so the zoom is 10. The maximum of 15000 gives 15000/1700 = 8, so
          // the zoom is 9, which is also the floor applied below.
          zoom -= progress / (200 + (progress / 10));
        }catch(Exception e){}
        lblRaio.setText("Raio:" + decimalFormat.format(((double)progress) / 1000) + " km. Arraste o cursor abaixo para aumentar o raio");
        if(zoom > 9){
          mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
        }else{
          mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 9));
        }
      }
      raio = progress;
    }else{
      raio = 70;
      markerCircle.setRadius(70);
      lblRaio.setText("Raio:" + raio + " metros. Arraste o cursor abaixo para aumentar o raio");
      mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
    }
  }

  @Override
  public void onMapReady(GoogleMap map) {
    mapa = map;

    // Uses the stored map type when it is positive and falls back to the normal map otherwise.
    if (parametro != null && parametro.getMapaPadrao() > 0) {
      mapa.setMapType(parametro.getMapaPadrao());
    } else {
      mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    if (ContextCompat.checkSelfPermission(getBaseContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      mapa.setMyLocationEnabled(true);
    }
    // The marker and circle can only be built once the map exists, so this waits for the async map
    // callback. Without a vehicle the activity is already finishing.
    if (veiculoBean == null) return;
    addMaker(veiculoBean.getUltimaPosicao().getLatitude(),
            veiculoBean.getUltimaPosicao().getLongitude(), veiculoBean.getPlaca());
  }

  /**
   * Stores latlng, which every later camera move in alteraRaio centers on, and replaces any
   * earlier marker and circle. The vehicle icon is fetched through LogicaService on the calling
   * thread; if anything fails, the default marker icon stays.
   */
  public void addMaker(double latitude, double longitude, String msg) {
    latlng = new LatLng(latitude, longitude);
    removeMaker();
    MarkerOptions marker = new MarkerOptions();
    marker.position(latlng);
    marker.title(msg);
    this.marker = mapa.addMarker(marker);
    try {
      byte [] imagem = LogicaService.getInstance().getImagem(veiculoBean.getIcone()).getImagem();
      this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeByteArray(imagem, 0, imagem.length)));
    }catch(Exception e){
      e.printStackTrace();
    }
    mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));

    CircleOptions circleOptions = new CircleOptions()
            .center(latlng)
            .radius(raio)
            .strokeColor(Color.RED)
            .fillColor(Color.rgb(187, 213, 211));
    markerCircle = mapa.addCircle(circleOptions);
  }

  /**
   * The circle is removed only when a marker exists, since both are made together in addMaker.
   * Nulling markerCircle makes alteraRaio ignore the bar until addMaker runs again.
   */
  public void removeMaker() {
    if (marker != null) {
      try {
        marker.remove();
      } catch (Exception e) {
      }
      try{
        markerCircle.remove();
      }catch(Exception e){}
      markerCircle = null;
      marker = null;
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mapView.onDestroy();
  }

  public void showProgress(final boolean show) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
      // Visibility is set both before the fade and when it ends, so the view ends in the right
      // state even if the animation does not complete.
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
   * Makes OK clickable again. A message is shown in a dialog, and dismissing it with OK closes the
   * activity; a null message closes it at once.
   */
  private void atualizaPai(String msg){
    btnOk.setClickable(true);
    if (msg != null){
      AlertDialog.Builder builder = new AlertDialog.Builder(DialogTelemetriaMapActivity.this);
      builder.setMessage(msg);
      builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          finish();
        }
      });
      builder.create().show();
    }else{
      finish();
    }
  }

  public class TelemetriaTask extends AsyncTask<Void, Void, Boolean> {

    private RespTelemetria resp = null;

    @Override
    protected Boolean doInBackground(Void... params) {
      try{
        act.runOnUiThread(new Runnable() {
          public void run() {
            showProgress(true);
          }
        });
        // Same as the fragment: the service's URL and token are loaded from parametro only if no
        // token is set yet.
        if(LogicaService.getInstance().getToken() == null){
          LogicaService.getInstance().setUrl(parametro.getUrl());
          LogicaService.getInstance().setToken(parametro.getToken());
        }
        if(telemetriaBean.getAtivo()) {
          resp = LogicaService.getInstance().removeTelemetria(veiculoBean.getId(), telemetriaBean.getTipo());
        }else{
          // Sends the radius divided by 100: the default 70 m becomes 0.7, and the maximum 15000 m
          // becomes 150.0. The speed is sent as 0.0.
          resp = LogicaService.getInstance().addTelemetria(veiculoBean.getId(), telemetriaBean.getTipo(),
                  veiculoBean.getUltimaPosicao().getLatitude(),
                  veiculoBean.getUltimaPosicao().getLongitude(),
                  0.0, (raio/100.0), null);
        }
        return true;
      }catch(Exception e){
        // A connection notice is attempted on any failure, and errors in showing it are swallowed.
        // The task then reports false.
        try {
          DialogConfirmFragment dialog = new DialogConfirmFragment("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.");
          dialog.show(getSupportFragmentManager(), "Aviso");
          e.printStackTrace();
        }catch(Exception ex){}
      }
      return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      act.runOnUiThread(new Runnable() {
        public void run() {
          showProgress(false);
        }
      });
      if(success) {
        // A null resp would throw here.
        atualizaPai(resp.getMensagem());
      } else {
        // The activity stays open and OK is clickable again, so the user can retry.
        btnOk.setClickable(true);
      }
    }

    @Override
    protected void onCancelled() {
      act.runOnUiThread(new Runnable() {
        public void run() {
          showProgress(false);
        }
      });
      // A cancelled task shows a retry message, and its OK button closes the activity as well.
      atualizaPai("Não foi possivel incluir a cerca. Tente novamente.");
    }
  }
}
