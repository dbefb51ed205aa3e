/*
 * Shows the notification list with pull-to-refresh. The adapter is built in onViewCreated and
 * attached in onStart together with the refresh listener. A load runs on start, on resume and on
 * each pull, so a fresh show of the fragment sends two requests. Each load is a new
 * NotificacaoTask that turns the spinner on when it is constructed, fetches notifications with the
 * last GPS fix in the background, then hands the results to the adapter and turns the spinner off.
 */
package org.mimedex.monitoramento.app.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import java.util.ArrayList;

import org.mimedex.data.bean.NotificacaoBean;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespListaNotificacao;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.adapter.ListaNotificacaoAdapter;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmFragment;

public class NotificacaoFragment extends Fragment {
	private ListView listNotificacao;
	private SwipeRefreshLayout pullToRefresh;
	private ListaNotificacaoAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.view_notificacao, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adapter = new ListaNotificacaoAdapter(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		listNotificacao = getView().findViewById(R.id.viewNotificacaoList);
		listNotificacao.setAdapter(adapter);

		// Now find the SwipeRefreshLayout to setup
		pullToRefresh = getView().findViewById(R.id.viewNotificacaoRefresh);

		pullToRefresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {

				lista();

			}
		});

		lista();
	}

	@Override
	public void onResume() {
		super.onResume();
		lista();
	}

	/**
	 * Needs onStart to have run first, because the task's constructor uses pullToRefresh.
	 */
	public void lista() {
		new NotificacaoTask().execute((Void) null);
	}

	public class NotificacaoTask extends AsyncTask<Void, Void, Boolean> {

		private RespListaNotificacao resp;

		/**
		 * The constructor runs on the calling thread (the UI thread here) before execute, so the
		 * spinner shows at once.
		 */
		NotificacaoTask() {
			pullToRefresh.setRefreshing(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				double latitude = 0;
				double longitude = 0;
				double velocidade = 0;
				// Without fine-location permission or a last GPS fix, 0, 0 and 0 are sent.
				if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
					Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						velocidade = location.getSpeed();
					}

				}
				// resp stays null on failure, so onPostExecute leaves the previous adapter
				// contents in place.
				resp = LogicaService.getInstance().listaNotificacao(50, 0, latitude, longitude, velocidade);
			} catch (Exception e) {
				try {
					new DialogConfirmFragment("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.")
							.show(getActivity().getSupportFragmentManager(), "Aviso");
					e.printStackTrace();
				} catch (Exception ex) {
				}
				return false;
			}


			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// A response with a null list also leaves the adapter unchanged.
			if(resp != null && resp.getLista() != null) {
				if(resp.getQuantidadeTotal() > 0) {
					adapter.setResults(resp.getLista());
				} else {
					ArrayList<NotificacaoBean> lista = new ArrayList<>();
					NotificacaoBean bean = new NotificacaoBean();
					bean.setAlertaId(0);
					bean.setCercaId(0);
					bean.setVeiculoId(0);
					lista.add(bean);
					adapter.setResults(lista);
				}
			}
			// The spinner is turned off after success and after failure alike.
			pullToRefresh.setRefreshing(false);
		}

		@Override
		protected void onCancelled() {
			pullToRefresh.setRefreshing(false);
		}
	}

}
