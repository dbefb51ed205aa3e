/*
 * Robolectric tests of the vehicle screen and its two telemetry setting screens. abreVeiculo logs
 * in as the given user, narrows the vehicle list by plate and taps the Mapa button of the first
 * row. It then builds VeiculoActivity from the recorded intent through an ActivityController, so
 * tests can pause, resume or recreate it. aba switches the ViewPager and waits for a tab's list to
 * fill, while valor and botao read text out of its rows. The tests cover the status tab and
 * marker, a client user's reduced view, alerts for silent vehicles, commands, the ignition, fence
 * and speed notifications, and the messages shown once servidor is stopped.
 */
package org.mimedex.monitoramento.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimedex.monitoramento.app.activity.MainActivity;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.dialogs.DialogTelemetriaMapActivity;
import org.mimedex.monitoramento.app.dialogs.DialogTelemetriaVelocidadeActivity;
import org.mimedex.monitoramento.app.fragments.view.veiculo.VeiculoAbaComandoFragment;
import org.mimedex.monitoramento.app.fragments.view.veiculo.VeiculoAbaStatusFragment;
import org.mimedex.monitoramento.app.fragments.view.veiculo.VeiculoAbaTelemetriaFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VeiculoTest extends TesteBase {

    /** Opens the vehicle screen from the Mapa button of the row the plate search finds. */
    private ActivityController<VeiculoActivity> abreVeiculo(String usuario, String senha, String placa) {
        MainActivity main = entraEAbre(usuario, senha);
        ListView lista = main.findViewById(R.id.listViewVeiculo);
        // The list must be loaded before the plate search runs, and the filtered list counts as
        // ready at two rows.
        espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 1);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.menuVeiculoPesquisa).getActionView()).setQuery(placa, true);
        espera(() -> lista.getAdapter().getCount() == 2);
        linha(lista, 0).findViewById(R.id.listaVeiculoBtnMapa).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start and resume. The controller is returned
        // rather than the activity, so tests can later pause, resume or recreate it.
        return Robolectric.buildActivity(VeiculoActivity.class, intent).setup();
    }

    /**
     * The condition given to espera holds only once some fragment of the class has a view whose
     * list with the given id has an adapter with at least one row. Empty tabs still qualify
     * because they show one placeholder row. The loop does not stop at a match, so the last
     * matching fragment wins.
     */
    private static ListView aba(VeiculoActivity veiculo, Class<? extends Fragment> classe, int indice, int id) {
        ((ViewPager) veiculo.findViewById(R.id.veiculoAbaView)).setCurrentItem(indice);
        ListView[] lista = new ListView[1];
        espera(() -> {
            for (Fragment f : veiculo.getSupportFragmentManager().getFragments()) {
                if (classe.isInstance(f) && f.getView() != null) lista[0] = f.getView().findViewById(id);
            }
            return lista[0] != null && lista[0].getAdapter() != null && lista[0].getAdapter().getCount() > 0;
        });
        return lista[0];
    }

    /**
     * This is a linear scan by label. It returns the value of the first row whose name text equals
     * nome, or null when no row has that label. That null is how a hidden row is asserted, as with
     * Equipamento for a client user.
     */
    private static String valor(ListView lista, String nome) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View linha = linha(lista, i);
            if (nome.equals(texto(linha, R.id.veiculoAbaStatusLinhaTxtNome))) return texto(linha, R.id.veiculoAbaStatusLinhaTxtValor);
        }
        return null;
    }

    private static String botao(ListView lista, int posicao, int id) {
        return texto(linha(lista, posicao), id);
    }

    /**
     * Gestor sees 11 status rows for ABC1D23. Row 0 holds the address in the name column, and the
     * rest are label and value pairs read through valor. No Alerta dialog appears for this
     * vehicle, unlike DEF4G56 and GHI7J89.
     */
    @Test
    public void abaStatusMarcadorEAtualizacao() {
        VeiculoActivity veiculo = abreVeiculo("gestor", "gestor123", "ABC1D23").get();
        ListView status = aba(veiculo, VeiculoAbaStatusFragment.class, 0, R.id.viewVeiculoListStatus);
        assertEquals(11, status.getAdapter().getCount());
        assertEquals("Rua Augusta Jardins São Paulo SP", texto(linha(status, 0), R.id.veiculoAbaStatusLinhaTxtNome));
        assertEquals("Boa", valor(status, "Precisão GPS:"));
        assertEquals("DESLIGADA", valor(status, "Ignição:"));
        assertEquals("0km/h", valor(status, "Velocidade:"));
        assertEquals("12.4", valor(status, "Voltagem bateria:"));
        assertEquals("860001 GT06", valor(status, "Equipamento:"));
        assertEquals("+5511987654321", valor(status, "Linha:"));
        assertEquals("Transportes Aurora", valor(status, "Cliente:"));
        assertEquals("João Silva", valor(status, "Condutor:"));
        assertNull(veiculo.getSupportFragmentManager().findFragmentByTag("Alerta"));

        GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) veiculo.findViewById(R.id.veiculoMapa)).getMapAsync(m -> mapa[0] = m);
        // The marker is read only once the map has answered and holds exactly one marker, which is
        // titled with the plate.
        espera(() -> mapa[0] != null && mapa[0].getMarkers().size() == 1);
        assertEquals("ABC1D23", mapa[0].getMarkers().get(0).getTitle());
        assertNotNull(mapa[0].getMarkers().get(0).getIcon());

        // The refresh row asks the server again: with the server gone, the connection message.
        servidor.para();
        // The refresh button lives in the last status row and must be visible before the click.
        View atualizar = linha(status, status.getAdapter().getCount() - 1).findViewById(R.id.viewVeiculoBtnAtualizar);
        assertEquals(View.VISIBLE, atualizar.getVisibility());
        atualizar.performClick();
        // With the server stopped, the refresh ends in a fragment tagged Aviso.
        espera(() -> veiculo.getSupportFragmentManager().findFragmentByTag("Aviso") != null);
    }

    /**
     * For the same vehicle, a client user gets 5 status rows instead of 11 and no Equipamento row.
     * The ViewPager has only 2 pages, while the gestor tests use pages up to index 2.
     */
    @Test
    public void usuarioClienteVeSoAsLinhasBasicasESemComandos() {
        VeiculoActivity veiculo = abreVeiculo("cliente", "cliente123", "ABC1D23").get();
        ListView status = aba(veiculo, VeiculoAbaStatusFragment.class, 0, R.id.viewVeiculoListStatus);
        assertEquals(5, status.getAdapter().getCount());
        assertNull(valor(status, "Equipamento:"));
        assertEquals(2, ((ViewPager) veiculo.findViewById(R.id.veiculoAbaView)).getAdapter().getCount());
    }

    /**
     * Going by the expected messages, DEF4G56 has been silent for hours and GHI7J89 for days. Each
     * opens an Alerta dialog whose message counts in hora(s) or dia(s) to match.
     */
    @Test
    public void avisoDeHorasEDiasSemComunicar() {
        VeiculoActivity horas = abreVeiculo("gestor", "gestor123", "DEF4G56").get();
        espera(() -> horas.getSupportFragmentManager().findFragmentByTag("Alerta") != null);
        assertEquals("O veículo está há 3 hora(s) sem enviar posição.", ultimaMensagem());
        // The coordinates stand for the empty address.
        assertEquals("-22.9068,-43.1729", texto(linha(aba(horas, VeiculoAbaStatusFragment.class, 0, R.id.viewVeiculoListStatus), 0), R.id.veiculoAbaStatusLinhaTxtNome));

        VeiculoActivity dias = abreVeiculo("gestor", "gestor123", "GHI7J89").get();
        espera(() -> dias.getSupportFragmentManager().findFragmentByTag("Alerta") != null);
        assertEquals("O veículo está há 2 dia(s) sem enviar posição.", ultimaMensagem());
    }

    /**
     * ABC1D23 lists 2 commands. Before sending, the user-and-send text of row 0 is empty; after
     * the confirmed send it shows the sender, Gestor da Frota.
     */
    @Test
    public void comandosListaEnviaEMostraResposta() {
        VeiculoActivity veiculo = abreVeiculo("gestor", "gestor123", "ABC1D23").get();
        ListView comandos = aba(veiculo, VeiculoAbaComandoFragment.class, 1, R.id.viewVeiculoListComando);
        assertEquals(2, comandos.getAdapter().getCount());
        assertEquals("Bloquear veículo", botao(comandos, 0, R.id.viewVeiculoAbaComandoTxtDescricao));
        assertEquals("", botao(comandos, 0, R.id.viewVeiculoAbaComandoTxtUsuarioENvio));

        linha(comandos, 0).findViewById(R.id.viewVeiculoAbaComandoBtnEnviar).performClick();
        // The click posts the confirmation dialog to the main looper, so idling it makes the
        // dialog exist before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Confirma o envio do comando Bloquear veículo para ABC1D23", ultimaMensagem());
        // The positive button confirms the send. The success message and the row update arrive
        // later, which is why both are waited for.
        tocaDialogo(AlertDialog.BUTTON_POSITIVE);
        espera(() -> "Comando Bloquear veículo enviado para ABC1D23.".equals(ultimaMensagem()));
        espera(() -> "Gestor da Frota".equals(botao(comandos, 0, R.id.viewVeiculoAbaComandoTxtUsuarioENvio)));
    }

    /**
     * Recreating the activity while the command confirmation is open must still leave the new
     * activity's command tab with both commands.
     */
    @Test
    public void telaRecriadaComODialogoDeComandoAbertoRefazAsAbas() {
        ActivityController<VeiculoActivity> controle = abreVeiculo("gestor", "gestor123", "ABC1D23");
        ListView comandos = aba(controle.get(), VeiculoAbaComandoFragment.class, 1, R.id.viewVeiculoListComando);
        linha(comandos, 0).findViewById(R.id.viewVeiculoAbaComandoBtnEnviar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controle.recreate();
        assertEquals(2, aba(controle.get(), VeiculoAbaComandoFragment.class, 1, R.id.viewVeiculoListComando).getAdapter().getCount());
    }

    /**
     * JKL0M12 has neither commands nor telemetry options. Each list shows one placeholder row, and
     * the command placeholder hides its send button.
     */
    @Test
    public void listasVaziasDeComandosETelemetria() {
        ActivityController<VeiculoActivity> controle = abreVeiculo("gestor", "gestor123", "JKL0M12");
        VeiculoActivity veiculo = controle.get();
        ListView comandos = aba(veiculo, VeiculoAbaComandoFragment.class, 1, R.id.viewVeiculoListComando);
        assertEquals("NENHUM COMANDO LOCALIZADO", botao(comandos, 0, R.id.viewVeiculoAbaComandoTxtDescricao));
        assertEquals(View.GONE, linha(comandos, 0).findViewById(R.id.viewVeiculoAbaComandoBtnEnviar).getVisibility());
        ListView telemetria = aba(veiculo, VeiculoAbaTelemetriaFragment.class, 2, R.id.viewVeiculoListTelemetria);
        assertEquals("Nenhuma opção de telemetria localizada", botao(telemetria, 0, R.id.viewVeiculoAbaTelemetriaTxtDescricao));
        // Loaded again on resume, the empty list still shows one placeholder.
        controle.pause().resume();
        esperaTarefas();
        // This is the same list object read before the pause. Its count stays 1 after the reload,
        // so the placeholder is not added a second time.
        assertEquals(1, telemetria.getAdapter().getCount());
    }

    /**
     * The telemetry tab's rows are 0 ignition, 1 fence and 2 speed. Ignition is toggled directly
     * through a confirmation dialog, while fence and speed each open their own screen.
     */
    @Test
    public void telemetriaIgnicaoCercaEVelocidade() throws Exception {
        ActivityController<VeiculoActivity> controle = abreVeiculo("gestor", "gestor123", "ABC1D23");
        VeiculoActivity veiculo = controle.get();
        ListView telemetria = aba(veiculo, VeiculoAbaTelemetriaFragment.class, 2, R.id.viewVeiculoListTelemetria);
        assertEquals(3, telemetria.getAdapter().getCount());

        // Ignition: on, then off, through the confirmation dialog.
        linha(telemetria, 0).findViewById(R.id.viewVeiculoAbaTelemetriaBtnEnviar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tocaDialogo(AlertDialog.BUTTON_POSITIVE);
        // The row button reads Remover once the notification is on and Ativar once it is off. The
        // server entry for (1, 1) exists or is gone to match.
        espera(() -> "Remover".equals(botao(telemetria, 0, R.id.viewVeiculoAbaTelemetriaBtnEnviar)));
        assertNotNull(servidor.getTelemetria(1, 1));
        linha(telemetria, 0).findViewById(R.id.viewVeiculoAbaTelemetriaBtnEnviar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Confirma a remoção da notificação de Ignição para ABC1D23", ultimaMensagem());
        tocaDialogo(AlertDialog.BUTTON_POSITIVE);
        espera(() -> "Ativar".equals(botao(telemetria, 0, R.id.viewVeiculoAbaTelemetriaBtnEnviar)));
        assertNull(servidor.getTelemetria(1, 1));

        // Fence: the radius chosen on the map screen, never under 70 m.
        linha(telemetria, 1).findViewById(R.id.viewVeiculoAbaTelemetriaBtnEnviar).performClick();
        // The intent is taken from the application's record of started activities, and abre opens
        // the fence screen from it.
        DialogTelemetriaMapActivity cerca = abre(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) cerca.findViewById(R.id.dialogTelemetriaMapa)).getMapAsync(m -> mapa[0] = m);
        espera(() -> mapa[0] != null && mapa[0].getCircles().size() == 1);
        SeekBar raio = cerca.findViewById(R.id.dialogTelemetriaMapaSeekBar);
        // Progress 30 is drawn as a 70 m circle, the floor, while 500 is drawn as is.
        raio.setProgress(30);
        assertEquals(70.0, mapa[0].getCircles().get(0).getRadius(), 0);
        raio.setProgress(500);
        assertEquals(500.0, mapa[0].getCircles().get(0).getRadius(), 0);
        cerca.findViewById(R.id.dialogTelemetriaMapaBtnOk).performClick();
        espera(() -> servidor.getTelemetria(1, 2) != null && ultimaMensagem().startsWith("Notificação de Cerca ativada"));
        // After a 500 m circle, the value stored under raio is 5.0, so what is sent is not the
        // circle's radius itself.
        assertEquals(5.0, (Double) servidor.getTelemetria(1, 2).get("raio"), 0);
        // Confirming the success dialog closes the fence screen.
        tocaDialogo(AlertDialog.BUTTON_POSITIVE);
        assertTrue(cerca.isFinishing());

        // Speed: the limit chosen on the speed screen, never under 10.
        linha(telemetria, 2).findViewById(R.id.viewVeiculoAbaTelemetriaBtnEnviar).performClick();
        DialogTelemetriaVelocidadeActivity velocidade = abre(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SeekBar limite = velocidade.findViewById(R.id.dialogTelemetriaVelocidadeSeekBar);
        limite.setProgress(5);
        // Progress 5 shows 10 km/h, the floor. Progress 120 is sent and stored as 120.0.
        assertTrue(texto(velocidade.getWindow().getDecorView(), R.id.dialogTelemetriaVelocidadeTxtLbl).startsWith("Velocidade:10km/h"));
        limite.setProgress(120);
        velocidade.findViewById(R.id.dialogTelemetriaVelocidadeBtnOk).performClick();
        espera(() -> servidor.getTelemetria(1, 3) != null);
        assertEquals(120.0, (Double) servidor.getTelemetria(1, 3).get("velocidade"), 0);

        // Back on the vehicle screen the tab shows both on.
        controle.pause().resume();
        espera(() -> "Remover".equals(botao(telemetria, 1, R.id.viewVeiculoAbaTelemetriaBtnEnviar))
                && "Remover".equals(botao(telemetria, 2, R.id.viewVeiculoAbaTelemetriaBtnEnviar)));
    }

    /**
     * This test covers the edge cases of the two setting screens: input before the map is ready,
     * no vehicle in the intent, and a stopped server.
     */
    @Test
    public void telemetriaAntesDoMapaSemVeiculoESemServidor() throws Exception {
        VeiculoActivity veiculo = abreVeiculo("gestor", "gestor123", "ABC1D23").get();
        ListView telemetria = aba(veiculo, VeiculoAbaTelemetriaFragment.class, 2, R.id.viewVeiculoListTelemetria);
        linha(telemetria, 1).findViewById(R.id.viewVeiculoAbaTelemetriaBtnEnviar).performClick();
        Intent intentCerca = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The radius bar moved before the map is ready is ignored.
        DialogTelemetriaMapActivity antes = Robolectric.buildActivity(DialogTelemetriaMapActivity.class, intentCerca).create().get();
        ((SeekBar) antes.findViewById(R.id.dialogTelemetriaMapaSeekBar)).setProgress(500);
        // Without the vehicle the screen closes, and the map's answer finds nothing to draw.
        assertTrue(Robolectric.buildActivity(DialogTelemetriaMapActivity.class).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        // With the server gone each screen shows the connection message and lets OK be tapped again.
        linha(telemetria, 2).findViewById(R.id.viewVeiculoAbaTelemetriaBtnEnviar).performClick();
        // Both intents are captured before the server is stopped, and each screen is opened only
        // after that, so both OK taps fail.
        Intent intentVelocidade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        servidor.para();
        for (Intent intent : new Intent[]{intentCerca, intentVelocidade}) {
            AppCompatActivity tela = abre(intent);
            // One loop serves both screens, and the OK button id is picked by which intent is
            // open.
            View ok = tela.findViewById(intent == intentCerca ? R.id.dialogTelemetriaMapaBtnOk : R.id.dialogTelemetriaVelocidadeBtnOk);
            ok.performClick();
            // The wait needs both the Aviso fragment and the OK button clickable again, so a
            // screen must re-enable OK after a failed send.
            espera(() -> tela.getSupportFragmentManager().findFragmentByTag("Aviso") != null && ok.isClickable());
            assertEquals("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.", ultimaMensagem());
        }
    }
}
