/*
 * Shows the communication status of vehicles as a list with a total. Each load, whether from
 * onPostCreate, onResume or a pull to refresh, goes through lista. lista starts
 * StatusComunicacaoTask. In the background, the task restores the server URL and token from the
 * stored parameters if LogicaService has no token, then fetches the status. On the main thread it
 * stops the spinner and, when a response arrived, fills the total label and the adapter.
 */
package org.mimedex.monitoramento.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespStatusComunicacao;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.adapter.ListaStatusComunicacaoAdapter;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmFragment;

public class StatusComunicacaoActivity extends BaseActivity {

    private SwipeRefreshLayout pullToRefresh;
    private ListaStatusComunicacaoAdapter adapter;
    private ListView listView;
    private TextView lblTotal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The layout is set before super.onCreate, so the views exist when the base class runs and
        // getToolbar is called.
        setContentView(R.layout.view_status_comunicacao);

        super.onCreate(savedInstanceState);

        getToolbar().setTitle("Status de comunicação");
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The adapter is created here, but it is only attached to the list in onPostCreate.
        adapter=new ListaStatusComunicacaoAdapter(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        pullToRefresh = findViewById(R.id.viewStatusComunicacaoRefresh);


         listView = findViewById(R.id.viewStatusComunicacaoList);

        listView.setAdapter(adapter);
        lblTotal = findViewById(R.id.statusComunicacaoLblTotal);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                lista();
            }
        });

        // onPostCreate runs before onResume, so pullToRefresh and the adapter are assigned before
        // onResume's call to lista uses them.
        lista();

    }
    @Override
    protected void onResume() {
        super.onResume();
        lista();
    }

    public void lista() {
        // The spinner is turned off again in onPostExecute or onCancelled.
        pullToRefresh.setRefreshing(true);


        StatusComunicacaoTask nt = new StatusComunicacaoTask(this);
        nt.execute((Void) null);


    }

    private void atualiza(RespStatusComunicacao resp) {


        try {

            // Appending "" turns the count into text. Any failure here is only printed, so the
            // list below is still refreshed.
            lblTotal.setText(resp.getQuantidadeVeiculo() + "");
        }catch (Exception e){
            e.printStackTrace();
        }


        adapter.setResults(resp.getLista());
    }

    public class StatusComunicacaoTask extends AsyncTask<Void, Void, Boolean> {


        /**
         * Filled in the background and read in onPostExecute; it stays null when the request
         * threw.
         */
        private RespStatusComunicacao resp;

        private StatusComunicacaoActivity act = null;

        StatusComunicacaoTask( StatusComunicacaoActivity act) {

            this.act = act;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {


                // A null token means LogicaService has no session in this process, so the URL and
                // token are reloaded from the stored parameter row first.
                if (LogicaService.getInstance().getToken() == null) {
                    ParametroDAO par = new ParametroDAO(getApplicationContext());
                    ParametroTbl parametroTbl = par.getParametro();

                    if (parametroTbl != null) {
                        LogicaService.getInstance().setUrl(parametroTbl.getUrl());
                        LogicaService.getInstance().setToken(parametroTbl.getToken());
                    }
                }


                resp = LogicaService.getInstance().listaStatusComunicacao();

            } catch (Exception e) {

                try {
                    DialogConfirmFragment msgDialog = new DialogConfirmFragment("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.");
                    msgDialog.show(getSupportFragmentManager(), "Aviso");


                    e.printStackTrace();
                }catch(Exception ee){

                }
                // resp stays null, so onPostExecute leaves the previous list and total unchanged.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            pullToRefresh.setRefreshing(false);
            if (resp != null) {
                atualiza(resp);
            }
            // Reset after use so a later run of the same task object cannot show stale data.
            resp = null;
        }

        @Override
        protected void onCancelled() {
            pullToRefresh.setRefreshing(false);

        }
    }


}
