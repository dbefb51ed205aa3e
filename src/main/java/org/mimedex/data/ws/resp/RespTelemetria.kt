/*
 * Mutable success flag and message, defaulting to false and null.
 */
package org.mimedex.data.ws.resp

class RespTelemetria {
    var sucesso: Boolean = false
    var mensagem: String? = null
}
