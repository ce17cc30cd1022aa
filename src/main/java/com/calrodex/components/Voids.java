package com.calrodex.components;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import com.calrodex.callrec.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Voids {
    public Voids() {
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDate(long milliSeconds, String dateFormat) {
        // "kk" is the 1–24 hour, so midnight formats as "24". The result is 14 digits with no
        // separators, which is used as a file name.
        String cursdf = "yyyyMMddkkmmss";

        SimpleDateFormat formatter;
        if (dateFormat == null) {
            formatter = new SimpleDateFormat(cursdf);
        } else {
            formatter = new SimpleDateFormat(dateFormat);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public static void creatDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdir creates only the last directory; if a parent is missing, nothing is created.
            dir.mkdir();
        }
    }

    /**
     * Shows the buy dialog as a side effect whenever the "free" flag is false. That dialog exits
     * the app unless the user buys.
     */
    public static boolean isFree(Context context) {
        SharedPreferences spf = context.getSharedPreferences("option", Context.MODE_PRIVATE);
        boolean free = spf.getBoolean("free", true);
        if (!free) {
            dialogBuy(context);
        }
        return free;
    }

    public static boolean isFirstStart(Context context) {
        SharedPreferences spf = context.getSharedPreferences("option", Context.MODE_PRIVATE);
        return spf.getBoolean("firstst", true);
    }

    /**
     * dat must be epoch milliseconds in decimal; anything else throws NumberFormatException.
     */
    public static String formatDate(Context context, String dat) {
        String dateFormat = "dd LLLL yyyy kk:mm";

        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(Long.parseLong(dat));
        // The standalone month pattern "LLLL" is used only from Gingerbread on; older versions use
        // "MMMM".
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
            dateFormat = "dd MMMM yyyy kk:mm";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, context.getResources().getConfiguration().locale);
        sdf.setCalendar(cal);
        System.gc();
        return sdf.format(cal.getTime());
    }

    @SuppressLint("DefaultLocale")
    public static String formatTime(String time) {
        // time is milliseconds. Minutes are not wrapped into hours: "125000" gives "02:05",
        // "3725000" gives "62:05".
        long mSec = Long.parseLong(time);
        long seconds = mSec / 1000 % 60;
        long minutes = mSec / 60000;
        System.gc();
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Deletes the files and rows for the first count - max + 1 rows, in query order. When called
     * before an insert, max old rows - 1 are kept, so the table holds max rows after the insert.
     */
    public static void autoDel(int max, Context context, String path) {
        SQLHelper sql = new SQLHelper(context);
        SQLiteDatabase db = sql.getWritableDatabase();
        Cursor c = db.query(SQLHelper.TABLE, new String[]{SQLHelper.FILE_URL}, null, null, null, null, null);
        try {
            c.moveToFirst();
            for (int i = max - 1; i < c.getCount(); i++) {
                String s = c.getString(0);
                delFile(s, "");
                delData(db, s);
                c.moveToNext();
            }
        } catch (Exception e) {
        }
        c.close();
        db.close();
        sql.close();
    }

    public static void del(Context context, String path) {
        SQLHelper sql = new SQLHelper(context);
        SQLiteDatabase db = sql.getWritableDatabase();
        delFile(path, "");
        delData(db, path);
        db.close();
        sql.close();
    }

    private static void delFile(String fileName, String path) {
        // An empty prefix is passed, so fileName must already be a full path.
        File file = new File(path + fileName);
        file.delete();
    }

    private static void delData(SQLiteDatabase db, String fileName) {
        db.execSQL("DELETE FROM " + SQLHelper.TABLE + " WHERE " + SQLHelper.FILE_URL + "=?;",
                new Object[]{String.valueOf(fileName)});
    }

    public static void log(String msg) {
    }

    public static ContactDate loadContactPhoto(Context context, String number) {

        ContactDate contact = null;

        // Returns null when no contact matches the number. The photo stream inside can still be
        // null when the contact has no photo.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] projection = new String[]{
                PhoneLookup.DISPLAY_NAME,
                PhoneLookup._ID};

        Cursor cursor =
                context.getContentResolver().query(
                        uri,
                        projection,
                        null,
                        null,
                        null);


        if (cursor.moveToFirst()) {
            String cid = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
            String name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));

            Uri uriE = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, Long.parseLong(cid));
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), uriE);
            contact = new ContactDate(input, name, cid);
        }
        cursor.close();
        return contact;
    }


    public static void buy(Context context) {
        Uri uri = Uri.parse("market://details?id=com.calrodex.spcall");
        Intent itn = new Intent(Intent.ACTION_VIEW, uri);

        if (itn != null) {
            try {
                context.startActivity(itn);
            } catch (ActivityNotFoundException e) {

            }
        }
        // Runs whether or not a store app was found, so buy always ends the process.
        System.exit(0);
    }

    public static void dialogFirst(Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_title_importent))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setMessage(R.string.msg_first).setCancelable(false);
        adb.create().show();
    }

    /**
     * Cannot be dismissed with Back; both buttons end the process, one through buy.
     */
    public static void dialogBuy(final Context context) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_title_importent))
                .setPositiveButton(R.string.opt_buy1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buy(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        System.exit(0);
                    }
                }).setMessage(R.string.msg_trial).setCancelable(false);
        adb.create().show();
    }

    /**
     * Creates an empty settings/config.txt on external storage if it is missing. Returns null if
     * anything fails.
     */
    private static File creatSettings() {
        File file;
        try {
            String sDir = Environment.getExternalStorageDirectory() + "/settings";
            String sFile = sDir + "/config.txt";
            File dir = new File(sDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            file = new File(sFile);
            if (!file.exists()) {
                FileOutputStream fOut = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);

                osw.write("");
                osw.flush();
                osw.close();
            }
        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    public static boolean isTrialEnded() {
        boolean deff = false;
        long cs, ls, l;
        String str = readFromFile();
        // The first run stores its timestamp; the trial ends one day after it.
        if (str.intern() == "".intern()) {
            l = System.currentTimeMillis();
            writeToFile(l + "");
        } else {
            ls = Long.valueOf(str);
            cs = System.currentTimeMillis();
            // 86400000 ms is 24 hours. The difference is absolute, so moving the clock back by
            // more than a day also ends the trial.
            if (Math.abs(ls - cs) > (long) (86400000)) {
                deff = true;
            }
        }
        return deff;
    }

    public static void writeToFile(String data) {
        File f;
        try {
            // Deleting and recreating the file means it holds only data afterwards, with no
            // leftover content.
            f = creatSettings();
            if (f.exists()) {
                f.delete();
            }
            f = creatSettings();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(f));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (Exception e) {
            log(e.toString());
        }
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("WorldReadableFiles")
    public static String readFromFile() {
        // Returns a single space if reading fails. A newly created empty file gives "", which
        // isTrialEnded treats as the first run.
        String ret = " ";
        try {
            InputStream inputStream = new FileInputStream(creatSettings());
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Lines are joined with no separator, so a number split across lines is read
                    // as one number.
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (Exception e) {
            log(e.toString());
        }
        return ret;
    }
}
