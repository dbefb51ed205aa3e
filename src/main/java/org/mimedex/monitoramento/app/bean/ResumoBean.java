package org.mimedex.monitoramento.app.bean;

/**
 * One line of the trip summary: a total and its value.
 */
public class ResumoBean {
    private String nome;
    /**
     * Text ready to show, unit included; no number is kept.
     */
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
