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
    private static String formatDurationText(long elapsedMillis) {
        long totalMillis = elapsedMillis;
        long ONE_DAY = 86400000L;
        long days = totalMillis / ONE_DAY;
        long remaining = totalMillis % ONE_DAY;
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
        return text.length() > 0 ? text : "1分钟";
    }

    public static void setScreenBrightness(ContentResolver resolver, int value) {
        Uri uri = Settings.System.getUriFor("screen_brightness");
        Settings.System.putInt(resolver, "screen_brightness", value);
        resolver.notifyChange(uri, null);
    }

    public static void resetScreenBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = -1.0f;
        activity.getWindow().setAttributes(params);
    }

    public static void setBrightnessOfWindow(Activity activity, int level) {
        int value = level;
        if (value < 1) {
            value = 1;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = Float.valueOf(value) * 0.003921569f;
        activity.getWindow().setAttributes(params);
    }

    public static void setScreenOffTimeout(int timeoutMillis, Activity activity) {
        try {
            android.content.ContentResolver resolver = activity.getContentResolver();
            Settings.System.putInt(resolver, "screen_off_timeout", timeoutMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enableAutoBrightness(Activity activity) {
        android.content.ContentResolver resolver = activity.getContentResolver();
        Settings.System.putInt(resolver, "screen_brightness_mode", 1);
    }

    public static void disableAutoBrightness(Activity activity) {
        android.content.ContentResolver resolver = activity.getContentResolver();
        Settings.System.putInt(resolver, "screen_brightness_mode", 0);
    }

    public static String formatDateTime(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(millis));
    }

    public static String formatElapsedTime(long elapsedMillis) {
        return formatDurationText(elapsedMillis);
    }

    public static String formatSecondsAsClock(long seconds) {
        String result = "";
        long totalSeconds = seconds;
        long CLOCK_SECONDS = 86400L;
        long remaining = totalSeconds % CLOCK_SECONDS;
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

    public static int getSdkVersion() {
        try {
            return Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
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

    public static String formatMillisStringDateTime(String millisString) {
        Long millis = Long.parseLong(millisString);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(millis));
    }

    public static String formatMillisStringHourMinute(String millisString) {
        Long millis = Long.parseLong(millisString);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(millis));
    }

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
        if (getSdkVersion() > 9) {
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

    public static String getYearMonthOffset(int monthOffset) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(2, monthOffset);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(11, 0);
        calendar.set(13, 0);
        calendar.set(12, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    public static int getScreenBrightness(Activity activity) {
        int value = 0;
        android.content.ContentResolver resolver = activity.getContentResolver();
        try {
            value = Settings.System.getInt(resolver, "screen_brightness");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getScreenOffTimeout(Activity activity) {
        try {
            android.content.ContentResolver resolver = activity.getContentResolver();
            return Settings.System.getInt(resolver, "screen_off_timeout");
        } catch (Exception ex) {
            return 0;
        }
    }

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
            if (Settings.System.getInt(resolver, "screen_brightness_mode") == 1) {
                enabled = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return enabled;
    }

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

    public static boolean isNowAfterClock(int startHour, int startMinute, int endHour, int endMinute) {
        try {
            Calendar now = Calendar.getInstance();
            int year = now.get(1);
            int month = now.get(2) + 1;
            int day = now.get(5);
            int hour = now.get(11);
            int minute = now.get(12);
            now.set(year, month, day, hour, minute, 0);
            now.set(14, 0);
            Calendar dayStart = Calendar.getInstance();
            dayStart.set(year, month, day, startHour, startMinute, 0);
            dayStart.set(14, 0);
            if (now.compareTo(dayStart) != -1) {
                return true;
            }
            Calendar dayEnd = Calendar.getInstance();
            dayEnd.set(year, month, day, endHour, endMinute, 0);
            dayEnd.set(14, 0);
            if (dayStart.compareTo(dayEnd) == 1) {
                if (now.compareTo(dayEnd) == -1) {
                    return false;
                }
                return true;
            }
            int compareResult = now.compareTo(dayStart);
            return compareResult != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isInDailyWindow(int startHour, int startMinute, int endHour, int endMinute) {
        try {
            Calendar now = Calendar.getInstance();
            int year = now.get(1);
            int month = now.get(2) + 1;
            int day = now.get(5);
            int hour = now.get(11);
            int minute = now.get(12);
            now.set(year, month, day, hour, minute, 0);
            now.set(14, 0);
            Calendar dayStart = Calendar.getInstance();
            dayStart.set(year, month, day, startHour, startMinute, 0);
            dayStart.set(14, 0);
            if (now.compareTo(dayStart) != 1) {
                Calendar dayEnd = Calendar.getInstance();
                dayEnd.set(year, month, day, endHour, endMinute, 0);
                dayEnd.set(14, 0);
                return dayStart.compareTo(dayEnd) == 1 && now.compareTo(dayEnd) == -1;
            }
            Calendar dayEnd = Calendar.getInstance();
            dayEnd.set(year, month, day, endHour, endMinute, 0);
            dayEnd.set(14, 0);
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
