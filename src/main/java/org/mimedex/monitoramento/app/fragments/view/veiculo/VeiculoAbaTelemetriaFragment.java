/*
 * Shows telemetry records for the activity's current vehicle in a list tab, with the same
 * lifecycle as the command tab. The adapter is built empty in onCreateView and attached in
 * onStart, and every onResume starts a new background task. The task sets up the shared
 * LogicaService singleton from the stored parameters when it has no token, then requests the list
 * for the vehicle the activity holds at that moment. Results go straight to the adapter with no
 * placeholder row. The activity's progress indicator is shown at the start and hidden on finish or
 * cancel.
 */
package org.mimedex.monitoramento.app.fragments.view.veiculo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespListaTelemetria;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.adapter.ListaAbaVeiculoTelemetriaAdapter;

public class VeiculoAbaTelemetriaFragment extends Fragment {

    /**
     * The parameters are used only to configure the service, and the activity supplies the vehicle
     * id and the progress indicator.
     */
    public VeiculoAbaTelemetriaFragment(ParametroTbl parametro, VeiculoActivity veiculoActivity) {
        this.parametro = parametro;
        this.veiculoActivity = veiculoActivity;
    }

    private ListView listaTelemetria;

    private ParametroTbl parametro = null;

    private ListaAbaVeiculoTelemetriaAdapter adapter;

    private VeiculoActivity veiculoActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter receives this fragment, the activity and the fragment manager, and it is
        // recreated with an empty list each time the view is created.
        adapter = new ListaAbaVeiculoTelemetriaAdapter(new ArrayList<>(), parametro, this, veiculoActivity,this.getFragmentManager());

        return inflater.inflate(R.layout.view_veiculo_aba_telemetria, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        listaTelemetria = getView().findViewById(R.id.viewVeiculoListTelemetria);
        listaTelemetria.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the telemetry list every time the tab resumes.
        verificaTelemetria();
    }

    /**
     * Busca lista de telemetria.
     */
    public void verificaTelemetria() {

        // The task takes no vehicle id; it reads it from the activity while it runs.
        VerificaTelemetriaTask telemetriaTask= new VerificaTelemetriaTask();
        telemetriaTask.execute((Void) null);
    }

    public class VerificaTelemetriaTask extends AsyncTask<Void, Void, Boolean> {

        private RespListaTelemetria resp= null;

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

                // The URL and token are copied only when the singleton has no token, so a token
                // already set is reused.
                if ( LogicaService.getInstance().getToken() == null){
                    LogicaService.getInstance().setUrl(parametro.getUrl());
                    LogicaService.getInstance().setToken(parametro.getToken());
                }

                //executa a requisição.
                resp = LogicaService.getInstance().listaTelemetria(50, 0, veiculoActivity.getVeiculoBean().getId());

            } catch (Exception ex) {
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

            // An empty list is passed to the adapter as it is, and the adapter and list view are
            // checked for null before they are used.
            if (success && resp!=null && adapter!=null) {

                adapter.setResults(resp.getLista());

                if ( listaTelemetria!= null ) {
                    //Atualiza a Lista.
                    listaTelemetria.refreshDrawableState();
                }

            }

        }

        @Override
        protected void onCancelled() {
            // onPostExecute is skipped after cancellation, so the progress indicator is hidden
            // here instead.
            veiculoActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    veiculoActivity.showProgress(false);
                }
            });
        }
    }
}
