/*
 * Holds one command record as mutable fields, with no behavior of its own.
 */
package org.mimedex.data.bean

class ComandoBean {
    var id: Int = 0
    var comando: String? = null
    var modeloId: Int = 0
    var enviado: String? = null
    var recebido: String? = null
    var usuario: String? = null
}
