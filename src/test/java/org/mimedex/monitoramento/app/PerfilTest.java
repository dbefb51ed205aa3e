/*
 * Covers the profile tab and the start-up dialogs tied to the session. This means the default map
 * type stored in ParametroTbl and applied to the vehicle map, the row hidden from client users,
 * the communication status screen, password change, the welcome message's view count and the LGPD
 * consent. Helpers open the profile list, wait for a dialog fragment to show, check whether such a
 * fragment was added at all, and ask the server which start-up message codes a login returns. Each
 * action is checked on both sides: the stored row is read back through ParametroDAO and the server
 * state through LogicaService calls.
 */
package org.mimedex.monitoramento.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimedex.data.bean.AplicativoMensagemBean;
import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.monitoramento.app.activity.AlteraSenhaActivity;
import org.mimedex.monitoramento.app.activity.MainActivity;
import org.mimedex.monitoramento.app.activity.StatusComunicacaoActivity;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmInicioFragment;
import org.mimedex.monitoramento.app.dialogs.DialogLGPDFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest extends TesteBase {

    /**
     * Selects bottom-navigation item 4, which these tests use as the profile tab; idling runs the
     * fragment transaction so the list exists before the lookup.
     */
    private ListView perfil(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(4);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.viewPerfilListView);
    }

    private static ParametroTbl parametro() {
        // Builds a new DAO and reads the row again on each call, so repeated calls inside espera
        // see later writes.
        return new ParametroDAO(RuntimeEnvironment.getApplication()).getParametro();
    }

    /** The dialog fragment of that class the vehicle list shows, once it shows it. */
    private static AlertDialog dialogo(MainActivity main, Class<? extends DialogFragment> classe) {
        // A one-slot array lets the lambda, which can only capture effectively final locals, hand
        // the found fragment back.
        DialogFragment[] achado = new DialogFragment[1];
        espera(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once its dialog exists; if several match, the last one in
                // the manager's list is kept.
                if (classe.isInstance(f) && ((DialogFragment) f).getDialog() != null) achado[0] = (DialogFragment) f;
            }
            return achado[0] != null;
        });
        return (AlertDialog) achado[0].getDialog();
    }

    private static boolean mostra(MainActivity main, Class<? extends DialogFragment> classe) {
        ListView lista = main.findViewById(R.id.listViewVeiculo);
        // Waits until the vehicle list has more than one row, then checks the fragments once
        // without waiting any further.
        espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 1);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (classe.isInstance(f)) return true;
        }
        return false;
    }

    private static List<String> mensagensNoLogin(String usuario, String senha) throws Exception {
        List<String> codigos = new ArrayList<>();
        // Logs in directly with only a user and password, the other five arguments null, and
        // collects the codes of the messages the server attaches; the tests look for INICIO and
        // LGPDP among them.
        for (AplicativoMensagemBean m : LogicaService.getInstance().autentica(usuario, senha, null, null, null, null, null).getListaAplicativoMensagem()) {
            codigos.add(m.getCodigo());
        }
        return codigos;
    }

    @Test
    public void perfilMostraUsuarioEGuardaOMapaPadrao() {
        MainActivity main = entraEAbre("gestor", "gestor123");
        ListView perfil = perfil(main);
        // gestor sees five rows; the cliente test below sees four because the status row is left
        // out.
        assertEquals(5, perfil.getAdapter().getCount());
        assertEquals("Gestor da Frota", texto(linha(perfil, 0), R.id.pefilLinhaLBLValor));
        assertEquals("Status comunicação", texto(linha(perfil, 1), R.id.perfilLinhaLBLNome));
        assertEquals("Normal >", texto(linha(perfil, 3), R.id.pefilLinhaLBLValor));

        linha(perfil, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In the map type picker, position 1 gives satellite and position 2 gives hybrid, as the
        // assertions after each click check.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, parametro().getMapaPadrao());
        assertEquals("Satelite >", texto(linha(perfil, 3), R.id.pefilLinhaLBLValor));
        linha(perfil, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, parametro().getMapaPadrao());
        assertEquals("Satelite com nome de ruas >", texto(linha(perfil, 3), R.id.pefilLinhaLBLValor));

        // The vehicle list's map uses the stored type.
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Single-slot array again, to get the map out of the asynchronous callback.
        GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.listaVeiculoMapa)).getMapAsync(m -> mapa[0] = m);
        espera(() -> mapa[0] != null);
        // Hybrid, the last value stored, shows that the vehicle map takes the stored type rather
        // than a default.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa[0].getMapType());
    }

    @Test
    public void usuarioClienteNaoVeStatusComunicacao() {
        ListView perfil = perfil(entraEAbre("cliente", "cliente123"));
        // For a client the status row is absent, so 'Alterar senha' moves up from position 2 to
        // position 1.
        assertEquals(4, perfil.getAdapter().getCount());
        assertEquals("Alterar senha", texto(linha(perfil, 1), R.id.perfilLinhaLBLNome));
    }

    @Test
    public void statusComunicacaoMostraGruposETotal() throws Exception {
        MainActivity main = entraEAbre("gestor", "gestor123");
        // Row 1 for gestor is 'Status comunicação', whose click starts StatusComunicacaoActivity.
        linha(perfil(main), 1).performClick();
        StatusComunicacaoActivity status = abre(shadowOf(main).getNextStartedActivity());
        ListView lista = status.findViewById(R.id.viewStatusComunicacaoList);
        // The server data gives four groups for gestor.
        espera(() -> lista.getAdapter().getCount() == 4);
        assertEquals("5", texto(status.getWindow().getDecorView(), R.id.statusComunicacaoLblTotal));
        View comunicando = linha(lista, 0);
        assertEquals("Comunicando (até 1 hora)", texto(comunicando, R.id.statusComunicacaolblDescricao));
        assertEquals("2", texto(comunicando, R.id.statusComunicacaolblQuantidade));
        // The percent is the group's share of the total: 2 of 5 gives 40%.
        assertEquals("40%", texto(comunicando, R.id.statusComunicacaolblPercent));
        // The second query (on resume) compares with the first: nothing changed.
        espera(() -> "=".equals(texto(linha(lista, 0), R.id.statusComunicacaolblAdd)));
    }

    @Test
    public void alterarSenhaConfereEAltera() throws Exception {
        MainActivity main = entraEAbre("gestor", "gestor123");
        // Row 2 for gestor opens the password screen.
        linha(perfil(main), 2).performClick();
        AlteraSenhaActivity tela = abre(shadowOf(main).getNextStartedActivity());
        // Each case holds the current password, the new one, the confirmation and the expected
        // message; the cases run in order, so only the last one may change the password and the
        // earlier ones must leave it intact.
        String[][] casos = {
                {"", "nova1234", "nova1234", "Preencha a senha atual, a nova senha e a confirmação."},
                {"errada", "nova1234", "nova1234", "Senha atual incorreta."},
                {"gestor123", "nova1234", "outra999", "A nova senha e a confirmação devem ser iguais e não vazias."},
                {"gestor123", "nova 12&34%", "nova 12&34%", "Senha alterada com sucesso."}};
        for (String[] caso : casos) {
            ((EditText) tela.findViewById(R.id.alteraSenhaTxtAtual)).setText(caso[0]);
            ((EditText) tela.findViewById(R.id.alteraSenhaTxtNova)).setText(caso[1]);
            ((EditText) tela.findViewById(R.id.alteraSenhaTxtConfirma)).setText(caso[2]);
            // Keeps the dialog shown before the click; a different dialog object marks the reply
            // even if two cases showed the same text.
            AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
            tela.findViewById(R.id.alteraSenhaBtnAlterar).performClick();
            espera(() -> ShadowAlertDialog.getLatestAlertDialog() != anterior);
            assertEquals(caso[3], ultimaMensagem());
        }
        // The success dialog's positive button closes the password screen.
        tocaDialogo(AlertDialog.BUTTON_POSITIVE);
        assertTrue(tela.isFinishing());
        // After the change the old password must be refused, and the new one, with its space, '&'
        // and '%', accepted.
        assertFalse(LogicaService.getInstance().autentica("gestor", "gestor123", null, null, null, null, null).getLogado());
        assertTrue(LogicaService.getInstance().autentica("gestor", "nova 12&34%", null, null, null, null, null).getLogado());
        // The whole password goes over, not the part before the '&'.
        assertFalse(LogicaService.getInstance().autentica("gestor", "nova 12", null, null, null, null, null).getLogado());
    }

    @Test
    public void mensagemDeInicioContaVisualizacoesAteNaoExibir() throws Exception {
        // On the first view the welcome dialog does not show its negative button.
        AlertDialog inicio = dialogo(entraEAbre("cliente", "cliente123"), DialogConfirmInicioFragment.class);
        assertEquals("Bem-vindo ao monitoramento da sua frota.", String.valueOf(shadowOf(inicio).getMessage()));
        assertFalse(inicio.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        inicio.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming raises the stored view count to 1.
        espera(() -> parametro().getMensagemInicioVisualizadoQuantidade() == 1);
        // The server is told as well: a later login no longer returns INICIO. The lambda wraps
        // checked exceptions, because BooleanSupplier cannot throw them.
        espera(() -> {
            try {
                return !mensagensNoLogin("cliente", "cliente123").contains("INICIO");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Past the limit of 2 views, "Não exibir novamente" stops it for good.
        dialogo(entraEAbre("cliente", "cliente123"), DialogConfirmInicioFragment.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera(() -> parametro().getMensagemInicioVisualizadoQuantidade() == 2);
        // On the third showing, with two views counted, the negative button offers to stop the
        // message.
        AlertDialog terceira = dialogo(entraEAbre("cliente", "cliente123"), DialogConfirmInicioFragment.class);
        assertEquals("Não exibir novamente", terceira.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        terceira.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // That choice is stored as a flag, and the next login adds no welcome dialog fragment at
        // all.
        espera(() -> parametro().isMensagemInicioNaoExibir());
        assertFalse(mostra(entraEAbre("cliente", "cliente123"), DialogConfirmInicioFragment.class));
    }

    @Test
    public void lgpdConcordoGuardaEAvisaOServidor() throws Exception {
        AlertDialog lgpd = dialogo(entraEAbre("cliente", "cliente123"), DialogLGPDFragment.class);
        assertEquals("Seus dados pessoais são usados apenas para o monitoramento dos veículos.", String.valueOf(shadowOf(lgpd).getMessage()));
        lgpd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Agreeing stores the consent locally; reopening the main screen adds no consent dialog,
        // and the server stops returning LGPDP.
        espera(() -> parametro().isLGPDAceite());
        assertFalse(mostra(abreMain(), DialogLGPDFragment.class));
        espera(() -> {
            try {
                return !mensagensNoLogin("cliente", "cliente123").contains("LGPDP");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void lgpdNaoConcordoEncerraASessao() throws Exception {
        AlertDialog lgpd = dialogo(entraEAbre("cliente", "cliente123"), DialogLGPDFragment.class);
        // The token is kept before declining, because the stored session is cleared on the way
        // out.
        String token = parametro().getToken();
        // Declining ends the process with System.exit, which esperaSaida refuses so the test can
        // go on.
        esperaSaida(() -> lgpd.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
        assertNull(parametro().getUsuario());
        // Trying the old token against the server shows that the session was ended there too, not
        // only removed locally.
        LogicaService.getInstance().setToken(token);
        assertFalse(LogicaService.getInstance().verificaLogado().getLogado());
    }
}
