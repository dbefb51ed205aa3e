/*
 * Shows each vehicle's last reported position as a marker on a Google map and keeps the markers
 * refreshed. onCreateView prepares the MapView and reads the stored parameters; onMapReady applies
 * the default map type, registers for marker clicks, runs the first load and starts the timer.
 * Each load goes through ListaVeiculoMapTask, which fetches the vehicle list into
 * respListaVeiculo; its onPostExecute then calls atualizaPosicao to draw the markers and fit the
 * camera. beanMonitorando narrows both the request and the refresh rate to one followed vehicle,
 * and carregandoAPI makes timer ticks skip while a request is running.
 */
package org.mimedex.monitoramento.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.mimedex.data.bean.NotificacaoBean;
import org.mimedex.data.bean.RastreamentoBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespListaVeiculo;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmFragment;
import org.mimedex.monitoramento.app.dialogs.DialogMensagemEventoActivity;
import org.mimedex.monitoramento.app.tools.Util;

public class MapaFragment extends Fragment implements OnMapReadyCallback, OnMarkerClickListener {

	private MapView mapView;
	private View mProgressView;
	private GoogleMap mapa;
	private ParametroTbl parametro = null;
	/**
	 * Marker last clicked; removeMaker takes it off the map and forgets it.
	 */
	private Marker markerMonitorando;
	/**
	 * Vehicle taken from the clicked marker's tag. While set, requests ask only for it and the
	 * timer refreshes on every tick; the reload menu item sets it back to null.
	 */
	private VeiculoBean beanMonitorando;
	private CameraUpdate cameraUpdate;
	private RespListaVeiculo respListaVeiculo;
	private VeiculoAtualizadorTime atualizadorTime = null;
	private Timer timer = null;
	/**
	 * Set true at the start of doInBackground and false at the end of onPostExecute; timer ticks
	 * that see it true do nothing.
	 */
	private boolean carregandoAPI = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.view_mapa, container, false);
		setHasOptionsMenu(true);

		// The keep-screen-on flag added here is cleared again in onDestroy.
		getActivity().getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mapView = rootView.findViewById(R.id.mapa);
		// The MapView needs its lifecycle calls forwarded before it can draw, so it gets onCreate
		// with the saved state and is resumed right away; the map object itself only arrives later
		// in onMapReady.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();

		try {
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The map is delivered asynchronously to onMapReady; until then mapa is null and addMaker
		// returns null.
		mapView.getMapAsync(this);

		// Read once here so that onMapReady can apply the stored default map type.
		parametro = new ParametroDAO(getContext()).getParametro();

		mProgressView = rootView.findViewById(R.id.viewMapaProgressBar);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_mapa, menu);
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem menuMapaVeiculoRecarrecar =  menu.findItem(R.id.menuMapaVeiculoRecarrecar);
		menuMapaVeiculoRecarrecar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Clearing the followed vehicle makes the next request cover all vehicles and lets
				// atualizaPosicao clear the map before redrawing.
				beanMonitorando = null;
				verificaPosicao();
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Items are matched by their title text, and any item returns true even when no title
			// matches. Exceptions, such as mapa still being null before onMapReady, are printed
			// and ignored.
			if(item.getTitle().equals("Mapa normal")) {
				mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			} else if(item.getTitle().equals("Mapa satelite")) {
				mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			} else if(item.getTitle().equals("Mapa satelite com nome de ruas")) {
				mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onMapReady(GoogleMap mapaGoogle) {
		mapa = mapaGoogle;

		// A positive stored value is passed straight to setMapType; zero or no stored row gives
		// the normal map.
		if(parametro != null && parametro.getMapaPadrao() > 0) {
			mapa.setMapType(parametro.getMapaPadrao());
		} else {
			mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}


		// The my-location layer is enabled only if coarse location is already granted; no
		// permission is requested here.
		if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mapa.setMyLocationEnabled(true);
		}

		mapa.setOnMarkerClickListener(this);
		// The first load and the timer start only once the map exists, since atualizaPosicao draws
		// on mapa.
		verificaPosicao();
		addSchedule();
	}

	/**
	 * Returns the marker position so the caller can extend its bounds. It returns null, and draws
	 * nothing, when the map is not ready, the bean is null or the bean has no last position.
	 */
	public LatLng addMaker(VeiculoBean bean, int zoom) {
		if (mapa == null || bean == null || bean.getUltimaPosicao() == null) {
			return null;
		}

		RastreamentoBean posicao = bean.getUltimaPosicao();
		LatLng local = new LatLng(posicao.getLatitude(), posicao.getLongitude());

		MarkerOptions markerOpts = new MarkerOptions();
		markerOpts.position(local);
		// The title holds the plate, the equipment send date, a CRLF line break and the full
		// address.
		markerOpts.title(bean.getPlaca() + " " + posicao.getEquipamentoDataEnvio()+"\r\n"+posicao.getEnderecoCompleto());
		Marker marker = mapa.addMarker(markerOpts);
		// The tag carries the bean so that onMarkerClick can recover the vehicle.
		marker.setTag(bean);

		try {
			// Icon bytes are fetched through LogicaService by the bean's icon value and then
			// decoded; any failure leaves the default marker pin.
			byte[] icone = LogicaService.getInstance().getImagem(bean.getIcone()).getImagem();
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeByteArray(icone, 0, icone.length)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// While a vehicle is followed, the camera jumps to this marker at the given zoom, which is
		// 19 from atualizaPosicao.
		if (beanMonitorando != null) {
			mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(local, zoom));
		}
		return local;
	}

	public void removeMaker(VeiculoBean bean) {
		// Does nothing when no marker has been clicked.
		if(markerMonitorando != null) {
			try {
				markerMonitorando.remove();
			} catch (Exception e) {}
			markerMonitorando = null;
		}
	}

	private void atualizaPosicao() {

		// Reads the response stored by the task; it is called only from onPostExecute, after a
		// successful fetch with a positive total.
		ArrayList<VeiculoBean> lista = respListaVeiculo.getLista();

		if (lista != null) {

			// The map is cleared only when no vehicle is followed.
			if (beanMonitorando == null) {
				mapa.clear();
			}

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (VeiculoBean bean : lista) {
				LatLng local = addMaker(bean, 19);
				if (local != null) {
					builder.include(local);
				}
			}
			// Because the list is emptied after drawing, the response still held in
			// respListaVeiculo no longer carries these vehicles.
			lista.clear();


		   // The camera is fitted to the box around each drawn marker with 18 px padding; for
		   // example, two vehicles in different cities give a view spanning both.
		   cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 18);
			mapa.moveCamera(cameraUpdate);
		}
	}

	/**
	 * Each call starts a new task; calls come from the reload menu item, onMapReady and the timer.
	 */
	public void verificaPosicao() {
		new ListaVeiculoMapTask().execute((Void) null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// timer is null if the map never became ready; the resulting exception is swallowed.
			timer.cancel();
			timer = null;
		} catch (Exception e) {}
		atualizadorTime = null;

		// Resets the followed-vehicle id kept in the Util singleton to 0.
		Util.getInstance().setVeiculoMonitorandoId(0);
		if (mapView != null) mapView.onDestroy();

		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning true below consumes the click, so the map skips its default centering and info
		// window; showInfoWindow and moveCamera do that work here instead.
		markerMonitorando = marker;
		beanMonitorando = (VeiculoBean) marker.getTag();
		marker.showInfoWindow();

		if (beanMonitorando != null) {
			LatLng local = new LatLng(
					beanMonitorando.getUltimaPosicao().getLatitude(),
					beanMonitorando.getUltimaPosicao().getLongitude());

			mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(local, 19));

			// A bean with alert and fence ids of 0 and the followed vehicle's id is serialized
			// into the "mensagemBean" extra for DialogMensagemEventoActivity.
			NotificacaoBean bean = new NotificacaoBean();
			bean.setVeiculoId(beanMonitorando.getId());
			bean.setAlertaId(0);
			bean.setCercaId(0);
			bean.setMensagem(beanMonitorando.getPlaca()+" - clique em mapa para ir para tela de monitoramento ou cancelar para continuar aqui");
			try {

				Intent intent = new Intent(getContext(), DialogMensagemEventoActivity.class);
				intent.putExtra("mensagemBean", Util.getInstance().serialize(bean));
				getContext().startActivity(intent);


			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	public void addSchedule() {
		// The guard keeps one timer per fragment; a repeat call while both objects exist does
		// nothing.
		if (atualizadorTime == null || timer == null) {
			atualizadorTime = new VeiculoAtualizadorTime();
			timer = new Timer();
			// The first run is immediate, then one run follows every 50000 ms (50 s).
			timer.schedule(atualizadorTime, new Date(), 50000);
		}
	}

	public class VeiculoAtualizadorTime extends TimerTask {

		/**
		 * Counts ticks since the last refresh. With no vehicle followed, the check sees 0 on the
		 * first tick (at 0 s) and 11 on the twelfth (at 550 s), so refreshes come 11 ticks, about
		 * 550 s, apart.
		 */
		private int count = 0;
		@Override
		public void run() {
				// Ticks that fall during a running request return before the counter is increased.
				if(carregandoAPI){
					return;
				}
				// Com veículo monitorado atualiza a cada execução; sem ele, só após mais de 10 execuções
				if(beanMonitorando != null || count > 10) {
					count = 0;
					verificaPosicao();
				}
				count++;
		}
	}

	public void showProgress(final boolean show) {
		// On API 13 and above the view fades with the short animation time. Visibility is set both
		// before the fade and when it ends, so the view always finishes VISIBLE or GONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime).alpha(
					show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public class ListaVeiculoMapTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				// Marks a load as running, so timer ticks hold off until onPostExecute clears the
				// flag.
				carregandoAPI = true;

				// The progress view may only be touched on the UI thread, so the call is posted
				// from the background thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgress(true);
					}
				});

				// When the service has no token, the URL and token are loaded from the stored
				// parameters, which also refreshes the parametro field.
				if (LogicaService.getInstance().getToken() == null) {
					ParametroDAO parametroDAO = new ParametroDAO(getContext());
					parametro = parametroDAO.getParametro();
					if (parametro != null) {
						LogicaService.getInstance().setUrl(parametro.getUrl());
						LogicaService.getInstance().setToken(parametro.getToken());
					}
				}

				// Without fine-location permission or a last GPS fix, 0, 0 and 0 are sent.
				double latitude = 0;
				double longitude = 0;
				double velocidade = 0;
				if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
					Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					if(location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						velocidade = location.getSpeed();
					}

				}

				// The followed vehicle's id goes in the third argument, and 0 goes there when no
				// vehicle is followed.
				if (beanMonitorando != null) {
					respListaVeiculo = LogicaService.getInstance().listaVeiculo(1000, 0, beanMonitorando.getId(), null, latitude, longitude, velocidade);
				} else {
					respListaVeiculo = LogicaService.getInstance().listaVeiculo(1000, 0, 0, null, latitude, longitude, velocidade);
				}

			} catch (Exception e) {
				// A failure shows the connection dialog and returns false; any error while showing
				// the dialog is ignored.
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
			// The user may have left the map screen while the request ran.
			if (getActivity() == null) return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(false);
				}
			});

			// An empty or failed response keeps the current markers rather than clearing the map;
			// after a failure the kept response is the one already drawn.
			if (success && respListaVeiculo != null && respListaVeiculo.getQuantidadeTotal() > 0) {
				atualizaPosicao();
			}

			// Cleared last so that timer ticks can start loads again.
			carregandoAPI = false;
		}

		@Override
		protected void onCancelled() {
			// Cancellation only hides the progress view.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(false);
				}
			});
		}
	}
}
