/*
 * Builds the rows of the vehicle command tab from a list of ComandoBean. A row whose id is 0 shows
 * only its text, centred, with no send button, date or user. Any other row shows its send date and
 * user plus a send button. Tapping that button opens a DialogComandoFragment for the tagged
 * command, passing along the ParametroTbl, the activity and the owning VeiculoAbaComandoFragment
 * given to the constructor.
 */
package org.mimedex.monitoramento.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.List;

import org.mimedex.data.bean.ComandoBean;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.dialogs.DialogComandoFragment;
import org.mimedex.monitoramento.app.fragments.view.veiculo.VeiculoAbaComandoFragment;
import org.mimedex.monitoramento.app.tools.Util;

public class ListaAbaVeiculoComandoAdapter extends BaseAdapter implements Serializable {
    private List<ComandoBean> lista = null;
    private View view = null;
    private ComandoBean linha = null;
    private TextView txtDataEnvio = null;
    private Button btnEnviar = null;
    private TextView txtComando = null;
    private TextView txtUsuario = null;
    /**
     * Used only to show the command dialog.
     */
    private FragmentManager fragmentManager = null;
    private ParametroTbl parametro = null;
    /**
     * It must be a VeiculoActivity, because the send button's listener casts it to that type.
     */
    private final Activity act;
    private VeiculoAbaComandoFragment veiculoAbaComandoFragment;

    public ListaAbaVeiculoComandoAdapter(List<ComandoBean> lista, ParametroTbl parametro, VeiculoAbaComandoFragment veiculoAbaComandoFragment, Activity act, FragmentManager fragmentManager) {
        super();
        this.lista = lista;
        this.act = act;
        this.fragmentManager = fragmentManager;
        this.parametro = parametro;
        this.veiculoAbaComandoFragment = veiculoAbaComandoFragment;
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
        // Unlike the other list adapters, the id is the command's own id.
        return lista.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            view = act.getLayoutInflater().inflate(R.layout.view_veiculo_aba_comando_list_linha, parent, false);

            txtDataEnvio = view.findViewById(R.id.viewVeiculoAbaComandoTxtDataEnvio);
            btnEnviar = view.findViewById(R.id.viewVeiculoAbaComandoBtnEnviar);

            txtComando = view.findViewById(R.id.viewVeiculoAbaComandoTxtDescricao);
            txtUsuario = view.findViewById(R.id.viewVeiculoAbaComandoTxtUsuarioENvio);

            linha = lista.get(position);

            txtComando.setText(linha.getComando());
            // The text width comes from Util.getInstance().getWidth() minus 10.
            txtComando.setWidth(Util.getInstance().getWidth() - 10);

            // Id 0 marks a text-only row, for which the button, date and user views are hidden and
            // the command text is centred.
            if (linha.getId() == 0) {
                txtComando.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                btnEnviar.setVisibility(View.GONE);
                txtDataEnvio.setVisibility(View.GONE);
                txtUsuario.setVisibility(View.GONE);
            } else {
                txtDataEnvio.setText(linha.getEnviado());
                txtUsuario.setText(linha.getUsuario());
            }

            // The listener reads the command from the button's tag, because the linha field is
            // overwritten by later getView calls.
            btnEnviar.setTag(linha);
            btnEnviar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ComandoBean comando = (ComandoBean) v.getTag();
                    DialogComandoFragment dialog = new DialogComandoFragment(comando, parametro, (VeiculoActivity) act,
                            veiculoAbaComandoFragment);
                    // "Comando" is the fragment tag under which the dialog is shown.
                    dialog.show(fragmentManager, "Comando");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setResults(List<ComandoBean> lista) {
        // No null check is made here, and the list is replaced without first invalidating the data
        // set.
        this.lista = lista;
        notifyDataSetChanged();

    }

}
