/*
 * Builds the rows of the vehicle status tab from ItemStatusBean entries. An entry with a name
 * becomes a label and value row. A value under "Linha:" is linkified as phone numbers, and tapping
 * a row named "Equipamento:" copies the equipment code. An entry with a null name becomes a row
 * holding only an update button that calls the VeiculoActivity's verificaPosicao.
 */
package org.mimedex.monitoramento.app.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.bean.ItemStatusBean;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmFragment;

public class ListaAbaVeiculoStatusAdapter extends BaseAdapter implements Serializable{
	private List<ItemStatusBean> lista = null;
	/**
	 * These widget and bean fields are shared by every getView call and are overwritten on each
	 * one.
	 */
	private View view				   = null;
	private ItemStatusBean linha      = null;
	private TextView nome 			  = null;
	private TextView valor    		  = null;
	private Button btnAtualizacao     = null;



	private final VeiculoActivity act;

	public ListaAbaVeiculoStatusAdapter(List<ItemStatusBean> lista,VeiculoActivity act) {
		super();
		this.lista = lista;
		this.act = act;
	}

	@Override
	public int getCount() {
		return lista.size();
	}
	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			view = act.getLayoutInflater().inflate(R.layout.view_veiculo_aba_status_list_linha, parent, false);

			nome  = view.findViewById(R.id.veiculoAbaStatusLinhaTxtNome);
			valor = view.findViewById(R.id.veiculoAbaStatusLinhaTxtValor);

			btnAtualizacao = view.findViewById(R.id.viewVeiculoBtnAtualizar);

			linha = lista.get(position);

			// The tag carries this row's bean into the "Equipamento:" click listener.
			view.setTag(linha);

			if(linha.getNome()!=null) { //Status

				// An empty value hides the value label, and no link or copy behaviour is attached
				// to it.
				if(linha.getValor().equals("")) {
					valor.setVisibility(View.GONE);
				}
				btnAtualizacao.setVisibility(View.GONE);

				nome.setText(linha.getNome());
				valor.setText(linha.getValor());

				if(!linha.getValor().equals("")) {
					// The name is compared exactly, including the trailing colon, so "Linha"
					// without a colon gets no links.
					if(linha.getNome().equals("Linha:")) {
						Linkify.addLinks(valor, Linkify.PHONE_NUMBERS);
						valor.setMovementMethod(LinkMovementMethod.getInstance());
						valor.setAutoLinkMask(Linkify.ALL);
						valor.setLinksClickable(true);
					} else if(linha.getNome().equals("Equipamento:")) {
						view.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								try {
									ClipboardManager clipboardManager = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);

									ItemStatusBean status = (ItemStatusBean) v.getTag();

									// Only the text before the first space is copied, so a value
									// of "123 XYZ" puts "123" on the clipboard.
									String value		= status.getValor().split(" ")[0];

									ClipData clipData   = ClipData.newPlainText(value, value);

									clipboardManager.setPrimaryClip(clipData);

									DialogConfirmFragment confirm = new DialogConfirmFragment("Equipamento codigo: " + value + " copiado para area de transferencia. Utilize a opção colar");
									confirm.show(act.getSupportFragmentManager(), "Confirm");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

				}


			}else {  //Botão atualização

				// A null name marks the update row: the label and value are hidden and the button
				// is shown.
				nome.setVisibility(View.GONE);
				valor.setVisibility(View.GONE);
				btnAtualizacao.setVisibility(View.VISIBLE);

				btnAtualizacao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						act.verificaPosicao();
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void setResults(List<ItemStatusBean> lista) {
		// No null check is made here, unlike the route adapters.
		notifyDataSetInvalidated();
		this.lista = lista;
		notifyDataSetChanged();
	}
}
