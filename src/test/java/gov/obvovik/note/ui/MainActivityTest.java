/*
 * Robolectric tests of the main note list: the four sample notes and their colours, deleting by
 * swiping a held note, restoring from the menu, dragging a note to a new place, and the privacy
 * notice shown at start. The gesture helpers build raw touch events and wait past the long-press
 * timeout, so the list sees a hold before the finger moves. After a change, the tests read the
 * adapter and, where it matters, a newly started activity or NoteDao, to check what was stored.
 * The notice is found by scanning every window, because it does not sit in the activity's own view
 * tree.
 */
package gov.obvovik.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import gov.obvovik.note.R;
import gov.obvovik.note.db.NoteDao;
import gov.obvovik.note.model.NoteItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper after setup so rows, popups and posted work are in place before a
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static NoteItem note(ListView list, int position) {
        return (NoteItem) list.getAdapter().getItem(position);
    }

    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no modifier keys; each event is followed by
        // an idle so the list's handlers run.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the note at position, moves the finger by (dx, dy) and lets go. */
    private static void holdAndMove(ListView list, int position, float dx, float dy) {
        View row = list.getChildAt(position);
        // The finger lands at 80% of the row width and at half its height, inside the row being
        // held.
        float x = row.getWidth() * 0.8f;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Waits the tap timeout plus the long-press timeout plus 100 ms, so the list treats the
        // touch as a hold before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // A single move and a release at the same point make the whole gesture.
        touch(list, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(list, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void startsWithTheFourSampleNotesInFourColours() {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.note_lv);
        assertEquals(4, list.getAdapter().getCount());
        int[] colors = activity.getResources().getIntArray(R.array.note_colors);
        for (int i = 0; i < 4; i++) {
            assertEquals(colors[i], note(list, i).getColor());
        }
    }

    @Test
    public void swipingAHeldNoteLeftMarksItDeletedThenPurgesIt_andTheMenuRestores() {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.note_lv);
        String firstId = note(list, 0).getNoteId();

        // The first 300 px left swipe only flags the note as deleted: the count stays 4, the flag
        // is "1" and the text is struck through.
        holdAndMove(list, 0, -300, 0);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("1", note(list, 0).getDelFlag());
        TextView content = list.getChildAt(0).findViewById(R.id.note_content_tv);
        assertTrue((content.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // A second swipe on the flagged note removes it from both the list and the database, and
        // another note moves to the top.
        holdAndMove(list, 0, -300, 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, new NoteDao(activity).loadAllNotes().size());
        assertTrue(!firstId.equals(note(list, 0).getNoteId()));

        holdAndMove(list, 1, -300, 0);
        assertEquals("1", note(list, 1).getDelFlag());
        // The restore menu item clears the flag in the list and in the database.
        shadowOf(activity).clickMenuItem(R.id.menu_restore);
        assertEquals("0", note(list, 1).getDelFlag());
        assertEquals("0", new NoteDao(activity).loadAllNotes().get(1).getDelFlag());
    }

    @Test
    public void aNoteDraggedDownKeepsItsPlaceAfterARestart() {
        // ten notes, so the drag numbers the rows 10 to 1
        NoteDao dao = new NoteDao(RuntimeEnvironment.getApplication());
        // Sorts 2 to 7 add six notes to the four samples, making ten rows.
        for (int sort = 2; sort <= 7; sort++) {
            NoteItem item = new NoteItem();
            item.setNoteId("added" + sort);
            item.setContent("note " + sort);
            item.setDelFlag("0");
            item.setDaily("0");
            item.setRemindDate("0");
            item.setSort(sort);
            dao.insertNote(item);
        }
        ListView list = start().findViewById(R.id.note_lv);
        String firstId = note(list, 0).getNoteId();
        View row = list.getChildAt(0);

        // Dragging the held top row down by two row heights moves that note to position 2.
        holdAndMove(list, 0, 0, row.getHeight() * 2);
        assertEquals(firstId, note(list, 2).getNoteId());

        // A new start reads the order from the database, so the note must still be at position 2.
        ListView restarted = start().findViewById(R.id.note_lv);
        assertEquals(firstId, note(restarted, 2).getNoteId());
    }

    /** The privacy notice's window when one is showing, else null. */
    private static View shownNotice() {
        // Checks every window registered with the window manager and returns the first shown root
        // that contains the confirm button.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.isShown() && find(root, R.id.popup_confirm) != null) {
                return root;
            }
        }
        return null;
    }

    private static View find(View view, int id) {
        // Depth-first search from the given view; it returns null when no view in the tree has the
        // id.
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void thePrivacyNoticeShowsAtEachStartUntilAgreed() {
        start();
        View notice = shownNotice();
        TextView message = (TextView) find(notice, R.id.popup_message);
        // The notice text must include the protocol2 string.
        assertTrue(message.getText().toString().contains(message.getContext().getString(R.string.protocol2)));
        // Cancel hides the notice but does not store agreement, so the next start shows it again.
        find(notice, R.id.popup_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownNotice());

        start();
        // Confirm stores agreement: the notice goes away and the third start shows none.
        find(shownNotice(), R.id.popup_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownNotice());

        start();
        assertNull(shownNotice());
    }
}
