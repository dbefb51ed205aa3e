/*
 * Pairs a vehicle count, default 0, with a nullable StatusComunicacaoBean list.
 */
package org.mimedex.data.ws.resp

import org.mimedex.data.bean.StatusComunicacaoBean

class RespStatusComunicacao {
    var quantidadeVeiculo = 0
    var lista: ArrayList<StatusComunicacaoBean>? = null
}
