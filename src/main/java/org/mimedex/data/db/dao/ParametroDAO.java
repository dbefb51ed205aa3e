/*
 * Reads and writes a single settings row, the one whose _ID is 1 in conf_parametro, mapping it to
 * and from ParametroTbl. getParametro copies each column into a new model and turns integer flags
 * into booleans. save inserts that row when the model has no id yet and hands off to update once
 * it does. The narrow update methods change one or two columns with raw SQL, and
 * atualizaTblParametro adds columns that an older table lacks. Each method opens the database
 * through this DAO's own DBHelper and closes it before returning, so no connection is held between
 * calls.
 */
package org.mimedex.data.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.mimedex.data.db.domain.DBHelper;
import org.mimedex.data.db.domain.ParametroTbl;
import org.mimedex.data.db.domain.ParametroTblContract;

/**
 * Classe DAO para recuperar/persistir as informaçoes dos parametros
 */
public class ParametroDAO {

    /**
     * Only used to build the helper in the constructor.
     */
    private Context context;
    /**
     * Each ParametroDAO owns its own helper; DBHelper synchronizes opening across all helpers, and
     * every method here closes what it opened.
     */
    private DBHelper dbHelper=null;

    public ParametroDAO(Context context){
        this.context = context;
        this.dbHelper = new DBHelper(this.context);
    }

