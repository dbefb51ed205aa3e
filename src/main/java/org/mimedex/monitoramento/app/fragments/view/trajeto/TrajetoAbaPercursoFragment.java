/*
 * Same pattern as the stops tab, here for RelatorioPosicaoBean rows through
 * ListaAbaTrajetoPercursoAdapter; atualizaTab may be called before or after the view is built.
 */
package org.mimedex.monitoramento.app.fragments.view.trajeto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.mimedex.data.bean.RelatorioPosicaoBean;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.TrajetoActivity;
import org.mimedex.monitoramento.app.adapter.ListaAbaTrajetoPercursoAdapter;

/**
 * Percurso tab: the positions of the route. The list given to atualizaTab before the view exists
 * is kept and shown once it does.
 */
public class TrajetoAbaPercursoFragment extends Fragment {

    private List<RelatorioPosicaoBean> lista = new ArrayList<>();
    private ListaAbaTrajetoPercursoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.view_trajeto_aba, container, false);
        // The cast requires TrajetoActivity as host; a list pushed before this point is the one
        // the adapter starts with.
        adapter = new ListaAbaTrajetoPercursoAdapter(lista, (TrajetoActivity) getActivity());
        listView.setAdapter(adapter);
        return listView;
    }

    public void atualizaTab(List<RelatorioPosicaoBean> lista) {
        // Null leaves both the field and the displayed rows unchanged.
        if (lista == null)
            return;
        this.lista = lista;
        // Before onCreateView the adapter is null, so only the field is updated, and that list
        // appears once the view is created.
        if (adapter != null)
            adapter.setResults(lista);
    }
}
