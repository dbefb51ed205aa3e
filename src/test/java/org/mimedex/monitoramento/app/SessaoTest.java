/*
 * Covers the life of a session. Logging out from the profile tab must end the token on the server,
 * clear the stored user and send the next start back to login. verificaLogado is checked before a
 * login, after it and after logout. Two DBHelper instances then open a freshly deleted database at
 * the same moment. The logout test relies on TesteBase.esperaSaida, because logout ends the
 * process with System.exit.
 */
package org.mimedex.monitoramento.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.DBHelper;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.monitoramento.app.activity.LoginActivity;
import org.mimedex.monitoramento.app.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CyclicBarrier;

@RunWith(RobolectricTestRunner.class)
public class SessaoTest extends TesteBase {

    @Test
    public void sairEncerraOTokenEOProximoInicioPedeLogin() throws Exception {
        MainActivity main = entraEAbre("gestor", "gestor123");
        String token = new ParametroDAO(RuntimeEnvironment.getApplication()).getParametro().getToken();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView perfil = main.findViewById(R.id.viewPerfilListView);
        // The last profile row is the logout entry, and its click shows a confirmation dialog.
        linha(perfil, perfil.getAdapter().getCount() - 1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        esperaSaida(() -> tocaDialogo(AlertDialog.BUTTON_POSITIVE));
        // Puts the old token back into the singleton to ask the server whether that session still
        // lives.
        LogicaService.getInstance().setToken(token);
        assertFalse(LogicaService.getInstance().verificaLogado().getLogado());
        // The parameter row is still there, since getUsuario is called on it, but its user has
        // been cleared.
        assertNull(new ParametroDAO(RuntimeEnvironment.getApplication()).getParametro().getUsuario());

        MainActivity proxima = Robolectric.buildActivity(MainActivity.class).setup().get();
        espera(() -> shadowOf(proxima).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(proxima).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entra("gestor", "gestor123").isFinishing());
    }

    @Test
    public void verificaLogadoAceitaTokenVivoERecusaEncerrado() throws Exception {
        LogicaService servico = LogicaService.getInstance();
        // With no token set, as the base class leaves it, verificaLogado returns null instead of a
        // response.
        assertNull(servico.verificaLogado());
        assertTrue(servico.autentica("gestor", "gestor123", "android", null, null, null, null).getLogado());
        assertTrue(servico.verificaLogado().getLogado());
        servico.logout();
        assertFalse(servico.verificaLogado().getLogado());
    }

    @Test
    public void instalacaoNovaAbertaPorDoisHelpersAoMesmoTempoCriaAsTabelasUmaVez() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConcurrentLinkedQueue<Throwable> erros = new ConcurrentLinkedQueue<>();
        // Up to 50 rounds, stopping at the first error, to give the race between the two opens a
        // chance to show.
        for (int rodada = 0; rodada < 50 && erros.isEmpty(); rodada++) {
            // Deleting the file each round makes both helpers meet a fresh install and try to
            // create the tables.
            app.deleteDatabase(DBHelper.DATABASE_NAME);
            // A two-party barrier releases both threads together, so that their
            // getReadableDatabase calls overlap.
            CyclicBarrier largada = new CyclicBarrier(2);
            Runnable abre = () -> {
                DBHelper helper = new DBHelper(app);
                try {
                    largada.await();
                    helper.getReadableDatabase();
                } catch (Throwable erro) {
                    erros.add(erro);
                } finally {
                    // Closed in finally, so the next round's delete never meets a helper that is
                    // still open.
                    helper.close();
                }
            };
            Thread primeira = new Thread(abre);
            Thread segunda = new Thread(abre);
            primeira.start();
            segunda.start();
            primeira.join();
            segunda.join();
        }
        // The failure message shows the first error caught, or "null" when the queue is empty.
        assertTrue(String.valueOf(erros.peek()), erros.isEmpty());
        // The tables exist but are empty: merely opening the database created no parameter row.
        assertNull(new ParametroDAO(app).getParametro());
    }
}
