/*
 * Lists profile settings as rows with a description and a right-aligned value. Rows whose bean is
 * marked as an event add " >" to the value and react to clicks by bean id: 2 opens the
 * communication status screen, 3 the password change screen, 4 a map layout dialog and 5 a logout
 * dialog. Both dialogs get perfilFragment and are shown with its FragmentManager. Other rows only
 * display their value.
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

import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.AlteraSenhaActivity;
import org.mimedex.monitoramento.app.activity.StatusComunicacaoActivity;
import org.mimedex.monitoramento.app.bean.PerfilBean;
import org.mimedex.monitoramento.app.dialogs.DialogDeslogarFragment;
import org.mimedex.monitoramento.app.dialogs.DialogPerfilMapaOptionFragment;
import org.mimedex.monitoramento.app.fragments.PerfilFragment;

public class ListaPerfilAdapter extends BaseAdapter implements Serializable {

	private List<PerfilBean> lista;
	private TextView nome, valor;
	private View view = null;
	private final Activity act;
	/**
	 * Passed to both dialogs and supplies the FragmentManager used to show them.
	 */
	private PerfilFragment perfilFragment;
	private PerfilBean linha;

	public ListaPerfilAdapter(Activity act, PerfilFragment perfilFragment) {
		this.lista = new ArrayList<PerfilBean>();
		this.act = act;
		this.perfilFragment = perfilFragment;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {

			this.view = act.getLayoutInflater().inflate(R.layout.view_perfil_list_linha, parent, false);

			this.nome = this.view.findViewById(R.id.perfilLinhaLBLNome);
			this.valor = this.view.findViewById(R.id.pefilLinhaLBLValor);

			linha = this.lista.get(position);

			this.nome.setText(linha.getDescricao());
			this.view.setTag(linha);

			// Alignment is set on every bind, because each row is newly inflated.
			this.valor.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

			if (linha.isEvento()) {
				// For example, a value of "Claro" is shown as "Claro >".
				this.valor.setText(linha.getValor() + " >");

				this.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PerfilBean linhaTag = (PerfilBean) view.getTag();
						// The switch is on the bean's id, not on its position in the list; ids
						// other than 2 to 5 ignore the click.
						switch (linhaTag.getId()) {
							case 2:
								Intent i = new Intent(view.getContext(), StatusComunicacaoActivity.class);
								view.getContext().startActivity(i);
								break;
							case 3:
								Intent it = new Intent(view.getContext(), AlteraSenhaActivity.class);
								view.getContext().startActivity(it);
								break;
							case 4:
								DialogPerfilMapaOptionFragment dialogPerfilMapaOptionFragment =
										new DialogPerfilMapaOptionFragment("Selecione o layout padrão", perfilFragment);
								// Shown under the tag "Mapa"; the dialog gets perfilFragment along
								// with the title text.
								dialogPerfilMapaOptionFragment.show(perfilFragment.getFragmentManager(), "Mapa");
								break;
							case 5:
								DialogDeslogarFragment dialogDeslogarFragment = new DialogDeslogarFragment(perfilFragment);
								dialogDeslogarFragment.show(perfilFragment.getFragmentManager(), "Deslogar");
								break;
						}
					}
				});


			} else {
				// Non-event rows get no listener, and since the row is new no earlier listener
				// remains.
				this.valor.setText(linha.getValor());
			}


		} catch (Exception e) {
			// Errors are printed and the current view field is still returned.
			e.printStackTrace();
		}

		return this.view;

	}

	public void setResults(List<PerfilBean> lista) {
		// Same order as the other adapters: invalidate, assign the new list, then notify a change.
		notifyDataSetInvalidated();
		this.lista = lista;
		notifyDataSetChanged();
	}
}
