package org.mimedex.monitoramento.app.bean;

/**
 * One line of the vehicle status tab; a null nome marks the refresh-button row.
 */
public class ItemStatusBean {
    /**
     * Leave it null only on the refresh row; data rows need a name.
     */
    private String nome;
    private String valor;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
