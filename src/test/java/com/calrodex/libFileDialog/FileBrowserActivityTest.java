package com.calrodex.libFileDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
    @Test
    public void entersGoesUpAndReturnsTheFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File music = new File(root, "Music");
        // mkdirs also creates Music, which then holds only Calls.
        assertTrue(new File(music, "Calls").mkdirs());
        assertTrue(new File(root, "Notes.txt").createNewFile());
        FileBrowserActivity fb = Robolectric.setupActivity(FileBrowserActivity.class);
        TextView path = fb.findViewById(R.id.currentDirectoryTextView);
        ListView list = fb.findViewById(R.id.fileListView);

        assertEquals(root.getAbsolutePath(), path.getText().toString());
        // There is one entry because Music is listed and the plain file Notes.txt is not.
        assertEquals(1, list.getCount());
        assertEquals("Music", list.getItemAtPosition(0));

        list.performItemClick(null, 0, 0);
        assertEquals(music.getAbsolutePath(), path.getText().toString());
        assertEquals("Calls", list.getItemAtPosition(0));

        fb.findViewById(R.id.upDirectoryButton).performClick();
        assertEquals(root.getAbsolutePath(), path.getText().toString());

        // Enter Music again so the select button returns Music rather than the root.
        list.performItemClick(null, 0, 0);
        fb.findViewById(R.id.selectCurrentDirectoryButton).performClick();
        // Selecting sets RESULT_OK, puts the path under this extra key and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
        assertEquals(music.getAbsolutePath(),
                shadowOf(fb).getResultIntent().getStringExtra("ua.com.vassiliev.androidfilebrowser.directoryPathRet"));
        assertTrue(fb.isFinishing());
    }
}
