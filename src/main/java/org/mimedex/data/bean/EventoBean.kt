package org.mimedex.data.bean

/**
 * One alert event of a vehicle; critico marks the events that need attention.
 */
class EventoBean {
    var id: Int = 0
    var alerta: String? = null
    var critico: Boolean = false
    /**
     * Kept as text; nothing here parses or checks it.
     */
    var data: String? = null
    var cliente: String? = null
    /**
     * 0 until set, like every Int here.
     */
    var veiculoId: Int = 0
    var veiculo: String? = null
    var veiculoPlaca: String? = null
    var historico: String? = null
    var tempo: String? = null
}
