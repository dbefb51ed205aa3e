package org.mimedex.data.ws.resp

import org.mimedex.data.bean.RelatorioBean

/**
 * Mutable flag plus a nullable RelatorioBean, defaulting to false and null.
 */
class RespTrajeto {
    var logado: Boolean = false
    var relatorio: RelatorioBean? = null
}
