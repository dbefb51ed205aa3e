/*
 * Runs the app's main screen. onCreate relaxes StrictMode, stores the screen size, and starts
 * VerificaLoginTask, which either adds the menu items or opens LoginActivity. It also shows the
 * vehicle list on a fresh start, sends the push token with the current position, starts two
 * services and opens any pending message. Each navigation choice, and mudaFragmentMapa, removes
 * every fragment in R.id.container and adds one new fragment. onDestroy stops BackgroundService.
 */
package org.mimedex.monitoramento.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.dialogs.DialogMensagemEventoActivity;
import org.mimedex.monitoramento.app.fragments.ListaVeiculoFragment;
import org.mimedex.monitoramento.app.fragments.MapaFragment;
import org.mimedex.monitoramento.app.fragments.NotificacaoFragment;
import org.mimedex.monitoramento.app.fragments.PerfilFragment;
import org.mimedex.monitoramento.app.service.BackgroundService;
import org.mimedex.monitoramento.app.service.NotificacaoService;
import org.mimedex.monitoramento.app.tools.Util;

/**
 * Hosts the bottom navigation and swaps one fragment at a time into R.id.container; the menu items
 * themselves are only added once VerificaLoginTask finds a stored login.
 */
public class MainActivity extends AppCompatActivity {

    private TextView mTextMessage;
    /**
     * Built in onCreate and started by VerificaLoginTask.onPostExecute when no stored user is
     * found.
     */
    protected Intent loginIdent = null;
    private Toolbar toolbar;
    /**
     * Kept as a field so onDestroy stops the same service that onCreate started.
     */
    private Intent backgroudServiceIntent;
    /**
     * Item ids 2, 3 and 4 are the ones VerificaLoginTask adds. A match replaces the container's
     * fragment and, for most cases, copies the item title onto the toolbar.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            boolean retorno = false;
            // Each old fragment is removed in its own committed transaction before the new one is
            // added, so the container ends up showing only the chosen screen.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            // ids dos itens adicionados ao menu em VerificaLoginTask
            switch (item.getItemId()) {
                case 5:
                    FragmentTransaction trans = fragmentManager.beginTransaction();
                    MapaFragment mapaFragment = new MapaFragment();
                    trans.add(R.id.container, mapaFragment);
                    trans.commit();
                    toolbar.setTitle(item.getTitle());
                    retorno = true;
                    break;
                case 4:
                    FragmentTransaction transPerfil = fragmentManager.beginTransaction();
                    PerfilFragment perfilFragment = new PerfilFragment();
                    transPerfil.add(R.id.container, perfilFragment);
                    transPerfil.commit();
                    toolbar.setTitle(item.getTitle());
                    retorno = true;
                    break;
                case 3:
                    FragmentTransaction transNotificacao = fragmentManager.beginTransaction();
                    NotificacaoFragment notificacaoFragment = new NotificacaoFragment();
                    transNotificacao.add(R.id.container, notificacaoFragment);
                    transNotificacao.commit();
                    // A fixed title is used here instead of the menu text, whose stored value
                    // carries a trailing space.
                    toolbar.setTitle("Últimas notificações");
                    retorno = true;
                    break;
                case 2:
                    FragmentTransaction transLista = fragmentManager.beginTransaction();
                    ListaVeiculoFragment listaVeiculoFragment = new ListaVeiculoFragment();
                    transLista.add(R.id.container, listaVeiculoFragment);
                    transLista.commit();
                    toolbar.setTitle(item.getTitle());
                    retorno = true;
                    break;
            }
            // Returning false for an unmatched id tells BottomNavigationView not to mark that item
            // as selected.
            return retorno;
        }

    };

    /**
     * Repeats the map case of the navigation listener for callers outside it, using the fixed
     * title "Mapa".
     */
    public void mudaFragmentMapa() {

        final FragmentManager fragmentManager = getSupportFragmentManager();


        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        MapaFragment mapaFragment = new MapaFragment();
        trans.add(R.id.container, mapaFragment);
        trans.commit();
        toolbar.setTitle("Mapa");


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll removes all StrictMode checks for the main thread, so disk or network work
        // done there is not flagged or rejected.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        setContentView(R.layout.activity_main);
        // Map and list sizes are worked out from the screen size.
        Util.getInstance().setWidth(getResources().getDisplayMetrics().widthPixels);
        // Width and height go into the shared Util instance, from which other screens can read
        // them.
        Util.getInstance().setHeigth(getResources().getDisplayMetrics().heightPixels);
        BottomNavigationView navView = findViewById(R.id.nav_view);

        mTextMessage = findViewById(R.id.message);

        // The listener is attached before verificaMenu, so the items the task adds later already
        // route through it.
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        loginIdent = new Intent(this, LoginActivity.class);

        verificaMenu();

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Posições");
            setSupportActionBar(toolbar);
        }


