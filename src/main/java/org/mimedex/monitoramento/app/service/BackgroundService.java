/*
 * Looks up the stored server parameters, points the shared LogicaService client at that URL and
 * token, and sends the device's last known GPS position and speed as a status report. When the
 * response has a positive getQuantidadeSemComunicar count, a long toast is shown on the main
 * thread. onStartCommand does this work by calling onBind on a new thread, so both entry points
 * share one path. Any exception is printed and swallowed.
 */
package org.mimedex.monitoramento.app.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespStatusBean;
import org.mimedex.monitoramento.app.tools.Util;

/**
 * Reports status to the server each time it is started or a client binds; onBind never hands
 * back a binder, so callers get null.
 */
public class BackgroundService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The report goes over the network, so it runs off the main thread.
        new Thread(() -> onBind(intent)).start();
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // a new start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {

            ParametroDAO parametroDAO = new ParametroDAO(getApplicationContext());
            ParametroTbl parametro = parametroDAO.getParametro();

            // With no stored parameter row, no report is sent and nothing is shown.
            if(parametro !=null) {

                // URL and token are set on the shared singleton before status() so that call uses
                // them; any other user of getInstance sees the same values.
                LogicaService.getInstance().setUrl(parametro.getUrl());
                LogicaService.getInstance().setToken(parametro.getToken());

                // Zeros are sent when permission is missing, no fix is cached, or the lookup
                // throws.
                double latitude = 0d;
                double longitude = 0d;
                double velocidade = 0d;

                try {
                    Location location = Util.getInstance().getLocation(this.getApplicationContext());

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        velocidade = location.getSpeed();
                    }

                } catch (Exception ignored) {
                }

                RespStatusBean respStatusBean = LogicaService.getInstance().status(latitude, longitude, velocidade, true);

                if(respStatusBean.getQuantidadeSemComunicar() > 0){
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final int quantidadeSemComunicar = respStatusBean.getQuantidadeSemComunicar();
                    // When onStartCommand is the caller this code is on a worker thread, and a
                    // Toast has to be created on a looper thread, so it is posted to the main
                    // looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String mensagemToast  = "Você possui "+quantidadeSemComunicar+" sem comunicação. Entre em contato com sua central de monitoramento.";
                            Toast.makeText(BackgroundService.this,mensagemToast,Toast.LENGTH_LONG).show();
                        }
                    });

                }

            }

        } catch (Exception ex){
            System.out.println("Erro serviçe:");
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            Intent broadcastIntent = new Intent(this, BackgroundService.class);
            sendBroadcast(broadcastIntent);

        } catch (Exception ignored){
        }
    }
}
