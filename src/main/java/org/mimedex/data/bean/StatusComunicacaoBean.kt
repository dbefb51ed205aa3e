package org.mimedex.data.bean

/**
 * One group of vehicles by time since their last position; diferenca is null when there is no
 * earlier query to compare with.
 */
class StatusComunicacaoBean {
    var id: Int = 0
    var descricao: String? = null
    var diferenca: Int? = null
    var quantidadeAtual: Int = 0
    /**
     * An Int, so only whole percents, e.g. 33, not 33.3.
     */
    var percent: Int = 0
    var cor: String? = null
    var sinal: String? = null
}
