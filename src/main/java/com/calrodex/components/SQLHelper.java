package com.calrodex.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the single recordings table. Rows are matched by file path for deletion.
 */
public class SQLHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "dbCollsRec.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * The first letter is Cyrillic, not Latin "C", so the table must always be referenced through
     * this constant.
     */
    public static final String TABLE = "Сolls";

    /**
     * Holds epoch milliseconds as text, which formatDate parses with Long.parseLong.
     */
    public static final String DATE = "time";
    public static final String FILE_URL = "fileName";
    public static final String IMAGE_URL = "imageUrl";
    public static final String TEL_NUM = "number";
    public static final String CLOUD = "cloud";
    public static final String DUR_COLL = "long";
    public static final String TYPE = "type";
    public static final String NAME = "name";

    Context cont;

    private String crstr = "CREATE TABLE " + TABLE + " (" +
            TEL_NUM + " TEXT, " +
            FILE_URL + " TEXT, " +
            DUR_COLL + " TEXT, " +
            IMAGE_URL + " TEXT, " +
            DATE + " TEXT, " +
            TYPE + " NUMERIC, " +
            CLOUD + " TEXT, " +
            NAME + " TEXT);";

    public SQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        cont = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(crstr);
    }

    /**
     * Empty, so raising DATABASE_VERSION keeps the old schema unless upgrade code is added here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public long add(SQLiteDatabase db, Call s) {
        ContentValues cv = new ContentValues();
        cv.put(TEL_NUM, s.num);
        cv.put(FILE_URL, s.file);
        cv.put(DUR_COLL, s.lng);
        cv.put(IMAGE_URL, s.image);
        cv.put(DATE, s.time);
        cv.put(TYPE, s.type);
        cv.put(CLOUD, s.cloud);
        cv.put(NAME, s.name);

        return db.insert(TABLE, null, cv);
    }

    public long remove(SQLiteDatabase db, Call s) {
        // Deletes every row with this file path, not just one.
        return db.delete(TABLE, FILE_URL + "=?", new String[]{String.valueOf(s.file)});
    }
}
