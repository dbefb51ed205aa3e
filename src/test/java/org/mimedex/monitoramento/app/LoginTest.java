/*
 * Drives the login flow through Robolectric against the test server that the base class starts
 * before each test. A cold start with no stored session is expected to redirect to the login
 * screen. A good login stores the session parameters and reopens the main screen. Empty fields, a
 * wrong password and an unreachable server each show a dialog message and store nothing. Each
 * login goes through the real screen via the base class helper entra.
 */
package org.mimedex.monitoramento.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.monitoramento.app.activity.LoginActivity;
import org.mimedex.monitoramento.app.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TesteBase {

    @Test
    public void inicioSemLoginAbreLoginEUsuarioEntra() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The redirect may come only after queued work, so this polls until an activity start is
        // recorded; peek leaves the intent in place for the next line to consume.
        espera(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // entra returns once the screen is finishing or a new dialog has appeared, so isFinishing
        // tells which of the two happened.
        LoginActivity login = entra("gestor", "gestor123");
        assertTrue(login.isFinishing());
        Intent proxima = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), proxima.getComponent().getClassName());

        ParametroTbl parametro = new ParametroDAO(RuntimeEnvironment.getApplication()).getParametro();
        assertEquals("Gestor da Frota", parametro.getUsuario());
        // The stored URL must equal the test server's base address, so the session keeps the
        // server that was actually used.
        assertEquals(servidor.getUrlBase(), parametro.getUrl());
        assertNotNull(parametro.getToken());
        assertTrue(parametro.isPermissaoComando());
        assertFalse(parametro.isUsuarioCliente());
        assertEquals("O veículo está há #hora hora(s) sem enviar posição.", parametro.getMensagemExibicaoVeiculoSemComunicarHora());

        // MainActivity is started from the very intent that login launched; with a session now
        // stored it must build its three-item menu and start nothing else, unlike the first start
        // above.
        MainActivity nova = Robolectric.buildActivity(MainActivity.class, proxima).setup().get();
        Menu menu = ((BottomNavigationView) nova.findViewById(R.id.nav_view)).getMenu();
        espera(() -> menu.size() == 3);
        assertEquals("Posições", menu.getItem(0).getTitle());
        assertNull(shadowOf(nova).getNextStartedActivity());
    }

    @Test
    public void campoVazioAvisaENaoEnvia() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginBtnEntrar).performClick();
        espera(() -> ultimaMensagem() != null);
        assertEquals("Informe o usuário e a senha.", ultimaMensagem());
        // The base class resets the URL to null before each test, so a URL that is still null
        // shows that no request was made.
        assertNull(LogicaService.getInstance().getUrl());
    }

    @Test
    public void senhaErradaMostraMensagemDoServidorENaoGuarda() {
        LoginActivity login = entra("gestor", "errada");
        assertFalse(login.isFinishing());
        assertEquals("Usuário ou senha inválidos.", ultimaMensagem());
        // A refused login leaves no parameter row at all, not merely one with empty fields.
        assertNull(new ParametroDAO(RuntimeEnvironment.getApplication()).getParametro());
    }

    @Test
    public void servidorForaDoArMostraMensagemDeConexao() {
        // Stopping the server before the attempt makes the connection fail, which must give the
        // generic connection message rather than a message from the server.
        servidor.para();
        entra("gestor", "gestor123");
        assertEquals("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.", ultimaMensagem());
    }
}
