package com.norvirex.norvirex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvirex.norvirex.database.NorviRexContract.CityMaster;
import com.norvirex.norvirex.database.NorviRexContract.CountryMaster;
import com.norvirex.norvirex.database.NorviRexContract.GroundMaster;
import com.norvirex.norvirex.model.City;
import com.norvirex.norvirex.model.Country;
import com.norvirex.norvirex.model.Ground;

import java.util.ArrayList;

/**
 * The app's local database: the cities and grounds that screens cache from the server, and the
 * countries with their mobile number rules (shipped with the app).
 */
public class NorviRexDbOperations extends SQLiteOpenHelper {
    private static final String NAME = "norvirex.db";
    private static final int VERSION = 1;

    public NorviRexDbOperations(Context context) {
        super(context.getApplicationContext(), NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CountryMaster.TABLE + " (" + CountryMaster.C_PK_COUNTRYID + " INTEGER PRIMARY KEY, "
                + CountryMaster.C_COUNTRYNAME + " TEXT, " + CountryMaster.C_COUNTRYCODE + " TEXT, "
                + CountryMaster.C_MOBILE_MIN_LENGTH + " INTEGER, " + CountryMaster.C_MOBILE_MAX_LENGTH + " INTEGER)");
        db.execSQL("CREATE TABLE " + CityMaster.TABLE + " (" + CityMaster.C_PK_CITYID + " INTEGER PRIMARY KEY, "
                + CityMaster.C_CITYNAME + " TEXT, " + CityMaster.C_FK_STATEID + " INTEGER, " + CityMaster.C_FK_COUNTRYID + " INTEGER)");
        db.execSQL("CREATE TABLE " + GroundMaster.TABLE + " (" + GroundMaster.C_PK_GROUNDID + " INTEGER PRIMARY KEY, "
                + GroundMaster.C_GROUNDNAME + " TEXT, " + GroundMaster.C_FK_CITYID + " INTEGER, "
                + GroundMaster.C_LATITUDE + " REAL, " + GroundMaster.C_LONGITUDE + " REAL)");
        Object[][] countries = {{1, "India", "+91", 10, 10}, {2, "Pakistan", "+92", 10, 10}, {3, "Bangladesh", "+880", 10, 10},
                {4, "Sri Lanka", "+94", 9, 9}, {5, "Nepal", "+977", 10, 10}, {6, "United Arab Emirates", "+971", 9, 9},
                {7, "United Kingdom", "+44", 10, 10}, {8, "United States", "+1", 10, 10}, {9, "Australia", "+61", 9, 9}};
        for (Object[] country : countries) {
            db.execSQL("INSERT INTO " + CountryMaster.TABLE + " VALUES (?, ?, ?, ?, ?)", country);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the rows, each replacing the row with the same key. */
    public void insert(String table, ContentValues[] values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (row != null) {
                    db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The cached cities, by name. */
    public ArrayList<City> getCities() {
        ArrayList<City> cities = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(CityMaster.TABLE, null, null, null, null, null, CityMaster.C_CITYNAME)) {
            while (c.moveToNext()) {
                cities.add(new City(c.getInt(c.getColumnIndexOrThrow(CityMaster.C_PK_CITYID)),
                        c.getString(c.getColumnIndexOrThrow(CityMaster.C_CITYNAME))));
            }
        }
        return cities;
    }

    /** The cached grounds of the city, by name. */
    public ArrayList<Ground> getGrounds(int cityId) {
        ArrayList<Ground> grounds = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(GroundMaster.TABLE, null, GroundMaster.C_FK_CITYID + " = ?",
                new String[]{String.valueOf(cityId)}, null, null, GroundMaster.C_GROUNDNAME)) {
            while (c.moveToNext()) {
                Ground ground = new Ground(c.getInt(c.getColumnIndexOrThrow(GroundMaster.C_PK_GROUNDID)),
                        c.getString(c.getColumnIndexOrThrow(GroundMaster.C_GROUNDNAME)), cityId);
                ground.setLatitude(c.getDouble(c.getColumnIndexOrThrow(GroundMaster.C_LATITUDE)));
                ground.setLongitude(c.getDouble(c.getColumnIndexOrThrow(GroundMaster.C_LONGITUDE)));
                grounds.add(ground);
            }
        }
        return grounds;
    }

    /** The country with the id, or null when there is none. */
    public Country getCountryFromId(int countryId) {
        try (Cursor c = getReadableDatabase().query(CountryMaster.TABLE, null, CountryMaster.C_PK_COUNTRYID + " = ?",
                new String[]{String.valueOf(countryId)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new Country(countryId, c.getString(c.getColumnIndexOrThrow(CountryMaster.C_COUNTRYNAME)),
                    c.getString(c.getColumnIndexOrThrow(CountryMaster.C_COUNTRYCODE)),
                    c.getInt(c.getColumnIndexOrThrow(CountryMaster.C_MOBILE_MIN_LENGTH)),
                    c.getInt(c.getColumnIndexOrThrow(CountryMaster.C_MOBILE_MAX_LENGTH)));
        }
    }
}
