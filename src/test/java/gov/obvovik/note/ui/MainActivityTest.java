package gov.obvovik.note.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gov.obvovik.note.R;
import gov.obvovik.note.model.NoteItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheFourSampleNotesInFourColours() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.note_lv);
        assertEquals(4, list.getAdapter().getCount());
        int[] colors = activity.getResources().getIntArray(R.array.note_colors);
        for (int i = 0; i < 4; i++) {
            assertEquals(colors[i], ((NoteItem) list.getAdapter().getItem(i)).getColor());
        }
    }
}
