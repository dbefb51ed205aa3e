package org.mimedex.data.bean

import java.io.Serializable

/**
 * Serializable, so it can travel in an intent as bytes; tipo 1 is ignition, 2 a fence and 3 a
 * speed limit.
 */
class TelemetriaBean : Serializable {
    var id: Int = 0
    var nome: String? = null
    var ativo: Boolean = false
    /**
     * 0 until set, which matches none of the three kinds.
     */
    var tipo: Int = 0
}
