/*
 * Plain holder pairing a row id with a monitored vehicle id; nothing is checked, so both stay 0
 * until set.
 */
package org.mimedex.data.db.domain;

/**
 * Modelo que guarda o veiculo monitorado
 */
public class MonitoramentoTbl {
    private int id;
    private int veiculoId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVeiculoId() {
        return veiculoId;
    }

    public void setVeiculoId(int veiculoId) {
        this.veiculoId = veiculoId;
    }
}
