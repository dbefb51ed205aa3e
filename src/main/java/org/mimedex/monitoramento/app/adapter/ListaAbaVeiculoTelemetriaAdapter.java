/*
 * Binds a vehicle's telemetry options to list rows, each with a name and an action button. Active
 * options show a red "Remover" button and always open DialogTelemetriaFragment. For inactive
 * options, the bean's tipo picks the screen: 1 opens the same dialog, 2 opens the map activity and
 * 3 opens the speed activity, the last two receiving serialized vehicle and telemetry beans.
 * setResults swaps the backing list and turns an empty result into one placeholder row with id 0,
 * and that row has no button.
 */
package org.mimedex.monitoramento.app.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.List;

import org.mimedex.data.bean.TelemetriaBean;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.dialogs.DialogTelemetriaFragment;
import org.mimedex.monitoramento.app.dialogs.DialogTelemetriaMapActivity;
import org.mimedex.monitoramento.app.dialogs.DialogTelemetriaVelocidadeActivity;
import org.mimedex.monitoramento.app.fragments.view.veiculo.VeiculoAbaTelemetriaFragment;
import org.mimedex.monitoramento.app.tools.Util;

public class ListaAbaVeiculoTelemetriaAdapter extends BaseAdapter implements Serializable {
    
	/**
	 * Rows are read straight from this list, so getCount and getItem follow whatever setResults
	 * last assigned.
	 */
	private List<TelemetriaBean> lista;
	private TextView txtDescricao;
	private Button btnEnviar;
	private TelemetriaBean linha;
	/**
	 * getView returns this field, so if binding throws before inflation it returns the row
	 * inflated by the previous call, or null on the first call.
	 */
	private View view = null;
	private final VeiculoActivity act;
	private ParametroTbl parametro;
	private VeiculoAbaTelemetriaFragment veiculoAbaTelemetriaFragment;
	private FragmentManager fragmentManager = null;

	/**
	 * parametro, the tab fragment and the FragmentManager are not used for binding; they are
	 * handed on to DialogTelemetriaFragment when a button is clicked.
	 */
	public ListaAbaVeiculoTelemetriaAdapter(List<TelemetriaBean> lista, ParametroTbl parametro, VeiculoAbaTelemetriaFragment veiculoAbaTelemetriaFragment, VeiculoActivity act, FragmentManager fragmentManager) {
		this.lista = lista;
		this.act = act;
		this.fragmentManager = fragmentManager;
		this.parametro = parametro;
		this.veiculoAbaTelemetriaFragment = veiculoAbaTelemetriaFragment;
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
		// The id also marks the placeholder: setResults gives it id 0, and getView hides the
		// button for that id.
		return lista.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {

			// Each call inflates a new row, so no text, color or visibility from a recycled view
			// carries over.
			this.view = act.getLayoutInflater().inflate(R.layout.view_veiculo_aba_telemetria_list_linha, parent, false);
			this.txtDescricao = this.view.findViewById(R.id.viewVeiculoAbaTelemetriaTxtDescricao);
			this.btnEnviar = this.view.findViewById(R.id.viewVeiculoAbaTelemetriaBtnEnviar);

			linha = lista.get(position);
			txtDescricao.setText(linha.getNome());
			// Text width is the width reported by Util less 10, e.g. 1080 gives 1070.
			txtDescricao.setWidth(Util.getInstance().getWidth()-10);

			// Inactive rows keep the layout's default label and color for the button.
			if (linha.getAtivo()) {
				this.btnEnviar.setText("Remover");
				this.btnEnviar.setBackgroundColor(Color.RED);

			}

			// Placeholder row from setResults: the message is centered and there is nothing to
			// click.
			if (linha.getId() == 0) {
				this.txtDescricao.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				this.btnEnviar.setVisibility(View.GONE);

			}

			// The listener reads the bean from the tag, because the shared linha field points to
			// whichever row was bound last.
			this.btnEnviar.setTag(linha);

			this.btnEnviar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					TelemetriaBean linhaTag = (TelemetriaBean) view.getTag();

					// Only tipo 1, 2 and 3 do anything; any other tipo ignores the click.
					if (!linhaTag.getAtivo()) {
						switch (linhaTag.getTipo()) {

							case 1:
								DialogTelemetriaFragment dialogTelemetriaFragment = new DialogTelemetriaFragment(linhaTag, null, parametro, ListaAbaVeiculoTelemetriaAdapter.this.fragmentManager, ListaAbaVeiculoTelemetriaAdapter.this.act, null, veiculoAbaTelemetriaFragment);
								dialogTelemetriaFragment.show(ListaAbaVeiculoTelemetriaAdapter.this.fragmentManager, "Telemetria");
								break;

							case 2:
								try {

									// Started from the application context, which is not an
									// Activity, so Android needs FLAG_ACTIVITY_NEW_TASK.
									Intent i = new Intent(act.getApplicationContext(), DialogTelemetriaMapActivity.class);
									// If serialization or the start throws, the error is printed
									// and no screen opens.
									i.putExtra("veiculoBean", Util.getInstance().serialize(act.getVeiculoBean()));
									i.putExtra("telemetriaBean", Util.getInstance().serialize(linhaTag));
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									act.getApplicationContext().startActivity(i);

								} catch (Exception e) {
									e.printStackTrace();
								}
								break;

							case 3:
								try {

									Intent i = new Intent(act.getApplicationContext(), DialogTelemetriaVelocidadeActivity.class);
									i.putExtra("veiculoBean", Util.getInstance().serialize(act.getVeiculoBean()));
									i.putExtra("telemetriaBean", Util.getInstance().serialize(linhaTag));
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									act.getApplicationContext().startActivity(i);

								} catch (Exception e) {
									e.printStackTrace();
								}
								break;

						}
						
					} else {
						// Removing an active option goes through the dialog whatever its tipo.
						DialogTelemetriaFragment dialogTelemetriaFragment = new DialogTelemetriaFragment(linhaTag, null, parametro, ListaAbaVeiculoTelemetriaAdapter.this.fragmentManager, ListaAbaVeiculoTelemetriaAdapter.this.act, null, veiculoAbaTelemetriaFragment);
						dialogTelemetriaFragment.show(ListaAbaVeiculoTelemetriaAdapter.this.fragmentManager, "Telemetria");
					}

				}
			});

		} catch (Exception e) {
			// Any failure while binding is printed and swallowed, and the method still returns
			// this.view.
			e.printStackTrace();
		}

		return this.view;

	}

	/**
	 * The list replaces the current one; an empty list gets a placeholder with id 0.
	 */
	public void setResults(List<TelemetriaBean> lista) {

		this.lista = lista;
		// The placeholder is added to the caller's list object itself, so that list must accept
		// add; a null list throws at size().
		if (lista.size() == 0) {
			TelemetriaBean em = new TelemetriaBean();
			em.setId(0);
			em.setAtivo(false);
			em.setTipo(1);
			em.setNome("Nenhuma opção de telemetria localizada");
			this.lista.add(em);
		}

		// Asks the ListView to call getView again for the new rows.
		notifyDataSetChanged();

	}

	

}
