package gov.obvovik.note.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    private final TimeZone zone = TimeZone.getDefault();

    /** A time zone in which it is now between 12:00 and 13:00. */
    @Before
    public void makeItNoon() {
        int offset = 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void noonIsInsideTheDailyWindowsThatHoldIt() {
        assertTrue(DeviceUtil.isInDailyWindow(9, 0, 17, 0));
        assertFalse(DeviceUtil.isInDailyWindow(14, 0, 17, 0));
        assertFalse(DeviceUtil.isInDailyWindow(9, 0, 11, 0));
        assertTrue(DeviceUtil.isInDailyWindow(11, 0, 9, 0));
        assertFalse(DeviceUtil.isInDailyWindow(22, 0, 6, 0));
    }

    @Test
    public void noonIsNotAfterALaterStart() {
        assertFalse(DeviceUtil.isNowAfterClock(14, 0, 17, 0));
        assertTrue(DeviceUtil.isNowAfterClock(9, 0, 17, 0));
    }
}
