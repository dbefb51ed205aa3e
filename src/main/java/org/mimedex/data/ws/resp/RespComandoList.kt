/*
 * Pairs a count, default 0, with a nullable ComandoBean list.
 */
package org.mimedex.data.ws.resp

import org.mimedex.data.bean.ComandoBean

class RespComandoList {
    var logado: Boolean = false
    var quantidadeTotal = 0
    var lista: ArrayList<ComandoBean>? = null
}
