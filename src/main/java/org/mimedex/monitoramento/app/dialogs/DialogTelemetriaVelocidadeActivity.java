/*
 * Runs a dialog-style screen where the user picks a speed threshold on a seek bar and then
 * switches a vehicle's speed telemetry on or off on the server. onCreate reads a serialized
 * vehicle bean and telemetry bean from the intent extras. It routes every seek bar change through
 * alteraVelocidade, which keeps the chosen speed in velocidade, and routes OK to gravaVelocidade.
 * gravaVelocidade disables OK and starts TelemetriaTask, which shows the progress view, makes sure
 * LogicaService has a URL and token, and calls remove or add depending on whether the telemetry is
 * active. The reply message, or a fixed text on cancellation, goes to atualizaPai, which shows it
 * in an alert that closes the screen.
 */
package org.mimedex.monitoramento.app.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.mimedex.data.bean.TelemetriaBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespTelemetria;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.tools.Util;

public class DialogTelemetriaVelocidadeActivity extends AppCompatActivity {

    private VeiculoActivity veiculoActivity;
    private Button btnOk;
    private Button btnCancelar;
    private TextView lblMensagem;
    private TextView lblVelocidade;
    private View mProgressView;
    private SeekBar seekBar;
    /**
     * Speed threshold in km/h sent when adding telemetry. It starts at 80, and alteraVelocidade
     * never lets it fall below 10.
     */
    private int velocidade = 80;
    private VeiculoBean veiculoBean;
    private TelemetriaBean telemetriaBean;
    /**
     * Reference to this activity, used by the inner task to reach runOnUiThread.
     */
    private DialogTelemetriaVelocidadeActivity act;
    /**
     * Stored parameters; they supply the URL and token when LogicaService has no token yet.
     */
    private ParametroTbl parametro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dialog_telemetria_velocidade);

        super.onCreate(savedInstanceState);

        act = this;

        btnOk           = this.findViewById(R.id.dialogTelemetriaVelocidadeBtnOk);
        btnCancelar     = this.findViewById(R.id.dialogTelemetriaVelocidadeBtnCancelar);
        lblMensagem     = this.findViewById(R.id.dialogTelemetriaVelocidadeTxt);
        lblVelocidade   = this.findViewById(R.id.dialogTelemetriaVelocidadeTxtLbl);
        mProgressView   = this.findViewById(R.id.dialogTelemetriaVelocidadeProgress);
        seekBar         = this.findViewById(R.id.dialogTelemetriaVelocidadeSeekBar);
        // A SeekBar's default maximum is 100, so 80 fits before setMax widens the range.
        seekBar.setProgress(velocidade);
        veiculoActivity = (VeiculoActivity)this.getParent();
        parametro       = new ParametroDAO(this.getBaseContext()).getParametro();

        // The bar covers 0 to 399 km/h; any position at or below 10 is clamped to 10 by
        // alteraVelocidade.
        seekBar.setMax(399);

        lblMensagem.setText("Caso o veiculo ultrapasse a velocidade selecionada. Você será " +
                            "notificado" +
                            "Deseja ativar a notificação de velocidade?");

        lblVelocidade.setText("Velocidade: " + velocidade + "km/h. Arraste o cursor abaixo para aumentar a velocidade");

        try {
            // Each bean arrives as a byte-array extra; a missing extra or a failed deserialization
            // lands in the catch.
            veiculoBean = (VeiculoBean) Util.getInstance().deserialize(this.getIntent().getByteArrayExtra("veiculoBean"));
        } catch (Exception e) {
            e.printStackTrace();
            veiculoBean = null;
        }
        try {
            telemetriaBean = (TelemetriaBean) Util.getInstance().deserialize(this.getIntent().getByteArrayExtra("telemetriaBean"));
        } catch (Exception e) {
            e.printStackTrace();
            veiculoBean = null;
        }

        // Without a vehicle there is nothing to configure, so the screen closes.
        if(veiculoBean == null){
            this.finish();
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change goes through the clamp, whether it comes from a drag or is set in
                // code.
                alteraVelocidade(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogTelemetriaVelocidadeActivity.this.finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gravaVelocidade();
            }
        });
    }

    public void gravaVelocidade(){
        // Blocks a second request while one is running; onPostExecute re-enables OK on failure,
        // and atualizaPai re-enables it otherwise.
        btnOk.setClickable(false);
        new TelemetriaTask().execute((Void) null);
    }

    /**
     * Stores the speed and refreshes the label. For example, progress 5 stores and shows 10, while
     * progress 120 stores 120. A value of exactly 10 takes the else branch, which gives the same
     * result.
     */
    public void alteraVelocidade(int valor){
        if(valor > 10){
            lblVelocidade.setText("Velocidade:" + valor + "km/h. Arraste o cursor abaixo para aumentar o raio");
            velocidade = valor;
        } else {
            velocidade = 10;
            lblVelocidade.setText("Velocidade:" + velocidade + "km/h. Arraste o cursor abaixo para aumentar o raio");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Sends the add or remove request off the UI thread; resp keeps the server reply for
     * onPostExecute.
     */
    public class TelemetriaTask extends AsyncTask<Void, Void, Boolean> {

        private RespTelemetria resp = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // doInBackground runs on a worker thread, so the progress view has to be changed
                // on the UI thread.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(true);
                    }
                });
                // Credentials are copied from the stored parameters only when no session token
                // exists yet; an existing token is left as it is.
                if(LogicaService.getInstance().getToken() == null){
                    LogicaService.getInstance().setUrl(parametro.getUrl());
                    LogicaService.getInstance().setToken(parametro.getToken());
                }
                // If the telemetry is active, this request removes it. Otherwise it adds it, using
                // the vehicle's last latitude and longitude, the chosen speed, a zero numeric
                // argument and an empty string.
                if(telemetriaBean.getAtivo()){
                    resp = LogicaService.getInstance().removeTelemetria(veiculoBean.getId(), telemetriaBean.getTipo());
                } else {
                    resp = LogicaService.getInstance().addTelemetria(
                            veiculoBean.getId(),
                            telemetriaBean.getTipo(),
                            veiculoBean.getUltimaPosicao().getLatitude(),
                            veiculoBean.getUltimaPosicao().getLongitude(),
                            velocidade,
                            0d,
                            "");
                }
            } catch (Exception e) {
                try {
                    new DialogConfirmFragment("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.").show(getSupportFragmentManager(), "Aviso");
                    e.printStackTrace();
                } catch (Exception ex){}
                // Returning false makes onPostExecute re-enable OK instead of closing the screen.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });
            // atualizaPai is only called on success. After a failure the activity stays open and
            // OK is clickable again, so the user can retry.
            if(success) {
                // If the reply has no message, atualizaPai closes the screen without showing an
                // alert.
                atualizaPai(resp.getMensagem());
            } else {
                btnOk.setClickable(true);
            }
        }

        @Override
        protected void onCancelled() {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });
            // A cancelled task skips onPostExecute, so the fixed message is shown here and its
            // alert closes the screen.
            atualizaPai("Não foi possivel incluir a notificação de velocidade. Tente novamente.");
        }
    }

    /**
     * From API 13 on, the view fades in or out over the platform's short animation time, and its
     * visibility is set both before and at the end of the fade. For example, with show=false the
     * view becomes GONE at once, animates its alpha to 0, and is set GONE again when the animation
     * ends.
     */
    public void showProgress(boolean show){
        int shortAnimTime;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void atualizaPai(String mensagem){
        // Re-enables OK. A non-null message is shown in an alert whose Ok button finishes the
        // activity; a null message finishes it at once.
        btnOk.setClickable(true);
        if(mensagem != null){
            final AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(mensagem).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogTelemetriaVelocidadeActivity.this.finish();
                }
            }).create();
            alertDialog.show();
        } else {
            this.finish();
        }
    }
}
