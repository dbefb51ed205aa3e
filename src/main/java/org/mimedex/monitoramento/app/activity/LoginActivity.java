/*
 * Validates the two fields, then disables the button and runs LoginTask off the main thread. The
 * task prepares the parameter table, reads the device location when one is available and
 * authenticates. On success it copies token, url, user and permissions from the reply into the
 * stored ParametroTbl row and saves it. onPostExecute then either replaces the whole task with
 * MainActivity or explains the failure.
 */
package org.mimedex.monitoramento.app.activity;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespAuthBean;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmFragment;
import org.mimedex.monitoramento.app.tools.Util;

/**
 * Login screen: checks user and password with the server and stores the session in
 * conf_parametro, then opens a fresh MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText txtUsuario;
    private EditText txtSenha;
    private Button btnEntrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtUsuario = findViewById(R.id.loginTxtUsuario);
        txtSenha = findViewById(R.id.loginTxtSenha);
        btnEntrar = findViewById(R.id.loginBtnEntrar);

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrar();
            }
        });
    }

    private void entrar() {
        // Only the user name is trimmed; the password is sent exactly as typed.
        String usuario = txtUsuario.getText().toString().trim();
        String senha = txtSenha.getText().toString();
        if (usuario.equals("") || senha.equals("")) {
            new DialogConfirmFragment("Informe o usuário e a senha.").show(getSupportFragmentManager(), "Aviso");
            return;
        }
        // Disabled until the answer arrives, so a second tap cannot send the login twice.
        btnEntrar.setEnabled(false);
        new LoginTask(usuario, senha).execute((Void) null);
    }

    public class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String usuario;
        private final String senha;
        private RespAuthBean resp;

        LoginTask(String usuario, String senha) {
            this.usuario = usuario;
            this.senha = senha;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ParametroDAO parametroDAO = new ParametroDAO(getApplicationContext());
                // A fresh install lacks the columns added later; save and read need them.
                parametroDAO.atualizaTblParametro();

                // Boxed Doubles so that a missing location can be sent as null rather than 0.
                Double latitude = null;
                Double longitude = null;
                Double velocidade = null;
                // Location is optional: without one, latitude, longitude and speed all go to the
                // server as null.
                Location location = Util.getInstance().getLocation(getApplicationContext());
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // getSpeed returns a float, widened here to fit the Double.
                    velocidade = (double) location.getSpeed();
                }

                resp = LogicaService.getInstance().autentica(usuario, senha, "android", null, latitude, longitude, velocidade);
                // A null reply, or one that is not logged in, stops here without touching stored
                // data; onPostExecute then shows the reply's message when it has one.
                if (resp == null || !resp.getLogado())
                    return false;

                // Row 1 is updated when it exists (an earlier login), else inserted.
                ParametroTbl parametro = parametroDAO.getParametro();
                if (parametro == null)
                    parametro = new ParametroTbl();
                parametro.setToken(resp.getToken());
                parametro.setUrl(resp.getUrl());
                parametro.setUsuario(resp.getUsuarioLogado());
                parametro.setPermissaoAlerta(resp.getPermissaoAlerta());
                parametro.setPermissaoBase(resp.getPermissaoBase());
                parametro.setPermissaoComando(resp.getPermissaoComando());
                parametro.setUsuarioCliente(resp.getUsuarioCliente());
                // Runs before save, so whatever it sets on parametro from the reply's message list
                // is stored in the same write.
                Util.getInstance().carregaMensagemLocalizacao(parametro, resp.getListaAplicativoMensagem());
                // The task's result is the save's own result, so a login the server accepted still
                // reports failure when the row cannot be written.
                return parametroDAO.save(parametro);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Re-enabled on every outcome, so the user can retry after a failure.
            btnEntrar.setEnabled(true);
            if (success) {
                // A new task, so the MainActivity left behind without a login is closed and the
                // new one builds its menu from the stored login.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if (resp != null && resp.getMensagem() != null) {
                new DialogConfirmFragment(resp.getMensagem()).show(getSupportFragmentManager(), "Aviso");
            } else {
                new DialogConfirmFragment("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.").show(getSupportFragmentManager(), "Aviso");
            }
        }
    }
}
