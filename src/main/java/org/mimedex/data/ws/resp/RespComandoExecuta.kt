/*
 * Mutable holder; defaults are false, null and 0 until assigned.
 */
package org.mimedex.data.ws.resp

class RespComandoExecuta {
    var logado: Boolean = false
    var mensagem: String? = null
    var veiculoId: Int = 0
}
