/*
 * Builds name and value rows for the route summary tab. getView inflates a new row per position
 * from the ResumoBean list, and setResults replaces that list and refreshes the list view.
 */
package org.mimedex.monitoramento.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.bean.ResumoBean;

public class ListaAbaTrajetoResumoAdapter extends BaseAdapter implements Serializable{

	private List<ResumoBean> lista = null;
	private View view		= null;
	private ResumoBean linha      = null;
	private TextView nome  = null;
	private TextView valor = null;


	private final Activity act;

	public ListaAbaTrajetoResumoAdapter(List<ResumoBean> lista,Activity act) {
		super();
		this.lista = lista;
		this.act = act;
	}

	public int getCount() {
		return lista.size();
	}

	public Object getItem(int position) {
		return lista.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A new row is inflated on each call, and convertView is not reused.
			view = act.getLayoutInflater().inflate(R.layout.view_trajeto_aba_resumo_list_linha, parent, false);

			nome = view.findViewById(R.id.trajetoAbaResumoLinhaTxtNome);
			valor = view.findViewById(R.id.trajetoAbaResumoLinhaTxtValor);

			linha = lista.get(position);

			nome.setText(linha.getNome());
			valor.setText(linha.getValor());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void setResults(List<ResumoBean> lista) {
		// The list view is marked invalid first, then the new list is assigned and the list view
		// is told the data changed.
		notifyDataSetInvalidated();
		this.lista = lista;
		notifyDataSetChanged();
	}
}
