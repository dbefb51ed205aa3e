package org.mimedex.monitoramento.app.bean;

/**
 * One row of the profile menu; the id picks the row's action and evento marks a clickable row.
 */
public class PerfilBean {
    /**
     * Keep it unique in the menu, since it alone picks the action.
     */
    private int id;
    private String descricao;
    private String valor;
    private boolean evento;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public boolean isEvento() {
        return evento;
    }

    public void setEvento(boolean evento) {
        this.evento = evento;
    }
}
