/*
 * Builds one list row per stop record for the route screen. Each row shows start and end time,
 * duration, and either a street address or raw coordinates. getView inflates a new row on every
 * call, fills it from the bean at that position and tags the row with it; tapping the row asks the
 * TrajetoActivity to zoom its map to the stop. setResults swaps in a new list and refreshes the
 * attached list view.
 */
package org.mimedex.monitoramento.app.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import org.mimedex.data.bean.RelatorioParadaBean;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.TrajetoActivity;

public class ListaAbaTrajetoParadaAdapter extends BaseAdapter implements Serializable{

	private List<RelatorioParadaBean> lista = null;
	/**
	 * The row widgets and the current bean are fields shared by every getView call, and each call
	 * overwrites them.
	 */
	private View view		= null;
	private RelatorioParadaBean linha		= null;
	private TextView dataInicio				= null;
	private TextView dataFim  				= null;
	private TextView tempo   				= null;
	private TextView lblEndereco   			= null;
	private TextView lblEnderecoNumero  	= null;
	private TextView lblEnderecoBairro      = null;
	private TextView lblEnderecoCidade    	= null;
	private TextView lblEnderecoEstado    	= null;


	private final TrajetoActivity act;
	private TextView nome;
	private TextView valor;

	public ListaAbaTrajetoParadaAdapter(List<RelatorioParadaBean> lista,TrajetoActivity act) {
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

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			view = act.getLayoutInflater().inflate(R.layout.view_trajeto_aba_parada_list_linha, parent, false);

			dataInicio 		= view.findViewById(R.id.viewTrajetoAbaParadaLblDataInicio);
			dataFim 		= view.findViewById(R.id.viewTrajetoAbaParadaLblDataFim);
			tempo  			= view.findViewById(R.id.viewTrajetoAbaParadaLblTempo);
			lblEndereco		= view.findViewById(R.id.viewTrajetoAbaParadaLblEndereco);
			lblEnderecoNumero  	= view.findViewById(R.id.viewTrajetoAbaParadaLblEnderecoNumero);

			lblEnderecoBairro       = view.findViewById(R.id.viewTrajetoAbaParadaLblEnderecoBairro);
			lblEnderecoCidade     	= view.findViewById(R.id.viewTrajetoAbaParadaLblEnderecoCidade);
			lblEnderecoEstado     	= view.findViewById(R.id.viewTrajetoAbaParadaLblEnderecoEstado);

			linha = lista.get(position);

			// The bean is stored as the row's tag so the click listener reads this row's record.
			// By the time of a tap, the linha field already points at whichever row was built
			// last.
			view.setTag(linha);

			dataInicio.setText(linha.getDataInicio());

			// The exact value "..." is shown unchanged. Any other end time gets an "a " prefix, so
			// "10:30" is shown as "a 10:30".
			if(!linha.getDataFim().equals("...")) {
				dataFim.setText("a "+linha.getDataFim());
			}else {
				dataFim.setText(linha.getDataFim());
			}

			tempo.setText(linha.getTempo());

			// Without a street name, the row shows "latitude,longitude" and hides the number,
			// district, city and state labels. Hiding does not leak into other rows, because each
			// row is freshly inflated.
			if(linha.getEnderecoEndereco()!=null && !linha.getEnderecoEndereco().equals("")) {
				lblEndereco.setText(linha.getEnderecoEndereco());
				if(!linha.getEnderecoNumero().equals("")) {
					lblEnderecoNumero.setText(linha.getEnderecoNumero());
				}else {
					lblEnderecoNumero.setVisibility(View.GONE);
				}
				lblEnderecoBairro.setText(linha.getEnderecoBairro());
				lblEnderecoCidade.setText(linha.getEnderecoCidade());
				lblEnderecoEstado.setText(linha.getEnderecoEstado());
			}else {
				lblEndereco.setText(linha.getLatitude() + "," + linha.getLongitude());

				lblEnderecoNumero.setVisibility(View.GONE);
				lblEnderecoBairro.setVisibility(View.GONE);
				lblEnderecoCidade.setVisibility(View.GONE);
				lblEnderecoEstado.setVisibility(View.GONE);
			}



			view.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					RelatorioParadaBean p = (RelatorioParadaBean) v.getTag();

					// Stops zoom with an empty label and true as the last argument; route points
					// pass their ignition text and false.
					act.setZoom(p.getLatitude(), p.getLongitude(), "",true);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void setResults(List<RelatorioParadaBean>  lista) {

		// A null list is ignored, and the current rows stay as they are.
		if(lista==null) {
			return;
		}

		notifyDataSetInvalidated();
		this.lista = lista;
		notifyDataSetChanged();
	}





}
