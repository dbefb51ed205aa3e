/*
 * Both properties are nullable and start null, including the count.
 */
package org.mimedex.data.ws.resp

import org.mimedex.data.bean.AplicativoMensagemBean

class RespStatusBean {
    var quantidadeSemComunicar: Int? = null
    var listaAplicativoMensagem: List<AplicativoMensagemBean>? = null
}
