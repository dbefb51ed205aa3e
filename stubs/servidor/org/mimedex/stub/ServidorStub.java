// Stand-in for the app's web service, which can't be had here. A small working server on the
// JDK's com.sun.net.httpserver and json-simple, on 127.0.0.1 and a free port, seeded from
// stubs/dados.json. It answers every call LogicaService makes, in the keys and JSON types that
// LogicaService reads (json-simple gives whole numbers as Long; values read as Double carry a
// decimal point), each computed from its state and the request. It is no part of the app: tests
// and the README's start run it in-process.
package org.mimedex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves each request on one synchronized handler, so calls run one at a time: the handler parses
 * the URL-encoded form body and sends /consulta to the server lookup, /app/imagem to a generated
 * PNG (403 without a live session), other /app/ paths by name to chamada, anything else to 404,
 * and any exception to 500. Only autentica works without a session; it maps a random UUID token to
 * the user's record, and every other call finds its user through that token or answers logado
 * false. Per-run state sits in the maps: sessions, push tokens, accepted messages, the last status
 * counts, active alerts and sent commands keyed "vehicleId:id", and joining-fee flags. A password
 * change writes into the loaded data itself. Every time a call returns is counted back from now
 * using a position's or item's minutos. The public getters and setAdesaoPaga let a test read or
 * set that state, and para stops the server.
 */
public class ServidorStub {

    private static final long MINUTO = 60000L;
    private static final String[] GRUPOS = {"Comunicando (até 1 hora)", "Sem comunicar de 1 a 24 horas",
            "Sem comunicar há mais de 24 horas", "Sem posição"};
    private static final String[] CORES = {"#2E7D32", "#F9A825", "#C62828", "#757575"};
    private static final String[] TELEMETRIAS = {"", "Ignição", "Cerca", "Velocidade"};

    private final HttpServer http;
    private final JSONObject dados;
    private final Map<String, JSONObject> sessoes = new HashMap<>();
    private final Map<String, String> appTokens = new HashMap<>();
    private final Map<String, Set<String>> lidas = new HashMap<>();
    private final Map<String, int[]> ultimoStatus = new HashMap<>();
    private final Map<String, JSONObject> telemetrias = new HashMap<>();
    private final Map<String, JSONObject> envios = new HashMap<>();
    private final Map<Integer, Boolean> adesaoPaga = new HashMap<>();

    /** Reads the data file and starts answering on 127.0.0.1 and a free port. */
    public ServidorStub() throws Exception {
        try (Reader leitor = new FileReader("stubs/dados.json", StandardCharsets.UTF_8)) {
            dados = (JSONObject) new JSONParser().parse(leitor);
        }
        for (Object u : lista("usuarios")) {
            JSONObject usuario = (JSONObject) u;
            lidas.put((String) usuario.get("usuario"), new HashSet<>((JSONArray) usuario.get("lidas")));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::atende);
        http.start();
    }

