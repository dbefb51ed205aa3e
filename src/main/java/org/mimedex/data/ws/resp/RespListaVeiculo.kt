/*
 * Flag, count and nullable VeiculoBean list, defaulting to false, 0 and null.
 */
package org.mimedex.data.ws.resp

import org.mimedex.data.bean.VeiculoBean

class RespListaVeiculo {
    var logado: Boolean = false
    var quantidadeTotal: Int = 0
    var lista: ArrayList<VeiculoBean>? = null
}
