package gov.obvovik.note.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import gov.obvovik.note.R;
import gov.obvovik.note.db.NoteDao;
import gov.obvovik.note.model.NoteItem;
import gov.obvovik.note.ui.custom.MessageDialog;
import gov.obvovik.note.ui.dialog.BackupListDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File backupDir = new File(Environment.getExternalStorageDirectory(), "QuillNote/backup");
    private NoteDao dao;

    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dao = new NoteDao(app);
    }

    private static SettingAct openSettings() {
        return Robolectric.buildActivity(SettingAct.class).setup().get();
    }

    private void deleteAllNotes() {
        for (NoteItem item : dao.loadAllNotes()) {
            dao.deleteNote(item);
        }
    }

    private static ListView openRecovery(SettingAct settings) {
        settings.findViewById(R.id.recovery_rl).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.data_lv);
    }

    private static String[] fields(List<NoteItem> notes) {
        String[] fields = new String[notes.size()];
        for (int i = 0; i < notes.size(); i++) {
            NoteItem n = notes.get(i);
            fields[i] = n.getNoteId() + "|" + n.getContent() + "|" + n.getColorIndex() + "|" + n.getSort();
        }
        return fields;
    }

    @Test
    public void notesDeletedAfterABackupComeBackInTheListFromIt() throws Exception {
        ListView mainList = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.note_lv);
        String[] before = fields(dao.loadAllNotes());
        SettingAct settings = openSettings();
        settings.findViewById(R.id.backup_rl).performClick();

        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done instanceof MessageDialog);
        assertEquals(app.getString(R.string.setting_backup_success),
                ((TextView) done.findViewById(R.id.content_tv)).getText().toString());
        File[] files = backupDir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{14}\\.2nd"));
        String stored = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(stored.contains("noteContent"));

        deleteAllNotes();
        ListView backups = openRecovery(settings);
        backups.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("数据恢复完毕", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, fields(dao.loadAllNotes()));
        assertEquals(4, mainList.getAdapter().getCount());
    }

    @Test
    public void withNoNotesTheBackupOnlyToasts() {
        deleteAllNotes();
        openSettings().findViewById(R.id.backup_rl).performClick();
        assertEquals("没有可备份的内容!", ShadowToast.getTextOfLatestToast());
        assertFalse(backupDir.exists() && backupDir.list().length > 0);
    }

    @Test
    public void theListIsNewestFirst_aDamagedFileToasts_andALongPressDeletesIt() throws Exception {
        SettingAct settings = openSettings();
        settings.findViewById(R.id.recovery_rl).performClick();
        assertEquals("没有发现备份文件~", ShadowToast.getTextOfLatestToast());

        backupDir.mkdirs();
        File damaged = new File(backupDir, "20200101000000.2nd");
        Files.write(damaged.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
        settings.findViewById(R.id.backup_rl).performClick();

        ListView backups = openRecovery(settings);
        assertEquals(2, backups.getAdapter().getCount());
        assertEquals(damaged.getName(), backups.getAdapter().getItem(1));
        View newest = backups.getAdapter().getView(0, null, backups);
        assertEquals(View.VISIBLE, newest.findViewById(R.id.new_iv).getVisibility());
        assertEquals(View.GONE, backups.getAdapter().getView(1, null, backups).findViewById(R.id.new_iv).getVisibility());

        backups.performItemClick(null, 1, 1);
        assertEquals("数据已被破坏，无法进行恢复!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, dao.loadAllNotes().size());

        backups.getOnItemLongClickListener().onItemLongClick(backups, null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(confirm instanceof BackupListDialog);
        confirm.findViewById(R.id.ok_bt).performClick();
        assertFalse(damaged.exists());
        assertEquals(1, backups.getAdapter().getCount());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }
}
