/*
 * Builds one list row per recorded position for the route screen. Each row shows time, speed,
 * ignition text, and either a street address or raw coordinates. getView inflates a new row on
 * every call, fills it from the bean at that position and tags the row with it; a tap asks the
 * TrajetoActivity to zoom its map to that point. setResults replaces the list and notifies the
 * list view.
 */
package org.mimedex.monitoramento.app.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

import org.mimedex.data.bean.RelatorioPosicaoBean;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.TrajetoActivity;

public class ListaAbaTrajetoPercursoAdapter extends BaseAdapter implements Serializable{
	private List<RelatorioPosicaoBean> lista = null;
	/**
	 * These widget and bean fields are shared by every getView call, and each call overwrites
	 * them.
	 */
	private View view				   		= null;
	private RelatorioPosicaoBean linha      = null;
	private TextView data  		  = null;
	private TextView velocidade   		 = null;
	private TextView ignicao   		  	= null;
	private TextView lblEndereco   		= null;
	private TextView lblEnderecoNumero  		= null;
	private TextView lblEnderecoBairro  		= null;
	private TextView lblEnderecoCidade  		= null;
	private TextView lblEnderecoEstado  		= null;

	private DecimalFormat decimalFormat= null;

	private final TrajetoActivity act; 

	public ListaAbaTrajetoPercursoAdapter(List<RelatorioPosicaoBean> lista,TrajetoActivity act) {
		super();
		this.lista = lista;
		this.act = act;
		// The pattern "#0" drops all fraction digits, so a speed of 42.6 is shown as "43km/h".
		this.decimalFormat = new DecimalFormat("#0");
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
			view = act.getLayoutInflater().inflate(R.layout.view_trajeto_aba_percurso_list_linha, parent, false);

			data 	= view.findViewById(R.id.viewTrajetoAbaPercursoLblData);
			velocidade 	= view.findViewById(R.id.viewTrajetoAbaPercursoLblVelocidade);
			ignicao  	= view.findViewById(R.id.viewTrajetoAbaPercursoLblIgnicao);
			lblEndereco 	= view.findViewById(R.id.viewTrajetoAbaPercursoLblEndereco);
			lblEnderecoNumero 	= view.findViewById(R.id.viewTrajetoAbaPercursoLblEnderecoNumero);
			lblEnderecoBairro 	= view.findViewById(R.id.viewTrajetoAbaPercursoLblEnderecoBairro);
			lblEnderecoCidade 	= view.findViewById(R.id.viewTrajetoAbaPercursoLblEnderecoCidade);
			lblEnderecoEstado 	= view.findViewById(R.id.viewTrajetoAbaPercursoLblEnderecoEstado);

			linha = lista.get(position);

			// The tag carries this row's bean into the click listener, since the linha field
			// changes with each later getView call.
			view.setTag(linha);

			data.setText(linha.getData());

			velocidade.setText(decimalFormat.format(linha.getVelocidade())+"km/h");

			ignicao.setText(linha.getIgnicao());

			// If the street name is null or empty, the row falls back to "latitude,longitude" and
			// hides the other address labels. An empty number alone hides only the number label.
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

					RelatorioPosicaoBean p = (RelatorioPosicaoBean) v.getTag();

					// The point's ignition text is passed as the label, with false as the last
					// argument, whereas stop rows pass "" and true.
					act.setZoom(p.getLatitude(), p.getLongitude(), p.getIgnicao(),false);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void setResults(List<RelatorioPosicaoBean>  lista) {

		// A null list leaves the current rows in place.
		if(lista==null) {
			return;
		}

		notifyDataSetInvalidated();
		this.lista = lista;
		notifyDataSetChanged();
	}

}
