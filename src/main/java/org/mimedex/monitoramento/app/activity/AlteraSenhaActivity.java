/*
 * Checks that all three password fields are filled, then disables the button and runs
 * AlteraSenhaTask off the main thread. The task restores the service's url and token from the
 * stored parameters when needed and sends the three values. onPostExecute re-enables the button
 * and shows either a connection error or the server's own message. Only emptiness is checked here,
 * so whether the new password matches its confirmation is left to the server.
 */
package org.mimedex.monitoramento.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.mimedex.data.bean.RespAlteraSenha;
import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmFragment;

/**
 * Changes the user's password on the server; the screen closes after the message of a successful
 * change.
 */
public class AlteraSenhaActivity extends BaseActivity {

    private EditText txtSenhaAtual;
    private EditText txtSenhaNova;
    private EditText txtSenhaConfirma;
    private Button btnAlterar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getToolbar, used just below, finds nothing until this layout is set.
        setContentView(R.layout.activity_altera_senha);
        super.onCreate(savedInstanceState);

        getToolbar().setTitle("Alterar senha");
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtSenhaAtual = findViewById(R.id.alteraSenhaTxtAtual);
        txtSenhaNova = findViewById(R.id.alteraSenhaTxtNova);
        txtSenhaConfirma = findViewById(R.id.alteraSenhaTxtConfirma);
        btnAlterar = findViewById(R.id.alteraSenhaBtnAlterar);

        btnAlterar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                altera();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, simply closes the screen without changing
        // anything.
        finish();
        return true;
    }

    private void altera() {
        // Values are taken as typed, without trim, so spaces around them are part of what is sent.
        String atual = txtSenhaAtual.getText().toString();
        String nova = txtSenhaNova.getText().toString();
        String confirma = txtSenhaConfirma.getText().toString();
        if (atual.equals("") || nova.equals("") || confirma.equals("")) {
            new DialogConfirmFragment("Preencha a senha atual, a nova senha e a confirmação.").show(getSupportFragmentManager(), "Aviso");
            return;
        }
        // Stays disabled until onPostExecute, so a second tap cannot start another change while
        // one is pending.
        btnAlterar.setEnabled(false);
        new AlteraSenhaTask(atual, nova, confirma).execute((Void) null);
    }

    public class AlteraSenhaTask extends AsyncTask<Void, Void, Boolean> {

        private final String atual;
        private final String nova;
        private final String confirma;
        private RespAlteraSenha resp;

        AlteraSenhaTask(String atual, String nova, String confirma) {
            this.atual = atual;
            this.nova = nova;
            this.confirma = confirma;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // When the service holds no token, the url and token stored at login are loaded
                // into it; with no stored row the call goes out as is.
                if (LogicaService.getInstance().getToken() == null) {
                    ParametroTbl parametro = new ParametroDAO(getApplicationContext()).getParametro();
                    if (parametro != null) {
                        LogicaService.getInstance().setUrl(parametro.getUrl());
                        LogicaService.getInstance().setToken(parametro.getToken());
                    }
                }
                resp = LogicaService.getInstance().alteraSenha(atual, nova, confirma);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            btnAlterar.setEnabled(true);
            // A reply without a message also counts as a failure, since there would be nothing to
            // show.
            if (!success || resp == null || resp.getMensagem() == null) {
                new DialogConfirmFragment("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.").show(getSupportFragmentManager(), "Aviso");
                return;
            }
            // Copied to a final local so the anonymous listener can read it; on a refused change
            // the screen stays open with the fields as typed for another try.
            final boolean sucesso = resp.getSucesso();
            new AlertDialog.Builder(AlteraSenhaActivity.this).setMessage(resp.getMensagem()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (sucesso)
                        AlteraSenhaActivity.this.finish();
                }
            }).create().show();
        }
    }
}
