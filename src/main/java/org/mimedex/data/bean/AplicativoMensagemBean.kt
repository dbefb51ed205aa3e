package org.mimedex.data.bean

/**
 * One server message for the app, identified by codigo (INICIO, LGPDP, SC01, SC02, SL01);
 * exibicaoSemOcultacao is how many times it is shown before it can be hidden, 0 when not sent.
 */
class AplicativoMensagemBean {
    /**
     * Nullable, so a message may arrive without any of the listed codes.
     */
    var codigo: String? = null
    var mensagem: String? = null
    var exibicaoSemOcultacao: Int = 0
}
