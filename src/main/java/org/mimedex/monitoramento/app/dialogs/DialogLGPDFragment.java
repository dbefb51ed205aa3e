/*
 * Shows the personal data privacy policy and requires a choice. "Concordo" sends an accepted read
 * notification for "LGPDP" and stores 1 as the LGPD flag. "Não concordo" runs LogoutTask, which
 * clears the stored user, URL and token, reports the refusal, logs out of the service and then
 * ends the process.
 */
package org.mimedex.monitoramento.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;

public class DialogLGPDFragment extends DialogFragment {

    private String mensagem = "";

    public DialogLGPDFragment(String m) throws Exception {
        mensagem = m;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Politica de privacidade de dados pessoais");
        // The accept notification runs in the background, while the flag update runs in the click
        // handler itself.
        builder.setMessage(mensagem).setPositiveButton("Concordo", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new AceiteDocTask(getContext(), true).execute((Void) null);
                new ParametroDAO(getContext()).updateLGPD(1);
            }
        });

        builder.setMessage(mensagem).setNegativeButton("Não concordo", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new LogoutTask(getContext()).execute((Void) null);
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setMensagem(String m){
        mensagem = m;
    }

    /**
     * Sends the acceptance notification; its result is ignored because both completion callbacks
     * are empty.
     */
    public class AceiteDocTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private boolean aceite;

        AceiteDocTask(Context context, boolean aceite) {
            this.context = context;
            this.aceite = aceite;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                LogicaService.getInstance().notificacaoLeitura("LGPDP", aceite);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(final Boolean success) {

        }
    }

    /**
     * Performs the refusal path in order: local credentials, server notification, server logout,
     * and then process exit.
     */
    public class LogoutTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;

        LogoutTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ParametroDAO dao = new ParametroDAO(context);
                ParametroTbl p = dao.getParametro();
                // Credentials are cleared and saved before any server call, so a failing server
                // call afterwards does not bring them back.
                p.setUsuario(null);
                p.setUrl(null);
                p.setToken(null);
                dao.update(p);
                // The refusal is sent before logout is called.
                LogicaService.getInstance().notificacaoLeitura("LGPDP", false);
                LogicaService.getInstance().logout();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The process ends whatever success is, so a failed logout still closes the app.
            System.exit(0);
        }
    }


}
