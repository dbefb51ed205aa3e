package org.mimedex.data.bean

//RESPOSTA VERIFICAÇÃO DE STATUS DAS ADESÕES
class RespAdesaoStatus {
    /**
     * clienteId is 0 and the flags are false until the reply fills them.
     */
    var cliente: String? = null
    var logado: Boolean = false
    var pago: Boolean = false
    var clienteId: Int = 0
    var quantidadeVeiculo: String? = null
}
