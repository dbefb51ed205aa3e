/*
 * Names the conf_monitorando table and its two columns and holds the SQL to create and drop it;
 * MonitoramentoDAO keeps one row there, with _ID 1, holding the monitored vehicle id.
 */
package org.mimedex.data.db.domain;

import android.provider.BaseColumns;

/**
 * Define o SCHEMA
 */
public final class MonitoramentoTblContract implements BaseColumns {

    /**
     * Private, so the class only serves as a holder of constants.
     */
    private MonitoramentoTblContract() {
    }

    public static final String TABLE_NAME = "conf_monitorando";
    public static final String COLUMN_NAME_VEICULO = "veiculo_id";

    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    MonitoramentoTblContract._ID + " INTEGER PRIMARY KEY," +
                    MonitoramentoTblContract.COLUMN_NAME_VEICULO + " INTEGER)";

    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final String[] getColumns()
    {
        return new String[]{_ID, COLUMN_NAME_VEICULO};
    }
}
