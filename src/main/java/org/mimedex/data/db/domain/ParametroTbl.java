/*
 * In-memory copy of the single settings row that ParametroDAO reads and writes, with one field per
 * column of conf_parametro plus one field with no column. Nothing here touches the database:
 * getParametro fills a new instance from the cursor, and save and update read its getters to build
 * ContentValues. Flags are Java booleans here and become 1 or 0 in the table.
 */
package org.mimedex.data.db.domain;

/**
 * Modelo que guarda os parametro do produto
 */
public class ParametroTbl {
    /**
     * Stays 0 until set; ParametroDAO.save treats any id above zero as an existing row and updates
     * instead of inserting, and getParametro sets it to 1.
     */
    private int id;
    /**
     * ParametroDAO.update writes token and url only when non-null, so leaving them null keeps the
     * stored values.
     */
    private String token;

    private String url;
    private boolean permissaoAlerta;
    private boolean permissaoComando;
    private boolean permissaoBase;
    private String usuario;
    /**
     * Starts at 1 for an instance built with new; getParametro overwrites it with the stored
     * integer.
     */
    private int mapaPadrao = 1;

    private String mensagemExibicaoLocalizacao;
    private String mensagemExibicaoVeiculoSemComunicarHora;
    private String mensagemExibicaoVeiculoSemComunicarDia;
    /**
     * No column in ParametroTblContract maps to this field, so ParametroDAO neither reads nor
     * writes it and it exists only in memory.
     */
    private String mensagemExibicaoErroConexao;
    private boolean usuarioCliente;
    private String mensagemExibicaoInicio;
    /**
     * Stored in aceite_lgpd as 1 for accepted and 0 otherwise; ParametroDAO.updateLGPD can change
     * that column without going through this model.
     */
    private boolean LGPDAceite;
    private String contratoLGPD;
    /**
     * This flag and mensagemInicioVisualizado are also changed in the table directly by
     * ParametroDAO's narrow update methods, so an instance read earlier can hold older values than
     * the table.
     */
    private boolean mensagemInicioNaoExibir;
    private boolean mensagemInicioVisualizado;
    /**
     * Written by update and by updateMensagemInicioNaoExibirVisualizado, which stores the caller's
     * count as given without adding to it.
     */
    private int mensagemInicioVisualizadoQuantidade;
    /**
     * Held in a column that only SQL_ALTER_TABLE adds, so reading or writing it through
     * ParametroDAO needs atualizaTblParametro to have run.
     */
    private int mensagemInicioVisualizadoLimiteOcultar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPermissaoAlerta() {
        return permissaoAlerta;
    }

    public void setPermissaoAlerta(boolean permissaoAlerta) {
        this.permissaoAlerta = permissaoAlerta;
    }

    public boolean isPermissaoComando() {
        return permissaoComando;
    }

    public void setPermissaoComando(boolean permissaoComando) {
        this.permissaoComando = permissaoComando;
    }

    public boolean isPermissaoBase() {
        return permissaoBase;
    }

    public void setPermissaoBase(boolean permissaoBase) {
        this.permissaoBase = permissaoBase;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public int getMapaPadrao() {
        return mapaPadrao;
    }

    public void setMapaPadrao(int mapaPadrao) {
        this.mapaPadrao = mapaPadrao;
    }

    public String getMensagemExibicaoLocalizacao() {
        return mensagemExibicaoLocalizacao;
    }

    public void setMensagemExibicaoLocalizacao(String mensagemExibicaoLocalizacao) {
        this.mensagemExibicaoLocalizacao = mensagemExibicaoLocalizacao;
    }

    public String getMensagemExibicaoVeiculoSemComunicarHora() {
        return mensagemExibicaoVeiculoSemComunicarHora;
    }

    public void setMensagemExibicaoVeiculoSemComunicarHora(String mensagemExibicaoVeiculoSemComunicarHora) {
        this.mensagemExibicaoVeiculoSemComunicarHora = mensagemExibicaoVeiculoSemComunicarHora;
    }

    public String getMensagemExibicaoVeiculoSemComunicarDia() {
        return mensagemExibicaoVeiculoSemComunicarDia;
    }

    public void setMensagemExibicaoVeiculoSemComunicarDia(String mensagemExibicaoVeiculoSemComunicarDia) {
        this.mensagemExibicaoVeiculoSemComunicarDia = mensagemExibicaoVeiculoSemComunicarDia;
    }

    public boolean isUsuarioCliente() {
        return usuarioCliente;
    }

    public void setUsuarioCliente(boolean usuarioCliente) {
        this.usuarioCliente = usuarioCliente;
    }

    public String getMensagemExibicaoErroConexao() {
        return mensagemExibicaoErroConexao;
    }

    public void setMensagemExibicaoErroConexao(String mensagemExibicaoErroConexao) {
        this.mensagemExibicaoErroConexao = mensagemExibicaoErroConexao;
    }

    public String getMensagemExibicaoInicio() {
        return mensagemExibicaoInicio;
    }

    public void setMensagemExibicaoInicio(String mensagemExibicaoInicio) {
        this.mensagemExibicaoInicio = mensagemExibicaoInicio;
    }

    public String getContratoLGPD() {
        return contratoLGPD;
    }

    public void setContratoLGPD(String contratoLGPD) {
        this.contratoLGPD = contratoLGPD;
    }

    public boolean isLGPDAceite() {
        return LGPDAceite;
    }

    public void setLGPDAceite(boolean LGPDAceite) {
        this.LGPDAceite = LGPDAceite;
    }

    public boolean isMensagemInicioNaoExibir() {
        return mensagemInicioNaoExibir;
    }

    public void setMensagemInicioNaoExibir(boolean mensagemInicioNaoExibir) {
        this.mensagemInicioNaoExibir = mensagemInicioNaoExibir;
    }

    public boolean isMensagemInicioVisualizado() {
        return mensagemInicioVisualizado;
    }

    public void setMensagemInicioVisualizado(boolean mensagemInicioVisualizado) {
        this.mensagemInicioVisualizado = mensagemInicioVisualizado;
    }

    public int getMensagemInicioVisualizadoQuantidade() {
        return mensagemInicioVisualizadoQuantidade;
    }

    public void setMensagemInicioVisualizadoQuantidade(int mensagemInicioVisualizadoQuantidade) {
        this.mensagemInicioVisualizadoQuantidade = mensagemInicioVisualizadoQuantidade;
    }

    public int getMensagemInicioVisualizadoLimiteOcultar() {
        return mensagemInicioVisualizadoLimiteOcultar;
    }

    public void setMensagemInicioVisualizadoLimiteOcultar(int mensagemInicioVisualizadoLimiteOcultar) {
        this.mensagemInicioVisualizadoLimiteOcultar = mensagemInicioVisualizadoLimiteOcultar;
    }
}
