/*
 * Client for one HTTP backend that reads and drives vehicle tracking data. Each call builds a
 * string-to-string form map, posts it through one shared PostRequest and copies the parsed
 * json-simple reply into response beans; json-simple gives whole numbers as Long and decimals as
 * Double, which is why the casts look the way they do. The process-wide instance holds url and
 * token. autentica finds the url through verificaServidor when none is set, and the login parsing
 * stores the token from the reply, so login must come before the other calls, which return null or
 * do nothing while url is null. Parse errors are caught, printed and turned into a null or partly
 * filled result, while errors raised by the HTTP call itself pass out of most methods.
 */
package org.mimedex.data.ws

import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.mimedex.data.bean.AplicativoMensagemBean
import org.mimedex.data.bean.ComandoBean
import org.mimedex.data.bean.EventoBean
import org.mimedex.data.bean.NotificacaoBean
import org.mimedex.data.bean.RastreamentoBean
import org.mimedex.data.bean.RelatorioBean
import org.mimedex.data.bean.RelatorioParadaBean
import org.mimedex.data.bean.RelatorioPosicaoBean
import org.mimedex.data.bean.RelatorioResumoBean
import org.mimedex.data.bean.RespAdesaoPago
import org.mimedex.data.bean.RespAdesaoStatus
import org.mimedex.data.bean.RespAlteraSenha
import org.mimedex.data.bean.StatusComunicacaoBean
import org.mimedex.data.bean.TelemetriaBean
import org.mimedex.data.bean.VeiculoBean
import org.mimedex.data.http.PostRequest
import org.mimedex.data.ws.resp.RespAuthBean
import org.mimedex.data.ws.resp.RespComandoExecuta
import org.mimedex.data.ws.resp.RespComandoList
import org.mimedex.data.ws.resp.RespEventoList
import org.mimedex.data.ws.resp.RespImagem
import org.mimedex.data.ws.resp.RespListaNotificacao
import org.mimedex.data.ws.resp.RespListaTelemetria
import org.mimedex.data.ws.resp.RespListaVeiculo
import org.mimedex.data.ws.resp.RespStatusBean
import org.mimedex.data.ws.resp.RespStatusComunicacao
import org.mimedex.data.ws.resp.RespTelemetria
import org.mimedex.data.ws.resp.RespTrajeto

class LogicaService {

    /**
     * One request helper for every call on this instance. It gives back the reply already parsed
     * into a JSONObject, or null.
     */
    private val request = PostRequest()
    /**
     * Base address for every endpoint. Each endpoint name is appended straight onto it with
     * nothing in between, so the stored value must already end where a path segment can follow. It
     * stays null until autentica finds it or a caller sets it, and every endpoint call checks it
     * first.
     */
    var url: String? = null
    /**
     * Session token sent as "token" with every call after login. toRespAuthBean replaces it
     * whenever a reply carries a new one.
     */
    var token: String? = null

    /**
     * A shared instance is created when the class loads. The constructor stays public, so a second
     * LogicaService would keep its own url and token, separate from this one.
     */
    companion object {
        val service = LogicaService()
        @JvmStatic
        fun getInstance() = service
    }