    /** The address of the server lookup, for the mimedex.servidor setting. */
    public String getEnderecoConsulta() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/consulta";
    }

    public String getUrlBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
    }

    public void para() {
        http.stop(0);
    }

    /** The joining-fee stand-in answers unpaid; only a test's own call sets a client as paid. */
    public synchronized void setAdesaoPaga(int clienteId, boolean paga) {
        adesaoPaga.put(clienteId, paga);
    }

    public synchronized String getAppToken(String usuario) {
        return appTokens.get(usuario);
    }

    /** The active alert of a vehicle and type, with what was sent to turn it on, or null. */
    public synchronized JSONObject getTelemetria(int veiculoId, int tipo) {
        return telemetrias.get(veiculoId + ":" + tipo);
    }

    private synchronized void atende(HttpExchange troca) throws IOException {
        try {
            Map<String, String> form = formulario(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String caminho = troca.getRequestURI().getPath();
            if (caminho.equals("/consulta")) {
                responde(troca, "application/json", consulta(form).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (caminho.equals("/app/imagem")) {
                if (sessoes.get(form.get("token")) == null) {
                    troca.sendResponseHeaders(403, -1);
                } else {
                    responde(troca, "image/png", imagem(form));
                }
            } else if (caminho.startsWith("/app/")) {
                responde(troca, "application/json", chamada(caminho.substring(5), form).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                troca.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            troca.sendResponseHeaders(500, -1);
        } finally {
            troca.close();
        }
    }

    private static void responde(HttpExchange troca, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(200, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    /** The app sends key=value pairs joined by '&', values URL-encoded. */
    private static Map<String, String> formulario(String corpo) {
        Map<String, String> form = new HashMap<>();
        for (String par : corpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                String valor = par.substring(igual + 1);
                try {
                    valor = URLDecoder.decode(valor, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    // a stray '%' is kept as sent
                }
                form.put(par.substring(0, igual), valor);
            }
        }
        return form;
    }

    private JSONObject consulta(Map<String, String> form) {
        JSONArray servidores = new JSONArray();
        if (usuario(form.get("usuario")) != null) servidores.add(getUrlBase());
        JSONObject resp = new JSONObject();
        resp.put("servidores", servidores);
        return resp;
    }

    private JSONObject chamada(String nome, Map<String, String> form) {
        if (nome.equals("autentica")) return autentica(form);
        JSONObject usuario = sessoes.get(form.get("token"));
        JSONObject resp = new JSONObject();
        if (usuario == null) {
            resp.put("logado", false);
            resp.put("mensagem", "Sessão encerrada. Entre novamente.");
            if (nome.equals("")) resp.putAll(permissoes(null));
            return resp;
        }
        resp.put("logado", true);
        switch (nome) {
            case "": resp.putAll(permissoes(usuario)); resp.put("mensagem", ""); resp.put("token", form.get("token")); break;
            case "logout": sessoes.remove(form.get("token")); resp.put("logado", false); break;
            case "status": resp.put("quantidadeSemComunicar", (long) (grupos(usuario)[2] + grupos(usuario)[3])); break;
            case "appToken": appTokens.put((String) usuario.get("usuario"), form.get("appToken")); resp.put("sucesso", true); break;
            case "listaVeiculo": listaVeiculo(usuario, form, resp); break;
            case "trajeto": resp.put("relatorio", trajeto(veiculo(usuario, inteiro(form, "veiculoId")), form)); break;
            case "telemetriaList": telemetriaList(usuario, form, resp); break;
            case "addTelemetria": addTelemetria(usuario, form, resp); break;
            case "removeTelemetria": removeTelemetria(usuario, form, resp); break;
            case "comandoList": comandoList(usuario, form, resp); break;
            case "comandoExecuta": comandoExecuta(usuario, form, resp); break;
            case "notificacaoList": resp.put("retorno", notificacoes(usuario, form)); break;
            case "alertaLista": resp.put("retorno", alertas(usuario, form)); break;
            case "statusComunicacao": resp.put("retorno", statusComunicacao(usuario)); break;
            case "alteraSenha": alteraSenha(usuario, form, resp); break;
            case "notificacaoLeitura": notificacaoLeitura(usuario, form, resp); break;
            case "statusAdesao": statusAdesao(usuario, resp); break;
            case "pagoAdesao": resp.put("processado", adesaoPaga.getOrDefault(inteiro(form, "clienteId"), false)); break;
            default: resp.put("mensagem", "Chamada desconhecida: " + nome);
        }
        return resp;
    }

    private JSONObject autentica(Map<String, String> form) {
        JSONObject usuario = usuario(form.get("usuario"));
        JSONObject resp = new JSONObject();
        if (usuario == null || !usuario.get("senha").equals(form.get("senha"))) {
            resp.put("logado", false);
            resp.put("mensagem", "Usuário ou senha inválidos.");
            resp.putAll(permissoes(null));
            return resp;
        }
        String token = UUID.randomUUID().toString();
        sessoes.put(token, usuario);
        resp.put("logado", true);
        resp.put("mensagem", "Bem-vindo, " + usuario.get("nome") + ".");
        resp.put("token", token);
        resp.putAll(permissoes(usuario));
        if (form.containsKey("wMessage")) {
            JSONArray mensagens = new JSONArray();
            for (Object m : lista("mensagens")) {
                if (!lidas.get(usuario.get("usuario")).contains(((JSONObject) m).get("codigo"))) mensagens.add(m);
            }
            resp.put("mensagemAplicativo", mensagens);
        }
        return resp;
    }

    private static JSONObject permissoes(JSONObject usuario) {
        JSONObject resp = new JSONObject();
        for (String chave : new String[]{"permissaoAlerta", "permissaoBase", "permissaoComando", "usuarioCliente"}) {
            resp.put(chave, usuario != null && (Boolean) usuario.get(chave));
        }
        resp.put("usuarioLogado", usuario == null ? "" : usuario.get("nome"));
        return resp;
    }

    private void listaVeiculo(JSONObject usuario, Map<String, String> form, JSONObject resp) {
        long agora = System.currentTimeMillis();
        List<JSONObject> encontrados = new ArrayList<>();
        for (JSONObject v : veiculos(usuario)) {
            if (form.containsKey("veiculoId") && inteiro(form, "veiculoId") != ((Long) v.get("id")).intValue()) continue;
            if (form.containsKey("placa") && !((String) v.get("placa")).contains(form.get("placa"))) continue;
            encontrados.add(v);
        }
        JSONArray pagina = new JSONArray();
        int offset = inteiro(form, "offset");
        for (int i = offset; i < Math.min(encontrados.size(), offset + inteiro(form, "limit")); i++) {
            pagina.add(veiculoJson(encontrados.get(i), agora));
        }
        resp.put("quantidadeTotal", (long) encontrados.size());
        resp.put("lista", pagina);
    }

    private JSONObject veiculoJson(JSONObject v, long agora) {
        int id = ((Long) v.get("id")).intValue();
        JSONArray oferecidas = (JSONArray) v.get("telemetrias");
        JSONObject j = new JSONObject();
        for (String chave : new String[]{"id", "placa", "condutorNome", "marca", "modelo", "cor", "anoModelo",
                "equipamentoCodigo", "equipamentoModelo", "equipamentoTelefone"}) {
            j.put(chave, v.get(chave));
        }
        j.put("clienteNome", cliente(v.get("clienteId")));
        j.put("tempoTransmissaoLigado", 60L);
        j.put("tempoTransmissaoDesligado", 3600L);
        j.put("alertaIgnicao", telemetrias.containsKey(id + ":1"));
        j.put("alertaAncora", telemetrias.containsKey(id + ":2"));
        j.put("oIgnicao", oferecidas.contains(1L));
        j.put("oAncora", oferecidas.contains(2L));
        JSONArray posicoes = (JSONArray) v.get("posicoes");
        String ignicao = "DESLIGADA";
        if (!posicoes.isEmpty()) {
            JSONObject ultima = (JSONObject) posicoes.get(posicoes.size() - 1);
            ignicao = (String) ultima.get("ignicao");
            String data = formata("dd/MM/yyyy HH:mm", instante(v, ultima, agora));
            JSONObject p = new JSONObject();
            p.put("ultimaTrasmissao", data);
            p.put("equipamentoDataEnvio", data);
            p.put("latitude", ultima.get("latitude"));
            p.put("longitude", ultima.get("longitude"));
            p.put("velocidade", ultima.get("velocidade"));
            p.put("sateliteNumero", 9.0);
            p.put("precisao", "Boa");
            p.put("voltagem", ignicao.equals("LIGADA") ? 13.8 : 12.4);
            p.put("voltagemBateriaBackup", 4.1);
            p.put("direcao", direcao(posicoes, posicoes.size() - 1));
            // Address parts the vehicle has not got are left out, as the app expects.
            for (String chave : new String[]{"endereco", "numero", "bairro", "cidade", "estado", "ignicao"}) {
                if (!"".equals(ultima.get(chave))) p.put(chave, ultima.get(chave));
            }
            j.put("ultimaPosicao", p);
        }
        j.put("icone", "tipo=MONITORAMENTO&ignicao=" + ignicao + "&placa=" + v.get("placa"));
        return j;
    }

    /** Minutes before now; the positions of a vehicle with rotaHoje are squeezed into today. */
    private long instante(JSONObject v, JSONObject posicao, long agora) {
        double fator = 1;
        JSONArray posicoes = (JSONArray) v.get("posicoes");
        if (Boolean.TRUE.equals(v.get("rotaHoje"))) {
            long maior = (Long) ((JSONObject) posicoes.get(0)).get("minutos");
            fator = Math.max(0, Math.min(1, (agora - inicioDoDia(agora) - MINUTO) / (double) (maior * MINUTO)));
        }
        return agora - (long) ((Long) posicao.get("minutos") * MINUTO * fator);
    }

    private static long inicioDoDia(long instante) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(instante);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String direcao(JSONArray posicoes, int i) {
        if (i == 0) return "N";
        JSONObject a = (JSONObject) posicoes.get(i - 1), b = (JSONObject) posicoes.get(i);
        double graus = Math.toDegrees(Math.atan2((Double) b.get("longitude") - (Double) a.get("longitude"),
                (Double) b.get("latitude") - (Double) a.get("latitude")));
        return new String[]{"N", "NE", "L", "SE", "S", "SO", "O", "NO"}[(int) Math.round((graus + 360) % 360 / 45) % 8];
    }

    private JSONObject trajeto(JSONObject v, Map<String, String> form) {
        long agora = System.currentTimeMillis();
        JSONArray posicoes = new JSONArray();
        JSONArray paradas = new JSONArray();
        JSONObject resumo = new JSONObject();
        JSONObject relatorio = new JSONObject();
        relatorio.put("posicoes", posicoes);
        relatorio.put("paradas", paradas);
        relatorio.put("resumo", resumo);
        if (v == null) return relatorio;
        long inicio, fim;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyyHH:mm");
            inicio = sdf.parse(form.get("dataInicio")).getTime();
            fim = sdf.parse(form.get("dataFim")).getTime() + MINUTO - 1;
        } catch (Exception e) {
            return relatorio;
        }
        JSONArray todas = (JSONArray) v.get("posicoes");
        List<JSONObject> dentro = new ArrayList<>();
        List<Long> instantes = new ArrayList<>();
        for (int i = 0; i < todas.size(); i++) {
            JSONObject p = (JSONObject) todas.get(i);
            long t = instante(v, p, agora);
            if (t < inicio || t > fim) continue;
            JSONObject j = new JSONObject();
            j.put("id", ((Long) v.get("id")) * 1000 + i);
            j.put("data", formata("dd/MM/yyyy HH:mm", t));
            j.put("veiculoId", v.get("id"));
            j.put("placa", v.get("placa"));
            j.put("velocidade", ((Long) p.get("velocidade")).doubleValue());
            j.put("latitude", p.get("latitude"));
            j.put("longitude", p.get("longitude"));
            j.put("direcao", direcao(todas, i));
            for (String chave : new String[]{"Endereco", "Numero", "Bairro", "Cidade", "Estado"}) {
                j.put("endereco" + chave, p.get(chave.equals("Endereco") ? "endereco" : chave.toLowerCase()));
            }
            j.put("bateria", p.get("ignicao").equals("LIGADA") ? 13.8 : 12.4);
            j.put("bateriaEquipamento", 4.1);
            j.put("equipamentoCodigo", v.get("equipamentoCodigo"));
            j.put("equipamentoId", v.get("id"));
            j.put("ignicao", p.get("ignicao"));
            posicoes.add(j);
            dentro.add(j);
            instantes.add(t);
        }
        double distancia = 0, soma = 0, maxima = 0;
        int emMovimento = 0;
        long ligada = 0, ociosa = 0;
        for (int i = 0; i < dentro.size(); i++) {
            JSONObject p = dentro.get(i);
            double velocidade = (Double) p.get("velocidade");
            if (velocidade > 0) {
                soma += velocidade;
                emMovimento++;
            }
            maxima = Math.max(maxima, velocidade);
            if (i + 1 < dentro.size()) {
                distancia += distanciaKm(p, dentro.get(i + 1));
                long intervalo = instantes.get(i + 1) - instantes.get(i);
                if (p.get("ignicao").equals("LIGADA")) {
                    ligada += intervalo;
                    if (velocidade == 0) ociosa += intervalo;
                }
            }
            // A stop starts at a still position after a moving one (or at the first) and lasts
            // until the vehicle moves again; "..." when it has not moved since.
            if (velocidade == 0 && (i == 0 || (Double) dentro.get(i - 1).get("velocidade") > 0)) {
                int fimParada = i;
                while (fimParada + 1 < dentro.size() && (Double) dentro.get(fimParada + 1).get("velocidade") == 0) fimParada++;
                boolean parado = fimParada + 1 == dentro.size();
                long saida = parado ? agora : instantes.get(fimParada + 1);
                JSONObject parada = new JSONObject(p);
                parada.put("dataInicio", formata("HH:mm", instantes.get(i)));
                parada.put("dataFim", parado ? "..." : formata("HH:mm", saida));
                parada.put("tempo", duracao(saida - instantes.get(i)));
                paradas.add(parada);
            }
        }
        resumo.put("distanciaTotal", Math.round(distancia * 100) / 100.0);
        resumo.put("velocidadeMedia", emMovimento == 0 ? 0.0 : Math.round(soma / emMovimento * 10) / 10.0);
        resumo.put("velocidadeMaxima", maxima);
        resumo.put("tempoIgnicaoLigada", duracao(ligada));
        resumo.put("tempoMotorOcioso", duracao(ociosa));
        return relatorio;
    }

    private static double distanciaKm(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians((Double) a.get("latitude")), lat2 = Math.toRadians((Double) b.get("latitude"));
        double dLat = lat2 - lat1, dLon = Math.toRadians((Double) b.get("longitude") - (Double) a.get("longitude"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static String duracao(long milis) {
        return String.format("%02d:%02d", milis / 3600000, milis / MINUTO % 60);
    }

    private void telemetriaList(JSONObject usuario, Map<String, String> form, JSONObject resp) {
        JSONObject v = veiculo(usuario, inteiro(form, "veiculoId"));
        JSONArray itens = new JSONArray();
        if (v != null) {
            for (Object t : (JSONArray) v.get("telemetrias")) {
                int tipo = ((Long) t).intValue();
                JSONObject item = new JSONObject();
                item.put("id", (long) tipo);
                item.put("nome", TELEMETRIAS[tipo]);
                item.put("ativo", telemetrias.containsKey(v.get("id") + ":" + tipo));
                item.put("tipo", (long) tipo);
                itens.add(item);
            }
        }
        resp.put("quantidadeTotal", (long) itens.size());
        resp.put("lista", itens);
    }

    private void addTelemetria(JSONObject usuario, Map<String, String> form, JSONObject resp) {
        JSONObject v = veiculo(usuario, inteiro(form, "veiculoId"));
        int tipo = inteiro(form, "tipo");
        if (v == null || !((JSONArray) v.get("telemetrias")).contains((long) tipo)) {
            resp.put("sucesso", 0L);
            resp.put("mensagem", "Notificação não disponível para este veículo.");
            return;
        }
        JSONObject ativa = new JSONObject();
        for (String chave : new String[]{"latitude", "longitude", "velocidade", "raio"}) {
            ativa.put(chave, Double.valueOf(form.get(chave)));
        }
        telemetrias.put(v.get("id") + ":" + tipo, ativa);
        resp.put("sucesso", 1L);
        resp.put("mensagem", "Notificação de " + TELEMETRIAS[tipo] + " ativada para " + v.get("placa") + ".");
    }

    private void removeTelemetria(JSONObject usuario, Map<String, String> form, JSONObject resp) {
        JSONObject v = veiculo(usuario, inteiro(form, "veiculoId"));
        int tipo = inteiro(form, "tipo");
        boolean removida = v != null && telemetrias.remove(v.get("id") + ":" + tipo) != null;
        resp.put("sucesso", removida);
        resp.put("mensagem", removida ? "Notificação de " + TELEMETRIAS[tipo] + " removida para " + v.get("placa") + "."
                : "Notificação não estava ativa.");
    }

    private JSONArray comandosDo(JSONObject v) {
        JSONArray comandos = (JSONArray) ((JSONObject) dados.get("comandos")).get(v.get("equipamentoModelo"));
        return comandos == null ? new JSONArray() : comandos;
    }

    private void comandoList(JSONObject usuario, Map<String, String> form, JSONObject resp) {
        JSONObject v = veiculo(usuario, inteiro(form, "veiculoId"));
        JSONArray itens = new JSONArray();
        if (v != null) {
            for (Object c : comandosDo(v)) {
                JSONObject comando = (JSONObject) c;
                JSONObject envio = envios.get(v.get("id") + ":" + comando.get("id"));
                JSONObject item = new JSONObject();
                item.put("id", comando.get("id"));
                item.put("comando", comando.get("comando"));
                item.put("modeloId", (long) v.get("equipamentoModelo").hashCode());
                item.put("enviado", envio == null ? "" : envio.get("enviado"));
                item.put("recebido", "");
                item.put("usuario", envio == null ? "" : envio.get("usuario"));
                itens.add(item);
            }
        }
        resp.put("quantidadeTotal", (long) itens.size());
        resp.put("lista", itens);
    }

    private void comandoExecuta(JSONObject usuario, Map<String, String> form, JSONObject resp) {
        JSONObject v = veiculo(usuario, inteiro(form, "veiculoId"));
        if (v != null && (Boolean) usuario.get("permissaoComando")) {
            for (Object c : comandosDo(v)) {
                JSONObject comando = (JSONObject) c;
                if (((Long) comando.get("id")).intValue() == inteiro(form, "comandoId")) {
                    JSONObject envio = new JSONObject();
                    envio.put("enviado", formata("dd/MM/yyyy HH:mm", System.currentTimeMillis()));
                    envio.put("usuario", usuario.get("nome"));
                    envios.put(v.get("id") + ":" + comando.get("id"), envio);
                    resp.put("mensagem", "Comando " + comando.get("comando") + " enviado para " + v.get("placa") + ".");
                    return;
                }
            }
        }
        resp.put("mensagem", "Comando não disponível para este veículo.");
    }

    private JSONObject notificacoes(JSONObject usuario, Map<String, String> form) {
        long agora = System.currentTimeMillis();
        List<JSONObject> itens = new ArrayList<>();
        for (Object n : lista("notificacoes")) {
            JSONObject notificacao = (JSONObject) n;
            if (!notificacao.get("usuario").equals(usuario.get("usuario"))) continue;
            JSONObject item = new JSONObject();
            item.put("data", formata("dd/MM/yyyy HH:mm", agora - (Long) notificacao.get("minutos") * MINUTO));
            item.put("mensagem", notificacao.get("mensagem"));
            item.put("veiculoId", notificacao.get("veiculoId"));
            if (notificacao.containsKey("cercaId")) item.put("cercaId", notificacao.get("cercaId"));
            if (notificacao.containsKey("alertaId")) item.put("alertaId", notificacao.get("alertaId"));
            itens.add(item);
        }
        return pagina(itens, form);
    }

    private JSONObject alertas(JSONObject usuario, Map<String, String> form) {
        long agora = System.currentTimeMillis();
        JSONObject v = veiculo(usuario, inteiro(form, "veiculoId"));
        List<JSONObject> itens = new ArrayList<>();
        for (Object e : lista("eventos")) {
            JSONObject evento = (JSONObject) e;
            if (v == null || !evento.get("veiculoId").equals(v.get("id"))) continue;
            if (inteiro(form, "alertaId") > 0 && ((Long) evento.get("alertaId")).intValue() != inteiro(form, "alertaId")) continue;
            long minutos = (Long) evento.get("minutos");
            JSONObject item = new JSONObject();
            item.put("id", evento.get("id"));
            item.put("alerta", evento.get("alerta"));
            item.put("critico", evento.get("critico"));
            item.put("data", formata("dd/MM/yyyy HH:mm", agora - minutos * MINUTO));
            item.put("cliente", cliente(v.get("clienteId")));
            item.put("veiculoId", v.get("id"));
            item.put("veiculo", v.get("marca") + " " + v.get("modelo"));
            item.put("veiculoPlaca", v.get("placa"));
            item.put("historico", evento.get("alerta") + " registrado por " + v.get("equipamentoCodigo"));
            item.put("tempo", duracao(minutos * MINUTO));
            itens.add(item);
        }
        return pagina(itens, form);
    }

    private static JSONObject pagina(List<JSONObject> itens, Map<String, String> form) {
        JSONArray data = new JSONArray();
        int offset = inteiro(form, "offset");
        for (int i = offset; i < Math.min(itens.size(), offset + inteiro(form, "limit")); i++) data.add(itens.get(i));
        JSONObject retorno = new JSONObject();
        retorno.put("data", data);
        retorno.put("recordsTotal", (long) itens.size());
        return retorno;
    }

    /** Vehicles counted by time since their last position: under an hour, up to a day, more, none. */
    private int[] grupos(JSONObject usuario) {
        long agora = System.currentTimeMillis();
        int[] contagem = new int[GRUPOS.length];
        for (JSONObject v : veiculos(usuario)) {
            JSONArray posicoes = (JSONArray) v.get("posicoes");
            if (posicoes.isEmpty()) {
                contagem[3]++;
                continue;
            }
            long idade = agora - instante(v, (JSONObject) posicoes.get(posicoes.size() - 1), agora);
            contagem[idade <= 60 * MINUTO ? 0 : idade <= 1440 * MINUTO ? 1 : 2]++;
        }
        return contagem;
    }

    private JSONObject statusComunicacao(JSONObject usuario) {
        int[] atual = grupos(usuario);
        int[] anterior = ultimoStatus.put((String) usuario.get("usuario"), atual);
        int total = veiculos(usuario).size();
        JSONArray itens = new JSONArray();
        for (int i = 0; i < atual.length; i++) {
            JSONObject item = new JSONObject();
            item.put("id", (long) (i + 1));
            item.put("descricao", GRUPOS[i]);
            Long diferenca = anterior == null ? null : (long) (atual[i] - anterior[i]);
            item.put("diferenca", diferenca);
            item.put("sinal", diferenca == null ? "" : diferenca > 0 ? "+" : diferenca < 0 ? "-" : "=");
            item.put("quantidadeAtual", (long) atual[i]);
            item.put("percent", total == 0 ? 0L : (long) Math.round(atual[i] * 100.0 / total));
            item.put("cor", CORES[i]);
            itens.add(item);
        }
        JSONObject retorno = new JSONObject();
        retorno.put("quantidadeVeiculo", (long) total);
        retorno.put("lista", itens);
        return retorno;
    }

    private void alteraSenha(JSONObject usuario, Map<String, String> form, JSONObject resp) {
        String nova = form.getOrDefault("senhaNova", "");
        String mensagem;
        if (!usuario.get("senha").equals(form.get("senhaAtual"))) {
            mensagem = "Senha atual incorreta.";
        } else if (nova.trim().equals("") || !nova.equals(form.get("senhaConfirma"))) {
            mensagem = "A nova senha e a confirmação devem ser iguais e não vazias.";
        } else {
            usuario.put("senha", nova);
            resp.put("sucesso", true);
            resp.put("retorno", "Senha alterada com sucesso.");
            return;
        }
        resp.put("sucesso", false);
        resp.put("retorno", mensagem);
    }

    /** An accepted message is not sent again at login; a refused one still is. */
    private void notificacaoLeitura(JSONObject usuario, Map<String, String> form, JSONObject resp) {
        boolean existe = false;
        for (Object m : lista("mensagens")) existe |= ((JSONObject) m).get("codigo").equals(form.get("codigo"));
        if (existe && "true".equals(form.get("aceite"))) lidas.get(usuario.get("usuario")).add(form.get("codigo"));
        resp.put("sucesso", existe);
    }

    private void statusAdesao(JSONObject usuario, JSONObject resp) {
        int clienteId = ((Long) usuario.get("clienteId")).intValue();
        resp.put("pago", adesaoPaga.getOrDefault(clienteId, false));
        resp.put("quantidadeVeiculo", "" + veiculos(usuario).size());
        resp.put("clienteId", (long) clienteId);
        resp.put("cliente", cliente((long) clienteId));
    }

    /** A small PNG made from the icon's parameters: a disc coloured by ignition, framed by position. */
    private static byte[] imagem(Map<String, String> form) throws IOException {
        int tamanho = "ROTA".equals(form.get("tipo")) ? 24 : 32;
        int cor = "LIGADA".equals(form.get("ignicao")) ? 0x2E7D32 : "DESLIGADA".equals(form.get("ignicao")) ? 0xC62828 : 0x757575;
        String posicao = form.getOrDefault("posicao", "");
        int moldura = posicao.equals("PRIMEIRO") ? 0x1565C0 : posicao.equals("ULTIMO") ? 0x000000 : posicao.equals("PARADA") ? 0xF57C00 : -1;
        BufferedImage desenho = new BufferedImage(tamanho, tamanho, BufferedImage.TYPE_INT_ARGB);
        double raio = tamanho / 2.0;
        for (int y = 0; y < tamanho; y++) {
            for (int x = 0; x < tamanho; x++) {
                double d = Math.hypot(x + 0.5 - raio, y + 0.5 - raio);
                int rgb = d < raio - 4 ? cor : d < raio && moldura >= 0 ? moldura : d < raio ? cor : -1;
                desenho.setRGB(x, y, rgb < 0 ? 0 : 0xFF000000 | rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(desenho, "png", png);
        return png.toByteArray();
    }

    private JSONArray lista(String chave) {
        return (JSONArray) dados.get(chave);
    }

    private JSONObject usuario(String nome) {
        for (Object u : lista("usuarios")) {
            if (((JSONObject) u).get("usuario").equals(nome)) return (JSONObject) u;
        }
        return null;
    }

    /** A client user sees its own client's vehicles, any other user all of them. */
    private List<JSONObject> veiculos(JSONObject usuario) {
        List<JSONObject> visiveis = new ArrayList<>();
        for (Object v : lista("veiculos")) {
            if (!(Boolean) usuario.get("usuarioCliente") || ((JSONObject) v).get("clienteId").equals(usuario.get("clienteId"))) {
                visiveis.add((JSONObject) v);
            }
        }
        return visiveis;
    }

    private JSONObject veiculo(JSONObject usuario, int id) {
        for (JSONObject v : veiculos(usuario)) {
            if (((Long) v.get("id")).intValue() == id) return v;
        }
        return null;
    }

    private String cliente(Object id) {
        for (Object c : lista("clientes")) {
            if (((JSONObject) c).get("id").equals(id)) return (String) ((JSONObject) c).get("nome");
        }
        return "";
    }

    private static int inteiro(Map<String, String> form, String chave) {
        try {
            return Integer.parseInt(form.get(chave));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String formata(String padrao, long instante) {
        return new SimpleDateFormat(padrao).format(new Date(instante));
    }
}
