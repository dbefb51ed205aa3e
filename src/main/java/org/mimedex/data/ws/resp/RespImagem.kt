package org.mimedex.data.ws.resp

/**
 * Image bytes answered by the server; null when the request failed.
 */
class RespImagem {
    /**
     * Nullable, so every reader tests it before decoding.
     */
    var imagem: ByteArray? = null
}
