/*
 * Creates the SQLite database that holds per-device button and seekbar settings. onCreate builds
 * all three tables on the first open. onUpgrade does nothing, so the schema stays as version 1
 * created it.
 */
package com.quavaria.bluetoothcommunication.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "device_db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // unique_id holds the device address passed by callers. With button_type or seekbar_type,
        // the item id, it looks rows up. Flags are stored as 0/1.
        String sql_button_info = "CREATE TABLE [button_info] (" + "[id] INTEGER  primary key autoincrement," + "[unique_id] VARCHAR," + "[button_type] INTEGER,"
                + "[press_data] VARCHAR," + "[up_data] VARCHAR," + "[isSet] INTEGER," + "[isRocker] INTEGER); ";

        // Holds one address per row and nothing else.
        String sql_device = "CREATE TABLE [ble_device] (" + "[id] INTEGER primary key autoincrement," + "[unique_id] VARCHAR);";

        // Stores one text value per device and seekbar type, which DatabaseManager reads back as
        // the seekbar maximum.
        String sql_seekbar_info = "CREATE TABLE [seekbar_info](" + "[id] INTEGER primary key autoincrement," + "[unique_id] VARCHAR," + "[seekbar_type] INTEGER,"
                + "[seekbar_data] VARCHAR);";

        db.execSQL(sql_button_info);
        db.execSQL(sql_device);
        db.execSQL(sql_seekbar_info);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
