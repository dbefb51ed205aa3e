package org.mimedex.data.bean

import java.io.Serializable

/**
 * Serializable, so it can travel in an intent as bytes; a veiculoId of 0 means the notification
 * has no vehicle.
 */
class NotificacaoBean : Serializable {
    var data: String? = null
    var mensagem: String? = null
    var veiculoId: Int = 0
    /**
     * cercaId and alertaId are also 0 until set.
     */
    var cercaId: Int = 0
    var alertaId: Int = 0
}
