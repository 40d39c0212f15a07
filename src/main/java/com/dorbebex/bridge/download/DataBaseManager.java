/*
 * Wraps the two CRC tables behind one shared instance. Each getInstance call binds that instance
 * to a table, the main CRC table by default, and reopens its reader and writer. So callers fetch
 * it right before each use, and a later call for another table changes the table for every holder.
 * Rows are built with chained put calls into one shared ContentValues and written by insert().
 */
package com.dorbebex.bridge.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DataBaseManager {

    DataBaseHelper dataBaseHelper;
    SQLiteDatabase databaseReader;
    SQLiteDatabase databaseWriter;
    private String tableName;
    public static final String TABLE_NAME = DataBaseHelper.TABLE_RESOURCE_CRC;
    static DataBaseManager instance = new DataBaseManager();

    public static DataBaseManager getInstance(Context context) {
        return getInstance(context, TABLE_NAME);
    }

    public static DataBaseManager getInstance(Context context, String tableName) {
        // The helper is built once, from the first context passed; later contexts are ignored.
        if (instance.dataBaseHelper == null) {
            instance.dataBaseHelper = new DataBaseHelper(context);
        }
        instance.databaseReader = instance.dataBaseHelper.getReadableDatabase();
        instance.databaseWriter = instance.dataBaseHelper.getWritableDatabase();
        instance.tableName = tableName;
        return instance;
    }

    public void close() {
        databaseWriter.close();
        databaseReader.close();
    }

    /**
     * Shared row under construction: put calls add to it, and insert() writes it, then clears it.
     * Keys must match the columns filename and crc.
     */
    ContentValues contentValues = new ContentValues();

    public DataBaseManager put(String key, String value) {
        contentValues.put(key, value);
        return instance;
    }

    public DataBaseManager put(String key, long value) {
        contentValues.put(key, value);
        return instance;
    }

    /**
     * Writes the given values and leaves the shared builder untouched; returns true whatever
     * insert reports.
     */
    public boolean insert(ContentValues contentValues) {
        databaseWriter.insert(
                tableName,
                null,
                contentValues);
        return true;
    }

    public boolean insert() {
        databaseWriter.insert(
                tableName,
                null,
                contentValues);
        contentValues.clear();
        return true;
    }


    /**
     * Exceptions are printed and swallowed, and the result is always true.
     */
    public boolean delete(String filename) {
        try {
            databaseWriter.delete(tableName, "filename = ?",
                    new String[]{filename});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Returns the stored CRC, or 0 when the file has no row.
     */
    public long queryCrc(String filename) {

        Cursor cursor = databaseReader.query(tableName, null, "filename=? LIMIT 1",
                new String[]{filename}, null, null, null);
        long crc = 0;
        if (cursor.moveToNext()) {
            crc = cursor.getLong(cursor.getColumnIndex("crc"));
        }
        cursor.close();
        return crc;
    }

    /**
     * Flattens all rows into filename,crc pairs joined by commas. Rows a.bin/5 and b.bin/7 give
     * a.bin,5,b.bin,7; an empty table gives an empty string.
     */
    public String queryAllCrc() {

        Cursor cursor = databaseReader.rawQuery("select * from " + tableName, null);
        StringBuilder stringBuilder = new StringBuilder();
        String filename = null;
        while (cursor.moveToNext()) {
            if (filename != null) {
                stringBuilder.append(",");
            }
            filename = cursor.getString(cursor.getColumnIndex("filename"));
            long crc = cursor.getLong(cursor.getColumnIndex("crc"));
            stringBuilder.append(filename).append(",").append(crc);
        }
        cursor.close();
        return stringBuilder.toString();
    }

    /**
     * Adds each row to the given map, overwriting equal keys, and returns that same map.
     */
    public HashMap<String, Long> queryAllCrc(HashMap<String, Long> map) {

        Cursor cursor = databaseReader.rawQuery("select * from " + tableName, null);
        while (cursor.moveToNext()) {
            String filename = cursor.getString(cursor.getColumnIndex("filename"));
            long crc = cursor.getLong(cursor.getColumnIndex("crc"));
            map.put(filename, crc);
        }
        cursor.close();
        return map;
    }


    /**
     * Deletes every row of the table bound by the last getInstance call.
     */
    public void clearAllCrc() {
        databaseWriter.execSQL(" delete from " +tableName );
    }

    /**
     * Runs one delete per path, with the path bound as a parameter.
     */
    public void clearCrc(String[] paths) {
        for (String filename: paths) {
            databaseWriter.execSQL(" delete  from " + tableName
                    + " where filename=?", new Object[]{filename});
        }
    }
}
