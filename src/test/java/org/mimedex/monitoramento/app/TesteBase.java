package org.mimedex.monitoramento.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.monitoramento.app.activity.LoginActivity;
import org.mimedex.monitoramento.app.activity.MainActivity;
import org.mimedex.monitoramento.app.tools.Util;
import org.mimedex.stub.ServidorStub;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in for each test, points the app at it and gives each test a clean
 * LogicaService and Util, which live as long as the process.
 */
public abstract class TesteBase {

    protected ServidorStub servidor;

    @Before
    public void iniciaServidor() throws Exception {
        // A new server per test, so no data or session carries over between tests.
        servidor = new ServidorStub();
        System.setProperty("mimedex.servidor", servidor.getEnderecoConsulta());
        // LogicaService is a singleton and keeps its URL and token across tests.
        LogicaService.getInstance().setUrl(null);
        LogicaService.getInstance().setToken(null);
        // Clearing the static field makes the next Util.getInstance() build a new instance.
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
        // Gives up after 15 seconds.
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs what is posted to the main thread before checking, so results from background
            // tasks are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
            try {
                // A short pause gives the background threads time to work between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread until the background tasks started so far have ended and posted. */
    protected static void esperaTarefas() {
        AtomicBoolean fim = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time, in order, so this marker runs only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> fim.set(true));
        espera(fim::get);
        // Runs what the last task posted to the main thread once it ended.
        shadowOf(Looper.getMainLooper()).idle();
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
        // The dialog from before the click is kept so an old dialog is not taken as the answer.
        AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
        login.findViewById(R.id.loginBtnEntrar).performClick();
        // Stops on success, when the screen finishes, or on failure, when a new dialog appears.
        espera(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != anterior);
        return login;
    }

    /** Logs in, then starts the app as the launcher would, once its bottom menu is built. */
    protected MainActivity entraEAbre(String usuario, String senha) {
        entra(usuario, senha);
        return abreMain();
    }

    protected MainActivity abreMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView menu = main.findViewById(R.id.nav_view);
        // Three items in the menu mark it as built.
        espera(() -> menu.getMenu().size() == 3);
        return main;
    }

    /** Builds and starts the activity an intent names, as Android would. */
    protected static <T extends Activity> T abre(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked; a caller expecting another type gets a ClassCastException where
        // the result is assigned.
        Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** The list's row as the list would draw it. */
    protected static View linha(ListView lista, int posicao) {
        // With no view to reuse, each call builds a fresh row, so a row taken earlier does not
        // reflect later changes.
        return lista.getAdapter().getView(posicao, null, lista);
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /**
     * Does the action, then runs the main thread until the app asks to end its process (logout
     * ends with System.exit), refusing that exit so the test JVM goes on.
     */
    protected static void esperaSaida(Runnable acao) {
        SecurityManager anterior = System.getSecurityManager();
        // Every exit call throws, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }

            @Override
            public void checkPermission(java.security.Permission permissao) {
            }
        });
        try {
            acao.run();
            // Never returns normally: it ends with the refused exit or with the time-out failure.
            // Only an exit called on this thread, as from a task run by idle, is caught here.
            espera(() -> false);
        } catch (SecurityException saida) {
            // Tells the refused exit apart from any other SecurityException.
            assertTrue(saida.getMessage().startsWith("System.exit"));
        } finally {
            System.setSecurityManager(anterior);
        }
    }

    /** Taps a button of the last dialog shown. */
    protected static void tocaDialogo(int botao) {
        // A dialog must already be shown, or this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
