package org.mimedex.data.db.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "LogicaMonitoramento.db";

    public DBHelper(Context context) {
        // The schema version is 1; bumping it triggers onUpgrade, which drops and recreates the
        // parameter table and loses its row.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Each DAO opens the database through a helper of its own, from the main thread and from
    // tasks: one helper at a time opens it, so only the first runs onCreate on a fresh install.
    @Override
    public SQLiteDatabase getReadableDatabase() {
        synchronized (DBHelper.class) {
            return super.getReadableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (DBHelper.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ParametroTblContract.SQL_CREATE_ENTRIES);
        db.execSQL(MonitoramentoTblContract.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade drops the table outright, so stored token, url and flags are lost and must be
        // saved again.
        db.execSQL(ParametroTblContract.SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade reuses the drop-and-recreate path, so it also discards the stored row.
        onUpgrade(db, oldVersion, newVersion);
    }
}
