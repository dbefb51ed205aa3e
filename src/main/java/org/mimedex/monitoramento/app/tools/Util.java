/*
 * A process-wide helper reached through a lazily created singleton. It holds screen size, a
 * notification waiting to be shown, the monitored vehicle id and a one-shot flag for the location
 * prompt. It also converts objects to and from bytes with Java serialization and clears the app's
 * data. It reads the last GPS fix and asks for fine location permission at most once per instance.
 * Finally, it fills a ParametroTbl with server-supplied messages and fallback texts.
 */
package org.mimedex.monitoramento.app.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.mimedex.data.bean.AplicativoMensagemBean;
import org.mimedex.data.bean.NotificacaoBean;
import org.mimedex.data.db.domain.ParametroTbl;

public class Util {

    private int width;
    private int heigth;

    /**
     * A null value means no notification is pending.
     */
    private NotificacaoBean mensagemExibir = null;
    /**
     * Stays 0 until a caller sets a vehicle.
     */
    private int veiculoMonitorandoId = 0;
    private static Util util;
    /**
     * Set after the first check whether or not the dialog was shown, so later calls never prompt
     * again in this process.
     */
    private boolean notificadoPermissao = false;

    public static Util getInstance() {

        if (util == null)
            util = new Util();

        return util;
    }

    /**
     * The object must be Serializable; any failure, such as NotSerializableException, is printed
     * and null is returned.
     */
    public byte[] serialize(Object obj) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(obj);
            return b.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on any failure: null or corrupt bytes, or a class that cannot be resolved. The
     * caller must cast the result.
     */
    public Object deserialize(byte[] bytes) {
        try {
            ByteArrayInputStream b = new ByteArrayInputStream(bytes);
            ObjectInputStream o = new ObjectInputStream(b);
            return o.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeigth() {
        return heigth;
    }

    public void setHeigth(int heigth) {
        this.heigth = heigth;
    }

    public NotificacaoBean getMensagemExibir() {
        return mensagemExibir;
    }

    public void setMensagemExibir(NotificacaoBean mensagemExibir) {
        this.mensagemExibir = mensagemExibir;
    }

    public int getVeiculoMonitorandoId() {
        return veiculoMonitorandoId;
    }

    public void setVeiculoMonitorandoId(int veiculoMonitorandoId) {
        this.veiculoMonitorandoId = veiculoMonitorandoId;
    }

    public void clearAppData(Activity activity) {
        try {
            // From API 19, ActivityManager.clearApplicationUserData is used; older versions run
            // the "pm clear" shell command for this package.
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
            } else {
                String packageName = activity.getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear "+packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Location getLocation(Context context){
        try {

            // Only fine location is checked, so without it the method returns null even if coarse
            // access is granted.
            boolean permition = ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if(permition) {

                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                // getLastKnownLocation returns only the cached GPS fix and does not request a new
                // one, so it can be null right after boot or when GPS has not run.
                if (locationManager != null)
                    return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

        } catch (Exception ex) {
            System.out.println("Erro ao obter o location:");
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * The context must be one that can host an AlertDialog, and param must not be null because its
     * location message is read. The permission result reaches act with request code 99.
     */
    public void verificaPermissaoDeLocalizacao(Context context, Activity act, ParametroTbl param) {

        if (!notificadoPermissao) {

            boolean permition = ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (!permition) {

                AlertDialog.Builder dlg = new AlertDialog.Builder(context)
                        .setMessage(param.getMensagemExibicaoLocalizacao())
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(act, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 99);

                            }
                        });

                dlg.create().show();
            }

            notificadoPermissao = true;
        }


    }


    /**
     * Maps server message codes onto param and then fills defaults, mutating and returning the
     * same instance; a null param is returned as is. Unknown codes are ignored, and a repeated
     * code overwrites the earlier value.
     */
    public ParametroTbl carregaMensagemLocalizacao(ParametroTbl param, List<AplicativoMensagemBean> lstMensagens){

        if (param == null)
            return param;
                
        if(lstMensagens != null) {
            for (AplicativoMensagemBean item : lstMensagens) {

                switch (item.getCodigo()) {
                    case "SC01":
                        param.setMensagemExibicaoVeiculoSemComunicarHora(item.getMensagem());
                        break;
                    case "SC02":
                        param.setMensagemExibicaoVeiculoSemComunicarDia(item.getMensagem());
                        break;
                    case "SL01":
                        param.setMensagemExibicaoLocalizacao(item.getMensagem());
                        break;
                    // A non-null contract text resets acceptance to false, so the new contract
                    // must be accepted again.
                    case "LGPDP":
                        if (item.getMensagem() != null) {
                            param.setLGPDAceite(false);
                            param.setContratoLGPD(item.getMensagem());
                        }
                        break;
                    case "INICIO":

                        if (item.getMensagem() != null) {

                            param.setMensagemInicioNaoExibir(false);
                            param.setMensagemInicioVisualizado(false);
                            param.setMensagemInicioVisualizadoQuantidade(0);
                            // The hide limit comes from the item, and 0 is raised to 1. For
                            // example, exibicaoSemOcultacao 0 gives a limit of 1, while 3 stays 3.
                            param.setMensagemInicioVisualizadoLimiteOcultar(item.getExibicaoSemOcultacao());

                            if(param.getMensagemInicioVisualizadoLimiteOcultar() == 0)
                                param.setMensagemInicioVisualizadoLimiteOcultar(1);

                            param.setMensagemExibicaoInicio(item.getMensagem());
                        }

                        break;
                }

            }
        }

        // No start message means it is hidden; otherwise, unless hiding was chosen, it is marked
        // unviewed so it shows again.
        if(param.getMensagemExibicaoInicio() == null)
            param.setMensagemInicioNaoExibir(true);
        else if(!param.isMensagemInicioNaoExibir()) {
            param.setMensagemInicioVisualizado(false);
        }

        // These two fallbacks contain #hora and #dia tokens and apply only on null, whereas the
        // location and connection-error fallbacks below also replace an empty string.
        if(param.getMensagemExibicaoVeiculoSemComunicarHora() == null)
            param.setMensagemExibicaoVeiculoSemComunicarHora("O seu veiculo está a #hora hora(s) sem enviar uma posição. Caso o tempo aumente será necessario realizar uma manuteção. ");

        if(param.getMensagemExibicaoVeiculoSemComunicarDia() == null)
            param.setMensagemExibicaoVeiculoSemComunicarDia("O seu veiculo está a #dia dia(s) sem enviar uma posição. Entre em contato com sua central de monitoramento para agendar uma manutenção");

        if(param.getMensagemExibicaoLocalizacao() == null || param.getMensagemExibicaoLocalizacao().equals(""))
            param.setMensagemExibicaoLocalizacao("Para um experiencia melhor do aplicativo com o veiculo o aplicativo precisa ter acesso a localização do seu aparelho, habilite a localização permitindo o tempo todo");

        if(param.getMensagemExibicaoErroConexao() == null || param.getMensagemExibicaoErroConexao().equals(""))
            param.setMensagemExibicaoErroConexao("Não foi possivel conectar ao servidor. Verifique sua internet e tente novamente.");

        return param;
    }
}
