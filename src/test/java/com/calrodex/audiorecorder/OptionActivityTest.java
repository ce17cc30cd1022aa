package com.calrodex.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrodex.callrec.R;
import com.calrodex.components.Call;
import com.calrodex.components.SQLHelper;
import com.calrodex.libFileDialog.FileBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. This is the store whose keys the activity reads.
     */
    private final SharedPreferences option = app.getSharedPreferences("option", 0);

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(SQLHelper sql) {
        return sql.getReadableDatabase().rawQuery("SELECT * FROM " + SQLHelper.TABLE, null).getCount();
    }

    @Test
    public void showsDefaultsThenSavedValues() {
        // With nothing saved: auto-record on, auto-delete off, count row disabled, quality Low,
        // count 25, and the folder CallRecords with a trailing slash.
        OptionActivity opt = Robolectric.setupActivity(OptionActivity.class);
        assertTrue(((CheckBox) opt.findViewById(R.id.cbRecords)).isChecked());
        assertFalse(((CheckBox) opt.findViewById(R.id.cbAutoDel)).isChecked());
        assertFalse(opt.findViewById(R.id.roCCall).isEnabled());
        assertEquals("Low", text(opt, R.id.stvQuality));
        assertEquals("25", text(opt, R.id.stvCCall));
        assertEquals(Environment.getExternalStorageDirectory() + "/CallRecords/", text(opt, R.id.stvPath));

        option.edit().putBoolean("aurorec", false).putBoolean("autodel", true).putInt("quality", 3)
                .putInt("countcall", 7).putString("path", "/rec/").commit();
        opt = Robolectric.setupActivity(OptionActivity.class);
        assertFalse(((CheckBox) opt.findViewById(R.id.cbRecords)).isChecked());
        assertTrue(((CheckBox) opt.findViewById(R.id.cbAutoDel)).isChecked());
        assertTrue(opt.findViewById(R.id.roCCall).isEnabled());
        assertEquals("High", text(opt, R.id.stvQuality));
        assertEquals("7", text(opt, R.id.stvCCall));
        assertEquals("/rec/", text(opt, R.id.stvPath));
    }

    @Test
    public void togglesCountAndQualityAreSaved() {
        OptionActivity opt = Robolectric.setupActivity(OptionActivity.class);

        // A tap on a row toggles its checkbox and saves the value at once.
        opt.findViewById(R.id.roRecords).performClick();
        assertFalse(option.getBoolean("aurorec", true));
        opt.findViewById(R.id.cbAutoDel).performClick();
        assertTrue(option.getBoolean("autodel", false));
        // The count row is enabled only while auto-delete is on.
        assertTrue(opt.findViewById(R.id.roCCall).isEnabled());
        opt.findViewById(R.id.roAutoDel).performClick();
        assertFalse(option.getBoolean("autodel", true));
        assertFalse(opt.findViewById(R.id.roCCall).isEnabled());

        opt.findViewById(R.id.roCCall).performClick();
        AlertDialog count = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = count.findViewById(R.id.sbdCount);
        assertEquals(25, bar.getProgress());
        // Moving the bar updates the label right away but saves nothing until OK.
        bar.setProgress(10);
        assertEquals("10", ((TextView) count.findViewById(R.id.tvdCount)).getText().toString());
        count.findViewById(R.id.btnDOk).performClick();
        assertEquals(10, option.getInt("countcall", 0));
        assertEquals("10", text(opt, R.id.stvCCall));
        assertFalse(count.isShowing());

        opt.findViewById(R.id.roCCall).performClick();
        count = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) count.findViewById(R.id.sbdCount)).setProgress(5);
        // Cancel keeps the earlier 10, both stored and shown.
        count.findViewById(R.id.btnDCancel).performClick();
        assertEquals(10, option.getInt("countcall", 0));
        assertEquals("10", text(opt, R.id.stvCCall));

        opt.findViewById(R.id.roQuality).performClick();
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((RadioButton) quality.findViewById(R.id.rbLow)).isChecked());
        // Picking a quality saves it and closes the dialog at once, with no OK step.
        quality.findViewById(R.id.rbHigh).performClick();
        assertEquals(3, option.getInt("quality", 0));
        assertEquals("High", text(opt, R.id.stvQuality));
        assertFalse(quality.isShowing());
    }

    @Test
    public void languageIsSavedAndMainRestartsInIt() {
        OptionActivity opt = Robolectric.setupActivity(OptionActivity.class);
        opt.findViewById(R.id.tvlang).performClick();
        AlertDialog lang = ShadowAlertDialog.getLatestAlertDialog();
        // With no language saved, item 0 is checked.
        assertEquals(0, lang.getListView().getCheckedItemPosition());

        shadowOf(lang).clickOnItem(1);

        assertEquals("ru", app.getSharedPreferences("my_settings", 0).getString("lang", null));
        assertTrue(opt.isFinishing());
        // The option screen finishes and starts Main again, so the new language takes effect.
        Intent restart = shadowOf(opt).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Main started from that intent shows Russian text.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Настройки", ((Button) main.findViewById(R.id.btnOption)).getText().toString());
    }

    @Test
    public void deleteAllAsksThenEmptiesFolderAndTable() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "CallRecords");
        dir.mkdirs();
        File rec = new File(dir, "1.3gp");
        assertTrue(rec.createNewFile());
        SQLHelper sql = new SQLHelper(app);
        sql.add(sql.getWritableDatabase(), new Call("1", rec.getPath(), "1", "", "1", "", "", 1));
        OptionActivity opt = Robolectric.setupActivity(OptionActivity.class);

        opt.findViewById(R.id.btnAllDel).performClick();
        // The negative answer keeps both the file and the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs any work posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(rec.exists());
        assertEquals(1, rows(sql));

        opt.findViewById(R.id.btnAllDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, dir.list().length);
        assertEquals(0, rows(sql));
    }

    @Test
    public void recordFolderRowTakesThePickedFolder() {
        OptionActivity opt = Robolectric.setupActivity(OptionActivity.class);
        String before = option.getString("path", null);

        opt.findViewById(R.id.roPath).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(opt).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), pick.intent.getComponent().getClassName());

        // A cancelled pick leaves the saved path unchanged.
        shadowOf(opt).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, option.getString("path", null));

        shadowOf(opt).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(FileBrowserActivity.returnDirectoryParameter, "/sdcard/Music"));
        // The returned folder is stored and shown with a trailing slash added.
        assertEquals("/sdcard/Music/", option.getString("path", null));
        assertEquals("/sdcard/Music/", text(opt, R.id.stvPath));
    }
}
