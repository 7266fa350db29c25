/*
 * Static helpers for an Android activity. They read and write the system settings for brightness,
 * brightness mode and screen-off timeout, and they can override brightness for a single window.
 * They also format and parse times with SimpleDateFormat in the default time zone, and check the
 * foreground activity or the running processes. isNowAfterClock and isInDailyWindow compare the
 * current clock time with daily hour:minute bounds; a start later than the end means the window
 * crosses midnight. Every formatter is created inside its own call, so the methods share no state.
 */
package gov.obvovik.note.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeviceUtil {
    /**
     * Splits the span into whole days, hours and minutes and drops the seconds. For example,
     * 90,061,000 ms is 1 day, leaving 3,661,000 ms, which is 1 hour, leaving 61,000 ms, which is 1
     * minute, so the result is "1天1小时1分钟". Parts equal to zero are left out, so exactly 2 days
     * gives "2天".
     */
    private static String formatDurationText(long elapsedMillis) {
        long ONE_DAY = 86400000L;
        long days = elapsedMillis / ONE_DAY;
        long remaining = elapsedMillis % ONE_DAY;
        long HOUR = 3600000L;
        long hours = remaining / HOUR;
        long minutes = (remaining % HOUR) / 60000L;
        String text = "";
        if (days > 0L) {
            text = text + days + "天";
        }
        if (hours > 0L) {
            text = text + hours + "小时";
        }
        if (minutes > 0L) {
            return text + minutes + "分钟";
        }
        // A span under one minute, or a zero or negative span, leaves every part at zero or below.
        // The text stays empty, so "1分钟" is returned instead.
        return text.length() > 0 ? text : "1分钟";
    }

    /**
     * Writes the system-wide brightness, not just one window's. It then notifies observers of that
     * setting's URI so that listeners see the change at once.
     */
    public static void setScreenBrightness(ContentResolver resolver, int value) {
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
        resolver.notifyChange(uri, null);
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE removes this window's override so the window follows the system
     * brightness again. The system setting itself is untouched.
     */
    public static void resetScreenBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Scales a level in the 0–255 range of the system setting to the 0–1 fraction a window uses,
     * by multiplying by about 1/255. A level of 255 gives 1.0 and 128 gives about 0.502. Levels
     * below 1 are raised to 1, so the override is never 0.
     */
    public static void setBrightnessOfWindow(Activity activity, int level) {
        int value = level;
        if (value < 1) {
            value = 1;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = value * 0.003921569f;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Any failure of the write is printed and swallowed, so the caller gets no sign that the
     * timeout stayed unchanged.
     */
    public static void setScreenOffTimeout(int timeoutMillis, Activity activity) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeoutMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enableAutoBrightness(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void disableAutoBrightness(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Each call creates its own SimpleDateFormat, which is not thread-safe, so callers on
     * different threads never share one.
     */
    public static String formatDateTime(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(millis));
    }

    public static String formatElapsedTime(long elapsedMillis) {
        return formatDurationText(elapsedMillis);
    }

    /**
     * Reduces the seconds modulo one day and prints HH:mm, dropping the seconds. For example, 3725
     * gives 1 hour and 2 minutes, "01:02", and 90,000 wraps to 3600, "01:00". Both branches give
     * two-digit hours, with "00" when the hour is zero.
     */
    public static String formatSecondsAsClock(long seconds) {
        String result = "";
        long CLOCK_SECONDS = 86400L;
        long remaining = seconds % CLOCK_SECONDS;
        long clockHours = remaining / 3600L;
        long minutes = (remaining % 3600L) / 60L;
        if (clockHours > 0L) {
            result = result + (clockHours < 10L ? "0" : "") + clockHours + ":";
        } else {
            result = result + "00:";
        }
        if (minutes < 10L) {
            return result + "0" + minutes;
        }
        return result + minutes;
    }

    /**
     * Parses the string form of the SDK level and returns 14 when that string is not numeric.
     */
    public static int getSdkVersion() {
        try {
            return Integer.parseInt(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            return 14;
        }
    }

    public static String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static String getCurrentTimestampCompact() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static String getCurrentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static String getCurrentHourMinute() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * The input is whole seconds since the epoch, so it is multiplied by 1000 before formatting. A
     * non-numeric string throws NumberFormatException to the caller.
     */
    public static String formatEpochSecondsString(String secondsString) {
        long SECOND_LONG = 1000L;
        long millis = Long.parseLong(secondsString) * SECOND_LONG;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(millis));
    }

    public static String formatDateMinute(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(date);
    }

    /**
     * Unlike formatEpochSecondsString, this input is already in milliseconds. Parse errors also
     * reach the caller.
     */
    public static String formatMillisStringDateTime(String millisString) {
        long millis = Long.parseLong(millisString);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(millis));
    }

    public static String formatMillisStringHourMinute(String millisString) {
        long millis = Long.parseLong(millisString);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(millis));
    }

    /**
     * firstInstallTime is read only when the SDK level is above GINGERBREAD; on lower levels the
     * result stays null. The time since install is rendered by formatDurationText.
     */
    @android.annotation.SuppressLint({ "NewApi" })
    public static String getInstalledDuration(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String result = null;
        if (getSdkVersion() > android.os.Build.VERSION_CODES.GINGERBREAD) {
            long installedMillis = packageInfo.firstInstallTime;
            result = formatElapsedTime(System.currentTimeMillis() - installedMillis);
        }
        return result;
    }

    public static String formatDateOnly(long epochMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(epochMillis));
    }

    public static String formatYearMonth(long epochMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
        return formatter.format(new Date(epochMillis));
    }

    /**
     * Calendar.add rolls the year as needed, so an offset of -1 in month 01 gives month 12 of the
     * previous year, formatted as yyyyMM. Any exception is printed and null is returned.
     */
    public static String getYearMonthOffset(int monthOffset) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, monthOffset);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears the hour, minute, second and millisecond, which gives today's local midnight in the
     * default time zone.
     */
    public static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns 0 when the setting can't be read, and callers can't tell that apart from a stored 0.
     */
    public static int getScreenBrightness(Activity activity) {
        int value = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            value = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getScreenOffTimeout(Activity activity) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone and integer-divides the milliseconds by
     * 1000. A parse failure is printed and null is returned.
     */
    public static String dateStringToSeconds(String dateTimeString) {
        String result = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            result = String.valueOf(formatter.parse(dateTimeString).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same parse, but a failure returns 0, which is the same value as the epoch itself.
     */
    public static long dateStringToMillis(String dateTimeString) {
        long result = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            result = formatter.parse(dateTimeString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * getRunningTasks(1) asks for at most one task, the one in front. The given name must equal
     * the fully qualified class name of that task's top activity. Any exception gives false.
     */
    public static boolean isActivityOnTop(Context context, String className) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            if (runningTasks == null || runningTasks.size() <= 0) {
                return false;
            }
            for (int index = 0; index < runningTasks.size(); index++) {
                String topActivityName = runningTasks.get(index).topActivity.getClassName();
                if (className.equals(topActivityName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAutoBrightnessEnabled(ContentResolver resolver) {
        boolean enabled = false;
        try {
            if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                enabled = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * Matches processes by name prefix, so any process whose name starts with the prefix counts,
     * including sub-processes whose names add a suffix.
     */
    public static boolean isAppProcessRunning(Context context) {
        String PROCESS_PREFIX = "com.jjwxc.reader";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processList) {
            String processName = info.processName;
            if (processName.startsWith(PROCESS_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSdkAtLeast(int requiredSdkLevel) {
        return android.os.Build.VERSION.SDK_INT >= requiredSdkLevel;
    }

    /**
     * Builds now, start and end from the same year, month and day fields, so only hour and minute
     * decide each comparison; it relies on Calendar.compareTo returning exactly -1, 0 or 1. The
     * result is true when now is at or after the start. Otherwise it is true only when start is
     * later than end and now is at or after the end. With 22:00 to 06:00, 07:00 is true and 05:00
     * false. With 08:00 to 18:00, 07:00 is false and 20:00 true.
     */
    public static boolean isNowAfterClock(int startHour, int startMinute, int endHour, int endMinute) {
        try {
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH) + 1;
            int day = now.get(Calendar.DAY_OF_MONTH);
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            now.set(year, month, day, hour, minute, 0);
            now.set(Calendar.MILLISECOND, 0);
            Calendar dayStart = Calendar.getInstance();
            dayStart.set(year, month, day, startHour, startMinute, 0);
            dayStart.set(Calendar.MILLISECOND, 0);
            // Now at or after the start returns true, whatever the end is.
            if (now.compareTo(dayStart) != -1) {
                return true;
            }
            Calendar dayEnd = Calendar.getInstance();
            dayEnd.set(year, month, day, endHour, endMinute, 0);
            dayEnd.set(Calendar.MILLISECOND, 0);
            if (dayStart.compareTo(dayEnd) == 1) {
                if (now.compareTo(dayEnd) == -1) {
                    return false;
                }
                return true;
            }
            // This line is reached only when now is before the start and the start is not after
            // the end, so the comparison gives false.
            int compareResult = now.compareTo(dayStart);
            return compareResult != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * When start is not after end, the window is open at both ends: with 09:00 to 17:00, 09:00 and
     * 17:00 are outside and 12:00 is inside. A start later than the end wraps past midnight: with
     * 22:00 to 06:00, 23:30 and 05:00 are inside and 12:00 is outside. Equal start and end never
     * match.
     */
    public static boolean isInDailyWindow(int startHour, int startMinute, int endHour, int endMinute) {
        try {
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH) + 1;
            int day = now.get(Calendar.DAY_OF_MONTH);
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            now.set(year, month, day, hour, minute, 0);
            now.set(Calendar.MILLISECOND, 0);
            Calendar dayStart = Calendar.getInstance();
            dayStart.set(year, month, day, startHour, startMinute, 0);
            dayStart.set(Calendar.MILLISECOND, 0);
            // When now is at or before the start, it can be inside only a window that wraps past
            // midnight, and only before that window's end.
            if (now.compareTo(dayStart) != 1) {
                Calendar dayEnd = Calendar.getInstance();
                dayEnd.set(year, month, day, endHour, endMinute, 0);
                dayEnd.set(Calendar.MILLISECOND, 0);
                return dayStart.compareTo(dayEnd) == 1 && now.compareTo(dayEnd) == -1;
            }
            Calendar dayEnd = Calendar.getInstance();
            dayEnd.set(year, month, day, endHour, endMinute, 0);
            dayEnd.set(Calendar.MILLISECOND, 0);
            // Here now is already after the start, so for a window that wraps past midnight the
            // second test holds and the result is true.
            if (dayStart.compareTo(dayEnd) == 1) {
                return now.compareTo(dayEnd) == -1 || now.compareTo(dayStart) == 1;
            }
            return now.compareTo(dayStart) == 1 && now.compareTo(dayEnd) == -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
