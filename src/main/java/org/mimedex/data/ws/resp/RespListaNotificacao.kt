/*
 * Pairs an Int count, default 0, with a nullable NotificacaoBean list.
 */
package org.mimedex.data.ws.resp

import org.mimedex.data.bean.NotificacaoBean

class RespListaNotificacao {
    var quantidadeTotal: Int = 0
    var lista: ArrayList<NotificacaoBean>? = null
}
