/*
 * Builds the status tab, a list of label and value rows describing the vehicle's last known
 * position. onCreateView creates the adapter, and onStart attaches it to the ListView, then fills
 * it straight away when the activity already holds a vehicle with a position. montaLista is public
 * and rebuilds the whole list from a vehicle bean. It returns early while the adapter has not been
 * created yet. The permission flag given at construction decides whether battery, equipment, line,
 * client and driver rows are added.
 */
package org.mimedex.monitoramento.app.fragments.view.veiculo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.mimedex.data.bean.RastreamentoBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.adapter.ListaAbaVeiculoStatusAdapter;
import org.mimedex.monitoramento.app.bean.ItemStatusBean;

public class VeiculoAbaStatusFragment extends Fragment {

    private ListView listaStatus;

    private ListaAbaVeiculoStatusAdapter adapter;

    private boolean permissaoExtra = false;

    private VeiculoActivity veiculoActivity;

    /**
     * perm is fixed for the fragment's lifetime and only controls the extra rows in montaLista.
     */
    public VeiculoAbaStatusFragment(boolean perm, VeiculoActivity veiculoActivity){
        permissaoExtra = perm;
        this.veiculoActivity = veiculoActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new ListaAbaVeiculoStatusAdapter(new ArrayList<ItemStatusBean>(), veiculoActivity);
        return inflater.inflate(R.layout.view_veiculo_aba_status, container, false);
    }

    @Override
    public void onStart(){
        super.onStart();
        listaStatus = getView().findViewById(R.id.viewVeiculoListStatus);
        listaStatus.setAdapter(adapter);
        // The first position may have come before this tab had its view.
        VeiculoBean veiculo = veiculoActivity.getVeiculoBean();
        // montaLista reads the last position without a null check, so it is only called here when
        // both the vehicle and its position exist.
        if (veiculo != null && veiculo.getUltimaPosicao() != null) montaLista(veiculo);
    }

    /**
     * Monta a lista passando o bean
     */
    public void montaLista(VeiculoBean v){
        // The position is read before the adapter check, so v must be non-null even when the
        // method is about to return.
        RastreamentoBean ultima = v.getUltimaPosicao();

        //caso seja nulo é porque ainda não iniciou o adapter.
        if (adapter == null)
            return;

        // A new list is built on every call, and setResults replaces the adapter's contents as a
        // whole.
        ArrayList<ItemStatusBean> lista = new ArrayList<ItemStatusBean>();

        ItemStatusBean item = new ItemStatusBean();
        // The first row uses the full address, or "latitude,longitude" when the address is an
        // empty string; for example -23.5 and -46.6 give "-23.5,-46.6". The address must be
        // non-null for equals to be called.
        if (!ultima.getEnderecoCompleto().equals("")){
            item.setNome(ultima.getEnderecoCompleto());
        } else{
            item.setNome(ultima.getLatitude() + "," + ultima.getLongitude());
        }
        item.setValor("");
        lista.add(item);

        item = new ItemStatusBean();
        item.setNome("Precisão GPS:");
        item.setValor(ultima.getPrecisao());
        lista.add(item);

        item = new ItemStatusBean();
        item.setNome("Ignição:");
        item.setValor(ultima.getIgnicao());
        lista.add(item);

        item = new ItemStatusBean();
        item.setNome("Velocidade:");
        // The speed gets a unit suffix, so 60 is shown as "60km/h".
        item.setValor(ultima.getVelocidade() + "km/h");
        lista.add(item);

        if (permissaoExtra){
            // Each voltage row is added only when its value is non-null; concatenating with ""
            // turns the number into text.
            if (ultima.getVoltagem() != null) {
                item = new ItemStatusBean();
                item.setNome("Voltagem bateria:");
                item.setValor(ultima.getVoltagem() + "");
                lista.add(item);
            }

            if (ultima.getVoltagemBateriaBackup() != null) {
                item = new ItemStatusBean();
                item.setNome("Voltagem bateria backup:");
                item.setValor(ultima.getVoltagemBateriaBackup() + "");
                lista.add(item);
            }

            item = new ItemStatusBean();
            item.setNome("Equipamento:");
            item.setValor(v.getEquipamentoCodigo() + " " + v.getEquipamentoModelo());
            lista.add(item);

            item = new ItemStatusBean();
            item.setNome("Linha:");
            // A non-empty phone gets the "+55" prefix, so "11999990000" becomes "+5511999990000";
            // an empty one leaves the value blank. The phone must be non-null.
            if (!v.getEquipamentoTelefone().equals("")){
                item.setValor("+55" + v.getEquipamentoTelefone());
            } else{
                item.setValor("");
            }

            lista.add(item);

            item = new ItemStatusBean();
            item.setNome("Cliente:");
            item.setValor(v.getClienteNome());
            lista.add(item);

            item = new ItemStatusBean();
            item.setNome("Condutor:");
            item.setValor(v.getCondutorNome());
            lista.add(item);
        }

        //item vazio no final da lista.
        item = new ItemStatusBean();
        // The list always ends with this row: 5 rows without the permission, and 9 to 11 with it,
        // depending on which voltages are present.
        item.setNome(null);
        item.setValor(null);
        lista.add(item);

        adapter.setResults(lista);
        listaStatus.refreshDrawableState();
    }
}
