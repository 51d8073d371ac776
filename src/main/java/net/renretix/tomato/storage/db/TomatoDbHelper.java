/*
 * Opens the SQLite file tomato.db at schema version 1 and creates its two tables from the DDL
 * strings that the storage classes define. It also exposes LOCK, a shared monitor that
 * ThingDaoImpl's write paths synchronize on, so only one of those writes runs at a time even
 * though each call builds its own helper.
 */
package net.renretix.tomato.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.renretix.tomato.storage2.ThingDaoImpl;
import net.renretix.tomato.storage2.TomatoDao;

public class TomatoDbHelper extends SQLiteOpenHelper{

    private static final String DB_NAME = "tomato.db";
    private static final Integer DB_VERSION = 1;
    /**
     * An empty array serves only as a monitor; callers lock on its identity, not its contents.
     */
    public static final byte[] LOCK = new byte[0];

    public TomatoDbHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ThingDaoImpl.ThingTable.CREATE_TABLE_SQL);
        db.execSQL(TomatoDao.TomatoColumns.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are created only where they are missing, so existing rows stay.
        onCreate(db);
    }
}
