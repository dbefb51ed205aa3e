/*
 * Turns one RelatorioResumoBean into five named lines (distance, average and top speed, ignition
 * time and idle time) and feeds them to ListaAbaTrajetoResumoAdapter. Each call builds a fresh
 * list, so the previous one is never changed.
 */
package org.mimedex.monitoramento.app.fragments.view.trajeto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.mimedex.data.bean.RelatorioResumoBean;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.adapter.ListaAbaTrajetoResumoAdapter;
import org.mimedex.monitoramento.app.bean.ResumoBean;

/**
 * Resumo tab: the totals of the route, one line each. The totals given to atualizaTab before the
 * view exists are kept and shown once it does.
 */
public class TrajetoAbaResumoFragment extends Fragment {

    private List<ResumoBean> lista = new ArrayList<>();
    private ListaAbaTrajetoResumoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.view_trajeto_aba, container, false);
        // No cast here: this adapter takes whatever activity hosts the tab.
        adapter = new ListaAbaTrajetoResumoAdapter(lista, getActivity());
        listView.setAdapter(adapter);
        return listView;
    }

    public void atualizaTab(RelatorioResumoBean resumo) {
        if (resumo == null)
            return;
        // Both formats follow the default locale; with pt-BR symbols a distance of 1234.5 shows as
        // "1.234,50 km". A fractional speed is rounded half to even by the integer pattern, so
        // 72.5 shows "72" and 73.5 shows "74".
        DecimalFormat decimal = new DecimalFormat("#,##0.00");
        DecimalFormat inteiro = new DecimalFormat("#0");
        lista = new ArrayList<>();
        lista.add(linha("Distância total", decimal.format(resumo.getDistanciaTotal()) + " km"));
        lista.add(linha("Velocidade média", inteiro.format(resumo.getVelocidadeMedia()) + "km/h"));
        lista.add(linha("Velocidade máxima", inteiro.format(resumo.getVelocidadeMaxima()) + "km/h"));
        // The two times are shown as the strings the report carries, with no formatting.
        lista.add(linha("Tempo ignição ligada", resumo.getTempoIgnicaoLigada()));
        lista.add(linha("Tempo motor ocioso", resumo.getTempoMotorOcioso()));
        if (adapter != null)
            adapter.setResults(lista);
    }

    private ResumoBean linha(String nome, String valor) {
        ResumoBean bean = new ResumoBean();
        bean.setNome(nome);
        bean.setValor(valor);
        return bean;
    }
}
