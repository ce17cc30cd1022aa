package com.calrodex.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.calrodex.callrec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the trial's start time as millisecond text.
     */
    private final File config = new File(Environment.getExternalStorageDirectory(), "settings/config.txt");

    @Test
    public void firstStartAppliesLanguageStartsTrialAndMakesFolder() throws Exception {
        // The saved language must be applied before the layout loads, so the buttons show Russian
        // text.
        app.getSharedPreferences("my_settings", 0).edit().putString("lang", "ru").commit();

        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Журнал звонков", ((Button) main.findViewById(R.id.btnLog)).getText().toString());
        // The first start writes the current time, so the value read is within a minute of now.
        long started = Long.parseLong(Files.readString(config.toPath()));
        assertTrue(System.currentTimeMillis() - started < 60000);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CallRecords").isDirectory());
        assertFalse(app.getSharedPreferences("option", 0).getBoolean("firstst", true));
        assertEquals(app.getString(R.string.msg_first), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // After a reset, a second start shows no dialog, because firstst is now false.
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void trialEndedShowsBuyDialog() throws Exception {
        config.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(config)) {
            // Two days back, in milliseconds, which the test expects to be past the trial.
            w.write(String.valueOf(System.currentTimeMillis() - 2 * 86400000L));
        }
        app.getSharedPreferences("option", 0).edit().putBoolean("firstst", false).commit();

        Robolectric.setupActivity(MainActivity.class);

        assertEquals(app.getString(R.string.msg_trial), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void buttonsOpenLogOptionsAndStore() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        main.findViewById(R.id.btnLog).performClick();
        // Each button starts its screen by class name.
        assertEquals(LogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnOption).performClick();
        assertEquals(OptionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ibRated).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // The rating button opens the store page for the app's id.
        assertEquals("market://details?id=com.calrodex.spcall", store.getDataString());

        // with no store app the tap does nothing
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.ibRated).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
