/*
 * Holds one position entry of a report, with time, vehicle, ignition, speed, coordinates, split
 * address and battery readings. Numbers default to zero and strings to null, and any field can
 * still be set to null.
 */
package org.mimedex.data.bean

class RelatorioPosicaoBean {
    var id: Int? = 0
    var data: String? = null
    var placa: String? = null
    var veiculoId: Int? = 0
    var ignicao: String? = null
    var velocidade: Double? = 0.0
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    var direcao: String? = null
    var enderecoEndereco: String? = null
    var enderecoNumero: String? = null
    var enderecoBairro: String? = null
    var enderecoCidade: String? = null
    var enderecoEstado: String? = null
    var bateria: Double? = 0.0
    var bateriaEquipamento: Double? = 0.0
    var equipamentoId: Int? = 0
    var equipamentoCodigo: String? = null
}
