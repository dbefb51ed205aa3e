/*
 * Shows the start-up message with an Ok button and, once it has been viewed more times than a
 * limit, a "Não exibir novamente" button. The constructor counts the current showing by adding one
 * to the stored view count. Ok saves that count through ParametroDAO and, on the first viewing,
 * sends a read notification for "INICIO". The opt-out button sends the same notification and
 * stores the do-not-show flag.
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
import org.mimedex.data.ws.LogicaService;

public class DialogConfirmInicioFragment extends DialogFragment {

    private String mensagem = "";
    int quantidadeVisualizado = 0;
    int quantidadeLimite = 0;

    public DialogConfirmInicioFragment(String m, int quantidadeVisualizado, int quantidadeLimite) throws Exception {
        mensagem = m;
        // Counts this showing. Example: a stored count of 0 becomes 1, so Ok notifies the server
        // and stores 1; a stored count of 3 becomes 4.
        this.quantidadeVisualizado = quantidadeVisualizado + 1;
        this.quantidadeLimite = quantidadeLimite;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mensagem).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the first viewing (a count of 1 or less) notifies the server; later Ok
                // presses only save the new count.
                if(quantidadeVisualizado <= 1)
                    new AceiteDocTask(getContext(), true).execute((Void) null);

                new ParametroDAO(getContext()).updateMensagemInicioNaoExibirVisualizado(quantidadeVisualizado);
            }
        });

        // The test is strictly greater. With a limit of 3, the opt-out button appears from the
        // fourth viewing on, that is, from a stored count of 3.
        if(quantidadeVisualizado > quantidadeLimite)
            builder.setMessage(mensagem).setNegativeButton("Não exibir novamente", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    new AceiteDocTask(getContext(), true).execute((Void) null);
                    new ParametroDAO(getContext()).updateMensagemInicioNaoExibir(true);
                }
            });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setMensagem(String m){
        mensagem = m;
    }

    /**
     * Reports the read notification to the server. The result is discarded, since onPostExecute
     * and onCancelled do nothing.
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
                // aceite is true at both call sites in this dialog.
                LogicaService.getInstance().notificacaoLeitura("INICIO", aceite);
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
}