    /**
     * Finds the backend base address: it posts the credentials, and the optional "cliente", to a
     * discovery address and returns the first entry of the "servidores" array. For ["a", "b"] it
     * returns "a". An empty array gives null. A missing key or a non-string entry throws inside
     * the try and also gives null. A null reply gives null, and errors from the POST itself pass
     * out to the caller.
     */
    @Throws(Exception::class)
    fun verificaServidor(usuario: String, senha: String, ambiente: String?): String? {
        val map = HashMap<String, String>()
        map["usuario"] = usuario
        map["senha"] = senha
        if (ambiente != null) {
            map["cliente"] = ambiente
        }

        // The discovery address comes from the system property "mimedex.servidor" when it is set,
        // and from the built-in default otherwise. This lets it be changed without touching the
        // code.
        val obj = request.sendPostHttp(System.getProperty("mimedex.servidor", "https://srvenvio.example/bolt/app"), map)
        var retorno: String? = null

        if (obj != null) {
            try {
                val servidores = obj["servidores"] as JSONArray
                if (servidores.size > 0) retorno = servidores[0] as String
                // Clearing the parsed reply is safe here because retorno already holds the chosen
                // String.
                servidores.clear()

                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The map holds the plain password, and it is emptied before returning.
        map.clear()
        return retorno
    }

    /**
     * Checks whether the stored session is still valid. It posts only the token to the base url
     * itself, with no endpoint name appended. It returns null when url or token is missing, when
     * there is no reply, or when parsing fails. Through toRespAuthBean it may also replace the
     * stored token.
     */
    @Throws(Exception::class)
    fun verificaLogado(): RespAuthBean? {
        if (url == null) return null
        if (token == null) return null

        val map = HashMap<String, String>()
        map["token"] = token!!
        val obj = request.sendPostHttp(url!!, map)
        var retorno: RespAuthBean? = null

        if (obj != null) {
            retorno = toRespAuthBean(obj)
            obj.clear()
        }
        return retorno
    }

    /**
     * Builds the login result shared by verificaLogado and autentica. Any failed cast on a
     * required field, such as logado, the permissions or usuarioLogado, discards the whole result
     * and returns null. When that happens, or the reply carries no token, the stored token is left
     * unchanged.
     */
    private fun toRespAuthBean(obj: JSONObject): RespAuthBean? {
        var retorno: RespAuthBean? = null
        try {
            retorno = RespAuthBean()
            retorno.logado = obj["logado"] as Boolean
            // mensagem and token are optional in the response; each is read on its own.
            retorno.mensagem = obj["mensagem"] as? String
            retorno.token = obj["token"] as? String
            retorno.permissaoAlerta = obj["permissaoAlerta"] as Boolean
            retorno.permissaoBase = obj["permissaoBase"] as Boolean
            retorno.permissaoComando = obj["permissaoComando"] as Boolean
            retorno.usuarioLogado = obj["usuarioLogado"] as String
            // The current base address is copied into the result, so callers can see which server
            // answered.
            retorno.url = url

            // usuarioCliente is optional: when the key is absent, the bean keeps its default. When
            // it is present but not a boolean, the whole login result is thrown away.
            if (obj.containsKey("usuarioCliente")) {
                retorno.usuarioCliente = obj["usuarioCliente"] as Boolean
            }

            // In each app message, codigo and mensagem are required. One item without them makes
            // the whole login result null, even if every other field was fine.
            if (obj.containsKey("mensagemAplicativo")) {
                val alApp = obj["mensagemAplicativo"] as JSONArray
                val list: ArrayList<AplicativoMensagemBean> = ArrayList()
                val qtdApp = alApp.size
                for (i in 0 until qtdApp) {
                    val objApp = alApp[i] as JSONObject
                    val bApp = AplicativoMensagemBean()
                    bApp.codigo = objApp["codigo"] as String
                    bApp.mensagem = objApp["mensagem"] as String

                    // exibirSemOcultar is optional for each message. If it is absent or not a
                    // whole number, the field keeps its default and the message is still added.
                    try {
                        bApp.exibicaoSemOcultacao = (objApp["exibirSemOcultar"] as Long).toInt()
                    } catch (e: Exception) {
                    }

                    list.add(bApp)
                    // Each item is cleared after it is copied. The bean holds its own String
                    // values, so nothing it needs is lost.
                    objApp.clear()
                }
                alApp.clear()
                retorno.listaAplicativoMensagem = list
            }

            // The session token is replaced by the one in the response, when it has one. Every
            // later call sends this value, so a successful login or check moves the session onto
            // the new token.
            retorno.token?.let { token = it }
        } catch (e: Exception) {
            e.printStackTrace()
            retorno = null
        }
        return retorno
    }

    /**
     * Logs in. On the first call, when url is null, the same credentials and ambiente are used to
     * find the server. After that the stored url is reused, even if a later call passes another
     * ambiente. It returns null when no server is found or the reply cannot be parsed. A
     * successful parse also stores the new token.
     */
    @Throws(Exception::class)
    fun autentica(usuario: String, senha: String, plataforma: String?, ambiente: String?, latitude: Double?, longitude: Double?, velocidade: Double?): RespAuthBean? {
        if (url == null) {
            url = verificaServidor(usuario, senha, ambiente)
        }
        if (url == null) return null

        val map = HashMap<String, String>()
        map["usuario"] = usuario
        map["senha"] = senha
        if (plataforma != null) {
            map["plataforma"] = plataforma
        }
        // Position is sent only when both values are present and both are non-zero. For example,
        // (0.0, -46.6) sends neither, and (-23.5, -46.6) sends "-23.5" and "-46.6".
        if (latitude != null && longitude != null && latitude != 0.0 && longitude != 0.0) {
            map["latitude"] = "" + latitude
            map["longitude"] = "" + longitude
        }
        // Speed does not depend on the position check, so it is sent even when the coordinates are
        // left out.
        if (velocidade != null) {
            map["velocidade"] = "" + velocidade
        }
        map["wMessage"] = "t"

        // The endpoint is the stored url with "autentica" appended, as with every call below
        // except verificaLogado.
        val obj = request.sendPostHttp(url!! + "autentica", map)
        var resp: RespAuthBean? = null

        if (obj != null) {
            resp = toRespAuthBean(obj)
            obj.clear()
        }
        return resp
    }

    @Throws(Exception::class)
    fun logout() {
        if (url == null) return
        val map = HashMap<String, String>()
        map["token"] = token!!

        val obj = request.sendPostHttp(url!! + "logout", map)
        if (obj != null) {
            obj.clear()
        }
    }

    @Throws(Exception::class)
    fun status(latitude: Double?, longitude: Double?, velocidade: Double?, segundoPlano: Boolean): RespStatusBean? {
        if (url == null) return null

        val map = HashMap<String, String>()
        map["token"] = token!!
        if (latitude != null && longitude != null) {
            map["latitude"] = "" + latitude
            map["longitude"] = "" + longitude
            if (velocidade != null) map["velocidade"] = "" + velocidade
        }
        // Background mode is flagged only when true, by sending "1". When false, the key is left
        // out rather than sent as a value.
        if (segundoPlano) {
            map["segundoPlano"] = "1"
        }

        val obj = request.sendPostHttp(url!! + "status", map)
        var resp: RespStatusBean? = null
        if (obj != null) {
            try {
                resp = RespStatusBean()
                // quantidadeSemComunicar is optional. When present it must be a whole number, or
                // parsing stops and the bean keeps its default for this field.
                if (obj.containsKey("quantidadeSemComunicar")) {
                    resp.quantidadeSemComunicar = (obj["quantidadeSemComunicar"] as Long).toInt()
                }
                if (obj.containsKey("mensagemAplicativo")) {
                    val alApp = obj["mensagemAplicativo"] as JSONArray
                    val list: ArrayList<AplicativoMensagemBean> = ArrayList()
                    val qtdApp = alApp.size
                    // Unlike the login parsing, exibirSemOcultar is not read here. Each message
                    // carries only codigo and mensagem, and both are required.
                    for (i in 0 until qtdApp) {
                        val objApp = alApp[i] as JSONObject
                        val bApp = AplicativoMensagemBean()
                        bApp.codigo = objApp["codigo"] as String
                        bApp.mensagem = objApp["mensagem"] as String

                        list.add(bApp)
                        objApp.clear()
                    }
                    alApp.clear()
                    resp.listaAplicativoMensagem = list
                }
                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return resp
    }

    @Throws(Exception::class)
    fun setTokenPush(tokenPush: String, latitude: Double?, longitude: Double?, velocidade: Double?) {
        if(url == null) return

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["appToken"] = tokenPush
        if (latitude != null && longitude != null) {
            map["latitude"] = "" + latitude
            map["longitude"] = "" + longitude
        }
        if(velocidade != null) {
            map["velocidade"] = "" + velocidade
        }

        val obj = request.sendPostHttp(url!! + "appToken", map)
        if (obj != null) {
            try {
                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Throws(Exception::class)
    fun addTelemetria(veiculoId: Int, tipo: Int, latitude: Double, longitude: Double, velocidade: Double, raio: Double, alertaAudio: String?): RespTelemetria? {
        if (url == null) {
            return null
        }

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["veiculoId"] = "" + veiculoId
        map["tipo"] = "" + tipo
        map["latitude"] = "" + latitude
        map["longitude"] = "" + longitude
        map["velocidade"] = "" + velocidade
        map["raio"] = "" + raio
        if (alertaAudio != null) {
            map["audio"] = alertaAudio
        }

        val obj = request.sendPostHttp(url!! + "addTelemetria", map)
        var resp: RespTelemetria? = null

        if (obj != null) {
            try {
                resp = RespTelemetria()
                // Here sucesso is read as a whole number, and any value above zero means success:
                // 1 gives true, 0 gives false. If the cast fails, the bean is still returned with
                // its defaults.
                resp.sucesso = obj["sucesso"] as Long > 0
                resp.mensagem = obj["mensagem"] as String
                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return resp
    }

    @Throws(Exception::class)
    fun removeTelemetria(veiculoId: Int, tipo: Int): RespTelemetria? {
        if (url == null) {
            return null
        }

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["veiculoId"] = "" + veiculoId
        map["tipo"] = "" + tipo

        val obj = request.sendPostHttp(url!! + "removeTelemetria", map)
        var resp: RespTelemetria? = null

        if (obj != null) {
            try {
                resp = RespTelemetria()
                // This endpoint's sucesso is read as a JSON boolean. A number here fails the cast,
                // and the bean is returned with sucesso and mensagem left at their defaults.
                resp.sucesso = obj["sucesso"] as Boolean
                resp.mensagem = obj["mensagem"] as String
                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return resp
    }

    @Throws(Exception::class)
    fun listaTelemetria(limit: Int, offset: Int, veiculoId: Int): RespListaTelemetria? {
        if (url == null) return null
        if (token == null) return null
        val retorno = RespListaTelemetria()
        val list: ArrayList<TelemetriaBean> = ArrayList()

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["limit"] = "" + limit
        map["offset"] = "" + offset
        map["veiculoId"] = "" + veiculoId

        val obj = request.sendPostHttp(url!! + "telemetriaList", map)
        if (obj != null) {
            try {
                val resTel = obj["lista"] as JSONArray
                try {
                    // A missing or non-integer quantidadeTotal becomes 0, and the list is still
                    // read.
                    retorno.quantidadeTotal = (obj["quantidadeTotal"] as Long).toInt()
                } catch (e: Exception) {
                    retorno.quantidadeTotal = 0
                }
                val qtdTel = resTel.size
                for (i in 0 until qtdTel) {
                    val objTel = resTel[i] as JSONObject
                    val bTel = TelemetriaBean()
                    bTel.id = (objTel["id"] as Long).toInt()
                    bTel.nome = objTel["nome"] as String
                    bTel.ativo = objTel["ativo"] as Boolean
                    // tipo may come as a number or as a numeric string, so 3 and "3" both give 3.
                    // A non-numeric string throws, which stops the loop in the outer catch.
                    try {
                        bTel.tipo = (objTel["tipo"] as Long).toInt()
                    } catch (e: Exception) {
                        bTel.tipo = (objTel["tipo"] as String).toInt()
                    }

                    list.add(bTel)
                    objTel.clear()
                }
                obj.clear()
                resTel.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The list is attached after the try, so items parsed before an error still reach the
        // caller.
        retorno.lista = list
        return retorno
    }

    @Throws(Exception::class)
    fun listaVeiculo(limit: Int, offset: Int, veiculoId: Int, veiculoPlaca: String?, latitude: Double?, longitude: Double?, velocidade: Double?): RespListaVeiculo? {
        if (url == null) return null
        if (token == null) return null

        var resp: RespListaVeiculo? = null
        val list: ArrayList<VeiculoBean> = ArrayList()

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["limit"] = "" + limit
        map["offset"] = "" + offset
        // Only a positive id narrows the query. 0 or a negative value leaves the key out, so every
        // vehicle in the page is listed.
        if (veiculoId > 0) map["veiculoId"] = "" + veiculoId
        if (veiculoPlaca != null) {
            // removes spaces and control characters from both ends
            map["placa"] = veiculoPlaca.trim { it <= ' ' }.uppercase()
        }
        // Same rule as autentica: the coordinates go only when both are non-zero.
        if (latitude != null && longitude != null && latitude != 0.0 && longitude != 0.0) {
            map["latitude"] = "" + latitude
            map["longitude"] = "" + longitude
        }
        if (velocidade != null) {
            map["velocidade"] = "" + velocidade
        }

        val obj = request.sendPostHttp(url!! + "listaVeiculo", map)
        if (obj != null) {
            try {
                resp = RespListaVeiculo()
                // quantidadeTotal and logado are required. If either is missing, the bean is
                // returned with an empty list.
                resp.quantidadeTotal = (obj["quantidadeTotal"] as Long).toInt()
                resp.logado = obj["logado"] as Boolean
                val alVeiculo = obj["lista"] as JSONArray
                val qtdVeiculo = alVeiculo.size
                for (i in 0 until qtdVeiculo) {
                    val objVeiculo = alVeiculo[i] as JSONObject
                    val bVeiculo = VeiculoBean()
                    // Each vehicle needs id, placa, equipamentoCodigo, alertaIgnicao, alertaAncora
                    // and icone. The fields guarded by null checks are optional. One vehicle
                    // missing a required field stops the loop at that point.
                    bVeiculo.id = (objVeiculo["id"] as Long).toInt()
                    bVeiculo.placa = objVeiculo["placa"] as String
                    if (objVeiculo["clienteNome"] != null) bVeiculo.clienteNome = objVeiculo["clienteNome"] as String
                    if (objVeiculo["condutorNome"] != null) bVeiculo.condutorNome = objVeiculo["condutorNome"] as String
                    if (objVeiculo["modelo"] != null) bVeiculo.modelo = objVeiculo["modelo"] as String
                    if (objVeiculo["marca"] != null) bVeiculo.marca = objVeiculo["marca"] as String
                    if (objVeiculo["cor"] != null) bVeiculo.cor = objVeiculo["cor"] as String
                    if (objVeiculo["tempoTransmissaoDesligado"] != null) bVeiculo.tempoTransmissaoDesligado = objVeiculo["tempoTransmissaoDesligado"] as Long
                    if (objVeiculo["tempoTransmissaoLigado"] != null) bVeiculo.tempoTransmissaoLigado = objVeiculo["tempoTransmissaoLigado"] as Long
                    bVeiculo.equipamentoCodigo = objVeiculo["equipamentoCodigo"] as String
                    if (objVeiculo["equipamentoModelo"] != null) bVeiculo.equipamentoModelo = objVeiculo["equipamentoModelo"] as String
                    if (objVeiculo["equipamentoTelefone"] != null) bVeiculo.equipamentoTelefone = objVeiculo["equipamentoTelefone"] as String
                    if (objVeiculo["anoModelo"] != null) bVeiculo.anoModelo = (objVeiculo["anoModelo"] as Long).toInt()
                    bVeiculo.alertaIgnicao = objVeiculo["alertaIgnicao"] as Boolean
                    bVeiculo.alertaAncora = objVeiculo["alertaAncora"] as Boolean
                    // The reply keys oAncora and oIgnicao fill the fields that say whether each
                    // alert may be used. alertaAncora and alertaIgnicao hold whether the alert is
                    // on.
                    if (objVeiculo["oAncora"] != null) bVeiculo.permiteAlertaAncora = objVeiculo["oAncora"] as Boolean
                    if (objVeiculo["oIgnicao"] != null) bVeiculo.permiteAlertaIgnicao = objVeiculo["oIgnicao"] as Boolean
                    bVeiculo.icone = objVeiculo["icone"] as String
                    // The last position is optional. When it is present, the transmission times,
                    // latitude and longitude are required, and the remaining fields are each taken
                    // only if present.
                    if (objVeiculo["ultimaPosicao"] != null) {
                        val objPosicao = objVeiculo["ultimaPosicao"] as JSONObject
                        val bPosicao = RastreamentoBean()
                        bPosicao.ultimaTransmissao = objPosicao["ultimaTrasmissao"] as String
                        bPosicao.equipamentoDataEnvio = objPosicao["equipamentoDataEnvio"] as String
                        bPosicao.latitude = objPosicao["latitude"] as Double
                        bPosicao.longitude = objPosicao["longitude"] as Double

                        if (objPosicao["sateliteNumero"] != null) bPosicao.sateliteNumero = objPosicao["sateliteNumero"] as Double
                        if (objPosicao["voltagem"] != null) bPosicao.voltagem = objPosicao["voltagem"] as Double
                        if (objPosicao["voltagemBateriaBackup"] != null) bPosicao.voltagemBateriaBackup = objPosicao["voltagemBateriaBackup"] as Double


                        // Speed comes as a whole number and is stored as an Int, unlike the
                        // decimal speeds in trajeto.
                        if (objPosicao["velocidade"] != null) bPosicao.velocidade = (objPosicao["velocidade"] as Long).toInt()
                        if (objPosicao["precisao"] != null) bPosicao.precisao = objPosicao["precisao"] as String
                        if (objPosicao["direcao"] != null) bPosicao.direcao = objPosicao["direcao"] as String
                        if (objPosicao["endereco"] != null) bPosicao.endereco = objPosicao["endereco"] as String
                        if (objPosicao["numero"] != null) bPosicao.numero = objPosicao["numero"] as String
                        if (objPosicao["bairro"] != null) bPosicao.bairro = objPosicao["bairro"] as String
                        if (objPosicao["cidade"] != null) bPosicao.cidade = objPosicao["cidade"] as String
                        if (objPosicao["estado"] != null) bPosicao.estado = objPosicao["estado"] as String
                        if (objPosicao["ignicao"] != null) bPosicao.ignicao = objPosicao["ignicao"] as String

                        bVeiculo.ultimaPosicao = bPosicao
                        objPosicao.clear()
                    }
                    list.add(bVeiculo)
                    objVeiculo.clear()
                }
                alVeiculo.clear()
                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        resp?.lista = list
        return resp
    }

    @Throws(Exception::class)
    fun listaComando(limit: Int, offset: Int, veiculoId: Int): RespComandoList? {
        if (url == null) return null

        val retorno = RespComandoList()
        val list: ArrayList<ComandoBean> = ArrayList()

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["veiculoId"] = "" + veiculoId
        map["limit"] = "" + limit
        map["offset"] = "" + offset

        val obj = request.sendPostHttp(url!! + "comandoList", map)
        if (obj != null) {
            try {
                val resComando = obj["lista"] as JSONArray
                // logado is read before any item. If it is missing, no commands are read and the
                // list stays empty.
                retorno.logado = obj["logado"] as Boolean

                try {
                    // A missing or non-integer total becomes 0 without stopping the parse.
                    retorno.quantidadeTotal = (obj["quantidadeTotal"] as Long).toInt()
                } catch (e: Exception) {
                    retorno.quantidadeTotal = 0
                }

                val qtdComando = resComando.size
                for (i in 0 until qtdComando) {
                    val objComando = resComando[i] as JSONObject
                    val bComando = ComandoBean()

                    // All six fields are required for each command. The first item missing one
                    // ends the loop, and the items before it are kept.
                    bComando.id = (objComando["id"] as Long).toInt()
                    bComando.comando = objComando["comando"] as String
                    bComando.modeloId = (objComando["modeloId"] as Long).toInt()
                    bComando.enviado = objComando["enviado"] as String
                    bComando.recebido = objComando["recebido"] as String
                    bComando.usuario = objComando["usuario"] as String

                    list.add(bComando)
                    objComando.clear()
                }
                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        retorno.lista = list
        return retorno
    }

    @Throws(Exception::class)
    fun executaComando(veiculoId: Int, comandoId: Int, modeloId: Int): RespComandoExecuta? {
        if (url == null) return null

        var retorno: RespComandoExecuta? = null
        val map = HashMap<String, String>()
        map["token"] = token!!
        map["veiculoId"] = "" + veiculoId
        map["comandoId"] = "" + comandoId
        map["modeloId"] = "" + modeloId

        val obj = request.sendPostHttp(url!! + "comandoExecuta", map)
        if (obj != null) {
            try {
                retorno = RespComandoExecuta()
                retorno.logado = obj["logado"] as Boolean
                // veiculoId is copied from the argument, not from the reply, so the caller can
                // match the result to the vehicle it asked about.
                retorno.veiculoId = veiculoId
                retorno.mensagem = obj["mensagem"] as String
                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return retorno
    }

    @Throws(Exception::class)
    fun trajeto(veiculoId: Int, dataInicio: String, dataFim: String): RespTrajeto? {
        if (url == null) return null
        var retorno: RespTrajeto? = null

        var bRelatorio: RelatorioBean? = null
        val listPosicao: ArrayList<RelatorioPosicaoBean> = ArrayList()
        val listParada: ArrayList<RelatorioParadaBean> = ArrayList()

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["veiculoId"] = "" + veiculoId
        map["dataInicio"] = dataInicio
        map["dataFim"] = dataFim

        val obj = request.sendPostHttp(url!! + "trajeto", map)
        if (obj != null) {
            if (obj.containsKey("relatorio")) {
                try {
                    val objRelatorio = obj["relatorio"] as JSONObject
                    val objResumo = objRelatorio["resumo"] as JSONObject

                    retorno = RespTrajeto()
                    // If logado is missing, retorno exists but the report is never built, so the
                    // caller gets a result whose relatorio is null.
                    retorno.logado = obj["logado"] as Boolean

                    bRelatorio = RelatorioBean()
                    val bResumo = RelatorioResumoBean()
                    // Each summary value that is null or absent falls back to 0.0 for numbers and
                    // "" for times, so a short summary does not stop the parse.
                    bResumo.distanciaTotal =
                            if (objResumo["distanciaTotal"] == null) 0.0 else objResumo["distanciaTotal"] as Double
                    bResumo.tempoIgnicaoLigada =
                            if (objResumo["tempoIgnicaoLigada"] == null) "" else objResumo["tempoIgnicaoLigada"] as String
                    bResumo.velocidadeMedia =
                            if (objResumo["velocidadeMedia"] == null) 0.0 else objResumo["velocidadeMedia"] as Double
                    bResumo.velocidadeMaxima =
                            if (objResumo["velocidadeMaxima"] == null) 0.0 else objResumo["velocidadeMaxima"] as Double
                    bResumo.tempoMotorOcioso =
                            if (objResumo["tempoMotorOcioso"] == null) "" else objResumo["tempoMotorOcioso"] as String
                    bRelatorio.resumo = bResumo
                    objResumo.clear()

                    val alPosicao = objRelatorio["posicoes"] as JSONArray
                    val qtdPosicao = alPosicao.size
                    // Every field of each position is required. One bad position leaves the report
                    // with its summary set, but listaPosicao and listaParada unset, because both
                    // lists are attached only after both loops finish.
                    for (i in 0 until qtdPosicao) {
                        val objPosicao = alPosicao[i] as JSONObject
                        val bPosicao = RelatorioPosicaoBean()
                        bPosicao.id = (objPosicao["id"] as Long).toInt()
                        bPosicao.data = objPosicao["data"] as String
                        bPosicao.veiculoId = (objPosicao["veiculoId"] as Long).toInt()
                        bPosicao.placa = objPosicao["placa"] as String
                        bPosicao.velocidade = objPosicao["velocidade"] as Double
                        bPosicao.latitude = objPosicao["latitude"] as Double
                        bPosicao.longitude = objPosicao["longitude"] as Double
                        bPosicao.direcao = objPosicao["direcao"] as String
                        bPosicao.enderecoEndereco = objPosicao["enderecoEndereco"] as String
                        bPosicao.enderecoNumero = objPosicao["enderecoNumero"] as String
                        bPosicao.enderecoBairro = objPosicao["enderecoBairro"] as String
                        bPosicao.enderecoCidade = objPosicao["enderecoCidade"] as String
                        bPosicao.enderecoEstado = objPosicao["enderecoEstado"] as String
                        bPosicao.bateria = objPosicao["bateria"] as Double
                        bPosicao.bateriaEquipamento = objPosicao["bateriaEquipamento"] as Double
                        bPosicao.equipamentoCodigo = objPosicao["equipamentoCodigo"] as String
                        bPosicao.equipamentoId = (objPosicao["equipamentoId"] as Long).toInt()
                        bPosicao.ignicao = objPosicao["ignicao"] as String
                        listPosicao.add(bPosicao)
                    }
                    alPosicao.clear()

                    val alParada = objRelatorio["paradas"] as JSONArray
                    val qtdParada = alParada.size
                    // Each stop carries the same fields as a position, minus ignicao, plus
                    // dataInicio, dataFim and tempo, and all of them are required.
                    for (i in 0 until qtdParada) {
                        val objParada = alParada[i] as JSONObject
                        val bParada = RelatorioParadaBean()

                        bParada.id = (objParada["id"] as Long).toInt()
                        bParada.data = objParada["data"] as String
                        bParada.veiculoId = (objParada["veiculoId"] as Long).toInt()
                        bParada.placa = objParada["placa"] as String
                        bParada.velocidade = objParada["velocidade"] as Double
                        bParada.latitude = objParada["latitude"] as Double
                        bParada.longitude = objParada["longitude"] as Double
                        bParada.direcao = objParada["direcao"] as String
                        bParada.enderecoEndereco = objParada["enderecoEndereco"] as String
                        bParada.enderecoNumero = objParada["enderecoNumero"] as String
                        bParada.enderecoBairro = objParada["enderecoBairro"] as String
                        bParada.enderecoCidade = objParada["enderecoCidade"] as String
                        bParada.enderecoEstado = objParada["enderecoEstado"] as String
                        bParada.bateria = objParada["bateria"] as Double
                        bParada.bateriaEquipamento = objParada["bateriaEquipamento"] as Double
                        bParada.equipamentoCodigo = objParada["equipamentoCodigo"] as String
                        bParada.equipamentoId = (objParada["equipamentoId"] as Long).toInt()
                        bParada.dataInicio = objParada["dataInicio"] as String
                        bParada.dataFim = objParada["dataFim"] as String
                        bParada.tempo = objParada["tempo"] as String

                        listParada.add(bParada)
                    }
                    alParada.clear()

                    bRelatorio.listaParada = listParada
                    bRelatorio.listaPosicao = listPosicao

                    objRelatorio.clear()
                    obj.clear()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The report is attached outside the try, so an error after the summary still returns the
        // summary.
        retorno?.relatorio = bRelatorio
        return retorno
    }

    @Throws(Exception::class)
    fun listaAlerta(limit: Int, offset: Int, veiculoId: Int, alertaId: Int): RespEventoList? {
        if (url == null) return null

        val retorno = RespEventoList()
        val list: ArrayList<EventoBean> = ArrayList()

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["limit"] = "" + limit
        map["offset"] = "" + offset
        map["veiculoId"] = "" + veiculoId
        map["alertaId"] = "" + alertaId

        val obj = request.sendPostHttp(url!! + "alertaLista", map)
        if (obj != null) {
            try {
                if (obj.containsKey("retorno")) {
                    val objRetorno = obj["retorno"] as JSONObject
                    val alRetorno = objRetorno["data"] as JSONArray
                    retorno.quantidadeTotal = (objRetorno["recordsTotal"] as Long).toInt()

                    val qtdAlerta = alRetorno.size
                    for (i in 0 until qtdAlerta) {
                        val objAlerta = alRetorno[i] as JSONObject
                        val bAlerta = EventoBean()

                        bAlerta.id = (objAlerta["id"] as Long).toInt()
                        bAlerta.alerta = objAlerta["alerta"] as String
                        bAlerta.critico = objAlerta["critico"] as Boolean
                        bAlerta.data = objAlerta["data"] as String
                        bAlerta.cliente = objAlerta["cliente"] as String
                        bAlerta.veiculoId = (objAlerta["veiculoId"] as Long).toInt()
                        bAlerta.veiculo = objAlerta["veiculo"] as String
                        bAlerta.veiculoPlaca = objAlerta["veiculoPlaca"] as String
                        bAlerta.historico = objAlerta["historico"] as String
                        bAlerta.tempo = objAlerta["tempo"] as String

                        list.add(bAlerta)
                        objAlerta.clear()
                    }
                    objRetorno.clear()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        retorno.lista = list
        return retorno
    }

    @Throws(Exception::class)
    fun listaStatusComunicacao(): RespStatusComunicacao? {
        if (url == null) return null

        val resp = RespStatusComunicacao()
        val list: ArrayList<StatusComunicacaoBean> = ArrayList()

        val map = HashMap<String, String>()
        map["token"] = token!!

        val obj = request.sendPostHttp(url!! + "statusComunicacao", map)
        if (obj != null) {
            try {
                if (obj.containsKey("retorno")) {
                    val objRetorno = obj["retorno"] as JSONObject
                    val alRetorno = objRetorno["lista"] as JSONArray
                    resp.quantidadeVeiculo = (objRetorno["quantidadeVeiculo"] as Long).toInt()

                    val qtdStatus = alRetorno.size
                    for (i in 0 until qtdStatus) {
                        val objStatus = alRetorno[i] as JSONObject
                        val bStatus = StatusComunicacaoBean()

                        // id may be a number or a numeric string, as with tipo in listaTelemetria.
                        try {
                            bStatus.id = (objStatus["id"] as Long).toInt()
                        } catch (e: Exception) {
                            bStatus.id = (objStatus["id"] as String).toInt()
                        }

                        bStatus.descricao = objStatus["descricao"] as String
                        try {
                            // A missing or non-integer diferenca becomes null rather than stopping
                            // the row. quantidadeAtual and percent have no such fallback and must
                            // be whole numbers.
                            bStatus.diferenca = (objStatus["diferenca"] as Long).toInt()
                        } catch (e: Exception) {
                            bStatus.diferenca = null
                        }

                        bStatus.quantidadeAtual = (objStatus["quantidadeAtual"] as Long).toInt()
                        bStatus.percent = (objStatus["percent"] as Long).toInt()
                        bStatus.cor = objStatus["cor"] as String
                        bStatus.sinal = objStatus["sinal"] as String

                        list.add(bStatus)
                        objStatus.clear()
                    }
                    objRetorno.clear()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        resp.lista = list
        return resp
    }

    @Throws(Exception::class)
    fun listaNotificacao(limit: Int, offset: Int, latitude: Double?, longitude: Double?, velocidade: Double?): RespListaNotificacao? {
        if(url == null) return null

        val resp = RespListaNotificacao()
        val list: ArrayList<NotificacaoBean> = ArrayList()

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["limit"] = "" + limit
        map["offset"] = "" + offset

        if(latitude != null && longitude != null && latitude != 0.0 && longitude != 0.0) {
            map["latitude"] = "" + latitude
            map["longitude"] = "" + longitude
        }
        if(velocidade != null) {
            map["velocidade"] = "" + velocidade
        }

        val obj = request.sendPostHttp(url!! + "notificacaoList", map)
        if (obj != null) {
            try {
                if (obj.containsKey("retorno")) {
                    val objRetorno = obj["retorno"] as JSONObject
                    val alRetorno = objRetorno["data"] as JSONArray
                    resp.quantidadeTotal = (objRetorno["recordsTotal"] as Long).toInt()

                    val qtdNotificacao = alRetorno.size
                    for (i in 0 until qtdNotificacao) {
                        val objNotificacao = alRetorno[i] as JSONObject
                        val bNotificacao = NotificacaoBean()

                        bNotificacao.data = objNotificacao["data"] as String
                        bNotificacao.mensagem = objNotificacao["mensagem"] as String
                        bNotificacao.veiculoId = (objNotificacao["veiculoId"] as Long).toInt()
                        // cercaId and alertaId are optional, and a notification may carry either
                        // one, both or neither.
                        if(objNotificacao["cercaId"] != null) bNotificacao.cercaId = (objNotificacao["cercaId"] as Long).toInt()
                        if(objNotificacao["alertaId"] != null) bNotificacao.alertaId = (objNotificacao["alertaId"] as Long).toInt()

                        list.add(bNotificacao)
                        objNotificacao.clear()
                    }
                    objRetorno.clear()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        resp.lista = list
        return resp
    }

    @Throws(Exception::class)
    fun alteraSenha(senhaAtual: String, senhaNova: String, senhaNovaConfirma: String): RespAlteraSenha? {
        if (url == null) return null

        val retorno = RespAlteraSenha()
        val map = HashMap<String, String>()
        map["token"] = token!!
        map["senhaAtual"] = senhaAtual
        map["senhaNova"] = senhaNova
        map["senhaConfirma"] = senhaNovaConfirma

        val obj = request.sendPostHttp(url!! + "alteraSenha", map)
        if (obj != null) {
            try {
                retorno.logado = obj["logado"] as Boolean
                retorno.sucesso = obj["sucesso"] as Boolean
                // The server's text comes under the key "retorno" and is stored as mensagem.
                retorno.mensagem = obj["retorno"] as String
                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return retorno
    }

    @Throws(Exception::class)
    fun adesaoPago(clienteId: Int): RespAdesaoPago? {
        if (url == null) return null

        val retorno = RespAdesaoPago()
        val map = HashMap<String, String>()
        map["token"] = token!!
        map["clienteId"] = "" + clienteId

        val obj = request.sendPostHttp(url!! + "pagoAdesao", map)
        if (obj != null) {
            try {
                retorno.processado = obj["processado"] as Boolean
                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return retorno
    }

    @Throws(Exception::class)
    fun adesaoStatus(): RespAdesaoStatus? {
        if (url == null) return null

        val retorno = RespAdesaoStatus()
        val map = HashMap<String, String>()
        map["token"] = token!!

        val obj = request.sendPostHttp(url!! + "statusAdesao", map)
        if (obj != null) {
            try {
                retorno.logado = obj["logado"] as Boolean
                retorno.pago = obj["pago"] as Boolean
                retorno.quantidadeVeiculo = obj["quantidadeVeiculo"] as String
                retorno.clienteId = (obj["clienteId"] as Long).toInt()
                retorno.cliente = obj["cliente"] as String

                obj.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return retorno
    }

    /**
     * Downloads an image chosen by plate, ignition state, type and position. The raw bytes come
     * from sendPostHttpByte. Every error is caught here, so the caller gets a bean whose imagem
     * stays unset instead of an exception.
     */
    fun getImagem(placa: String, ingicao: String, imagemTipo: String, imagemPosicao: String): RespImagem? {
        if (url == null) return null

        val retorno = RespImagem()
        val map = HashMap<String, String>()
        map["token"] = token!!
        map["placa"] = placa
        map["ignicao"] = ingicao
        map["tipo"] = imagemTipo
        map["posicao"] = imagemPosicao
        try {
            retorno.imagem = request.sendPostHttpByte(url!! + "imagem", map, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return retorno
    }

    /**
     * Downloads an image given by icone, which is passed as sendPostHttpByte's third argument
     * while the form holds only the token. A null icone returns null before anything is sent.
     */
    fun getImagem(icone: String?): RespImagem? {
        if (url == null) return null
        if (icone == null) return null

        val retorno = RespImagem()
        val map = HashMap<String, String>()
        map["token"] = token!!
        try {
            retorno.imagem = request.sendPostHttpByte(url!! + "imagem", map, icone)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return retorno
    }

    @Throws(Exception::class)
    fun notificacaoLeitura(codigo: String, aceite: Boolean) {
        if(url == null) return

        val map = HashMap<String, String>()
        map["token"] = token!!
        map["codigo"] = codigo
        map["aceite"] = "" + aceite

        try {
            request.sendPostHttp(url!! + "notificacaoLeitura", map)
        } catch (e: Exception) {}
    }

}
