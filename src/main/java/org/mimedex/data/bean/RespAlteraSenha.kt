/*
 * Holds a three-field reply with login and success flags and an optional message.
 */
package org.mimedex.data.bean

class RespAlteraSenha {
    var logado: Boolean = false
    var sucesso: Boolean = false
    var mensagem: String? = null
}
