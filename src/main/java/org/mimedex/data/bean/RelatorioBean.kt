/*
 * Groups a report's position list, stop list and summary. Each stays null until it is set.
 */
package org.mimedex.data.bean

import java.util.ArrayList

class RelatorioBean {

    var listaPosicao: ArrayList<RelatorioPosicaoBean>? = null
    var listaParada: ArrayList<RelatorioParadaBean>? = null
    var resumo: RelatorioResumoBean? = null

}
