/*
 * Asks the user to confirm sending a command to the vehicle shown in VeiculoActivity and, on
 * confirmation, sends it in the background. Ok starts EnviaComandoTask, which shows the activity's
 * progress indicator, copies the service URL and token from the parameters if no token is held
 * yet, and calls executaComando. On success the command tab is refreshed and the server's message
 * is shown. Cancel, and a cancelled task, only refresh the command tab through verificaComando.
 */
package org.mimedex.monitoramento.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.mimedex.data.bean.ComandoBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespComandoExecuta;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.fragments.view.veiculo.VeiculoAbaComandoFragment;

public class DialogComandoFragment extends DialogFragment {
    private ComandoBean comando;
    private VeiculoBean veiculoBean;
    private VeiculoActivity veiculoActivity;
    private VeiculoAbaComandoFragment abaComando;
    private ParametroTbl parametro;

    public DialogComandoFragment(ComandoBean c, ParametroTbl p, VeiculoActivity context, VeiculoAbaComandoFragment abaComando) {
        this.comando = c;
        this.parametro = p;
        // The vehicle is read from the activity once, here, so the dialog keeps targeting that
        // vehicle.
        this.veiculoBean = context.getVeiculoBean();
        this.abaComando = abaComando;
        this.veiculoActivity = context;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Confirma o envio do comando " + comando.getComando() + " para " + this.veiculoBean.getPlaca());

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // AsyncTask runs doInBackground off the UI thread, so the network call does not
                // block the dialog's click handler.
                new EnviaComandoTask(veiculoBean.getId(), comando).execute((Void) null);
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel sends nothing; it only asks the command tab to recheck this vehicle's
                // commands.
                abaComando.verificaComando(veiculoBean.getId());
            }
        });

        return builder.create();
    }


    /**
     * Sends one command. Success means only that executaComando returned without throwing; the
     * response content is not checked.
     */
    public class EnviaComandoTask extends AsyncTask<Void, Void, Boolean> {
        private int veiculoId= 0;
        private RespComandoExecuta resp = null;
        private ComandoBean comando = null;

        EnviaComandoTask(int veiculoId, ComandoBean c) {
            this.veiculoId = veiculoId;
            this.comando = c;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // doInBackground runs off the UI thread, so showing the progress view is posted to
                // the activity's UI thread.
                veiculoActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        veiculoActivity.showProgress(true);
                    }
                });

                // Credentials are copied from the parameters only when the service holds no token;
                // an existing token is kept even if the parameters differ.
                if(LogicaService.getInstance().getToken() == null){
                    LogicaService.getInstance().setUrl(parametro.getUrl());
                    LogicaService.getInstance().setToken(parametro.getToken());
                }
                // Sends the vehicle id together with the command's id and its modelo id.
                resp = LogicaService.getInstance().executaComando(veiculoId, comando.getId(), comando.getModeloId());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, in which case onPostExecute just hides the progress
            // view.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            veiculoActivity.runOnUiThread(new Runnable() {
                public void run() {
                    veiculoActivity.showProgress(false);
                }
            });

            // On failure only the progress view is hidden: no message is shown and the tab is not
            // refreshed.
            if(success){
                abaComando.verificaComando(veiculoBean.getId());
                // A null response still counts as success but shows no message. Any exception
                // while showing the message dialog is ignored.
                if(resp != null) {
                    try {
                        new DialogConfirmFragment(resp.getMensagem()).show(veiculoActivity.getSupportFragmentManager(), "Envio comando");
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            veiculoActivity.runOnUiThread(new Runnable() {
                public void run() {
                    veiculoActivity.showProgress(false);
                }
            });
            // A cancelled send also refreshes the tab, the same as pressing Cancel.
            abaComando.verificaComando(veiculoBean.getId());
        }
    }
}
