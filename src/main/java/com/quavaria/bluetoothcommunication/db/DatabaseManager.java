/*
 * Saves and loads per-device button and seekbar settings in the tables DBHelper creates.
 * getInstance returns one shared instance, whose writable database is opened once and used by
 * every query. Reads turn rows into ButtonInfo or IntervalInfo lists. Writes insert, update or
 * delete single rows keyed by device address plus item type, and commitTransDatabase combines them
 * to save a whole button grid.
 */
package com.quavaria.bluetoothcommunication.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.object.IntervalInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
    private Context mContext;
    private DBHelper mDBHelp = null;

    private SQLiteDatabase mSQLiteDatabase;

    private static DatabaseManager mInstance;

    /**
     * Opening the writable database here also creates the tables on first run, on the calling
     * thread.
     */
    private DatabaseManager(Context context) {
        mContext = context;
        mDBHelp = new DBHelper(context);
        mSQLiteDatabase = mDBHelp.getWritableDatabase();
    }

    /**
     * The context of the first call is the one kept; contexts passed later are ignored.
     */
    public static DatabaseManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseManager(context);
        }
        return mInstance;
    }

    /**
     * Returns one ButtonInfo per stored row, with the button type as its id rather than the row
     * id. A device with no rows gives an empty list, not null.
     */
    public ArrayList<ButtonInfo> selectButtonInfo(String deviceID) {
        String sql = "select * from button_info where unique_id = ?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(deviceID) });

        ButtonInfo btnInfo = null;
        ArrayList<ButtonInfo> btnInfoList = null;
        if (cursor != null) {
            btnInfoList = new ArrayList<ButtonInfo>();
            while (cursor.moveToNext()) {
                btnInfo = new ButtonInfo();
                btnInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow("button_type")));
                btnInfo.setmPressData(cursor.getString(cursor.getColumnIndexOrThrow("press_data")));
                btnInfo.setmUpData(cursor.getString(cursor.getColumnIndexOrThrow("up_data")));

                // Flags are stored as 0/1 integers, so any value other than 1 reads as false.
                boolean setFlag = cursor.getInt(cursor.getColumnIndexOrThrow("isSet")) == 1;
                boolean rockerFlag = cursor.getInt(cursor.getColumnIndexOrThrow("isRocker")) == 1;

                btnInfo.setmIsSet(setFlag);
                btnInfo.setRocker(rockerFlag);

                btnInfoList.add(btnInfo);
            }
            cursor.close();
        }
        return btnInfoList;
    }

    public ArrayList<IntervalInfo> selectSeekbarInfo(String deviceID) {
        String sql = "select * from seekbar_info where unique_id = ?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(deviceID) });

        IntervalInfo intvalInfo = null;
        ArrayList<IntervalInfo> intvalList = null;
        if (cursor != null) {
            intvalList = new ArrayList<IntervalInfo>();
            while (cursor.moveToNext()) {
                intvalInfo = new IntervalInfo();
                intvalInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow("seekbar_type")));
                // The minimum is always "0"; only the maximum is stored.
                intvalInfo.setMin("0");
                intvalInfo.setMaxHex(cursor.getString(cursor.getColumnIndexOrThrow("seekbar_data")));
                intvalList.add(intvalInfo);
            }
            cursor.close();
        }
        return intvalList;
    }

    public boolean isExistButtonInfoRecord(String deviceID, ButtonInfo btnInfo) {
        boolean ret = false;
        // Only the address is bound as ?. The type is formatted in with %d, so the one-element
        // argument array lines up with the single placeholder; for example, type 3 gives
        // "button_type = 3".
        String sql = "select * from button_info where unique_id = ? and button_type = %d";
        sql = String.format(sql, btnInfo.getId());
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(deviceID) });

        // True as soon as this device has one row with this type; the loop never goes past the first
        // row.
        while (cursor != null && cursor.moveToNext()) {
            ret = true;
            break;
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }

    public boolean isExistIntervalInfoRecord(String deviceID, IntervalInfo intervalInfo) {
        boolean ret = false;
        String sql = "select * from seekbar_info where unique_id = ? and seekbar_type = %d";
        sql = String.format(sql, intervalInfo.getId());
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(deviceID) });

        while (cursor != null && cursor.moveToNext()) {
            ret = true;
            break;
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }

    public void insertButtonInfo(ButtonInfo btnInfo, String deviceID) {
        // Values follow the table's column order. null lets autoincrement assign the id, and isSet
        // is written as the literal 1.
        String sql = "insert into button_info values(null,?,?,?,?,1,?)";
        int isRocker = btnInfo.isRocker() ? 1 : 0;
        // String.valueOf turns a null press or up value into the text "null", not SQL NULL.
        mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(deviceID), btnInfo.getId(),
                String.valueOf(btnInfo.getmPressData()), String.valueOf(btnInfo.getmUpData()), isRocker });
    }

    public void insertIntevalInfo(IntervalInfo intervalinfo, String deviceID) {
        String sql = "insert into seekbar_info values(null,?,?,?)";
        mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(deviceID), intervalinfo.getId(),
                String.valueOf(intervalinfo.getMaxHex()) });
    }

    public void updateButtonInfo(ButtonInfo btnInfo, String deviceID) {
        // isSet is left unchanged, so it keeps the 1 written on insert.
        String sql = "update button_info set press_data = ?,up_data = ?,isRocker = ? where unique_id = ? and button_type = ?";
        int isRocker = btnInfo.isRocker() ? 1 : 0;
        mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(btnInfo.getmPressData()),
                String.valueOf(btnInfo.getmUpData()), isRocker, String.valueOf(deviceID), btnInfo.getId() });
    }

    public void updateSeekBarInfo(IntervalInfo intervalInfo, String deviceID) {
        String sql = "update seekbar_info set seekbar_data = ? where unique_id = ? and seekbar_type = ? ";
        mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(intervalInfo.getMaxHex()), String.valueOf(deviceID),
                intervalInfo.getId() });
    }

    /**
     * Deleting a type the device has no row for changes nothing and raises no error.
     */
    public void deleteSeekBarInfo(IntervalInfo intervalInfo, String deviceID) {
        String sql = "delete from seekbar_info  where unique_id = ? and seekbar_type = %d ";
        sql = String.format(sql, intervalInfo.getId());
        mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(deviceID) });
    }

    /**
     * Saves the whole grid in one transaction: set buttons are inserted or updated by device and
     * type, and unset ones have the device's row deleted. If any step throws,
     * setTransactionSuccessful is skipped and every change rolls back. The exception is only
     * printed, and the caller is not told.
     */
    public void commitTransDatabase(List<ButtonInfo> buttonInfoList, String deviceAddress) {

        mSQLiteDatabase.beginTransaction();
        try {
            // Example: buttons 1 and 3 are set and only 1 has a row. Then 1 is updated, 2's row is
            // deleted if there is one, and 3 is inserted. Each existence check runs inside this
            // transaction, so it sees the writes made before it.
            for(int i = 0 ; i < buttonInfoList.size(); i ++){
                 ButtonInfo buttonInfo = buttonInfoList.get(i);
                if (buttonInfo.ismIsSet()) {
                    if (isExistButtonInfoRecord(deviceAddress, buttonInfo)) {
                        updateButtonInfo(buttonInfo, deviceAddress);
                    } else {
                        insertButtonInfo(buttonInfo, deviceAddress);
                    }
                } else {
                    deleteButtonInfo(buttonInfo, deviceAddress);
                }
            } 
            mSQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSQLiteDatabase.endTransaction();
        }

    }

    /**
     * Like deleteSeekBarInfo, the type is formatted into the SQL and only the address is bound.
     */
    public void deleteButtonInfo(ButtonInfo btnInfo, String deviceID) {
        String sql = "delete  from button_info where unique_id = ? and button_type = %d ";
        sql = String.format(sql, btnInfo.getId());
        mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(deviceID) });
    }

}
