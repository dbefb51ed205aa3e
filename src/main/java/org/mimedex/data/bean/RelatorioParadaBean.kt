/*
 * Holds one stop entry of a report, with start and end times, duration, split address fields,
 * coordinates, vehicle and equipment ids, and battery readings. Numeric fields start at zero
 * instead of null but remain nullable.
 */
package org.mimedex.data.bean

class RelatorioParadaBean {
    var id: Int? = 0
    var dataInicio: String? = null
    var dataFim: String? = null
    var tempo: String? = null
    var direcao: String? = null
    var enderecoEndereco: String? = null
    var enderecoNumero: String? = null
    var enderecoBairro: String? = null
    var enderecoCidade: String? = null
    var enderecoEstado: String? = null
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    var placa: String? = null
    var veiculoId: Int? = 0
    var data: String? = null
    var velocidade: Double? = 0.0
    var bateria: Double? = 0.0
    var bateriaEquipamento: Double? = 0.0
    var equipamentoId: Int? = 0
    var equipamentoCodigo: String? = null

}
