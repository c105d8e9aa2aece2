/*
 * Wraps a SQLite database with two tables: remote frame devices keyed by a unique name id with a
 * remark name, and send records kept per user. Every public method opens the connection on demand
 * when it is null or closed. The two query methods copy the cursor into an array and then close
 * both the cursor and the database, while inserts, updates and deletes leave the connection open
 * for the next call. All methods are synchronized on the instance, so calls through one adapter do
 * not interleave.
 */
package priratix.net.photoframe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import priratix.net.photoframe.jsonframe.FramePhotoInfo;
import priratix.net.photoframe.jsonframe.SendDataInfo;

public class DBAdapter {
    public static final String DB_Name = "db_photoframe.db";

    public static final int DB_Version = 1;

    public static final String DB_Table_Remote_Device = "remote_device_info";//存储远端画框信息的表
    /**
     * 字段说明：
     * _id:序号
     * _name_id:唯一号
     * _mark_name:备注名
     */



    public static final String KEY_ID = "_id";
    public static final String KEY_NAME_ID = "_name_id";
    public static final String KEY_MARK_NAME = "_mark_name";

    public static final String DB_Table_SendDataInfo = "send_data_info";

    public static final String KEY_SENDDATAID = "_senddataid";
    public static final String KEY_SENDDATATYPE = "_senddatatype";
    public static final String KEY_SENDTIME = "_sendtime";
    public static final String KEY_PHOTONAME = "_photoname";
    public static final String KEY_USERID = "_userid";

