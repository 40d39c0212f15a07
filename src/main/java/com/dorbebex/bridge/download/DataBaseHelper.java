/*
 * Creates the SQLite database with two tables of the same shape, each mapping a file name (the
 * primary key) to a CRC. One holds files fully downloaded, the other files whose download was
 * interrupted.
 */
package com.dorbebex.bridge.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "honor.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_RESOURCE_CRC = "honor_resource_crc";
    public static final String TABLE_RESOURCE_CRC_UNDOWNLOAD = "honor_resource_crc_undownload";

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With if not exists, the statements also run on a database that already has the tables.
        // The version stays 1 and onUpgrade does nothing, so schema changes here never reach an
        // existing database.
        db.execSQL("create table if not exists " + TABLE_RESOURCE_CRC + "(filename text primary key not null,crc integer) ");
        db.execSQL("create table if not exists " + TABLE_RESOURCE_CRC_UNDOWNLOAD + "(filename text primary key not null,crc integer) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
