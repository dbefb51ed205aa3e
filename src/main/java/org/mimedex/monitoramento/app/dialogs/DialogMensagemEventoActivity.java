/*
 * Displays an event notification passed in the intent as a serialized NotificacaoBean and lets the
 * user jump to that vehicle's map. If the vehicle is already the one being monitored, the map
 * button becomes "Ok" and just closes. Otherwise the button runs ListaVeiculoTask, which restores
 * the service URL and token from stored parameters when needed, reads the device's last GPS fix if
 * permission is granted, asks the server for that vehicle and opens VeiculoActivity with the first
 * result. A progress view is shown while the task runs.
 */
package org.mimedex.monitoramento.app.dialogs;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.mimedex.data.bean.NotificacaoBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespListaVeiculo;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.tools.Util;

public class DialogMensagemEventoActivity extends AppCompatActivity {
    private NotificacaoBean bean = null;
    private Button btnMapa;
    private Button btnCancelar;
    private TextView lblMensagem;
    private View mProgressView;
    /**
     * Filled only by ListaVeiculoTask when the service has no token; otherwise it stays null.
     */
    private ParametroTbl parametro;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dialog_mensagem_evento);
        super.onCreate(savedInstanceState);

        btnMapa = findViewById(R.id.dialogMensagemEventoBtnMapa);
        btnCancelar = findViewById(R.id.dialogMensagemEventoBtnCancelar);
        lblMensagem = findViewById(R.id.dialogMensagemEventoLblMensagem);
        mProgressView = findViewById(R.id.dialogMensagemEventoActivityProgress);

        try {
            // The "mensagemBean" extra holds the serialized bean. Any failure to read or cast it
            // is treated as having no bean.
            bean = (NotificacaoBean) Util.getInstance().deserialize(getIntent().getByteArrayExtra("mensagemBean"));
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }

        // finish() does not stop the rest of onCreate, so the else branch keeps the setup below
        // from running with a null bean.
        if (bean == null) {
            finish();
        }else {
            lblMensagem.setText(bean.getMensagem());

            // With a vehicle id of 0 the map button is hidden, though its listener is still set
            // below.
            if(bean.getVeiculoId() == 0){
                btnMapa.setVisibility(View.GONE);
            }

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // When the notification's vehicle is the one Util reports as monitored, the map is not
            // opened again.
            if(Util.getInstance().getVeiculoMonitorandoId() != bean.getVeiculoId()) {
                btnMapa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ListaVeiculoTask().execute((Void) null);
                        // The button is disabled to prevent duplicate lookups. It is re-enabled
                        // when the lookup ends, whatever its result.
                        btnMapa.setClickable(false);
                    }
                });
            } else {
                btnMapa.setText("Ok");
                btnMapa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    /*
     * Mostra o mapa do veiculo
     * */
    private void abreMonitoramento(VeiculoBean v) {
        // The activity finishes once VeiculoActivity is started; the lookup task re-enables the
        // map button.
        try {
            Intent i = new Intent(getApplicationContext(), VeiculoActivity.class);
            i.putExtra("veiculoId", v.getId());
            i.putExtra("veiculoPlaca", v.getPlaca());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(i);
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //barra de progresso
    public void showProgress(final boolean show) {
        // HONEYCOMB_MR2 is API level 13. Visibility is set both before and after the fade, so
        // hiding takes effect at once rather than after the fade.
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
            // Older versions only toggle visibility, without a fade.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public class ListaVeiculoTask extends AsyncTask<Void, Void, Boolean> {

        private RespListaVeiculo retorno;

        /**
         * The constructor runs on the thread that creates the task, the UI thread in the click
         * handler, so the progress view appears before the background work starts.
         */
        ListaVeiculoTask() {
            //mostra a barra de progresso ao criar a tarefa
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // If no parameters row exists, the service is left as it is and the listing call
                // below runs with whatever URL and token it already holds.
                if (LogicaService.getInstance().getToken() == null) {
                    ParametroDAO dao = new ParametroDAO(getApplicationContext());
                    parametro = dao.getParametro();
                    if (parametro != null) {
                        LogicaService.getInstance().setUrl(parametro.getUrl());
                        LogicaService.getInstance().setToken(parametro.getToken());
                    }
                }

                //Pega a ultima localização conhecida do GPS
                double latitude = 0;
                // Zero coordinates and speed are sent when the permission is missing or no GPS fix
                // exists.
                double longitude = 0;
                double velocidade = 0;

                int permission = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Only the GPS provider is read; Location.getSpeed returns metres per second.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        velocidade = location.getSpeed();
                    }
                }

                // The notification's vehicle id and the device position are sent, and the response
                // is kept in retorno for onPostExecute.
                retorno = LogicaService.getInstance().listaVeiculo(1,0, bean.getVeiculoId(), null, latitude, longitude, velocidade);

                return true;
            } catch (Exception e) {
                try {
                    // On any failure a notice about the server connection is shown; an exception
                    // while showing it is ignored.
                    new DialogConfirmFragment("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.").show(getSupportFragmentManager(), "Aviso");
                    e.printStackTrace();
                } catch (Exception x) {
                }
            }
            // Reached only after an exception; retorno then stays null, so onPostExecute just
            // re-enables the button and hides progress.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (retorno != null) {
                    // Only the first listed vehicle is opened. A total of 0 leaves this activity
                    // open, with the button re-enabled and progress hidden.
                    if (retorno.getQuantidadeTotal() > 0) {
                        abreMonitoramento(retorno.getLista().get(0));
                        // Cleared so the same response is not opened again.
                        retorno = null;
                    }
                }
                btnMapa.setClickable(true);
                showProgress(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task only hides the progress view.
            showProgress(false);
        }
    }

}
