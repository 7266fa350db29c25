package gov.obvovik.note.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteTextUtilTest {

    private static final String CONTENT = "first\032img={/sdcard/a.jpg}\032second";

    @Test
    public void displayTextMarksImagesAndPlainTextDropsThem() {
        assertEquals("first\n[图片]\nsecond", NoteTextUtil.toDisplayText(CONTENT));
        assertEquals("first\nsecond", NoteTextUtil.toPlainText(CONTENT));
    }

    @Test
    public void onlyAWholeImgSegmentIsAnImage() {
        assertEquals("img={no end\nsee img={x}", NoteTextUtil.toPlainText("img={no end\032see img={x}"));
        assertEquals("", NoteTextUtil.toPlainText(null));
    }
}
