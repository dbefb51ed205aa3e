/*
 * Builds the profile screen as a list of option rows: user name, a communication-status row for
 * non-client users, change password, default map type and exit. onCreateView loads the stored
 * parameters and primes LogicaService with their URL and token, and the adapter is given this
 * fragment. onStart attaches the adapter and builds the rows with montaMenu. setMapaPadrao stores
 * a map type and rebuilds the rows; deslogar runs LogoutTask, which clears the stored credentials
 * and ends the process.
 */
package org.mimedex.monitoramento.app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.adapter.ListaPerfilAdapter;
import org.mimedex.monitoramento.app.bean.PerfilBean;

public class PerfilFragment extends Fragment {
	private ListView listMenu;

	private ListaPerfilAdapter adapter;
    private ParametroTbl parametro = null;
    /**
     * Labels in the index order that setMapaPadrao reads: 0 normal, 1 satellite, 2 satellite with
     * street names.
     */
    private String[] opcoesMapa = { "Normal", "Satelite", "Satelite com nome de ruas"};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
        adapter = new ListaPerfilAdapter(getActivity(), this);
        parametro = new ParametroDAO(getContext()).getParametro();
        if(parametro != null) {
            LogicaService.getInstance().setUrl(parametro.getUrl());
            LogicaService.getInstance().setToken(parametro.getToken());
        }
		return inflater.inflate(R.layout.view_perfil, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list is looked up in the activity's view tree rather than in getView().
		listMenu = getActivity().findViewById(R.id.viewPerfilListView);
		listMenu.setAdapter(adapter);
		listMenu.setDividerHeight(5);
		// The rows are rebuilt each time the fragment starts, from the parametro read in
		// onCreateView.
		montaMenu();
	}

    private void montaMenu() {
        ArrayList<PerfilBean> menu = new ArrayList<PerfilBean>();

        PerfilBean bUsuario = new PerfilBean();
        // Ids 1 to 5 identify the rows; the user row is the one with evento false, and its value
        // is the stored user name.
        bUsuario.setId(1);
        bUsuario.setDescricao("Usuario");
        bUsuario.setEvento(false);
        if(parametro != null) {
            bUsuario.setValor(parametro.getUsuario());
        }
        menu.add(bUsuario);

        // Without a stored row the status row is left out and the map type shows as normal.
        if(parametro != null && !parametro.isUsuarioCliente()) {
            PerfilBean bStatus = new PerfilBean();
            bStatus.setId(2);
            bStatus.setDescricao("Status comunicação");
            bStatus.setEvento(true);
            bStatus.setValor("");
            menu.add(bStatus);
        }

        PerfilBean bSenha = new PerfilBean();
        bSenha.setId(3);
        bSenha.setDescricao("Alterar senha");
        bSenha.setEvento(true);
        bSenha.setValor("");
        menu.add(bSenha);

        PerfilBean bMapa = new PerfilBean();
        bMapa.setId(4);
        bMapa.setDescricao("Mapa padrão");
        bMapa.setEvento(true);
        // Reverses the mapping in setMapaPadrao: a stored 100 shows as "Streetview", and any value
        // other than satellite, hybrid or 100 shows as "Normal".
        switch (parametro != null ? parametro.getMapaPadrao() : GoogleMap.MAP_TYPE_NORMAL) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                bMapa.setValor("Satelite");
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                bMapa.setValor("Satelite com nome de ruas");
                break;
            case 100:
                bMapa.setValor("Streetview");
                break;
            default:
                bMapa.setValor("Normal");
        }
        menu.add(bMapa);

        PerfilBean bSair = new PerfilBean();
        bSair.setId(5);
        bSair.setDescricao("Sair");
        bSair.setEvento(true);
        bSair.setValor("");
        menu.add(bSair);

        adapter.setResults(menu);
    }

 public    void deslogar() {
        new LogoutTask(getContext()).execute((Void) null);
    }

    public String[] getOpcoesMapa() {
        return opcoesMapa;
    }

    /**
     * Re-reads the stored row so that update writes current data. Index 2 stores hybrid, while
     * index 3 or any value outside 0 to 2, negatives included, stores 100, which montaMenu shows
     * as Streetview.
     */
    public void setMapaPadrao(int index) {
        ParametroDAO parametroDAO = new ParametroDAO(getContext());
        parametro  = parametroDAO.getParametro();
        if(index == 1) {
            parametro.setMapaPadrao(GoogleMap.MAP_TYPE_SATELLITE);
        } else if(index == 2) {
            parametro.setMapaPadrao(GoogleMap.MAP_TYPE_HYBRID);
        }else if(index == 0) {
            parametro.setMapaPadrao(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            parametro.setMapaPadrao(100);
        }

        parametroDAO.update(parametro);
        // Rebuilt so that the map row shows the new value.
        montaMenu();
    }

    public class LogoutTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;

        LogoutTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Clears the user, URL and token in the stored row before calling logout on the
                // service.
                ParametroDAO parametroDAO = new ParametroDAO(context);
                ParametroTbl parametro = parametroDAO.getParametro();
                parametro.setUsuario(null);
                parametro.setUrl(null);
                parametro.setToken(null);
                parametroDAO.update(parametro);
                LogicaService.getInstance().logout();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The process ends whether the task succeeded or failed.
            System.exit(0);
        }

        @Override
        protected void onCancelled() {
        }
    }

}
