/*
 * Registers the next reminder alarm on every start command. It asks NoteDao for the next reminder
 * and registers an RTC_WAKEUP alarm whose broadcast goes to AlarmReceiver carrying that note's id.
 * When no reminder remains, it cancels the alarm this instance registered earlier, found again
 * through the stored request code.
 */
package gov.obvovik.note.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import gov.obvovik.note.db.NoteDao;
import gov.obvovik.note.model.NoteItem;
import gov.obvovik.note.receiver.AlarmReceiver;
import gov.obvovik.note.util.DeviceUtil;

/**
 * 闹钟Service，用来处理提醒中的闹钟逻辑
 */
public class AlarmService extends Service {
	/**
	 * Row id of the reminder last scheduled by this instance, used as the PendingIntent request
	 * code; -1 means none yet, so the cancel branch returns without cancelling.
	 */
	private int requestCode = -1;
	private NoteDao database;

	private NoteDao getDatabase() {
		if (database == null) {
			database = new NoteDao(this);
		}
		return database;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 这个方法会读取DB中的有效提醒时间，然后去设置一个即将发生的提醒。
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void scheduleAlarm() {
		// 找到下一个提醒事情
		NoteItem item = getDatabase().findNextReminder();
		// 获取系统闹钟服务
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(ALARM_SERVICE);
		// 如果没有提醒时间的事件了，就去找到唯一的Alarm取消它。
		if (item == null) {
			if (requestCode == -1) {
				return;
			}
			Intent intent = new Intent(this, AlarmReceiver.class);
			// Cancel matches on request code and intent target; extras are ignored in that
			// comparison, so the noteId need not be added here.
			PendingIntent sender = PendingIntent.getBroadcast(this,
					requestCode, intent, 0);
			alarmManager.cancel(sender);
			return;
		}
		// 刚查找到提醒时间
		long futureTimeMillis = DeviceUtil.dateStringToMillis(item
				.getRemindDate());
		// 登记Alarm事件
		Intent i = new Intent(this, AlarmReceiver.class);
		i.putExtra("noteId", item.getNoteId());
		// Distinct row ids give distinct PendingIntents, so different reminders do not share one
		// registration.
		requestCode = item.getRowId();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				requestCode, i, 0);
		// KitKat and later use setWindow; older releases fall back to set, which delivers at the
		// exact time there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			long windowLength = 0; // 期望闹钟触发误差，0：闹钟会在期望时间点被精确触发。
			alarmManager.setWindow(AlarmManager.RTC_WAKEUP, futureTimeMillis,
					windowLength, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, futureTimeMillis,
					pendingIntent);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 每次启动Service时去设置下一个闹钟事件，BootCompletedReceiver重启服务时也会重新设置提醒。
		scheduleAlarm();
		return super.onStartCommand(intent, flags, startId);
	}
}
