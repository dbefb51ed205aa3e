package org.mimedex.monitoramento.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.monitoramento.app.activity.LoginActivity;
import org.mimedex.monitoramento.app.tools.Util;
import org.mimedex.stub.ServidorStub;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in for each test, points the app at it and gives each test a clean
 * LogicaService and Util, which live as long as the process.
 */
public abstract class TesteBase {

    protected ServidorStub servidor;

    @Before
    public void iniciaServidor() throws Exception {
        servidor = new ServidorStub();
        System.setProperty("mimedex.servidor", servidor.getEnderecoConsulta());
        LogicaService.getInstance().setUrl(null);
        LogicaService.getInstance().setToken(null);
        Field util = Util.class.getDeclaredField("util");
        util.setAccessible(true);
        util.set(null, null);
    }

    @After
    public void paraServidor() {
        servidor.para();
    }

    /** Lets the background work and the main thread run until the condition holds. */
    protected static void espera(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the last dialog shown, or null. */
    protected static String ultimaMensagem() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        return dialogo == null ? null : String.valueOf(shadowOf(dialogo).getMessage());
    }

    /** Logs in through the login screen, as a user would; returns the screen once it closed. */
    protected LoginActivity entra(String usuario, String senha) {
        ActivityController<LoginActivity> controle = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controle.get();
        ((EditText) login.findViewById(R.id.loginTxtUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.loginTxtSenha)).setText(senha);
        login.findViewById(R.id.loginBtnEntrar).performClick();
        espera(() -> login.isFinishing() || ultimaMensagem() != null);
        return login;
    }
}
