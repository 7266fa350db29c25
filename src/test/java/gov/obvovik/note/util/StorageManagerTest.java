package gov.obvovik.note.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    private final StorageManager storage = StorageManager.getInstance();

    @Test
    public void aMoveThatCannotRenameKeepsTheFileAndFails() throws Exception {
        String from = RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/";
        assertTrue(new File(from, "note.txt").createNewFile());
        // mkdir makes only the last level of the target folder, so the rename fails
        assertFalse(storage.moveFile(from, "note.txt", from + "backup/2026/", "note.txt"));
        assertTrue(new File(from, "note.txt").exists());
    }

    @Test
    public void aFontFileWithCapitalsIsFoundUnderItsOwnName() throws Exception {
        String fontDir = storage.getFontDir();
        assertTrue(new File(fontDir, "Serif.TTF").createNewFile());
        assertEquals(fontDir + "Serif.TTF", storage.findFontFile());
        assertEquals(Collections.singletonList(fontDir + "Serif.TTF"), storage.listFontFiles());
    }
}
