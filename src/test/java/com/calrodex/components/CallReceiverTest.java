package com.calrodex.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences option = app.getSharedPreferences("option", 0);
    private final File records = new File(Environment.getExternalStorageDirectory(), "CallRecords");

    /** The phone's call log: its last row is the call that just ended. */
    public static class Calls extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the columns the listener reads. The last row is taken as the call that ended.
            MatrixCursor c = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.DURATION, CallLog.Calls.TYPE});
            // A different first row shows that only the last row is stored.
            c.addRow(new Object[]{"111", null, "3", "1"});
            c.addRow(new Object[]{"555", "Ann", "42", "2"});
            return c;
        }
    }

    @Before
    public void phone() {
        // listener is static, so it is reset to keep one test's state out of the next.
        CallReceiver.listener = null;
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        // Save's pause and storing run in the test's own thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ShadowMediaRecorder phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling delivers the broadcast before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        // cr is null while nothing records, and phoneState then returns null.
        CallRecorder cr = ReflectionHelpers.getField(CallReceiver.listener, "cr");
        return cr == null ? null : shadowOf((MediaRecorder) ReflectionHelpers.getField(cr, "recorder"));
    }

    private Cursor stored() {
        return new SQLHelper(app).getReadableDatabase().rawQuery("SELECT * FROM " + SQLHelper.TABLE, null);
    }

    @Test
    public void offhookRecordsAndIdleStoresTheCall() {
        ShadowMediaRecorder rec = phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        String file = rec.getOutputPath();
        // The default quality writes a .3gp file in the CallRecords folder.
        assertTrue(file.startsWith(records.getPath() + "/") && file.endsWith(".3gp"));
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, rec.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, rec.getOutputFormat());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());

        // After IDLE the listener holds no recorder, and the one it had is released.
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        Cursor c = stored();
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        assertEquals("555", c.getString(c.getColumnIndex(SQLHelper.TEL_NUM)));
        assertEquals("Ann", c.getString(c.getColumnIndex(SQLHelper.NAME)));
        assertEquals("42", c.getString(c.getColumnIndex(SQLHelper.DUR_COLL)));
        assertEquals(2, c.getInt(c.getColumnIndex(SQLHelper.TYPE)));
        assertEquals(file, c.getString(c.getColumnIndex(SQLHelper.FILE_URL)));
        // The stored date is the time of storing, within a minute of now.
        assertTrue(System.currentTimeMillis() - c.getLong(c.getColumnIndex(SQLHelper.DATE)) < 60000);

        // Quality 3 switches to MPEG-4 with AAC and an .mp4 name.
        option.edit().putInt("quality", 3).commit();
        rec = phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(rec.getOutputPath().endsWith(".mp4"));
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, rec.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, rec.getAudioEncoder());
    }

    @Test
    public void autoRecordOffOrTrialEndedRecordsNothing() throws Exception {
        option.edit().putBoolean("aurorec", false).commit();
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));

        option.edit().putBoolean("aurorec", true).commit();
        try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "settings/config.txt"))) {
            // A trial start two days back ends the trial, so nothing records.
            w.write(String.valueOf(System.currentTimeMillis() - 2 * 86400000L));
        }
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
    }

    @Test
    public void autoDeleteKeepsTheNewestRecords() throws Exception {
        // Keeps at most 2 records: with 3 old ones plus 1 new, the two oldest are deleted.
        option.edit().putBoolean("autodel", true).putInt("countcall", 2).commit();
        records.mkdirs();
        File[] old = new File[3];
        SQLHelper sql = new SQLHelper(app);
        for (int i = 0; i < old.length; i++) {
            old[i] = new File(records, i + ".3gp");
            assertTrue(old[i].createNewFile());
            // Time text 0, 1 and 2 makes old[0] the oldest.
            sql.add(sql.getWritableDatabase(), new Call("1", old[i].getPath(), "1", "", "" + i, "", "", 1));
        }

        String file = phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK).getOutputPath();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        assertFalse(old[0].exists());
        assertFalse(old[1].exists());
        assertTrue(old[2].exists());
        Cursor c = stored();
        assertEquals(2, c.getCount());
        // The test expects the kept old row first, then the new call.
        c.moveToFirst();
        assertEquals(old[2].getPath(), c.getString(c.getColumnIndex(SQLHelper.FILE_URL)));
        c.moveToNext();
        assertEquals(file, c.getString(c.getColumnIndex(SQLHelper.FILE_URL)));
    }
}
