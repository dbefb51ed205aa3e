/*
 * Defines the conf_parametro schema: the table and column names that ParametroDAO uses, the CREATE
 * and DROP statements that DBHelper runs, and ALTER statements that add later columns to a table
 * built from an older CREATE. The CREATE statement and the ALTER list overlap: on a table just
 * created, six of the seven ALTERs fail because their columns already exist and
 * atualizaTblParametro skips them, while the seventh adds
 * mensagem_inicio_visualizado_limite_ocultar, the one column CREATE leaves out.
 */
package org.mimedex.data.db.domain;

import android.provider.BaseColumns;

/**
 * Define o SCHEMA
 */
public final class ParametroTblContract implements BaseColumns {

    /**
     * Private, so the class only serves as a holder of constants.
     */
    private ParametroTblContract() {
    }

    /**
     * The same literal appears in ParametroDAO's raw SQL strings, so renaming the table means
     * changing those strings too.
     */
    public static final String TABLE_NAME = "conf_parametro";
    public static final String COLUMN_NAME_TOKEN = "token";
    public static final String COLUMN_NAME_USUARIO = "usuario";
    public static final String COLUMN_NAME_PERMISSAO_BASE = "permissao_base";
    public static final String COLUMN_NAME_PERMISSAO_ALERTA = "permissao_alerta";
    public static final String COLUMN_NAME_PERMISSAO_COMANDO = "permissao_comando";
    public static final String COLUMN_NAME_LAYOUT_MAPA_PADRAO = "layout_mapa_padrao";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_USUARIO_CLIENTE = "usuario_cliente";
    public static final String COLUMN_NAME_MENSAGEM_EXIBICAO_LOCALIZACAO = "mensagem_exibicao_localizacao";
    public static final String COLUMN_NAME_MENSAGEM_VEICULO_SEM_COMUNICAR_HORA = "mensagem_veiculo_sem_comunicar_hora";
    public static final String COLUMN_NAME_MENSAGEM_VEICULO_SEM_COMUNICAR_DIA = "mensagem_veiculo_sem_comunicar_dia";
    public static final String COLUMN_NAME_MENSAGEM_EXIBICAO_INICIO = "mensagem_exibicao_inicio";
    public static final String COLUMN_NAME_CONTRATO_LGPD = "mensagem_contrato_lgpd";
    public static final String COLUMN_NAME_ACEITE_LGPD = "aceite_lgpd"; //0 - nao aceito , 1 aceito
    public static final String COLUMN_NAME_MENSAGEM_INICIO_NAO_EXIBIR = "mensagem_inicio_nao_exibir";
    public static final String COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO = "mensagem_inicio_visualizado";
    public static final String COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO_QUANTIDADE = "mensagem_inicio_visualizado_quantidade";
    /**
     * Not part of SQL_CREATE_ENTRIES; this column exists only after the last statement of
     * SQL_ALTER_TABLE runs.
     */
    public static final String COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO_LIMITE_OCULTAR = "mensagem_inicio_visualizado_limite_ocultar";

    /**
     * Puts url last and leaves out the limit-to-hide column, which reaches the table only through
     * SQL_ALTER_TABLE. _ID INTEGER PRIMARY KEY makes it SQLite's rowid, so the fixed value 1 that
     * the DAO inserts is the row id insert returns, and save reports true.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    ParametroTblContract._ID + " INTEGER PRIMARY KEY," +
                    ParametroTblContract.COLUMN_NAME_TOKEN + " TEXT," +
                    ParametroTblContract.COLUMN_NAME_USUARIO + " TEXT," +
                    ParametroTblContract.COLUMN_NAME_PERMISSAO_BASE + " INTEGER," +
                    ParametroTblContract.COLUMN_NAME_PERMISSAO_ALERTA + " INTEGER," +
                    ParametroTblContract.COLUMN_NAME_PERMISSAO_COMANDO + " INTEGER," +
                    ParametroTblContract.COLUMN_NAME_LAYOUT_MAPA_PADRAO + " INTEGER," +
                    ParametroTblContract.COLUMN_NAME_USUARIO_CLIENTE + " INTEGER," +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_EXIBICAO_LOCALIZACAO + " TEXT," +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_VEICULO_SEM_COMUNICAR_HORA + " TEXT," +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_VEICULO_SEM_COMUNICAR_DIA + " TEXT," +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_EXIBICAO_INICIO + " TEXT," +
                    ParametroTblContract.COLUMN_NAME_CONTRATO_LGPD + " TEXT," +
                    ParametroTblContract.COLUMN_NAME_ACEITE_LGPD + " INTEGER," +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_NAO_EXIBIR + " INTEGER," +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO + " INTEGER," +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO_QUANTIDADE + " INTEGER," +
                    ParametroTblContract.COLUMN_NAME_URL + " TEXT)";


    /**
     * Each statement adds one column; SQLite rejects ADD COLUMN for a name that already exists, so
     * the list is run with each failure caught, which lets it be applied to a table of any earlier
     * layout.
     */
    public static final String[] SQL_ALTER_TABLE = {
            "ALTER TABLE  " +
                    TABLE_NAME + " add column  " +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_EXIBICAO_INICIO + " TEXT" + ";",

            "ALTER TABLE  " +
                    TABLE_NAME + " add column  " +
                    ParametroTblContract.COLUMN_NAME_CONTRATO_LGPD + " TEXT" + ";",

            "ALTER TABLE  " +
                    TABLE_NAME + " add column  " +
                    ParametroTblContract.COLUMN_NAME_ACEITE_LGPD + " INTEGER" + ";",
            "ALTER TABLE  " +
                    TABLE_NAME + " add column " +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_NAO_EXIBIR + " INTEGER" + ";",
            "ALTER TABLE  " +
                    TABLE_NAME + " add column  " +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO + " INTEGER" + ";",
            "ALTER TABLE  " +
                    TABLE_NAME + " add column  " +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO_QUANTIDADE + " INTEGER" + ";",
            "ALTER TABLE  " +
                    TABLE_NAME + " add column  " +
                    ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO_LIMITE_OCULTAR + " INTEGER" + ";"
    };

    /**
     * DBHelper.onUpgrade runs this and then onCreate.
     */
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Lists only _ID, token and url; ParametroDAO's queries pass null for the columns, fetching
     * all of them, and do not call this.
     */
    public static final String[] getColumns() {
        return new String[]{_ID, COLUMN_NAME_TOKEN, COLUMN_NAME_URL};
    }
}