    public static final String TAG = "DBAdapter";
    private DBOpenHelper dbOpenHelper;
    private Context xContext = null;
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        // xContext is always null at this point, so the given context is always stored.
        if (xContext == null) {
            xContext = context;
        }
    }

    /**
     * Each call builds a new DBOpenHelper; if a writable database cannot be obtained, a readable
     * one is used instead.
     */
    public synchronized void open() throws SQLiteException {
        dbOpenHelper = new DBOpenHelper(xContext, DB_Name, null, DB_Version);
        try {
            db = dbOpenHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbOpenHelper.getReadableDatabase();
        }
    }

    public synchronized void close() {
        if (db != null) {
            // releaseMemory frees spare SQLite memory before the handle closes. db is then nulled
            // so the next call reopens it.
            SQLiteDatabase.releaseMemory();
            db.close();
            db = null;
        }
    }

    /**
     * 向远端画框信息表中插入数据
     */
    public synchronized long insert_to_device(String nameid, String markname) {
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_NAME_ID, nameid);
        newValues.put(KEY_MARK_NAME, markname);
        if (db == null || !db.isOpen()) {
            open();
        }
        // Returns the new row id, or -1 if SQLite fails to insert.
        return db.insert(DB_Table_Remote_Device, null, newValues);
    }


    public synchronized FramePhotoInfo[] queryAllData_To_DeviceInfo() {
        if (db == null || !db.isOpen()) {
            open();
        }
        String[] columnStr = new String[]{KEY_ID, KEY_NAME_ID, KEY_MARK_NAME};
        // All three device columns are requested, so getColumnIndex finds each of them during
        // conversion.
        Cursor result = db.query(DB_Table_Remote_Device, columnStr,
                null, null, null, null, null);
        if (result == null) {
            close();
            return null;
        } else {
            return ConvertToApplication_To_DeviceInfo(result);
        }
    }


    /**
     * 将Cursor转成FramePhotoInfo数组，之后关闭cursor和数据库
     */
    private synchronized FramePhotoInfo[] ConvertToApplication_To_DeviceInfo(Cursor cursor) {
        int resultCounts = cursor.getCount();
        // Zero rows yields null rather than an empty array, so callers must check for null; the
        // database is closed on this path too.
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            cursor.close();
            close();
            return null;
        }
        // Example: three rows give an array of three, filled in cursor order by moving forward one
        // row per pass.
        FramePhotoInfo[] info = new FramePhotoInfo[resultCounts];
        for (int i = 0; i < resultCounts; i++) {
            info[i] = new FramePhotoInfo();
            info[i].key_id = cursor.getInt(cursor.getColumnIndex(KEY_ID));//cursor转实例
            info[i].uniqueNum = cursor.getString(cursor.getColumnIndex(KEY_NAME_ID));
            info[i].remarkName = cursor.getString(cursor.getColumnIndex(KEY_MARK_NAME));
            cursor.moveToNext();
        }
        // The values are already copied into plain objects, so the returned array stays usable
        // after the cursor and database are closed.
        cursor.close();
        close();
        return info;
    }

    public synchronized long updateOneData_To_DeviceInfo(String ID,String remarkName) {
        if (db == null || !db.isOpen()) {
            open();
        }
        ContentValues value = new ContentValues();
        value.put(KEY_MARK_NAME, remarkName);
        // Matches by the unique name id rather than _id and returns the number of rows changed, 0
        // if none. String.valueOf on a null ID yields the text "null".
        return db.update(DB_Table_Remote_Device, value,
                KEY_NAME_ID + "=?", new String[]{String.valueOf(ID)}) ;
    }

    public synchronized void  deleteData_To_DeviceInfo() {
        if (db == null || !db.isOpen()) {
            open();
        }
        // Clears every device row but keeps the table itself.
        db.execSQL("DELETE FROM " + DB_Table_Remote_Device);
    }



    /**
     * 向发送数据表中插入数据
     */
    public synchronized long insert_to_send_data(SendDataInfo dataInfo) {
        ContentValues newValues = new ContentValues();
        newValues.put(KEY_USERID, dataInfo.UserID);
        newValues.put(KEY_PHOTONAME, dataInfo.PhotoFrameName);
        newValues.put(KEY_SENDDATAID, dataInfo.SendPhotoID);
        newValues.put(KEY_SENDDATATYPE, dataInfo.SendPhotoType);
        newValues.put(KEY_SENDTIME, dataInfo.time);
        if (db == null || !db.isOpen()) {
            open();
        }
        // Yields the inserted row id, or -1 on failure.
        return db.insert(DB_Table_SendDataInfo, null, newValues);
    }


    public synchronized long deleteAllData_To_SendData(String userID) {
        if (db == null || !db.isOpen()) {
            open();
        }
        // Removes only that user's send records and returns how many were deleted; a null userID
        // becomes the text "null".
        return db.delete(DB_Table_SendDataInfo, KEY_USERID
                + "=?", new String[]{String.valueOf(userID)});
    }

    /**
     * 找到唯一userID对应所有的发送数据表中的数据
     */
    public synchronized SendDataInfo[] queryOneData_To_SendData(String userID) {
        if (db == null || !db.isOpen()) {
            open();
        }
        String[] columnStr = new String[]{KEY_ID, KEY_USERID, KEY_PHOTONAME, KEY_SENDDATAID, KEY_SENDTIME, KEY_SENDDATATYPE};
        // Sorting by "_id desc" returns the highest ids first.
        Cursor result = db.query(DB_Table_SendDataInfo, columnStr,
                KEY_USERID + "=?", new String[]{String.valueOf(userID)},
                null, null, "_id desc");
        if (result == null) {
            close();
            return null;
        } else {
            return ConvertToSendListInfo(result);
        }
    }

    /**
     * 将Cursor转成SendDataInfo数组，之后关闭cursor和数据库
     */
    private synchronized SendDataInfo[] ConvertToSendListInfo(Cursor cursor) {
        int resultCounts = cursor.getCount();
        // Same rule as the device query: an empty result returns null after the cursor and
        // database are closed.
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            cursor.close();
            close();
            return null;
        }
        SendDataInfo[] info = new SendDataInfo[resultCounts];
        for (int i = 0; i < resultCounts; i++) {
            info[i] = new SendDataInfo();
            info[i].key_id = cursor.getInt(cursor.getColumnIndex(KEY_ID));//cursor转实例
            info[i].UserID = cursor.getString(cursor.getColumnIndex(KEY_USERID));
            info[i].PhotoFrameName = cursor.getString(cursor.getColumnIndex(KEY_PHOTONAME));
            info[i].SendPhotoID = cursor.getInt(cursor.getColumnIndex(KEY_SENDDATAID));
            info[i].SendPhotoType = cursor.getInt(cursor.getColumnIndex(KEY_SENDDATATYPE));
            info[i].time = cursor.getString(cursor.getColumnIndex(KEY_SENDTIME));
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return info;
    }
}
