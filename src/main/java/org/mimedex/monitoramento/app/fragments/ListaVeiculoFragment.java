/*
 * Shows a paged list of vehicles, above a small display-only map when the screen is tall enough,
 * and loads pages from the server limitGeral items at a time. onCreateView points LogicaService at
 * the stored URL and token. onStart either starts the MapView, whose onMapReady calls
 * carregaListView, or calls carregaListView directly; carregaListView builds the adapter and
 * starts the first load. Every load runs through ListaVeiculoTask, which takes the shared offset
 * when created and sends it with the device location and an optional plate filter. On return the
 * task replaces or appends adapter rows and advances offset by one page. Scrolling,
 * pull-to-refresh, search, onResume and lista each start a task, and consultandoApi and
 * listaQuantidadeTotal gate the scroll loads and the map menu item.
 */
package org.mimedex.monitoramento.app.fragments;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;

import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespListaVeiculo;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.MainActivity;
import org.mimedex.monitoramento.app.adapter.ListaVeiculoAdapter;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmFragment;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmInicioFragment;
import org.mimedex.monitoramento.app.dialogs.DialogLGPDFragment;
import org.mimedex.monitoramento.app.tools.Util;

public class ListaVeiculoFragment extends Fragment implements OnMapReadyCallback {

    private SwipeRefreshLayout pullToRefresh;
    private MapView mapView;
    /**
     * Plate filter reused by scroll, refresh and resume loads; null lists every vehicle.
     */
    private String queryPlaca = null;
    private MenuItem menuItemMapa;
    private ListView listaVeiculo = null;
    /**
     * Page size: the limit sent per request and the step offset advances by. It is also the
     * visible-row count that arms scroll loading, and the total above which the map menu item
     * appears.
     */
    private int limitGeral = 2;
    private ParametroTbl parametro;
    private ListaVeiculoAdapter adapter = null;
    /**
     * True while a request is in flight; it is reset in onPostExecute or onCancelled and blocks
     * scroll-triggered loads.
     */
    private boolean consultandoApi = false;
    /**
     * Total vehicle count reported by the server in the last reply.
     */
    private int listaQuantidadeTotal = 0;
    private GoogleMap mapa;
    /**
     * Makes the start-up dialogs show once per fragment instance; it is cleared again if showing
     * one throws, so a later lista call retries.
     */
    private boolean verificado = false;
    /**
     * Offset of the next page to request; fresh loads reset it to 0 before creating a task.
     */
    private int offset = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ParametroDAO parametroDAO = new ParametroDAO(getContext());
        parametro = parametroDAO.getParametro();
        // Before the first login there are no parameters, so LogicaService is left as it is.
        if(parametro != null){
            LogicaService.getInstance().setUrl(parametro.getUrl());
            LogicaService.getInstance().setToken(parametro.getToken());
        }
        return inflater.inflate(R.layout.view_lista_veiculo, container, false);
    }

    public void verificaMensagemExibicao(){
        // Runs its checks only once, on the first call that has parameters. The start message is
        // offered if it has not been viewed, has not been opted out of, and has text. The LGPD
        // contract is offered if it has not been accepted and exists. Both can be shown together.
        if(parametro != null && !verificado) {
            verificado = true;
            if (!parametro.isMensagemInicioVisualizado() && !parametro.isMensagemInicioNaoExibir() && parametro.getMensagemExibicaoInicio() != null) {
                try {
                    new DialogConfirmInicioFragment(parametro.getMensagemExibicaoInicio(), parametro.getMensagemInicioVisualizadoQuantidade(), parametro.getMensagemInicioVisualizadoLimiteOcultar()).show(getFragmentManager(), "");
                } catch (Exception e) {
                    verificado = false;
                }
            }
            if (!parametro.isLGPDAceite() && parametro.getContratoLGPD() != null) {
                try {
                    new DialogLGPDFragment(parametro.getContratoLGPD()).show(getFragmentManager(), "");
                } catch (Exception e){
                    verificado = false;
                }
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_veiculo, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.menuVeiculoPesquisa);
        if (searchItem != null) {
            SearchView searchView = (SearchView)searchItem.getActionView();
            searchView.setQueryHint("Informe a placa");
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // The offset must be reset before the task is built, because the task copies
                    // offset in its field initializer.
                    offset = 0;
                    ListaVeiculoTask task = new ListaVeiculoTask(newText);
                    task.execute((Void) null);
                    // This task filters by newText directly; storing it here makes later scroll
                    // pages and refreshes keep the same filter.
                    queryPlaca = newText;

                    return true;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    if(queryPlaca != null && !queryPlaca.equals("")  && newText == null || newText.equals("") ) {
                        offset = 0;
                        ListaVeiculoTask task = new ListaVeiculoTask(null);
                        task.execute((Void) null);
                    }
                    // Any text change drops the stored filter, so later scroll and refresh loads
                    // list without a plate until the next submit.
                    queryPlaca = null;
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        menuItemMapa = menu.findItem(R.id.menuVeiculoMapa);
        if (menuItemMapa != null) {
            // The first page may have arrived before the menu was built.
            menuItemMapa.setVisible(listaQuantidadeTotal > limitGeral);
            // Opening the map screen is handed to the host activity, which this code casts to
            // MainActivity.
            menuItemMapa.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ((MainActivity) getActivity()).mudaFragmentMapa();
                    return true;
                }
            });
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Uses the stored map type when it is positive, otherwise the normal type. Every control
        // and gesture is then turned off so the map is display-only before it is passed to the
        // adapter.
        mapa = googleMap;
        if(parametro != null && parametro.getMapaPadrao() > 0){
            mapa.setMapType(parametro.getMapaPadrao());
        } else {
            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        mapa.getUiSettings().setMyLocationButtonEnabled(false);
        mapa.getUiSettings().setCompassEnabled(false);
        mapa.getUiSettings().setRotateGesturesEnabled(false);
        mapa.getUiSettings().setZoomGesturesEnabled(false);
        mapa.getUiSettings().setMapToolbarEnabled(false);
        mapa.getUiSettings().setAllGesturesEnabled(false);
        carregaListView();
    }

    private void carregaListView(){
        // Each call builds a new adapter over an empty list, registers the scroll and refresh
        // listeners, and then loads the first page.
        listaVeiculo = getView().findViewById(R.id.listViewVeiculo);
        adapter = new ListaVeiculoAdapter(
                new ArrayList<>(),
                getActivity(),
                parametro,
                getFragmentManager(),
                this,
                mapa
        );
        listaVeiculo.setAdapter(adapter);

        listaVeiculo.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll to arm a load, and consumed when the scrolling stops.
            boolean pesquisa = false;
            // Highest first visible position that has armed a load; only moving further down arms
            // again.
            private int lastVisibleCtrl;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int newState) {
                // Loads only when no request is running and the server's total is more than one
                // page. For example, a total of 5 with a page size of 2 allows loads, while a
                // total of 2 never does.
                if(!consultandoApi && listaQuantidadeTotal > limitGeral) {
                    if (newState == SCROLL_STATE_IDLE) {
                        if(pesquisa){
                            ListaVeiculoTask task = new ListaVeiculoTask(queryPlaca);
                            task.execute((Void) null);
                            pesquisa = false;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(pesquisa) {
                    return;
                }
                // Arms only when exactly limitGeral rows are visible. For example, with two rows
                // visible and the first visible position moving from 0 to 1, a load is armed and
                // lastVisibleCtrl becomes 1. The else branch also arms a load for a list of at
                // most 3 items resting at the top.
                if( visibleItemCount == limitGeral) {
                    if (firstVisibleItem > lastVisibleCtrl) {
                        pesquisa = true;
                        lastVisibleCtrl = firstVisibleItem;
                    } else {
                        if (totalItemCount <= 3 && firstVisibleItem == 0) {
                            pesquisa = true;
                        }
                    }
                }
            }


        });


        pullToRefresh = getView().findViewById(R.id.listViewVeiculoRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Every refresh reloads from offset 0.
            @Override
            public void onRefresh() {
                lista();
            }
        });

        // Loads the first page as soon as the list is wired.
        lista();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map height is the screen height divided by 2.5. For example, 800 gives 320 and the
        // map is shown, while 300 gives 120, so there is no map and the list loads without it.
        int heigth = (int)(Util.getInstance().getHeigth() / 2.5);
        if(heigth > 150 ){
            mapView = getView().findViewById(R.id.listaVeiculoMapa);
            mapView.getLayoutParams().height = heigth;
            // Hosting a MapView requires forwarding the lifecycle calls to it; onCreate and
            // onResume are forwarded here, onDestroy from onDestroy.
            mapView.onCreate(this.getArguments());
            mapView.getMapAsync(this);
            try {
                // Failures from the maps initializer are ignored.
                MapsInitializer.initialize(this.getContext());
            } catch (Exception e){}
            mapView.onResume();
        } else {
            mapView = null;
            // With no map, the adapter receives a null GoogleMap.
            mapa = null;
            carregaListView();
        }
        // Before the first login there are no stored parameters and so no message to show.
        if (parametro != null)
            Util.getInstance().verificaPermissaoDeLocalizacao(this.getContext(), this.getActivity(), parametro);
    }

    public void verificaMenuMapa(int quantidadeVeiculo){
        if(menuItemMapa != null) {
            // This only ever shows the item and never hides it; setVisible is wrapped so any error
            // from it is ignored.
            if (quantidadeVeiculo > limitGeral && !menuItemMapa.isVisible()) {
                try {
                    menuItemMapa.setVisible(true);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null adapter means carregaListView has not run yet, and it loads by itself when it
        // does. After that, every resume reloads from offset 0.
        if(adapter == null) return;
        lista();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the onCreate forwarded in onStart; it is skipped when no map was created.
        if (mapView != null) mapView.onDestroy();
    }
    /*
     * Consulta lista dos veiculos.
     */
    public void lista(){
        // Starts a fresh load that replaces the list while keeping the current plate filter, then
        // offers the start-up dialogs.
        offset = 0;
        ListaVeiculoTask task = new ListaVeiculoTask(queryPlaca);
        task.execute((Void) null);
        verificaMensagemExibicao();
    }

    public class ListaVeiculoTask extends AsyncTask<Void, Void, Boolean> {

        private RespListaVeiculo respListaVeiculo;
        private String placa = null;
        // The page this task asks for, fixed when it starts, so overlapping tasks keep their own.
        private int offset = ListaVeiculoFragment.this.offset;

        ListaVeiculoTask(String placa) {
            this.placa = placa;
            // The constructor runs on the caller's thread, normally the UI thread, so the refresh
            // spinner starts before the background work begins.
            pullToRefresh.setRefreshing(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                consultandoApi = true;
                respListaVeiculo = null;
                // With no known location, zeros are sent for latitude, longitude and speed.
                double lat = 0;
                double lon = 0;
                double vel = 0;
                Location ultimaPosicao = Util.getInstance().getLocation(getContext());
                if(ultimaPosicao != null){
                    lat = ultimaPosicao.getLatitude();
                    lon = ultimaPosicao.getLongitude();
                    vel = ultimaPosicao.getSpeed();
                }
                // Arguments in order: page size, this task's offset, a fixed 0, the plate filter,
                // then the device latitude, longitude and speed.
                respListaVeiculo  = LogicaService.getInstance().listaVeiculo(
                        limitGeral,
                        offset,
                        0,
                        placa,
                        lat,lon,vel
                );

            } catch (Exception e) {
                try {
                    new DialogConfirmFragment("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.").show(getActivity().getSupportFragmentManager(), "Aviso");
                } catch (Exception ex){}
                // respListaVeiculo is still null here, so onPostExecute leaves the list and the
                // offset unchanged.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (respListaVeiculo != null) {
                    listaQuantidadeTotal = respListaVeiculo.getQuantidadeTotal();
                    verificaMenuMapa(listaQuantidadeTotal);
                    // Offset 0 replaces the rows and any later offset appends them. For example,
                    // the first load, at offset 0, replaces the rows and moves the fragment's
                    // offset to 2; the next scroll load, at 2, appends and moves it to 4.
                    if (offset > 0) {
                        adapter.updateResults(respListaVeiculo.getLista(), parametro);
                    } else {
                        adapter.setResults(respListaVeiculo.getLista(), parametro);
                    }
                    ListaVeiculoFragment.this.offset = offset + limitGeral;
                }
            } catch (Exception e){}
            // Errors above are swallowed, so the spinner and the in-flight flag are always reset.
            pullToRefresh.setRefreshing(false);
            consultandoApi = false;
        }

        @Override
        protected void onCancelled() {
            pullToRefresh.setRefreshing(false);
            consultandoApi = false;
        }
    }
}