        // adicionando o fragmento


        if (savedInstanceState == null) {
            // Runs only when savedInstanceState is null; after a recreation the fragment manager
            // restores the earlier fragment, and adding another would stack two.
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.container, new ListaVeiculoFragment());
            trans.commit();
        }


        // Fetches the push token asynchronously; on a failed task nothing is sent.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

                        // These zeros are what gets sent when Util has no location, for example 0,
                        // 0 and 0 for latitude, longitude and speed.
                        double latitude = 0;
                        double longitude = 0;
                        double velocidade = 0;

                        Location location = Util.getInstance().getLocation(getApplicationContext());
                        if (location != null) {


                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            velocidade = location.getSpeed();

                        }
                        String token = task.getResult().getToken();

                        // A registration failure is only printed, so the activity keeps running
                        // without a registered token.
                        try {
                            LogicaService.getInstance().setTokenPush(token, latitude, longitude, velocidade);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        backgroudServiceIntent = new Intent(this, BackgroundService.class);
        // Any exception from starting either service is swallowed and startup goes on.
        try {
            startService(backgroudServiceIntent);

            Intent notificacaoServiceIntent = new Intent(this, NotificacaoService.class);
            startService(notificacaoServiceIntent);
        } catch (Exception e) {

        }

        // A message left in Util is passed to the dialog activity in serialized form under the
        // extra "mensagemBean".
        if (Util.getInstance().getMensagemExibir() != null) {
            try {
                final Intent messageDetalhesIntent = new Intent(getApplicationContext(), DialogMensagemEventoActivity.class);
                messageDetalhesIntent.putExtra("mensagemBean", Util.getInstance().serialize(Util.getInstance().getMensagemExibir()));

                // Started from the application context, outside this activity's task, so it needs
                // FLAG_ACTIVITY_NEW_TASK.
                messageDetalhesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(messageDetalhesIntent);
            } catch (Exception e) {

            }


            // Cleared even if the launch threw, so the same message opens at most once.
            Util.getInstance().setMensagemExibir(null);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    private void verificaMenu() {

        // The task gets the navigation view so it can add items once the stored login is known;
        // the database is read off the main thread.
        VerificaLoginTask verificaLoginTask = new VerificaLoginTask(getBaseContext(), this.findViewById(R.id.nav_view));
        verificaLoginTask.execute((Void) null);

    }

    @Override
    protected void onDestroy() {
        //Stopping Service.
        stopService(backgroudServiceIntent);
        super.onDestroy();
    }

    /**
     * Decides whether a login screen is needed: true when a stored parameter row holds a user,
     * false when none does or reading it throws.
     */
    public class VerificaLoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set once in the constructor and changed only through the runnable posted to the main
         * looper.
         */
        BottomNavigationView menu = null;
        private final Context context;
        VerificaLoginTask(Context context, BottomNavigationView menu) {
            this.context = context;
            this.menu = menu;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean retorno = false;
            try {
                // Reads the single stored parameter row. Any exception from the DAO leads to false
                // and therefore to the login screen.
                ParametroDAO par = new ParametroDAO(context);
                ParametroTbl parametro = par.getParametro();

                // Logout keeps the row but clears its user, so only a row with a user is a login.
                if (parametro != null && parametro.getUsuario() != null) {

                    // Views may only be changed on the main thread, so the menu additions are
                    // posted to the main looper instead of run here in the background.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {

                            // Ids 2, 3 and 4 are the values the navigation listener switches on;
                            // with no matching id, a tap does nothing.
                            menu.getMenu().add(0, 2, 0, "Posições").setIcon(R.drawable.ic_dashboard_black_24dp);
                            menu.getMenu().add(0, 3, 0, "Notificações ").setIcon(R.drawable.ic_notifications_black_24dp);
                            menu.getMenu().add(0, 4, 0, "Perfil ").setIcon(R.drawable.ic_home_black_24dp);
                        }
                    });
                    retorno = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return retorno;

        }

        @Override
        protected void onPostExecute(final Boolean success) {


            // On false, LoginActivity opens on top, and MainActivity is not finished.
            if (success == false) {
                startActivity(loginIdent);
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

}