    /**
     * Returns the settings row with _ID 1, or null when that row has not been inserted yet.
     * Because the selection is on the primary key, the loop body runs at most once.
     */
    public ParametroTbl getParametro(){
        // Gets the data repository in read mode
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        String selection = ParametroTblContract._ID + " = ?";
        // Fixed at "1": this DAO only ever reads or writes one settings row.
        String[] selectionArgs = {"1"};

        Cursor cursor = db.query(
                ParametroTblContract.TABLE_NAME,   // The table to query
                null,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        ParametroTbl parametro = null;
        while(cursor.moveToNext()) {
            parametro = new ParametroTbl();
            parametro.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract._ID)));
            parametro.setToken(cursor.getString(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_TOKEN)));
            parametro.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_URL)));
            parametro.setUsuario(cursor.getString(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_USUARIO)));
            // Flags are stored as INTEGER and only the value 1 reads as true; 0 or any other
            // number reads as false.
            parametro.setPermissaoBase(cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_PERMISSAO_BASE)) == 1);
            parametro.setPermissaoComando(cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_PERMISSAO_COMANDO)) == 1);
            parametro.setPermissaoAlerta(cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_PERMISSAO_ALERTA)) == 1);
            // The map layout is a plain integer, not a flag, so it is copied without the == 1
            // test.
            parametro.setMapaPadrao(cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_LAYOUT_MAPA_PADRAO)));
            parametro.setUsuarioCliente( cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_USUARIO_CLIENTE)) == 1);
            parametro.setMensagemExibicaoLocalizacao(cursor.getString(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_MENSAGEM_EXIBICAO_LOCALIZACAO)));
            parametro.setMensagemExibicaoVeiculoSemComunicarHora(cursor.getString(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_MENSAGEM_VEICULO_SEM_COMUNICAR_HORA)));
            parametro.setMensagemExibicaoVeiculoSemComunicarDia(cursor.getString(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_MENSAGEM_VEICULO_SEM_COMUNICAR_DIA)));
            parametro.setMensagemExibicaoInicio(cursor.getString(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_MENSAGEM_EXIBICAO_INICIO)));
            parametro.setContratoLGPD(cursor.getString(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_CONTRATO_LGPD)));
            parametro.setLGPDAceite(cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_ACEITE_LGPD)) == 1);
            parametro.setMensagemInicioNaoExibir(cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_NAO_EXIBIR)) == 1);
            parametro.setMensagemInicioVisualizado(cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO)) == 1);
            parametro.setMensagemInicioVisualizadoQuantidade(cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO_QUANTIDADE)));
            // This column is not in SQL_CREATE_ENTRIES, only in SQL_ALTER_TABLE, so
            // atualizaTblParametro must have run first or getColumnIndexOrThrow throws
            // IllegalArgumentException.
            parametro.setMensagemInicioVisualizadoLimiteOcultar(cursor.getInt(cursor.getColumnIndexOrThrow(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO_LIMITE_OCULTAR)));
        }
        // The values are already copied into the model, so closing here leaves the returned object
        // usable.
        cursor.close();
        db.close();

        return parametro;
    }

    /**
     * Inserts the settings row when the model's id is 0 or negative; a model read back by
     * getParametro has id 1 and goes to update instead. Returns true only when insert yields a row
     * id above zero.
     */
    public boolean save(ParametroTbl parametroTbl) {
        if (parametroTbl.getId() > 0)
            return this.update(parametroTbl);

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // _ID is forced to 1 whatever the model holds, so a second insert conflicts with the
        // existing primary key; insert then returns -1 and save returns false.
        values.put(ParametroTblContract._ID, 1);
        values.put(ParametroTblContract.COLUMN_NAME_TOKEN, parametroTbl.getToken());
        values.put(ParametroTblContract.COLUMN_NAME_URL, parametroTbl.getUrl());
        values.put(ParametroTblContract.COLUMN_NAME_USUARIO, parametroTbl.getUsuario());
        // Each flag is written as 1 or 0, matching the == 1 test in getParametro.
        values.put(ParametroTblContract.COLUMN_NAME_PERMISSAO_ALERTA, (parametroTbl.isPermissaoAlerta() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_PERMISSAO_BASE, (parametroTbl.isPermissaoBase() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_PERMISSAO_COMANDO, (parametroTbl.isPermissaoComando() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_LAYOUT_MAPA_PADRAO, parametroTbl.getMapaPadrao());
        values.put(ParametroTblContract.COLUMN_NAME_USUARIO_CLIENTE, (parametroTbl.isUsuarioCliente() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_EXIBICAO_LOCALIZACAO, parametroTbl.getMensagemExibicaoLocalizacao());
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_VEICULO_SEM_COMUNICAR_DIA, parametroTbl.getMensagemExibicaoVeiculoSemComunicarDia());
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_VEICULO_SEM_COMUNICAR_HORA, parametroTbl.getMensagemExibicaoVeiculoSemComunicarHora());
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_EXIBICAO_INICIO, parametroTbl.getMensagemExibicaoInicio());
        values.put(ParametroTblContract.COLUMN_NAME_CONTRATO_LGPD, parametroTbl.getContratoLGPD());
        values.put(ParametroTblContract.COLUMN_NAME_ACEITE_LGPD, (parametroTbl.isLGPDAceite() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_NAO_EXIBIR, (parametroTbl.isMensagemInicioNaoExibir() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO, parametroTbl.isMensagemInicioVisualizado() ? 1 : 0);
        // Writing this column also needs atualizaTblParametro to have added it, since
        // SQL_CREATE_ENTRIES does not define it.
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO_LIMITE_OCULTAR, parametroTbl.getMensagemInicioVisualizadoLimiteOcultar());

        long newRowId = db.insert(ParametroTblContract.TABLE_NAME, null, values);
        db.close();
        values.clear();

        return newRowId > 0;
    }

    /**
     * Rewrites row 1 whatever id the model carries. Returns true when at least one row changed, so
     * it returns false before the row has first been inserted.
     */
    public boolean update(ParametroTbl parametroTbl) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Which row to update, based on the ID
        String selection = ParametroTblContract._ID + " = ?";
        String[] selectionArgs = {"1"};

        // Token and url are put only when non-null, so a model without them keeps the stored
        // values; every other text column below is overwritten, with NULL when the model's field
        // is null.
        if (parametroTbl.getToken() != null)
            values.put(ParametroTblContract.COLUMN_NAME_TOKEN, parametroTbl.getToken());

        if (parametroTbl.getUrl() != null)
            values.put(ParametroTblContract.COLUMN_NAME_URL, parametroTbl.getUrl());

        values.put(ParametroTblContract.COLUMN_NAME_USUARIO, parametroTbl.getUsuario());
        values.put(ParametroTblContract.COLUMN_NAME_PERMISSAO_ALERTA, (parametroTbl.isPermissaoAlerta() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_PERMISSAO_BASE, (parametroTbl.isPermissaoBase() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_PERMISSAO_COMANDO, (parametroTbl.isPermissaoComando() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_LAYOUT_MAPA_PADRAO, parametroTbl.getMapaPadrao());
        values.put(ParametroTblContract.COLUMN_NAME_USUARIO_CLIENTE, (parametroTbl.isUsuarioCliente() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_EXIBICAO_LOCALIZACAO, parametroTbl.getMensagemExibicaoLocalizacao());
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_VEICULO_SEM_COMUNICAR_HORA, parametroTbl.getMensagemExibicaoVeiculoSemComunicarHora());
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_VEICULO_SEM_COMUNICAR_DIA, parametroTbl.getMensagemExibicaoVeiculoSemComunicarDia());
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_EXIBICAO_INICIO, parametroTbl.getMensagemExibicaoInicio());
        values.put(ParametroTblContract.COLUMN_NAME_CONTRATO_LGPD, parametroTbl.getContratoLGPD());
        values.put(ParametroTblContract.COLUMN_NAME_ACEITE_LGPD, (parametroTbl.isLGPDAceite() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_NAO_EXIBIR, (parametroTbl.isMensagemInicioNaoExibir() ? 1 : 0));
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO, parametroTbl.isMensagemInicioVisualizado() ? 1 : 0);
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO_QUANTIDADE, parametroTbl.getMensagemInicioVisualizadoQuantidade());
        values.put(ParametroTblContract.COLUMN_NAME_MENSAGEM_INICIO_VISUALIZADO_LIMITE_OCULTAR, parametroTbl.getMensagemInicioVisualizadoLimiteOcultar());

        long count = db.update(
                ParametroTblContract.TABLE_NAME,
                values,
                selection,
                selectionArgs);

        values.clear();
        db.close();
        return count > 0;
    }

    /**
     * Stores the given number in aceite_lgpd of row 1; getParametro treats only 1 as accepted.
     * Nothing reports the row count, so if row 1 is missing the statement changes nothing and the
     * method still returns normally.
     */
    public void updateLGPD(int lgpdAceite){
        SQLiteDatabase sqLiteDatabase = this.dbHelper.getWritableDatabase();
        String updateSQL = "update conf_parametro set aceite_lgpd = "+lgpdAceite+" where _ID = 1";
        sqLiteDatabase.execSQL(updateSQL);
        sqLiteDatabase.close();
    }

    /**
     * Converts the flag to 1 or 0 before writing, as save and update do for booleans.
     */
    public void updateMensagemInicioNaoExibir(boolean mensagemInicioVisualizadoNaoExibir){
        int status = 0;
        if (mensagemInicioVisualizadoNaoExibir) status = 1;

        SQLiteDatabase sqLiteDatabase = this.dbHelper.getWritableDatabase();
        String updateSQL = "update conf_parametro set mensagem_inicio_nao_exibir = "+status+" where _ID = 1";
        sqLiteDatabase.execSQL(updateSQL);
        sqLiteDatabase.close();
    }

    /**
     * Marks the start message as viewed and stores the count exactly as passed; nothing is
     * incremented here, so a caller that read 2 from getParametro passes 3.
     */
    public void updateMensagemInicioNaoExibirVisualizado(int quantidadeVisualizado){
        SQLiteDatabase sqLiteDatabase = this.dbHelper.getWritableDatabase();
        String updateSQL = "update conf_parametro set mensagem_inicio_visualizado = 1, "+
                "mensagem_inicio_visualizado_quantidade = "+quantidadeVisualizado+" where _ID = 1";
        sqLiteDatabase.execSQL(updateSQL);
        sqLiteDatabase.close();
    }


    /**
     * Runs each statement of SQL_ALTER_TABLE in order. A statement that fails, such as one adding
     * a column the table already has, is ignored and the loop goes on, so repeated calls leave the
     * table unchanged once every column exists.
     */
    public void atualizaTblParametro(){
        SQLiteDatabase sqLiteDatabase = this.dbHelper.getWritableDatabase();
        for (String updateSql : ParametroTblContract.SQL_ALTER_TABLE) {
            try{
                sqLiteDatabase.execSQL(updateSql);
            }catch (Exception e){}
        }

        sqLiteDatabase.close();
    }
}
