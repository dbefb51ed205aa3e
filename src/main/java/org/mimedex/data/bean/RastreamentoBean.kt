/*
 * Holds one tracking position as nullable mutable fields, and can join its address parts into one
 * line. It is Serializable, so every field type must stay serializable too.
 */
package org.mimedex.data.bean

import java.io.Serializable

class RastreamentoBean : Serializable {

    var equipamentoDataEnvio: String? = null
    var sateliteNumero: Double? = null
    var ultimaTransmissao: String? = null
    var precisao: String? = null
    var voltagem: Double? = null
    var voltagemBateriaBackup: Double? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var velocidade: Int? = null
    var endereco: String? = null
    var numero: String? = null
    var bairro: String? = null
    var cidade: String? = null
    var estado: String? = null
    var direcao: String? = null
    var ignicao: String? = null

    /**
     * Appends endereco, numero, bairro, cidade and estado in that order and skips any that are
     * null. Each part after endereco gets a leading space, so a null endereco with numero "12"
     * gives " 12". If all five are null, the result is an empty string.
     */
    fun getEnderecoCompleto(): String {
        var endereco = ""

        if (this.endereco != null) {
            endereco = this.endereco!!
        }

        if (this.numero != null) {
            endereco += " " + this.numero
        }

        if (this.bairro != null) {
            endereco += " " + this.bairro
        }

        if (this.cidade != null) {
            endereco += " " + this.cidade
        }

        if (this.estado != null) {
            endereco += " " + this.estado
        }

        return endereco
    }
}
