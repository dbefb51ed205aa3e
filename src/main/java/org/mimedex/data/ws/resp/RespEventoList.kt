/*
 * Pairs a count, default 0, with a nullable EventoBean list.
 */
package org.mimedex.data.ws.resp

import org.mimedex.data.bean.EventoBean

class RespEventoList {
    var quantidadeTotal = 0
    var lista: ArrayList<EventoBean>? = null
}
