package gov.obvovik.note.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RandomPickerTest {

    @Test(timeout = 5000)
    public void aOneColourArrayGivesItsOnlyIndex() {
        assertEquals(0, RandomPicker.pickDifferentIndex(0, new int[] {0xFFFFFFFF}));
    }
}
