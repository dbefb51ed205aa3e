/*
 * Asks the user to confirm turning one telemetry notification on or off for a vehicle, and on OK
 * sends that change to the server. The telemetry's getAtivo flag picks both the dialog text and
 * whether TelemetriaTask calls removeTelemetria or addTelemetria on the LogicaService singleton.
 * While the task runs, progress is shown through the host VeiculoActivity, if one was given. On
 * success the server's message is shown in a DialogConfirmFragment, and whichever parent view was
 * passed in is refreshed.
 */
package org.mimedex.monitoramento.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.mimedex.data.bean.TelemetriaBean;
import org.mimedex.data.bean.VeiculoBean;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.data.ws.resp.RespTelemetria;
import org.mimedex.monitoramento.app.activity.VeiculoActivity;
import org.mimedex.monitoramento.app.fragments.ListaVeiculoFragment;
import org.mimedex.monitoramento.app.fragments.view.veiculo.VeiculoAbaTelemetriaFragment;

public class DialogTelemetriaFragment extends DialogFragment {

  private TelemetriaBean telemetriaBean = null;
  private VeiculoBean veiculoBean = null;
  private ParametroTbl parametro = null;
  private FragmentManager fragmentManager = null;
  private VeiculoActivity veiculoActivity = null;
  private VeiculoAbaTelemetriaFragment telemetriaFragment = null;
  private ListaVeiculoFragment listaVeiculoFragment = null;

  /**
   * Any collaborator may be null, and a null one turns off that side effect. When an activity is
   * passed, its own vehicle replaces the veiculoBean argument.
   */
  public DialogTelemetriaFragment(TelemetriaBean telemetriaBean, VeiculoBean veiculoBean,
                                  ParametroTbl parametro, FragmentManager fragmentManager,
                                  VeiculoActivity veiculoActivity, ListaVeiculoFragment listaVeiculoFragment,
                                  VeiculoAbaTelemetriaFragment telemetriaFragment){
    this.telemetriaBean = telemetriaBean;
    this.parametro = parametro;
    this.veiculoBean = veiculoBean ;
    this.fragmentManager = fragmentManager;
    this.telemetriaFragment = telemetriaFragment;
    if(veiculoActivity != null){
      this.veiculoActivity = veiculoActivity;
      this.veiculoBean = veiculoActivity.getVeiculoBean();
    }
    this.listaVeiculoFragment = listaVeiculoFragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // An inactive telemetry asks to enable it; an active one asks to confirm its removal. The same
    // flag picks the server call in doInBackground.
    String texto = "Deseja ativar a notificação de "+telemetriaBean.getNome()+" para "+veiculoBean.getPlaca();
    if(telemetriaBean.getAtivo()){
      texto = "Confirma a remoção da notificação de "+telemetriaBean.getNome()+" para "+veiculoBean.getPlaca();
    }
    builder.setMessage(texto);
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        new TelemetriaTask(veiculoBean.getId(), telemetriaBean).execute((Void) null);
      }
    });
    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
      }
    });
    // Create the AlertDialog object and return it
    return builder.create();
  }

  /**
   * Performs the server call off the UI thread. The result is true whenever no exception was
   * thrown, even if resp came back null, and resp is kept for onPostExecute.
   */
  public class TelemetriaTask extends AsyncTask<Void, Void, Boolean> {

    private int veiculoId = 0;
    private RespTelemetria resp = null;
    private TelemetriaBean telemetriaBean = null;

    TelemetriaTask(int veiculoId, TelemetriaBean telemetriaBean){
      this.veiculoId = veiculoId;
      this.telemetriaBean = telemetriaBean;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try{
        showProgress(true);
        // The service is given a URL and token from parametro only while it holds no token yet, so
        // parametro must be non-null on that first call.
        if(LogicaService.getInstance().getToken() == null){
          LogicaService.getInstance().setUrl(parametro.getUrl());
          LogicaService.getInstance().setToken(parametro.getToken());
        }
        if(telemetriaBean.getAtivo()) {
          resp = LogicaService.getInstance().removeTelemetria(veiculoBean.getId(), telemetriaBean.getTipo());
        }else{
          // Adding sends the vehicle's last known position, its speed truncated to an int, and a
          // fixed 0.7. The map activity sends that same value for its default 70 m radius.
          resp = LogicaService.getInstance().addTelemetria(veiculoBean.getId(), telemetriaBean.getTipo(),
                  veiculoBean.getUltimaPosicao().getLatitude(),
                  veiculoBean.getUltimaPosicao().getLongitude(),
                  veiculoBean.getUltimaPosicao().getVelocidade().intValue(), 0.7, null);
        }
      }catch(Exception e){
        e.printStackTrace();
        return false;
      }
      return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      showProgress(false);
      if(success) {
        if(resp != null) {
          try {
            DialogConfirmFragment dialog = new DialogConfirmFragment(resp.getMensagem());
            dialog.show(fragmentManager, "Confirma telemetria");
          }catch(Exception e){}
        }
        atualizaPai();
      }
    }

    @Override
    protected void onCancelled() {
      showProgress(false);
      atualizaPai();
    }
  }

  /**
   * doInBackground calls this from a worker thread, so the visibility change is posted to the
   * activity's UI thread. Without an activity nothing is shown.
   */
  private void showProgress(final boolean exibir) {
    if(veiculoActivity != null){
      veiculoActivity.runOnUiThread(new Runnable() {
        public void run() {
          veiculoActivity.showProgress(exibir);
        }
      });
    }
  }

  /**
   * The telemetry tab takes precedence; the vehicle list is reloaded only when no tab was given.
   */
  private void atualizaPai(){
    if(telemetriaFragment != null){
      telemetriaFragment.verificaTelemetria();
    }else{
      if(listaVeiculoFragment != null){
        listaVeiculoFragment.lista();
      }
    }
  }
}
