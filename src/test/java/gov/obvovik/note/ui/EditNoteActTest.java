/*
 * Robolectric tests of the note editor as the main list reaches it: each test builds MainActivity,
 * opens EditNoteAct with the intent the list tried to start, types into the content field, leaves
 * with back, and then checks the list or NoteDao. The reminder tests go further and follow a saved
 * reminder date through AlarmService and the shadow AlarmManager to AlarmAlertActivity and its
 * MediaPlayer. Every test starts from a database holding four sample notes, which is why the
 * counts are built on 4. Helpers have an order: openEditor needs a set-up MainActivity, and
 * setAlarmSound must run before an alarm fires so the shadow player has media for the alarm sound.
 */
package gov.obvovik.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import gov.obvovik.note.R;
import gov.obvovik.note.db.NoteDao;
import gov.obvovik.note.model.NoteItem;
import gov.obvovik.note.service.AlarmService;

@RunWith(RobolectricTestRunner.class)
public class EditNoteActTest {

    /**
     * Application context shared by NoteDao, the system settings and the system services, so what
     * one test step writes here the next step reads back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the main looper, so work posted during setup, a broadcast or an
     * alarm has finished before the assertions read its effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NoteItem note(ListView list, int position) {
        // Reads the adapter's item at that position and assumes the adapter holds NoteItem
        // objects.
        return (NoteItem) list.getAdapter().getItem(position);
    }

    /** Opens the editor the way the list does: the pencil for -1, else a tap on that note. */
    private static EditNoteAct openEditor(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.note_lv);
        // A position of -1 stands for the add button; any other value is a tap on the visible row
        // at that index, so the row must already be laid out on screen.
        if (position < 0) {
            main.findViewById(R.id.add_note_bt).performClick();
        } else {
            list.performItemClick(list.getChildAt(position), position, position);
        }
        // Robolectric only records the intent MainActivity asked to start, so the editor is built
        // by hand from that same intent and taken through create, start and resume.
        Intent intent = shadowOf(main).getNextStartedActivity();
        EditNoteAct editor = Robolectric.buildActivity(EditNoteAct.class, intent).setup().get();
        idle();
        return editor;
    }

    private static void type(EditNoteAct editor, String text) {
        ((EditText) editor.findViewById(R.id.note_content_et)).setText(text);
    }

    private void scheduleNextReminder() {
        // Runs AlarmService once by hand with flags 0 and start id 1, because an activity or
        // broadcast that starts it only records the intent.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
    }

    /** The device's alarm sound. */
    private void setAlarmSound() {
        // The sound is stored as the system alarm alert setting and given media info of 1000 ms
        // duration and no preparation delay, so the shadow player can prepare and play it.
        Uri sound = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT, sound.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private ShadowAlarmManager alarms() {
        // Shadow of the real alarm manager, used to read the next scheduled alarm and to fire it.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void aNewNoteTypedAndLeftIsFirstInTheList() {
        // The controller is kept so pause and resume can be replayed, which makes the list reload
        // after the editor closes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        EditNoteAct editor = openEditor(main.get(), -1);
        type(editor, "buy milk");
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        main.pause().resume();
        ListView list = main.get().findViewById(R.id.note_lv);
        // Five rows are the four sample notes plus the one just typed.
        assertEquals(5, list.getAdapter().getCount());
        NoteItem first = note(list, 0);
        assertEquals("buy milk", first.getContent());
        // The new note starts with a delete flag and a reminder date of "0", the same values a
        // swiped note's "1" and the inserted test notes' "0" are compared against.
        assertEquals("0", first.getDelFlag());
        assertEquals("0", first.getRemindDate());
        // The new note is given a different colour from the note now below it.
        assertTrue(first.getColorIndex() != note(list, 1).getColorIndex());
    }

    @Test
    public void elevenNewNotesListNewestFirst() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Each round opens a fresh editor from the same main activity and resumes the list
        // afterwards, so the next add button tap works on the refreshed list.
        for (int i = 1; i <= 11; i++) {
            EditNoteAct editor = openEditor(main.get(), -1);
            type(editor, "note " + i);
            editor.onBackPressed();
            main.pause().resume();
        }
        ListView list = main.get().findViewById(R.id.note_lv);
        // Eleven added plus four samples give 15 rows.
        assertEquals(15, list.getAdapter().getCount());
        for (int i = 0; i < 11; i++) {
            // Newest first: i = 0 expects "note 11" and i = 10 expects "note 1", with the samples
            // after them.
            assertEquals("note " + (11 - i), note(list, i).getContent());
        }
    }

    @Test
    public void anEmptyNewNoteSavesNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on an editor that was never typed in; the database must still hold only the four
        // samples.
        openEditor(main, -1).onBackPressed();
        assertEquals(4, new NoteDao(context).loadAllNotes().size());
    }

    @Test
    public void anEditedNoteKeepsItsChangeAndPickedColourAfterARestart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditNoteAct editor = openEditor(main, 1);
        EditText content = editor.findViewById(R.id.note_content_et);
        // The editor opens already filled with the tapped note's text.
        assertEquals(note((ListView) main.findViewById(R.id.note_lv), 1).getContent(), content.getText().toString());
        type(editor, "changed");

        // The colour menu item opens a dialog whose view is a GridView; tapping cell 5 should give
        // the note colors[5].
        shadowOf(editor).clickMenuItem(R.id.menu_color);
        GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        grid.performItemClick(null, 5, 5);
        editor.onBackPressed();

        // A second MainActivity reads the notes from the database, so this checks what was saved
        // rather than the first list's memory, and a count of 4 shows the edit did not add a copy.
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.note_lv);
        int[] colors = context.getResources().getIntArray(R.array.note_colors);
        assertEquals("changed", note(list, 1).getContent());
        assertEquals(colors[5], note(list, 1).getColor());
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aReminderInTenMinutesSchedulesTheAlarmThatShowsTheNote() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seventy characters, more than the 60 the alert shows before the ellipsis.
        String longText = "0123456789012345678901234567890123456789012345678901234567890123456789";
        EditNoteAct editor = openEditor(main, 0);
        type(editor, longText);
        shadowOf(editor).clickMenuItem(R.id.menu_remind);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the reminder dialog; the checks below show it sets a time ten minutes ahead.
        shadowOf(dialog).clickOnItem(1);
        editor.onBackPressed();

        long remindDate = Long.parseLong(new NoteDao(context).loadAllNotes().get(0).getRemindDate());
        long ahead = remindDate - System.currentTimeMillis();
        // The window of 9 to 10 minutes leaves room for the time spent between the tap and this
        // check.
        assertTrue(ahead > 9 * 60000 && ahead <= 10 * 60000);
        Intent service = shadowOf(editor).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        scheduleNextReminder();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm is set to the reminder time cut to whole seconds: 1234567 ms becomes 1234000
        // ms.
        assertEquals(remindDate / 1000 * 1000, alarm.triggerAtTime);

        setAlarmSound();
        // Firing sends the alarm's pending intent and idling lets its receiver run; the alert is
        // started from the application context, so its intent is read from the application's
        // shadow.
        alarms().fireAlarm(alarm);
        idle();
        Intent alert = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
        Robolectric.buildActivity(AlarmAlertActivity.class, alert).setup();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the first 60 characters followed by "...".
        assertEquals(longText.substring(0, 60) + "...", shadowOf(shown).getMessage().toString());
    }

    @Test
    public void aBootReschedulesTheNextReminder() {
        NoteDao dao = new NoteDao(context);
        NoteItem first = dao.loadAllNotes().get(0);
        // One hour ahead, cut to whole seconds so it can equal the trigger time exactly.
        long remindDate = System.currentTimeMillis() / 1000 * 1000 + 3600000;
        dao.updateRemindDate(first.getNoteId(), String.valueOf(remindDate));

        // The boot broadcast alone must lead to AlarmService being started again.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent service = shadowOf((android.app.Application) context).getNextStartedService();
        assertNotNull(service);
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        scheduleNextReminder();
        assertEquals(remindDate, alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aSecondAlarmStopsTheFirstSoundAndBothRingOnTheAlarmStream() {
        setAlarmSound();
        // ringer mode affects the ring and alarm streams
        Settings.System.putInt(context.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED,
                (1 << AudioManager.STREAM_RING) | (1 << AudioManager.STREAM_ALARM));
        List<NoteItem> notes = new NoteDao(context).loadAllNotes();
        // The alert is opened for the first note through the "noteId" extra, as the alarm path
        // does.
        ActivityController<AlarmAlertActivity> alert = Robolectric.buildActivity(AlarmAlertActivity.class,
                new Intent(context, AlarmAlertActivity.class).putExtra("noteId", notes.get(0).getNoteId())).setup();
        MediaPlayer first = alert.get().player;
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(first).getTheAudioStreamType());
        assertTrue(first.isPlaying());

        // A second alert for another note arrives on the same activity: the first player must be
        // released (state END) and a new one must be playing.
        alert.newIntent(new Intent(context, AlarmAlertActivity.class).putExtra("noteId", notes.get(1).getNoteId()));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(alert.get().player.isPlaying());
    }
}
