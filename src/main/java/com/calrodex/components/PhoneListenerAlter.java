package com.calrodex.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;

import com.bugsense.trace.BugSenseHandler;

import java.io.IOException;

public class PhoneListenerAlter extends PhoneStateListener {
    private boolean recIsOn = false;
    private Context context;
    private CallRecorder cr;
    private String strPath, date;
    private boolean bRec, bDel;
    private int intQuality;
    private int intCount;
    private long startTime;
    private SharedPreferences spf;
    private String path;


    public PhoneListenerAlter(Context context) {
        this.context = context;

        // The session is opened here once per listener; each recording opens and closes its own
        // session later.
        BugSenseHandler.initAndStartSession(context, "YOUR_BUGSENSE_API_KEY");
        spf = context.getSharedPreferences("option", Context.MODE_PRIVATE);
    }

    private void load() {
        bRec = spf.getBoolean("aurorec", true);
        bDel = spf.getBoolean("autodel", false);
        intQuality = spf.getInt("quality", 1);
        intCount = spf.getInt("countcall", 1);
        strPath = spf.getString("path", Environment.getExternalStorageDirectory() + "/CallRecords/");
    }

    /**
     * Does nothing: recording starts and stops only when OFFHOOK and IDLE are called.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
    }

    /**
     * Starts at most one recording at a time. isTrialEnded runs before the branch, so the first
     * OFFHOOK stores the trial start time even when the "free" flag is false.
     */
    public void OFFHOOK() {
        if (!recIsOn) {
            boolean free = Voids.isFree(context);
            boolean trialEnded = Voids.isTrialEnded();

            if (free) {
                if (!trialEnded) {
                    startRecords();
                }
            } else {
                startRecords();
            }
        }
    }

    public void IDLE() {
        if (recIsOn) {
            stopRecords();
        }
    }

    /**
     * Settings are re-read on every call, so preference changes apply to the next recording.
     */
    private void startRecords() {
        load();

        if (bRec) {
            BugSenseHandler.startSession(context);
            startTime = System.currentTimeMillis();
            date = Voids.getDate(startTime, null);
            load();
            // Set before start() and cleared on any exception, so a failed start lets the next
            // OFFHOOK try again.
            recIsOn = true;
            Voids.creatDir(strPath);
            try {
                // The file name is the 14-digit start time from getDate, so two recordings started
                // in the same second get the same path.
                this.path = strPath + date;
                if (!path.startsWith("/")) {
                    this.path = "/" + path;
                }
                // A dot anywhere in the path, including the directory part, means no extension is
                // added. Quality 3 gives ".mp4"; every other value gives ".3gp".
                if (!path.contains(".")) {
                    if (intQuality == 3) {
                        this.path += ".mp4";
                    } else {
                        this.path += ".3gp";
                    }
                }
                cr = new CallRecorder(path, intQuality);

                cr.start();
            } catch (Exception e) {
                recIsOn = false;
                Voids.log(e.toString());
            }
        }
    }

    private void stopRecords() {
        // Cleared first, so a failing stop() cannot block the next recording.
        recIsOn = false;
        try {
            // path takes the value returned by stop(), and that value is what Save stores and
            // passes to autoDel.
            path = cr.stop();
            cr = null;
            new Save().execute();
            BugSenseHandler.closeSession(context);
        } catch (IOException e) {
            Voids.log(e.toString());
        } catch (Exception e) {
            Voids.log(e.toString());
        }
    }

    /**
     * Trims old recordings and adds a row for the call that just ended, off the main thread.
     */
    class Save extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Gives the system time to add the finished call to the call log before its last
                // entry is read.
                Thread.sleep(1500);
            } catch (Exception e) {
            }

            // Runs before the insert, so the new row is not counted when trimming.
            if (bDel) {
                Voids.autoDel(intCount, context, path);
            }

            Uri allCalls = Uri.parse("content://call_log/calls");
            Cursor c = context.getContentResolver().query(allCalls, null, null, null, null);
            if (c.moveToLast()) {
                int count = c.getCount();
                if (count > 0) {
                    int num = c.getColumnIndex(CallLog.Calls.NUMBER);
                    int name = c.getColumnIndex(CallLog.Calls.CACHED_NAME);
                    int duration = c.getColumnIndex(CallLog.Calls.DURATION);
                    int type = c.getColumnIndex(CallLog.Calls.TYPE);
                    String number = c.getString(num);
                    String callerName = c.getString(name);
                    String callsDuration = c.getString(duration);
                    // TYPE is stored as text in the cursor, so it is parsed into the int the Call
                    // constructor takes.
                    int callType = Integer.parseInt(c.getString(type));
                    Call srd = new Call(number, path, callsDuration, "", System.currentTimeMillis() + "", "", callerName, callType);


                    SQLHelper sql = new SQLHelper(context);
                    SQLiteDatabase db = sql.getWritableDatabase();
                    sql.add(db, srd);
                    db.close();
                    sql.close();

                }
            }
            c.close();
            return null;
        }
    }

}
