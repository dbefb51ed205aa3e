/*
 * Mutable reply holder whose Boolean flags start false and whose text fields and message list
 * start null.
 */
package org.mimedex.data.ws.resp

import org.mimedex.data.bean.AplicativoMensagemBean

class RespAuthBean {
    var logado: Boolean = false
    var usuarioLogado: String? = null
    var mensagem: String? = null
    var token: String? = null
    var url: String? = null
    var permissaoAlerta: Boolean = false
    var permissaoComando: Boolean = false
    var permissaoBase: Boolean = false
    var usuarioCliente: Boolean = false

    var listaAplicativoMensagem: List<AplicativoMensagemBean>? = null
}
