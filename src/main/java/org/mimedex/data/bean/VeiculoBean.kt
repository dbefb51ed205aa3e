/*
 * Holds one vehicle with its equipment, alert flags, transmission times, last known position and a
 * display name helper. It is Serializable, so the nested RastreamentoBean must stay serializable
 * as well.
 */
package org.mimedex.data.bean

import java.io.Serializable

class VeiculoBean : Serializable {

    var id: Int = 0
    var placa: String? = null
    var modelo: String? = null
    var marca: String? = null
    var cor: String? = null
    var equipamentoCodigo: String? = null
    var equipamentoModelo: String? = ""
    var equipamentoTelefone: String? = ""
    var anoModelo: Int? = null
    var alertaIgnicao: Boolean? = null
    var alertaAncora: Boolean? = null
    var permiteAlertaIgnicao: Boolean? = null
    var permiteAlertaAncora: Boolean? = null
    var ultimaPosicao: RastreamentoBean? = null
    var icone: String? = null
    var tempoTransmissaoLigado: Long? = null
    var tempoTransmissaoDesligado: Long? = null
    var clienteNome: String? = ""
    var condutorNome: String? = ""

    /**
     * Adds the brand only when it is longer than two characters. For example, marca "Abcd" with
     * modelo "Xy" gives "Abcd Xy", while marca "Ab" or a null marca returns just modelo, which can
     * itself be null.
     */
    fun getModeloCompleto(): String? {
        return if (marca != null && marca!!.length > 2) {
            marca + " " + modelo
        } else {
            modelo
        }
    }

}
