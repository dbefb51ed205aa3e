/*
 * Handles push messages by turning a notification's body and its optional veiculoId, alertaId and
 * cercaId data fields into a NotificacaoBean. The bean is serialized with Util and opened in
 * DialogMensagemEventoActivity as the byte-array extra "mensagemBean". When the messaging token is
 * renewed, it registers the new token with the shared LogicaService along with the last known
 * position and speed. The other callbacks only log to standard output.
 */
package org.mimedex.monitoramento.app.service;

import android.content.Intent;
import android.location.Location;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.mimedex.data.bean.NotificacaoBean;
import org.mimedex.data.ws.LogicaService;
import org.mimedex.monitoramento.app.dialogs.DialogMensagemEventoActivity;
import org.mimedex.monitoramento.app.tools.Util;

public class NotificacaoService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        NotificacaoBean notificacaoBean = new NotificacaoBean();

        try {
            // For a data-only message getNotification() returns null, so this line throws, the
            // outer catch logs it and no dialog opens.
            String message = remoteMessage.getNotification().getBody();

            try {
                // A missing key yields null and a non-numeric value fails to parse; both throw and
                // are ignored, so the bean field keeps its default. For example "42" sets 42,
                // while "abc" leaves it unset.
                int veiculoId = Integer.parseInt(remoteMessage.getData().get("veiculoId"));
                notificacaoBean.setVeiculoId(veiculoId);
            } catch (Exception ignored) {
            }

            try {
                int alertaId = Integer.parseInt(remoteMessage.getData().get("alertaId"));
                notificacaoBean.setAlertaId(alertaId);
            } catch (Exception ignored) {
            }

            try {
                int cercaId = Integer.parseInt(remoteMessage.getData().get("cercaId"));
                notificacaoBean.setCercaId(cercaId);
            } catch (Exception ignored) {
            }


            notificacaoBean.setMensagem(message);

            // The activity is launched from the application context because the service has no
            // activity of its own.
            Intent intent = new Intent(this.getApplicationContext(), DialogMensagemEventoActivity.class);
            // starting an activity from a non-activity context requires a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Util.serialize returns null if it fails, and the extra is then put with a null
            // array; Util.deserialize is the counterpart for reading it back.
            byte[] byteMensagem = Util.getInstance().serialize(notificacaoBean);
            intent.putExtra("mensagemBean", byteMensagem);
            this.getApplicationContext().startActivity(intent);


        } catch (Exception ex){
            System.out.println("Mensagem: erro");
            ex.printStackTrace();
        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        try {
            // Zeros stand for "no position" when permission is missing or no GPS fix is cached.
            double latitude = 0d;
            double longitude = 0d;
            double velocidade = 0d;

            Location location = Util.getInstance().getLocation(this.getApplicationContext());

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                velocidade = location.getSpeed();
            }

            try {
                // Its own try block lets a failed registration log under a distinct label,
                // separate from failures while reading the location.
                LogicaService.getInstance().setTokenPush(s, latitude, longitude, velocidade);
            } catch (Exception ex) {
                System.out.println("Novo token erro:");
                ex.printStackTrace();
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        System.out.println("Mensagem: deleted");
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        System.out.println("Mensagem: sent");
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        System.out.println("Mensagem: Send  ERRROR");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("Mensagem: serviço criado");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        System.out.println("Mensagem: serviço removido");
    }

}
