package com.calrodex.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrodex.callrec.R;
import com.calrodex.components.Call;
import com.calrodex.components.QueryProvider;
import com.calrodex.components.RealViewSwitcher;
import com.calrodex.components.SQLHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's contacts, as far as a PhoneLookup and a contact's photo: one contact, "Ann" at 555. */
    public static class Contacts extends QueryProvider {
        /**
         * Keeps every cursor handed out, so a test can check that each one was closed.
         */
        static final List<Cursor> given = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection. Adding a value by column name fills only the
            // columns that were asked for.
            MatrixCursor c = new MatrixCursor(projection);
            // Only number 555 matches. Any other lookup gets an empty cursor, as an unknown caller
            // would.
            if (uri.getPath().startsWith("/phone_lookup/") && uri.getLastPathSegment().equals("555")) {
                c.newRow().add(ContactsContract.PhoneLookup.DISPLAY_NAME, "Ann").add(ContactsContract.PhoneLookup._ID, "7");
            } else if (uri.getPath().equals("/contacts/7/photo")) {
                c.addRow(new Object[]{new byte[]{1, 2, 3}});
            }
            given.add(c);
            return c;
        }
    }

    @Before
    public void contacts() {
        // Registered under the contacts authority before each test, so lookups reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // given is static, so it is cleared to hold only this test's cursors.
        Contacts.given.clear();
    }

    private void store(Call call) {
        SQLHelper sql = new SQLHelper(app);
        SQLiteDatabase db = sql.getWritableDatabase();
        sql.add(db, call);
        db.close();
    }

    private static ListView page(LogActivity log, int i) {
        // Page i is the switcher's i-th child: 0 shows all rows, 1 type 1 rows and 2 type 2 rows,
        // as the tab test shows.
        return (ListView) ((RealViewSwitcher) log.findViewById(R.id.rvsBody)).getChildAt(i);
    }

    private static Call row(LogActivity log, int page, int i) {
        return (Call) page(log, page).getAdapter().getItem(i);
    }

    private static View rowView(LogActivity log, int i) {
        ListView lv = page(log, 0);
        // Passing a null convertView inflates a fresh row on every call.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static boolean hasPhoto(View row) {
        Drawable photo = ((ImageView) row.findViewById(R.id.ivPhoto)).getDrawable();
        return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap() != null;
    }

    private static int background(View v) {
        // Backgrounds are compared by the resource id they were created from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void pagesListNewestFirstAndFilterByType() {
        // The time text sets the order: 3000 is newest, so number 3 is listed first.
        store(new Call("1", "/a", "1", "", "1000", "", "", 1));
        store(new Call("2", "/b", "1", "", "2000", "", "", 2));
        store(new Call("3", "/c", "1", "", "3000", "", "", 1));
        LogActivity log = Robolectric.setupActivity(LogActivity.class);
        RealViewSwitcher rvs = log.findViewById(R.id.rvsBody);

        assertEquals(3, page(log, 0).getCount());
        assertEquals("3", row(log, 0, 0).num);
        assertEquals("1", row(log, 0, 2).num);

        log.findViewById(R.id.tvGIn).performClick();
        // The incoming tab shows only the type 1 rows, still newest first.
        assertEquals(2, page(log, 1).getCount());
        assertEquals("3", row(log, 1, 0).num);
        assertEquals("1", row(log, 1, 1).num);
        // A nonzero width gives the scroll checks meaning: page n sits at n widths.
        assertTrue(rvs.getWidth() > 0);
        assertEquals(rvs.getWidth(), rvs.getScrollX());
        assertEquals(R.drawable.s_tab_active, background(log.findViewById(R.id.tvGIn)));
        assertEquals(R.color.tabNormal, background(log.findViewById(R.id.tvGAll)));

        log.findViewById(R.id.tvGOut).performClick();
        assertEquals(1, page(log, 2).getCount());
        assertEquals("2", row(log, 2, 0).num);
        assertEquals(2 * rvs.getWidth(), rvs.getScrollX());

        // ivTel goes back to the all page at scroll 0 and marks its tab active.
        log.findViewById(R.id.ivTel).performClick();
        assertEquals(0, rvs.getScrollX());
        assertEquals(R.drawable.s_tab_active, background(log.findViewById(R.id.tvGAll)));
        assertEquals(R.color.tabNormal, background(log.findViewById(R.id.tvGOut)));
    }

    @Test
    public void emptyTableGivesEmptyList() {
        assertEquals(0, page(Robolectric.setupActivity(LogActivity.class), 0).getCount());
    }

    @Test
    public void rowShowsNameNumberDateLengthAndPhoto() {
        // 2021-03-04 noon UTC; 75 s from the call log
        store(new Call("555", "/a", "75", "", "1614859200000", "", "Ann", 1));
        // A null name shows the number instead. 777 has no contact, so its row gets no photo.
        store(new Call("777", "/b", "5", "", "1614859200000", "", null, 2));
        LogActivity log = Robolectric.setupActivity(LogActivity.class);

        View ann = rowView(log, 1);
        assertEquals("Ann", ((TextView) ann.findViewById(R.id.tvName)).getText().toString());
        assertEquals("555", ((TextView) ann.findViewById(R.id.tvNumber)).getText().toString());
        assertTrue(((TextView) ann.findViewById(R.id.tvDate)).getText().toString().contains("2021"));
        // 75 s becomes 75000 ms, shown as 01:15.
        assertEquals("01:15", ((TextView) ann.findViewById(R.id.tvLength)).getText().toString());
        assertTrue(hasPhoto(ann));

        View unknown = rowView(log, 0);
        assertEquals("777", ((TextView) unknown.findViewById(R.id.tvName)).getText().toString());
        assertFalse(hasPhoto(unknown));
        // Each contact cursor must be closed once the row is built.
        for (Cursor c : Contacts.given) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void tapPlaysSecondTapOrLeavingStops() {
        String file = new File(app.getFilesDir(), "r.3gp").getPath();
        // Gives the shadow player a 60000 ms file, so prepare succeeds without real audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the first and second plays can be checked
        // separately.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        store(new Call("555", file, "60", "", "1000", "", "", 1));
        ActivityController<LogActivity> controller = Robolectric.buildActivity(LogActivity.class).setup();
        View row = rowView(controller.get(), 0);

        row.performClick();
        assertEquals(DataSource.toDataSource(file), shadowOf(players.get(0)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // A second tap on the same row ends the player rather than restarting it.
        row.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // A third tap creates a new player and starts it.
        row.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        // Pausing the activity must end playback.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        File file = new File(app.getFilesDir(), "r.3gp");
        assertTrue(file.createNewFile());
        store(new Call("555", file.getPath(), "60", "", "1000", "", "", 1));
        LogActivity log = Robolectric.setupActivity(LogActivity.class);

        rowView(log, 0).findViewById(R.id.btnDel).performClick();

        assertFalse(file.exists());
        assertEquals(0, page(log, 0).getCount());
        SQLiteDatabase db = new SQLHelper(app).getReadableDatabase();
        // The table row is gone too, not only the list entry.
        assertEquals(0, db.rawQuery("SELECT * FROM " + SQLHelper.TABLE, null).getCount());
    }
}
