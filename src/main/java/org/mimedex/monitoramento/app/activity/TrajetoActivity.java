/*
 * Shows one vehicle's route for a chosen day on an embedded map, with three tabs for summary,
 * route points and stops. The vehicle comes from intent extras, and the server address and token
 * come from the locally stored parameters. Once the map is ready, a background task fetches the
 * report for a time range. Its result goes into relatorioBean, which feeds the tabs and the red
 * polyline with start and end markers. Tab changes and the public zoom methods share the map, the
 * markers and the saved camera framing, so they only take effect after the map and a report have
 * arrived.
 */
package org.mimedex.monitoramento.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.mimedex.data.bean.RelatorioBean;
import org.mimedex.data.bean.RelatorioPosicaoBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.data.db.dao.ParametroDAO;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespTrajeto;
import org.mimedex.monitoramento.app.R;
import org.mimedex.monitoramento.app.adapter.AbaAdapter;
import org.mimedex.monitoramento.app.dialogs.DialogConfirmFragment;
import org.mimedex.monitoramento.app.fragments.view.trajeto.TrajetoAbaParadaFragment;
import org.mimedex.monitoramento.app.fragments.view.trajeto.TrajetoAbaPercursoFragment;
import org.mimedex.monitoramento.app.fragments.view.trajeto.TrajetoAbaResumoFragment;
import org.mimedex.monitoramento.app.tools.Util;

/**
 * Requests a new report only when the asked range differs from the one last requested, and keeps
 * every drawn map object in fields so it can be removed before redrawing.
 */
public class TrajetoActivity extends BaseActivity implements OnMapReadyCallback {
	
