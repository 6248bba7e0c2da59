package com.norvirex.norvirex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvirex.norvirex.model.Country;

/** The app's local SQLite database (NorviRex.getApp().getDatabase()). */
public class NorviRexDbOperations extends SQLiteOpenHelper {
    public NorviRexDbOperations(Context context) {
        super(context, "norvirex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + NorviRexContract.UserMaster.TABLE + " (" + NorviRexContract.UserMaster.C_PK_USERID
                + " INTEGER PRIMARY KEY, " + NorviRexContract.UserMaster.C_NAME + " TEXT, " + NorviRexContract.UserMaster.C_EMAIL
                + " TEXT, " + NorviRexContract.UserMaster.C_MOBILE + " TEXT)");
        db.execSQL("CREATE TABLE " + NorviRexContract.CountryMaster.TABLE + " (" + NorviRexContract.CountryMaster.C_PK_COUNTRYID
                + " INTEGER PRIMARY KEY, " + NorviRexContract.CountryMaster.C_MOBILE_MIN_LENGTH + " INTEGER, "
                + NorviRexContract.CountryMaster.C_MOBILE_MAX_LENGTH + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the rows into table, replacing rows with the same key. */
    public void insert(String table, ContentValues[] rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The country with this id, or null when the table has none. */
    public Country getCountryFromId(int countryId) {
        try (Cursor c = getReadableDatabase().query(NorviRexContract.CountryMaster.TABLE, null,
                NorviRexContract.CountryMaster.C_PK_COUNTRYID + " = ?", new String[]{String.valueOf(countryId)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new Country(countryId, c.getInt(c.getColumnIndexOrThrow(NorviRexContract.CountryMaster.C_MOBILE_MIN_LENGTH)),
                    c.getInt(c.getColumnIndexOrThrow(NorviRexContract.CountryMaster.C_MOBILE_MAX_LENGTH)));
        }
    }
}
