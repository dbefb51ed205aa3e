/*
 * Robolectric tests of the vehicle list after logging in as gestor, covering paging, pull to
 * refresh, plate search, the ignition alert toggle, the fleet map and what happens when the server
 * stops. Private listeners are reached by reflection and called directly instead of simulating
 * gestures. Each step that starts background work is followed by a wait on a visible condition
 * before anything is asserted.
 */
package org.mimedex.monitoramento.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.monitoramento.app.activity.MainActivity;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.dialogs.DialogMensagemEventoActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ListaVeiculoTest extends TesteBase {

    /**
     * Returns only once the adapter is set and holds at least one row, so callers read rows only
     * after the first page has loaded.
     */
    private ListView lista(MainActivity main) {
        ListView lista = main.findViewById(R.id.listViewVeiculo);
        espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        return lista;
    }

    /**
     * getDeclaredField does not search superclasses, so the caller names the class that declares
     * the field, such as SwipeRefreshLayout for mListener or AbsListView for mOnScrollListener,
     * rather than the runtime class.
     */
    private static Object campo(Object objeto, Class<?> classe, String nome) throws Exception {
        Field campo = classe.getDeclaredField(nome);
        campo.setAccessible(true);
        return campo.get(objeto);
    }

    private static GoogleMap mapa(MapView view) {
        // A one-element array, because the lambda can only assign into an effectively final
        // holder; the wait ends when the callback has delivered the map.
        GoogleMap[] mapa = new GoogleMap[1];
        view.getMapAsync(m -> mapa[0] = m);
        espera(() -> mapa[0] != null);
        return mapa[0];
    }

    @Test
    public void primeiraPaginaAtualizaEProximaPaginaAoRolar() throws Exception {
        ListView lista = lista(entraEAbre("gestor", "gestor123"));
        // The first page has three rows; row 0's address text joins three lines with CRLF.
        assertEquals(3, lista.getAdapter().getCount());
        View linha = linha(lista, 0);
        assertEquals("ABC1D23", texto(linha, R.id.listaVeiculoHeaderPlaca));
        assertEquals("Strada", texto(linha, R.id.listaVeiculoModelo));
        assertEquals("DESLIGADA", texto(linha, R.id.listaVeiculoStatus));
        assertEquals("0", texto(linha, R.id.listaVeiculoVelocidade));
        assertEquals("Rua Augusta Jardins São Paulo SP\r\nTransportes Aurora\r\nJoão Silva", texto(linha, R.id.listaVeiculoEndereco));
        assertEquals(View.VISIBLE, linha.findViewById(R.id.listaVeiculoImagemLoading).getVisibility());
        // The row without address shows its coordinates.
        assertTrue(texto(linha(lista, 1), R.id.listaVeiculoEndereco).startsWith("-22.9068,-43.1729\r\n"));

        // A pull to refresh loads the first page again.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) lista.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) campo(refresh, SwipeRefreshLayout.class, "mListener")).onRefresh();
        // Calling the private listener directly runs the same refresh a swipe would; once the
        // indicator is off, a count of 3 shows the page replaced the rows instead of being
        // appended to them.
        espera(() -> !refresh.isRefreshing());
        assertEquals(3, lista.getAdapter().getCount());

        // A scroll past the first page that comes to rest loads the next one.
        AbsListView.OnScrollListener rolagem = (AbsListView.OnScrollListener) campo(lista, AbsListView.class, "mOnScrollListener");
        // The arguments are firstVisibleItem 1, visibleItemCount 2 and totalItemCount 3, so 1 + 2
        // reaches the end of the three loaded rows. The next page adds three more, which makes
        // index 3, the first new row, GHI7J89.
        rolagem.onScroll(lista, 1, 2, 3);
        rolagem.onScrollStateChanged(lista, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        espera(() -> lista.getAdapter().getCount() == 6);
        assertEquals("GHI7J89", ((VeiculoBean) lista.getAdapter().getItem(3)).getPlaca());
    }

    @Test
    public void pesquisaPorPlacaEmMinusculasComEspacos() {
        MainActivity main = entraEAbre("gestor", "gestor123");
        ListView lista = lista(main);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        SearchView pesquisa = (SearchView) menu.findItem(R.id.menuVeiculoPesquisa).getActionView();
        // Submitted in lower case with spaces around it; getting JKL0M12 back as the first of two
        // rows shows the query is trimmed and matched regardless of case.
        pesquisa.setQuery(" jkl0m12 ", true);
        espera(() -> lista.getAdapter().getCount() == 2);
        assertEquals("JKL0M12", texto(linha(lista, 0), R.id.listaVeiculoHeaderPlaca));

        pesquisa.setQuery("ZZZ9Z99", true);
        espera(() -> lista.getAdapter().getCount() == 1);
        // No match still yields one row: a placeholder whose address text carries the empty-result
        // message.
        assertEquals("Nenhum registro localizado", texto(linha(lista, 0), R.id.listaVeiculoEndereco));

        pesquisa.setQuery("", false);
        espera(() -> lista.getAdapter().getCount() == 3);
    }

    @Test
    public void alertaDeIgnicaoLigaEDesliga() {
        ListView lista = lista(entraEAbre("gestor", "gestor123"));
        linha(lista, 0).findViewById(R.id.listaVeiculoBtnIgnicao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap asks to turn the ignition alert on; confirming changes the button label to
        // its removal text and creates the entry the server-side lookup finds.
        assertEquals("Deseja ativar a notificação de Ignição para ABC1D23", ultimaMensagem());
        tocaDialogo(AlertDialog.BUTTON_POSITIVE);
        espera(() -> "Remover ignição".equals(texto(linha(lista, 0), R.id.listaVeiculoBtnIgnicao)));
        assertNotNull(servidor.getTelemetria(1, 1));

        linha(lista, 0).findViewById(R.id.listaVeiculoBtnIgnicao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on the same button asks for removal; the wait needs both the server entry
        // gone and the label reset.
        assertEquals("Confirma a remoção da notificação de Ignição para ABC1D23", ultimaMensagem());
        tocaDialogo(AlertDialog.BUTTON_POSITIVE);
        espera(() -> servidor.getTelemetria(1, 1) == null && "Ignição".equals(texto(linha(lista, 0), R.id.listaVeiculoBtnIgnicao)));
    }

    @Test
    public void mapaDaFrotaMarcadorAbreMensagemEMapaAbreOVeiculo() throws Exception {
        MainActivity main = entraEAbre("gestor", "gestor123");
        lista(main);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menuVeiculoMapa).isVisible());
        GoogleMap mapa = mapaDaFrota(main, menu);
        Marker marcador = mapa.getMarkers().get(2);
        assertEquals("GHI7J89", ((VeiculoBean) marcador.getTag()).getPlaca());
        mapa.clicaMarcador(marcador);
        // A marker click opens DialogMensagemEventoActivity, whose message starts with the
        // marker's plate.
        Intent mensagem = shadowOf(main).getNextStartedActivity();
        assertEquals(DialogMensagemEventoActivity.class.getName(), mensagem.getComponent().getClassName());

        DialogMensagemEventoActivity dialogo = abre(mensagem);
        assertTrue(texto(dialogo.getWindow().getDecorView(), R.id.dialogMensagemEventoLblMensagem).startsWith("GHI7J89 - clique em mapa"));
        dialogo.findViewById(R.id.dialogMensagemEventoBtnMapa).performClick();
        // Finishing the dialog signals that the map button was handled; the VeiculoActivity it
        // starts must carry veiculoId 3, with 0 as the default when the extra is missing.
        espera(dialogo::isFinishing);
        Intent veiculo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VeiculoActivity.class.getName(), veiculo.getComponent().getClassName());
        assertEquals(3, veiculo.getIntExtra("veiculoId", 0));
    }

    @Test
    public void servidorForaDoArMostraMensagemDeConexao() throws Exception {
        MainActivity main = entraEAbre("gestor", "gestor123");
        lista(main);
        servidor.para();
        SwipeRefreshLayout refresh = main.findViewById(R.id.listViewVeiculoRefresh);
        // The latest dialog is kept before the refresh, so the wait can tell a new dialog from one
        // shown earlier.
        AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
        ((SwipeRefreshLayout.OnRefreshListener) campo(refresh, SwipeRefreshLayout.class, "mListener")).onRefresh();
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != anterior);
        assertEquals("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.", ultimaMensagem());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void telaSemMapaCarregaAPrimeiraPaginaUmaVezEAProximaAoRolar() throws Exception {
        ListView lista = lista(entraEAbre("gestor", "gestor123"));
        esperaTarefas();
        assertEquals(3, lista.getAdapter().getCount());
        AbsListView.OnScrollListener rolagem = (AbsListView.OnScrollListener) campo(lista, AbsListView.class, "mOnScrollListener");
        rolagem.onScroll(lista, 1, 2, 3);
        rolagem.onScrollStateChanged(lista, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        esperaTarefas();
        assertEquals("GHI7J89", ((VeiculoBean) lista.getAdapter().getItem(3)).getPlaca());
    }

    /** Goes from the list to the fleet map and waits for its markers. */
    private GoogleMap mapaDaFrota(MainActivity main, Menu menu) {
        menu.performIdentifierAction(R.id.menuVeiculoMapa, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap mapa = mapa(main.findViewById(R.id.mapa));
        // The map counts as ready only at four markers, and callers compare against that count
        // later.
        espera(() -> mapa.getMarkers().size() == 4);
        return mapa;
    }

    @Test
    public void mapaDaFrotaSaindoComOPedidoEmCursoESemServidor() {
        MainActivity main = entraEAbre("gestor", "gestor123");
        lista(main);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        mapaDaFrota(main, menu);
        // The stand-in answers one call at a time: holding it keeps the reload pending while the
        // user goes to the profile.
        synchronized (servidor) {
            menu.performIdentifierAction(R.id.menuMapaVeiculoRecarrecar, 0);
            espera(() -> main.findViewById(R.id.viewMapaProgressBar).getVisibility() == View.VISIBLE);
            ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(4);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Outside the lock the pending reload can finish; waiting for all tasks lets it complete
        // after the map screen was left, and the profile list must still be in place.
        esperaTarefas();
        assertNotNull(main.findViewById(R.id.viewPerfilListView));

        // Back on the map, a reload that fails keeps the markers drawn.
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(2);
        shadowOf(Looper.getMainLooper()).idle();
        lista(main);
        GoogleMap mapa = mapaDaFrota(main, menu);
        // The server stops only after mapaDaFrota has waited for the four markers, so only the
        // reload fails and the marker count can be compared afterwards.
        servidor.para();
        menu.performIdentifierAction(R.id.menuMapaVeiculoRecarrecar, 0);
        esperaTarefas();
        assertEquals("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.", ultimaMensagem());
        assertEquals(4, mapa.getMarkers().size());
    }
}
