package org.mimedex.data.bean

//RESPOSTA VERIFICAÇÃO DE PAGAMENTO DE ADESÃO
class RespAdesaoPago {
    /**
     * True only when the joining-fee payment has been processed; false by default.
     */
    var processado: Boolean = false
}
