/*
 * Holds a report's summary totals. Every field stays null until it is assigned.
 */
package org.mimedex.data.bean

class RelatorioResumoBean {

    var distanciaTotal: Double? = null
    var velocidadeMedia: Double? = null
    var velocidadeMaxima: Double? = null
    var tempoIgnicaoLigada: String? = null
    var tempoMotorOcioso: String? = null

}
