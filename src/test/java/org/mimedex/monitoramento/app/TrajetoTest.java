/*
 * Robolectric tests of the trip report screen for one vehicle. abreTrajeto logs in, narrows the
 * vehicle list with the plate search, taps the trip button of the first row and opens the activity
 * from the intent that click records. mapa and aba then reach the screen's map and the list shown
 * by one ViewPager tab. The tests check the line, markers and camera on the map against the
 * Resumo, Percurso and Parada tabs, and also cover a vehicle with no positions and a short screen.
 */
package org.mimedex.monitoramento.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimedex.monitoramento.app.activity.MainActivity;
import org.mimedex.monitoramento.app.activity.TrajetoActivity;
import org.mimedex.monitoramento.app.fragments.view.trajeto.TrajetoAbaParadaFragment;
import org.mimedex.monitoramento.app.fragments.view.trajeto.TrajetoAbaPercursoFragment;
import org.mimedex.monitoramento.app.fragments.view.trajeto.TrajetoAbaResumoFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TrajetoTest extends TesteBase {

    /** Opens the trip report from the row of the vehicle the plate search finds. */
    private TrajetoActivity abreTrajeto(String placa) throws Exception {
        // The list is searched only once its adapter exists and holds more than one row, so the
        // plate search filters a loaded list rather than an empty one.
        MainActivity main = entraEAbre("gestor", "gestor123");
        ListView lista = main.findViewById(R.id.listViewVeiculo);
        espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 1);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.menuVeiculoPesquisa).getActionView()).setQuery(placa, true);
        // After the search the list counts as ready at exactly two rows, and only row 0 is used.
        espera(() -> lista.getAdapter().getCount() == 2);
        linha(lista, 0).findViewById(R.id.listaVeiculoBtnTrajeto).performClick();
        // Under Robolectric the click does not launch the activity; it only records the intent.
        // The intent is checked to name TrajetoActivity before abre builds the screen from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TrajetoActivity.class.getName(), intent.getComponent().getClassName());
        return abre(intent);
    }

    private static GoogleMap mapa(TrajetoActivity trajeto) {
        // A one-element array lets the lambda hand the map out. The map arrives through
        // getMapAsync, so the test waits for it instead of reading it at once.
        GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) trajeto.findViewById(R.id.trajetoMapa)).getMapAsync(m -> mapa[0] = m);
        espera(() -> mapa[0] != null);
        return mapa[0];
    }

    /**
     * Tab positions are Resumo 0 and Percurso 1; any other class, Parada included, goes to 2. The
     * fragment's root view is cast to ListView, so each tab's whole view must be a ListView. When
     * no fragment matches, the AssertionError names the class.
     */
    private static ListView aba(TrajetoActivity trajeto, Class<? extends Fragment> classe) {
        ((ViewPager) trajeto.findViewById(R.id.viewTrajetoAbaView)).setCurrentItem(
                classe == TrajetoAbaResumoFragment.class ? 0 : classe == TrajetoAbaPercursoFragment.class ? 1 : 2);
        espera(() -> true);
        for (Fragment f : trajeto.getSupportFragmentManager().getFragments()) {
            if (classe.isInstance(f)) return (ListView) f.getView();
        }
        throw new AssertionError(classe.getSimpleName());
    }

    /**
     * For ABC1D23 the single line on the map has 8 points, as many as the Percurso tab has rows.
     * Two markers start on the map, and the first sits at -23.5505,-46.6333 with an icon set.
     */
    @Test
    public void relatorioDoDiaLinhaMarcadoresAbasEZoom() throws Exception {
        TrajetoActivity trajeto = abreTrajeto("ABC1D23");
        GoogleMap mapa = mapa(trajeto);
        espera(() -> mapa.getPolylines().size() == 1);
        assertEquals(8, mapa.getPolylines().get(0).getPoints().size());
        assertEquals(2, mapa.getMarkers().size());
        assertEquals(new LatLng(-23.5505, -46.6333), mapa.getMarkers().get(0).getPosition());
        assertTrue(mapa.getMarkers().get(0).getIcon() != null);

        // Resumo has 5 rows, and row 2 holds the top speed as a name and value pair.
        ListView resumo = aba(trajeto, TrajetoAbaResumoFragment.class);
        assertEquals(5, resumo.getAdapter().getCount());
        assertEquals("Velocidade máxima", texto(linha(resumo, 2), R.id.trajetoAbaResumoLinhaTxtNome));
        assertEquals("65km/h", texto(linha(resumo, 2), R.id.trajetoAbaResumoLinhaTxtValor));

        ListView percurso = aba(trajeto, TrajetoAbaPercursoFragment.class);
        assertEquals(8, percurso.getAdapter().getCount());
        assertEquals("42km/h", texto(linha(percurso, 2), R.id.viewTrajetoAbaPercursoLblVelocidade));
        // A tap on row 2 of Percurso moves the camera to -23.5560,-46.6400 at zoom 20 and adds a
        // third marker to the two already drawn.
        linha(percurso, 2).performClick();
        assertEquals(new LatLng(-23.5560, -46.6400), mapa.getCameraPosition().target);
        assertEquals(20f, mapa.getCameraPosition().zoom, 0f);
        assertEquals(3, mapa.getMarkers().size());

        ListView paradas = aba(trajeto, TrajetoAbaParadaFragment.class);
        assertEquals(3, paradas.getAdapter().getCount());
        // The last of the three stops shows "..." where an end time goes. Row 1 carries an
        // address, and tapping that row moves the camera to -23.5640,-46.6560.
        assertEquals("...", texto(linha(paradas, 2), R.id.viewTrajetoAbaParadaLblDataFim));
        assertEquals("Avenida Paulista", texto(linha(paradas, 1), R.id.viewTrajetoAbaParadaLblEndereco));
        linha(paradas, 1).performClick();
        assertEquals(new LatLng(-23.5640, -46.6560), mapa.getCameraPosition().target);
    }

    /**
     * GHI7J89 has no positions today. The Resumo tab reaching its 5 rows marks the report as
     * loaded, and only then are the empty Percurso and Parada lists and the map without a line
     * checked. The Percurso list is fetched before that wait but counted after it.
     */
    @Test
    public void veiculoSemPosicoesHojeDeixaAsListasVazias() throws Exception {
        TrajetoActivity trajeto = abreTrajeto("GHI7J89");
        GoogleMap mapa = mapa(trajeto);
        ListView percurso = aba(trajeto, TrajetoAbaPercursoFragment.class);
        espera(() -> aba(trajeto, TrajetoAbaResumoFragment.class).getAdapter().getCount() == 5);
        assertEquals(0, percurso.getAdapter().getCount());
        assertEquals(0, aba(trajeto, TrajetoAbaParadaFragment.class).getAdapter().getCount());
        assertEquals(0, mapa.getPolylines().size());
    }

    /**
     * The h400dp qualifier gives a screen 400dp tall; the test passes once the route line is drawn
     * on it.
     */
    @Test
    @Config(qualifiers = "h400dp")
    public void telaBaixaAindaMostraORelatorio() throws Exception {
        GoogleMap mapa = mapa(abreTrajeto("ABC1D23"));
        espera(() -> mapa.getPolylines().size() == 1);
    }
}
