package org.mimedex.data.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.mimedex.data.db.domain.DBHelper;
import org.mimedex.data.db.domain.MonitoramentoTbl;
import org.mimedex.data.db.domain.MonitoramentoTblContract;

/**
 * Classe de acesso aos dados
 */
public class MonitoramentoDAO {

    private Context context;
    private DBHelper dbHelper=null;

    public MonitoramentoDAO(Context context){
        this.context = context;
        this.dbHelper = new DBHelper(this.context);
    }

    /**
     * Recupera os dados de MONITORANDO
     * @return
     */
    public MonitoramentoTbl getMonitorando(){
        // Each call opens and closes its own connection, so no handle outlives the method.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        String selection = MonitoramentoTblContract._ID + " = ?";
        // The table is treated as a single-row store: every read and write targets _ID 1 only.
        String[] selectionArgs = {"1"};

        Cursor cursor = db.query(
                MonitoramentoTblContract.TABLE_NAME,   // The table to query
                null,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        MonitoramentoTbl monitorandoTbl = null;
        // At most one row can match the primary key, so the loop runs zero or one time; with no
        // row the method returns null.
        while (cursor.moveToNext()) {
            monitorandoTbl = new MonitoramentoTbl();
            monitorandoTbl.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MonitoramentoTblContract._ID)));
            monitorandoTbl.setVeiculoId(cursor.getInt(cursor.getColumnIndexOrThrow(MonitoramentoTblContract.COLUMN_NAME_VEICULO)));
        }
        cursor.close();
        db.close();

        return monitorandoTbl;
    }

    /**
     * Salva
     * @param monitoramentoTbl
     * @return
     */
    public boolean save(MonitoramentoTbl monitoramentoTbl) {
        // An id above zero means the row was already loaded, so it is rewritten instead of
        // inserted; a new object has id 0 by the int default.
        if (monitoramentoTbl.getId() > 0)
            return this.update(monitoramentoTbl);

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is forced to 1 whatever the model holds, keeping the single-row rule; a second
        // insert hits the primary key and insert returns -1, so save returns false.
        values.put(MonitoramentoTblContract._ID, 1);
        values.put(MonitoramentoTblContract.COLUMN_NAME_VEICULO, monitoramentoTbl.getVeiculoId());

        long idMonitorando = db.insert(MonitoramentoTblContract.TABLE_NAME, null, values);
        db.close();
        values.clear();

        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success.
        return idMonitorando > 0;
    }

    /**
     * Atualiza
     * @param monitoramentoTbl
     * @return
     */
    public boolean update(MonitoramentoTbl monitoramentoTbl) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Which row to update, based on the ID
        String selection = MonitoramentoTblContract._ID + " = ?";
        // Always updates row 1, regardless of the id carried by the model.
        String[] selectionArgs = {"1"};

        values.put(MonitoramentoTblContract.COLUMN_NAME_VEICULO, monitoramentoTbl.getVeiculoId());

        long count = db.update(
                MonitoramentoTblContract.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        db.close();

        values.clear();
        // Zero affected rows means row 1 does not exist yet; the caller gets false and nothing is
        // inserted.
        return count > 0;
    }
}
