/*
 * SQLiteOpenHelper calls onCreate once, when the database file is new, and onUpgrade when the
 * constructor's version is higher than the stored one. The schema is two tables, remote devices
 * and send records, each keyed by an autoincrement id. An upgrade drops both tables and builds
 * them again, so every stored row is lost.
 */
package priratix.net.photoframe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the two tables DBAdapter works on.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names come from DBAdapter constants, so renaming one there changes the schema
        // here as well.
        db.execSQL("CREATE TABLE " + DBAdapter.DB_Table_Remote_Device + " ("
                + DBAdapter.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBAdapter.KEY_NAME_ID + " TEXT, "
                + DBAdapter.KEY_MARK_NAME + " TEXT)");
        db.execSQL("CREATE TABLE " + DBAdapter.DB_Table_SendDataInfo + " ("
                + DBAdapter.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBAdapter.KEY_USERID + " TEXT, "
                + DBAdapter.KEY_PHOTONAME + " TEXT, "
                + DBAdapter.KEY_SENDDATAID + " INTEGER, "
                + DBAdapter.KEY_SENDDATATYPE + " INTEGER, "
                + DBAdapter.KEY_SENDTIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DBAdapter.DB_Table_Remote_Device);
        db.execSQL("DROP TABLE IF EXISTS " + DBAdapter.DB_Table_SendDataInfo);
        // Reuses onCreate so the upgraded schema is always exactly the one a fresh install gets.
        onCreate(db);
    }
}
