/*
 * Shows notifications as rows with a message and a date. A bean with veiculoId 0 acts as an
 * empty-state row: the date field shows a fixed notice, the message is hidden and the row cannot
 * be clicked. Clicking any other row opens DialogMensagemEventoActivity with the serialized bean
 * under "mensagemBean". setResults replaces the whole list.
 */
package org.mimedex.monitoramento.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.mimedex.data.bean.NotificacaoBean;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.dialogs.DialogMensagemEventoActivity;
import org.mimedex.monitoramento.app.tools.Util;

public class ListaNotificacaoAdapter extends BaseAdapter implements Serializable {

	private List<NotificacaoBean> lista;
	private TextView nome, data;
	private NotificacaoBean linha;
	private View view = null;
	private final Activity act;

	public ListaNotificacaoAdapter(Activity act) {
		// Starts empty, so the list shows no rows until setResults is called.
		this.lista = new ArrayList<NotificacaoBean>();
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
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {

			this.view = act.getLayoutInflater().inflate(R.layout.view_notificacao_list_linha, parent, false);

			this.nome = this.view.findViewById(R.id.notificacaoTxtMensagem);
			this.data = this.view.findViewById(R.id.notificacaoTxtData);

			linha = this.lista.get(position);

			this.nome.setText(linha.getMensagem());
			this.data.setText(linha.getData());

			// The tag lets the click handler read this row's own bean, not the shared linha field
			// that later calls overwrite.
			this.view.setTag(linha);

			// No listener is attached to the empty-state row, so tapping it does nothing.
			if (linha.getVeiculoId() == 0) {

				this.data.setText("Nenhuma notificação no momento");
				this.data.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				this.nome.setVisibility(View.GONE);

			} else {

				this.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NotificacaoBean linhaTag = (NotificacaoBean) view.getTag();
						try {

							// The view's context is used to start the screen, and no new-task flag
							// is set.
							Intent i = new Intent(view.getContext(), DialogMensagemEventoActivity.class);
							i.putExtra("mensagemBean", Util.getInstance().serialize(linhaTag));
							view.getContext().startActivity(i);


						} catch (Exception e) {
							// A failure to serialize or start the screen is only printed.
							e.printStackTrace();
						}
					}
				});
			}

		} catch (Exception e) {
			// Binding errors are printed, and the last inflated row or null is returned.
			e.printStackTrace();
		}

		return this.view;

	}

	public void setResults(List<NotificacaoBean> lista) {
		// Observers are told the old data is invalid before the new list is assigned, then told to
		// rebind.
		notifyDataSetInvalidated();
		this.lista = lista;
		notifyDataSetChanged();
	}
}
