/*
 * Checks how alert messages reach the user. The paths covered are the main screen's notification
 * tab, push messages handled by NotificacaoService, a message queued in the Util singleton before
 * start-up, the push token sent to the server, the BackgroundService warning about vehicles
 * without communication, and the location permission request. Most tests first log in through
 * TesteBase, so the server data for the users gestor and cliente decides what each list holds. By
 * the assertions, gestor has two notifications and two vehicles without communication, while
 * cliente has neither.
 */
package org.mimedex.monitoramento.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimedex.data.bean.NotificacaoBean;
import org.mimedex.monitoramento.app.activity.MainActivity;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.dialogs.DialogMensagemEventoActivity;
import org.mimedex.monitoramento.app.service.BackgroundService;
import org.mimedex.monitoramento.app.service.NotificacaoService;
import org.mimedex.monitoramento.app.tools.Util;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificacaoTest extends TesteBase {

    /**
     * Selects bottom-navigation item 3 and idles the looper so the fragment transaction runs
     * before the list is looked up; the wait for a non-empty adapter also holds when only the
     * placeholder row is shown.
     */
    private ListView notificacoes(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = main.findViewById(R.id.viewNotificacaoList);
        espera(() -> lista.getAdapter().getCount() > 0);
        return lista;
    }

    @Test
    public void notificacaoAbreMensagemEMapaAbreOVeiculo() throws Exception {
        MainActivity main = entraEAbre("gestor", "gestor123");
        ListView lista = notificacoes(main);
        assertEquals(2, lista.getAdapter().getCount());
        View linha = linha(lista, 0);
        assertEquals("ABC1D23 - ignição ligada.", texto(linha, R.id.notificacaoTxtMensagem));
        // The adapter items are NotificacaoBean objects, so the alert id can be checked on the
        // data without going through the row view.
        assertEquals(1, ((NotificacaoBean) lista.getAdapter().getItem(0)).getAlertaId());
        linha.performClick();
        // The row click only records an intent; abre builds and starts the dialog activity from
        // it, as Android would.
        DialogMensagemEventoActivity dialogo = abre(shadowOf(main).getNextStartedActivity());
        assertEquals("ABC1D23 - ignição ligada.", texto(dialogo.getWindow().getDecorView(), R.id.dialogMensagemEventoLblMensagem));
        dialogo.findViewById(R.id.dialogMensagemEventoBtnMapa).performClick();
        espera(dialogo::isFinishing);
        Intent veiculo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VeiculoActivity.class.getName(), veiculo.getComponent().getClassName());
        // The map button passes the vehicle id in the extra veiculoId; the default 0 makes a
        // missing extra fail the check.
        assertEquals(1, veiculo.getIntExtra("veiculoId", 0));
    }

    @Test
    public void semNotificacoesMostraAviso() {
        ListView lista = notificacoes(entraEAbre("cliente", "cliente123"));
        // With no notifications the list still has one row, a placeholder whose text sits in the
        // date field.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Nenhuma notificação no momento", texto(linha(lista, 0), R.id.notificacaoTxtData));
    }

    @Test
    public void mensagemPushAbreODialogoESemNotificacaoNaoAbre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificacaoService servico = Robolectric.setupService(NotificacaoService.class);
        // The first argument is left null here, and even with a veiculoId present the service is
        // expected to start no activity.
        servico.onMessageReceived(new RemoteMessage(null, Map.of("veiculoId", "1")));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a message text plus a cercaId, the dialog opens and its map button is visible.
        servico.onMessageReceived(new RemoteMessage("GHI7J89 - saiu da cerca.", Map.of("veiculoId", "3", "cercaId", "7")));
        DialogMensagemEventoActivity dialogo = abre(shadowOf(app).getNextStartedActivity());
        assertEquals("GHI7J89 - saiu da cerca.", texto(dialogo.getWindow().getDecorView(), R.id.dialogMensagemEventoLblMensagem));
        assertEquals(View.VISIBLE, dialogo.findViewById(R.id.dialogMensagemEventoBtnMapa).getVisibility());
    }

    @Test
    public void mensagemNaFilaAbreAoIniciarOApp() throws Exception {
        entra("gestor", "gestor123");
        NotificacaoBean mensagem = new NotificacaoBean();
        mensagem.setMensagem("ABC1D23 - ignição ligada.");
        // Queues a message in the Util singleton before the main screen starts; the base class
        // resets that singleton before each test, so nothing else is queued.
        Util.getInstance().setMensagemExibir(mensagem);
        Application app = RuntimeEnvironment.getApplication();
        // Drops the starts recorded during login, so the next start read is the one MainActivity
        // causes.
        shadowOf(app).clearNextStartedActivities();
        abreMain();
        DialogMensagemEventoActivity dialogo = abre(shadowOf(app).getNextStartedActivity());
        assertEquals("ABC1D23 - ignição ligada.", texto(dialogo.getWindow().getDecorView(), R.id.dialogMensagemEventoLblMensagem));
        // Showing the queued message must also empty the queue, or the dialog would open again on
        // the next start.
        assertNull(Util.getInstance().getMensagemExibir());
    }

    @Test
    public void tokenPushChegaAoServidorNoInicioENaTroca() {
        entraEAbre("gestor", "gestor123");
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The token reaches the server under gestor only after the main screen's asynchronous
        // work, hence the wait.
        espera(() -> token.equals(servidor.getAppToken("gestor")));
        Robolectric.setupService(NotificacaoService.class).onNewToken("token-novo");
        // No wait here: onNewToken is expected to have sent the new token by the time it returns.
        assertEquals("token-novo", servidor.getAppToken("gestor"));
    }

    @Test
    public void statusEmSegundoPlanoAvisaVeiculosSemComunicacao() {
        MainActivity main = entraEAbre("gestor", "gestor123");
        // MainActivity is expected to start BackgroundService; the test then runs that service
        // itself with the recorded intent.
        Intent iniciado = shadowOf(main).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), iniciado.getComponent().getClassName());
        // startCommand is given flags 0 and start id 1.
        Robolectric.buildService(BackgroundService.class, iniciado).create().startCommand(0, 1);
        espera(() -> ShadowToast.getTextOfLatestToast() != null);
        // The count 2 in the toast comes from the server data for gestor.
        assertEquals("Você possui 2 sem comunicação. Entre em contato com sua central de monitoramento.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusSemVeiculosSemComunicacaoNaoAvisa() {
        entra("cliente", "cliente123");
        // This test reaches the service through onBind rather than through a start command; after
        // the looper idles, no toast may have appeared for cliente.
        Robolectric.buildService(BackgroundService.class).create().get().onBind(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pedidoDeLocalizacaoComTextoDoServidor() {
        MainActivity main = entraEAbre("gestor", "gestor123");
        // The permission text comes from the server and is shown in a dialog after start-up.
        espera(() -> ultimaMensagem() != null);
        assertEquals("Permita o acesso à localização do aparelho para acompanhar seus veículos.", ultimaMensagem());
        // Accepting the dialog must request fine location only, as a single-item list.
        tocaDialogo(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION),
                java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }
}
