/*
 * Shows communication status rows with a description, the sign of the change, the current quantity
 * and a percentage. Value columns copy their widths from the two description labels in the same
 * row. Rows have no click handling, and every item id is 0.
 */
package org.mimedex.monitoramento.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.mimedex.data.bean.StatusComunicacaoBean;
import org.mimedex.monitoramento.app.R;

public class ListaStatusComunicacaoAdapter extends BaseAdapter implements Serializable {

	private List<StatusComunicacaoBean> lista;
	/**
	 * Scratch references overwritten on each getView call; only the returned view keeps them.
	 */
	private TextView descricao, quantidade, diferenca, quantidadePercent, descricaoQuantidade, descricaoPercent;
	private StatusComunicacaoBean linha;
	private View view = null;
	private final Activity act;

	public ListaStatusComunicacaoAdapter(Activity act) {
		this.lista = new ArrayList<StatusComunicacaoBean>();
		this.act = act;
	}

	@Override
	public int getCount() {
		return this.lista.size();
	}

	@Override
	public Object getItem(int position) {
		return this.lista.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {

			this.view = act.getLayoutInflater().inflate(R.layout.view_status_comunicacao_list_linha, parent, false);

			this.descricao = this.view.findViewById(R.id.statusComunicacaolblDescricao);

			this.diferenca = this.view.findViewById(R.id.statusComunicacaolblAdd);

			this.quantidade = this.view.findViewById(R.id.statusComunicacaolblQuantidade);

			this.quantidadePercent = this.view.findViewById(R.id.statusComunicacaolblPercent);

			this.descricaoQuantidade = this.view.findViewById(R.id.statusComunicacaoLblDescricaoQuantidade);

			this.descricaoPercent = this.view.findViewById(R.id.statusComunicacaoLblDescricaoQuantidade);

			linha = this.lista.get(position);

			this.descricao.setText(linha.getDescricao());

			// The sign shows only when a difference exists; otherwise the field is cleared.
			if (linha.getDiferenca() != null)
				this.diferenca.setText(linha.getSinal());
			else
				this.diferenca.setText("");

			// Appending "" turns the value into text for setText, e.g. 42 becomes "42".
			this.quantidade.setText(linha.getQuantidadeAtual() + "");

			// For example, a percent of 75 is shown as "75%".
			this.quantidadePercent.setText(linha.getPercent() + "%");

			// descricao and quantidade take descricaoQuantidade's width; diferenca and
			// quantidadePercent take descricaoPercent's.
			this.descricao.setWidth(descricaoQuantidade.getWidth());
			this.diferenca.setWidth(descricaoPercent.getWidth());
			this.quantidade.setWidth(descricaoQuantidade.getWidth());
			this.quantidadePercent.setWidth(descricaoPercent.getWidth());

			this.view.setTag(linha);

		} catch (Exception e) {
			// Errors are printed and the last inflated row or null is returned.
			e.printStackTrace();
		}

		return this.view;

	}


	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void setResults(List<StatusComunicacaoBean> lista) {
		// Invalidates the old data, assigns the new list, then notifies listeners so the rows are
		// rebuilt.
		notifyDataSetInvalidated();
		this.lista = lista;
		notifyDataSetChanged();
	}
}
