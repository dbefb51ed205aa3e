package org.mimedex.data.ws.resp

/**
 * Single nullable list of strings, null until it is assigned.
 */
class RespVerificaServidor {
    var servidores: ArrayList<String>? = null
}