	private VeiculoBean bean = null;
	private TrajetoAbaResumoFragment abaResumoFragment;
	private TrajetoAbaPercursoFragment abaPercursoFragment;
	private TrajetoAbaParadaFragment abaParadaFragment;
	private GoogleMap mapa;
	private MapView mapView;
	private Marker markerFim;
	private Marker markerInicio;
	private Marker markerPosicao;
	private Polyline mapaLinhaTrajeto;	
	private RelatorioBean relatorioBean;
	/**
	 * Camera move that fits the whole route, saved by addLinhas so the view can return to it after
	 * zooming into a single point.
	 */
	private CameraUpdate cameraUpdate;
	/**
	 * Start and end of the range last sent to the server; the processaRelatorio overloads compare
	 * against them to skip duplicate requests.
	 */
	private Date dataAtualInicio;
	private Date dataAtualFim;
	private ParametroTbl parametro = null;
	private View mProgressView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.view_trajeto);
	    super.onCreate(savedInstanceState);
	    
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
    	bean = new VeiculoBean();
    	
		// Each extra is read in its own try so one bad extra still lets the others be set; a
		// missing id stays 0.
		try{bean.setPlaca(getIntent().getStringExtra("veiculoPlaca"));}catch(Exception e){}
		try{bean.setId(getIntent().getIntExtra("veiculoId", 0));}catch(Exception e){}
		try{bean.setIcone(getIntent().getStringExtra("veiculoIcone"));}catch(Exception e){}
	    
		// Without a positive vehicle id there is nothing to ask the server for, so the activity
		// finishes instead of building the map.
		if(bean.getId() > 0){			
		    Toolbar toolbar = getToolbar();
	        toolbar.setTitle("Trajeto - "+bean.getPlaca());
	        setSupportActionBar(toolbar);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setDisplayShowHomeEnabled(true);		
			
	    	mapView = findViewById(R.id.trajetoMapa);

	    	// Divide a altura da tela
	    	int h = Util.getInstance().getHeigth() / 3;
	    	// The map gets a third of the screen height with a floor of 150; for example 900 gives
	    	// 300, while 300 gives 100 and is raised to 150.
	    	if( h > 150) {
	    		// se a altura da tela dividida for maior que 150 
	    		mapView.getLayoutParams().height = h;
	    	} else {
	    		// seta a altura para 150
	    		mapView.getLayoutParams().height = 150;
	    	}
	    	// MapView needs its lifecycle calls forwarded by hand. onCreate must come before
	    	// getMapAsync, or the map never renders. The report is asked for from onMapReady,
	    	// so the map starts at any height.
	    	mapView.onCreate(savedInstanceState);
	    	// Since the map is resumed here and only destroyed in onDestroy, this class never
	    	// forwards onPause or onResume to it afterwards.
	    	mapView.onResume();
	    		
	    	// Inicializa o mapa
	    	try {MapsInitializer.initialize(getApplicationContext());} catch (Exception e) {e.printStackTrace();}
	    	mapView.getMapAsync(this);
	    		
	    	// pega a configuracao dos parametros do banco do celular
	    	ParametroDAO parametroDAO = new ParametroDAO(getBaseContext());
	    	parametro = parametroDAO.getParametro();    	
    		// With no stored parameters the service keeps whatever url and token it already had;
    		// the task checks the token again before its request.
    		if (parametro != null) {
    			// Se a configuracao existir configura a url e o token do usuario
    			LogicaService.getInstance().setUrl( parametro.getUrl() );
    			LogicaService.getInstance().setToken( parametro.getToken() );
    		}
    		mProgressView = findViewById(R.id.viewTrajetoProgressBar);    		
    		// Seta a data e hora atual
    		dataAtualInicio = new Date();
    		dataAtualFim = new Date();
    	}else{
	    	Toolbar toolbar = getToolbar();
	        toolbar.setTitle("Trajeto");
	        finish();
    	}   	
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// The order of add calls sets the tab positions 0, 1 and 2 that verificaTab switches on.
		AbaAdapter adapter = new AbaAdapter(getSupportFragmentManager());		
		abaResumoFragment = new TrajetoAbaResumoFragment();
		abaPercursoFragment = new TrajetoAbaPercursoFragment();
		abaParadaFragment = new TrajetoAbaParadaFragment();
		adapter.add(abaResumoFragment, "Resumo");
		adapter.add(abaPercursoFragment, "Percurso");
		adapter.add(abaParadaFragment, "Paradas");
		
		ViewPager viewPager = findViewById(R.id.viewTrajetoAbaView);
		viewPager.setAdapter(adapter);
	 
        TabLayout tabs = findViewById(R.id.viewTrajetoTab);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(viewPager);

        //Metodo de abertura da proxima Aba
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {  
            	// Tabs are refreshed from the already loaded report on selection; no new server
            	// request is made here.
            	verificaTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            	
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_veiculo_trajeto, menu);	       
	    return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		try {
	        // Items are matched by their visible title, so renaming a menu entry in the resource
	        // means changing the string here too. Before onMapReady mapa is null, and the
	        // resulting exception is caught and printed.
	        if(item.getTitle().equals("Trajeto - "+bean.getPlaca())){
	        	finish();
	        }
	        else if(item.getTitle().equals("Mapa normal")){
	        	mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	        }
	        else if(item.getTitle().equals("Mapa satelite")){
	        	mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	        }
	        else if(item.getTitle().equals("Mapa satelite com nome de ruas")){
	        	mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	        }		 		       		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Route line and end markers are removed first, while the map still exists, and only then
		// the MapView is destroyed.
		removeMaker();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mapView != null) mapView.onDestroy();
	}
	
    @Override
    public void onMapReady(GoogleMap map) {
        mapa = map;
        // Seta o mapa padrao do parametro
        if(parametro != null && parametro.getMapaPadrao() > 0)
        	mapa.setMapType(parametro.getMapaPadrao());
        else
    		// se nao setar o mapa o padrao será o satelite com nome de ruas
        	mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Inicializa o proceso de relatorio
        processaRelatorio(Calendar.getInstance().getTime());
    }	
	
	private void atualizaPosicao() {
		// A report without a summary is treated as empty and leaves the tabs and map as they were.
		if (relatorioBean != null && relatorioBean.getResumo() != null) {
			abaResumoFragment.atualizaTab(relatorioBean.getResumo());
			abaPercursoFragment.atualizaTab(relatorioBean.getListaPosicao());
			abaParadaFragment.atualizaTab(relatorioBean.getListaParada());
			addLinhas();
        }
	}
	
	public void addLinhas(){		
		// Old line and markers are cleared so repeated reports do not stack on the map.
		removeMaker();
		// garante que o mapa ainda existe
		if (mapa == null)
			finish();			
		ArrayList<RelatorioPosicaoBean> lista = relatorioBean.getListaPosicao();
		if(lista != null && lista.size() != 0){
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			PolylineOptions options = new PolylineOptions();
			// Each point is added both to the polyline and to the bounds, so the camera frame
			// covers the whole drawn route.
			for (RelatorioPosicaoBean posicaoIntemerario : lista) {			   
				LatLng ponto = new LatLng(posicaoIntemerario.getLatitude(), posicaoIntemerario.getLongitude());
				options.add(ponto);
				bounds.include(ponto);
			}
			options.width(2).color(Color.RED).geodesic(true);		 
			mapaLinhaTrajeto = mapa.addPolyline(options);	 
			RelatorioPosicaoBean ultimaPos = lista.get(lista.size() - 1);	 
			// The first list entry is taken as the start and the last as the end, so the list must
			// be in travel order.
			addMakerInicio(lista.get(0));
			addMakerFim(ultimaPos);
			
			// Seta o tamanho inicial tamanho do mapa
			cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(),18);
			mapa.moveCamera(cameraUpdate);
		}else{
			System.out.println("lista null");
		}
	}
	
	//Metodo que insere o icone e posicionamento do inicio do trajeto
	public void addMakerInicio(RelatorioPosicaoBean posicao){
		LatLng myPosicao = new LatLng(posicao.getLatitude(), posicao.getLongitude());		
		MarkerOptions marker  = new MarkerOptions();
		marker.position(myPosicao);			
		marker.title(bean.getPlaca());
		markerInicio = mapa.addMarker(marker);
		// The vehicle icon string is reused as an image request: its MONITORAMENTO part becomes
		// ROTA and a position flag is added. If the image fails to load, the marker keeps the
		// default pin.
		String icone = bean.getIcone().replace("MONITORAMENTO", "ROTA");
		icone = icone+"&posicao=PRIMEIRO";
		try{
		byte[] byteicone = LogicaService.getInstance().getImagem(icone).getImagem();
		markerInicio.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeByteArray(byteicone, 0, byteicone.length)));
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Restores the full-route framing and drops the single-point marker left by setZoom; the start
	 * and end markers stay.
	 */
	public void setaZoomOriginal() {
		if(markerPosicao != null){			
			markerPosicao.remove();
			markerPosicao = null;
		}
		if (cameraUpdate != null)
			mapa.moveCamera(cameraUpdate);
		
	}	

	/**
	 * Zooms the map to one point of the route or to one stop and marks it with an icon fetched
	 * from the server. If the camera is already centered exactly on that point, the saved
	 * full-route framing is applied instead and no marker is added.
	 */
	public void setZoom(double latitude,double longitude,String montaIcones,boolean paradas) {		
		CameraPosition posicaoMapa =  mapa.getCameraPosition();
		LatLng mapaPosicao = posicaoMapa.target;
		
		if(mapaPosicao == null){
			return;			
		}
		
		String img = "";
		String iconeVeiculo = bean.getIcone();
		// Stops use the route icon with the PARADA flag. Route points swap the ignition word for
		// montaIcones. DESLIGADA is checked first because it contains LIGADA, and replacing LIGADA
		// in it would leave DES in front of the new text.
		if(paradas){
			img = iconeVeiculo.replace("MONITORAMENTO", "ROTA")+"&posicao=PARADA";
		}else{
			img = iconeVeiculo.contains("DESLIGADA") ? iconeVeiculo.replace("DESLIGADA", montaIcones):iconeVeiculo.replace("LIGADA", montaIcones);
		}
		try{
			// Only one point marker exists at a time; the previous one is removed before a new one
			// may be added.
			if(markerPosicao != null){
				markerPosicao.remove();
				markerPosicao = null;
			}
		}catch(Exception e){}
		
		
		// Coordinates are compared with exact double equality, so a point only counts as already
		// shown if it matches the camera target bit for bit.
		if (mapaPosicao.latitude == latitude && mapaPosicao.longitude  == longitude)
			mapa.moveCamera(cameraUpdate);
		else {						
			LatLng myPosicao = new LatLng(latitude,longitude);		
			MarkerOptions marker  = new MarkerOptions();		
			
			marker.position(myPosicao);	
			marker.title(bean.getPlaca());		
			markerPosicao = mapa.addMarker(marker);
			try{
				byte[] icone = LogicaService.getInstance().getImagem(img).getImagem();
				markerPosicao.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeByteArray(icone, 0, icone.length)));
			}catch(Exception e){e.printStackTrace();}
			// Zoom level 20 is much closer than the route framing, showing the street around the
			// chosen point.
			mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosicao, 20));
		}
	}




	//Metodo que insere o icone e posicionamento do fim do trajeto
	public void addMakerFim(RelatorioPosicaoBean posicao){
		LatLng myPosicao = new LatLng(posicao.getLatitude(), posicao.getLongitude());		
		MarkerOptions marker  = new MarkerOptions();
		marker.position(myPosicao);			
		marker.title(bean.getPlaca());
		markerFim = mapa.addMarker(marker);
		// Same icon rule as addMakerInicio, with the ULTIMO flag for the last point.
		String icone = bean.getIcone().replace("MONITORAMENTO", "ROTA");
		icone = icone+"&posicao=ULTIMO";
		try{
		byte[] byteicone = LogicaService.getInstance().getImagem(icone).getImagem();
		markerFim.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeByteArray(byteicone, 0, byteicone.length)));
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Removes only the route line and the start and end markers; the single-point marker from
	 * setZoom is handled by setaZoomOriginal and setZoom.
	 */
	public void removeMaker(){
		if(mapaLinhaTrajeto != null){
			mapaLinhaTrajeto.remove();
			mapaLinhaTrajeto = null;
		}
		if(markerInicio != null){
			try{markerInicio.remove();}catch(Exception e){}
			markerInicio = null;
		}
		if(markerFim != null){
			try{markerFim.remove();}catch(Exception e){}
			markerFim = null;
		}
	}
	
    private void verificaTab(int posicao) {    	
    	// Before the first report arrives, switching tabs does nothing.
    	if (relatorioBean == null)
    		return;
    	switch (posicao) {
		case 0:
			setaZoomOriginal();
			abaResumoFragment.atualizaTab(relatorioBean.getResumo());
			break;
		case 1:
			abaPercursoFragment.atualizaTab(relatorioBean.getListaPosicao());
			break;
		case 2:
			abaParadaFragment.atualizaTab(relatorioBean.getListaParada());
			break;
		default:
			// Only reached for positions other than the three tabs added in onPostCreate.
			atualizaPosicao();
			break;
		}
    }

	public VeiculoBean getVeiculoBean() {
		return this.bean;
	}
	
	public void showProgress(final boolean show) {
        // A partir do Honeycomb MR2 a exibicao da view e animada
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE: View.GONE);
                }
            });
        } else {
            // As exibições antigas só podem ser usadas para mostrar ou ocultar uma visão ...
            mProgressView.setVisibility(show ? View.VISIBLE:View.GONE);
        }
    }
    
    /**
     * Turns one day into a range from 00:00:00.000 to 23:59:59.000 of that day. For example, a
     * time of 14:35 on any day gives that day's midnight and 23:59:59. The request is only sent
     * when either end differs from the last requested range, so picking the same day twice does
     * nothing.
     */
    public void processaRelatorio(final Date dataAtual) {
    	// transforma a data em um calendario
    	Calendar cInicio = Calendar.getInstance();
    	cInicio.setTime(dataAtual);
    	// Setting DATE to its own value leaves the day unchanged; only the time fields below
    	// change the result.
    	cInicio.set(Calendar.DATE, cInicio.get(Calendar.DATE));
    	cInicio.set(Calendar.HOUR_OF_DAY, 00);
    	cInicio.set(Calendar.MINUTE, 00);
    	cInicio.set(Calendar.SECOND, 00);
    	cInicio.set(Calendar.MILLISECOND, 0);
    	
    	// transforma a data em um date usando um calendario
    	Date dataInicio = cInicio.getTime();
    	
    	// transforma a data em um calendario
    	Calendar cFim = Calendar.getInstance();
    	cFim.setTime(dataAtual);
    	
    	cFim.set(Calendar.DATE, cFim.get(Calendar.DATE));
    	cFim.set(Calendar.HOUR_OF_DAY, 23);
    	cFim.set(Calendar.MINUTE, 59);
    	cFim.set(Calendar.SECOND, 59);
    	cFim.set(Calendar.MILLISECOND, 0);
    	
    	// transforma a data em um date usando um calendario   
    	Date dataFim = cFim.getTime();
    	
    	System.out.println(dataInicio.toString());
    	System.out.println(dataAtualInicio.toString());
    	System.out.println(dataInicio.compareTo(dataAtualInicio));
    	
    	System.out.println(dataFim.toString());
    	System.out.println(dataAtualFim.toString());
    	System.out.println(dataFim.compareTo(dataAtualFim));

    	// The stored range is updated before the task runs, so a failed request still blocks a
    	// repeat of the same range until another range is chosen.
    	if(dataInicio.compareTo(dataAtualInicio) != 0 || dataFim.compareTo(dataAtualFim) != 0){
    		dataAtualInicio = dataInicio;
    		dataAtualFim = dataFim;
    		TrajetoVeiculoTask mTrajetoTask = new TrajetoVeiculoTask(this, dataInicio, dataFim);
    		mTrajetoTask.execute((Void) null);
    	}
	}
    
    /**
     * Same duplicate check as the single-day version, but the given dates are used as they are,
     * without being moved to the start and end of a day.
     */
    public void processaRelatorio(final Date dataInicio, final Date dataFim) {    	
    	if(dataInicio.compareTo(dataAtualInicio) != 0 || dataFim.compareTo(dataAtualFim) != 0){
    		dataAtualInicio = dataInicio;
    		dataAtualFim = dataFim;
    		TrajetoVeiculoTask mTrajetoTask = new TrajetoVeiculoTask(this, dataInicio, dataFim);
    		mTrajetoTask.execute((Void) null);
    	 }
	}
    
    /**
     * Inner class, so it reads the outer bean and writes the outer relatorioBean directly; the
     * activity passed in is used only to toggle the progress view.
     */
    public class TrajetoVeiculoTask extends AsyncTask<Void, Void, Boolean> {

        private TrajetoActivity trajetoActivity;
        private Date dataInicio;
        private Date dataFim;
        /**
         * Filled in the background and read in onPostExecute; it stays null when the request
         * throws.
         */
        private RespTrajeto respTrajeto;

        TrajetoVeiculoTask(TrajetoActivity activity, Date dataInicio, Date dataFim) {
        	trajetoActivity = activity;
        	this.dataInicio = dataInicio;
        	this.dataFim = dataFim;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            
        	try {
        		
        		// The progress view may only be changed on the UI thread, so showing it is posted
        		// there from the worker.
        		trajetoActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	trajetoActivity.showProgress(true);
                    }
                });
        		
                // Day, month and year run straight into hour and minute with no separator, and
                // seconds are dropped, so the range end of 23:59:59 goes out as 23:59.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyyHH:mm");
				
				// Reloads url and token from stored parameters in case the service has lost them
				// since onCreate.
				if (LogicaService.getInstance().getToken() == null){
					ParametroDAO parametroDAO = new ParametroDAO(getApplicationContext());
					ParametroTbl parametro = parametroDAO.getParametro();
					if (parametro != null) {
						LogicaService.getInstance().setUrl(parametro.getUrl());
						LogicaService.getInstance().setToken(parametro.getToken());
					}
				}
				
				//faz a requisicao
				respTrajeto = LogicaService.getInstance().trajeto(bean.getId(), sdf.format(dataInicio), sdf.format(dataFim));	        

            } catch (Exception e) {
            	try{
	    			DialogConfirmFragment dialogFragment = new DialogConfirmFragment("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.");
	    			dialogFragment.show(getSupportFragmentManager(), "Aviso");	
	    			e.printStackTrace();
            	}catch(Exception ex){}
    			// A failed request returns false, but onPostExecute does not read this flag; it
    			// relies on respTrajeto being null.
    			return false;
    		}
           
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        	// Only a response that carries a report replaces relatorioBean; otherwise the
        	// previously shown route stays.
        	if (respTrajeto != null && respTrajeto.getRelatorio() != null) {
				relatorioBean = respTrajeto.getRelatorio();
				atualizaPosicao();				
			}
        	
            // Esconde o progresso de spinner
        	trajetoActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	trajetoActivity.showProgress(false);
                }
            });
        }

        @Override
        protected void onCancelled() {
        	// A cancelled task never reaches onPostExecute, so the spinner is hidden here as well.
        	trajetoActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	trajetoActivity.showProgress(false);
                }
            });
        }
    }
}
