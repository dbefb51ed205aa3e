/*
 * Flag, count and nullable TelemetriaBean list, defaulting to false, 0 and null.
 */
package org.mimedex.data.ws.resp

import org.mimedex.data.bean.TelemetriaBean

class RespListaTelemetria {
    var logado: Boolean = false
    var quantidadeTotal: Int = 0
    var lista: ArrayList<TelemetriaBean>? = null
}
