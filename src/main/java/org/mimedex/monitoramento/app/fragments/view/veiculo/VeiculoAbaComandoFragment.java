/*
 * Shows the commands recorded for the activity's current vehicle in a list tab. onCreateView
 * builds the adapter with an empty list, onStart attaches it to the ListView, and each onResume
 * starts a background task with the vehicle id. The task copies the URL and token from the stored
 * parameters into the shared LogicaService singleton when it has no token, then requests the list.
 * onPostExecute then fills the adapter, or puts in a single placeholder row when the total is
 * zero. The activity's progress indicator is shown when the task starts and hidden when it
 * finishes or is cancelled.
 */
package org.mimedex.monitoramento.app.fragments.view.veiculo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.mimedex.data.bean.ComandoBean;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespComandoList;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.adapter.ListaAbaVeiculoComandoAdapter;

public class VeiculoAbaComandoFragment extends Fragment {

    /**
     * Both arguments are kept for the fragment's lifetime: the parameters feed the service setup
     * in the task, and the activity supplies the vehicle id and the progress indicator.
     */
    public VeiculoAbaComandoFragment(ParametroTbl parametro, VeiculoActivity veiculoActivity) {
        this.parametro = parametro;
        this.veiculoActivity = veiculoActivity;
    }

    private VeiculoActivity veiculoActivity;

    private ParametroTbl parametro = null;

    private ListView listComando;

    private ListaAbaVeiculoComandoAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new adapter with an empty list is made each time the view is created, so onStart has
        // something to attach before any results arrive.
        adapter = new ListaAbaVeiculoComandoAdapter(new ArrayList<ComandoBean>(), parametro, this, getActivity(),this.getFragmentManager());

        return inflater.inflate(R.layout.view_veiculo_aba_comando, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getView() returns the layout inflated in onCreateView, so this lookup depends on that
        // method having run first.
        listComando = getView().findViewById(R.id.viewVeiculoListComando);
        listComando.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching on every resume reloads the list each time the tab comes back to the
        // foreground; the activity's vehicle bean must be non-null here.
        verificaComando(veiculoActivity.getVeiculoBean().getId());
    }

    /**
     * Busca lista de comandos.
     */
    public void verificaComando(int veiculoId) {

        // A fresh task is built on each call because an AsyncTask instance can only be executed
        // once.
        VerificaComandoTask comandoTask= new VerificaComandoTask(getContext(), veiculoId);
        comandoTask.execute((Void) null);
    }

    public class VerificaComandoTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;

        private int veiculoId = 0;

        /**
         * Written by doInBackground on the worker thread and read by onPostExecute on the main
         * thread.
         */
        private RespComandoList resp= null;

        VerificaComandoTask(Context context, int veiculoId) {
            this.veiculoId = veiculoId;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                //define como thread principal.
                veiculoActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        veiculoActivity.showProgress(true);
                    }
                });

                // Settings are copied only when the singleton has no token yet; a token that is
                // already set is kept even if the parameters hold different values.
                if (LogicaService.getInstance().getToken() == null){
                    LogicaService.getInstance().setUrl(parametro.getUrl());
                    LogicaService.getInstance().setToken(parametro.getToken());
                }

                //executa a requisição.
                resp = LogicaService.getInstance().listaComando(50, 0, veiculoId);

            } catch (Exception ex) {
                // Any exception, including one from the request, returns false, which makes
                // onPostExecute skip the list update.
                ex.printStackTrace();
                return false;
            }
            return true;

        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            veiculoActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    veiculoActivity.showProgress(false);
                }
            });

            // The progress indicator is hidden above whether or not the fetch succeeded; only the
            // list update depends on success.
            if (success && resp!=null) {

                if (resp.getQuantidadeTotal() > 0) {
                    adapter.setResults(resp.getLista());
                } else {
                    // With a zero total, the adapter gets one row with id 0 and empty strings, so
                    // the tab shows a message instead of an empty list.
                    ArrayList<ComandoBean> list = new ArrayList<ComandoBean>();
                    ComandoBean bean = new ComandoBean();
                    bean.setComando("NENHUM COMANDO LOCALIZADO");
                    bean.setEnviado("");
                    bean.setId(0);
                    bean.setModeloId(0);
                    bean.setRecebido("");
                    bean.setUsuario("");
                    list.add(bean);
                    adapter.setResults(list);
                }

                //Atualiza a Lista.
                listComando.refreshDrawableState();

            }


        }

        @Override
        protected void onCancelled() {
            // onPostExecute is not called after cancellation, so the progress indicator has to be
            // hidden here.
            veiculoActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    veiculoActivity.showProgress(false);
                }
            });
        }
    }
}
