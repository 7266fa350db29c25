package gov.obvovik.note.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPathSplitsIntoParentAndNameWithOrWithoutASlash() {
        assertEquals("note.txt", FileUtil.getFileName("/sdcard/notes/note.txt"));
        assertEquals("/sdcard/notes", FileUtil.getParentPath("/sdcard/notes/note.txt"));
        assertEquals("note.txt", FileUtil.getFileName("note.txt"));
        assertEquals("", FileUtil.getParentPath("note.txt"));
    }

    @Test
    public void aFirstFileWithoutAnExtensionKeepsItsWholeName() throws Exception {
        assertTrue(new File(folder.getRoot(), "README").createNewFile());
        assertTrue(FileUtil.findFirstFileInDir(folder.getRoot().getPath()));
        assertEquals("README", FileUtil.getCurrentFileName());
    }

    @Test
    public void textIsAppendedToTheFileInsideAFolderGivenWithoutASlash() {
        String dir = folder.getRoot().getPath();
        assertTrue(FileUtil.appendTextFile("one ", dir, "log.txt"));
        assertTrue(FileUtil.appendTextFile("two", dir, "log.txt"));
        assertEquals("one two", FileUtil.readTextFile(dir, "log.txt"));
    }
}
