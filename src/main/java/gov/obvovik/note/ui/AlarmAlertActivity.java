/*
 * Runs when a reminder alarm fires. It lights the screen, shows over the lock screen, loads the
 * note named by the noteId extra into a dialog, loops the default alarm ringtone and registers the
 * next reminder. A Timer posts MSG_MUSIC_END after 58 seconds through a weakly held Handler, which
 * stops the sound on the main thread. Closing the dialog stops the sound and finishes. A later
 * alarm arriving while the screen is open goes through onNewIntent and repeats the whole load.
 */
package gov.obvovik.note.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import gov.obvovik.note.R;
import gov.obvovik.note.db.NoteDao;
import gov.obvovik.note.model.NoteItem;
import gov.obvovik.note.receiver.AlarmReceiver;
import gov.obvovik.note.util.DeviceUtil;
import gov.obvovik.note.util.NoteTextUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 提醒事件到达后弹出的对话框。
 */
public class AlarmAlertActivity extends Activity implements
		DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	/**
	 * The currently playing MediaPlayer, or null once stopRingtone has released it.
	 */
	MediaPlayer player;
	private NoteDao database;
	private String noteText;
	private final AlarmHandler handler = new AlarmHandler(this);
	private static final int MSG_MUSIC_END = 1;

	private static class AlarmHandler extends Handler {
		/**
		 * Weak so a pending message does not keep a closed activity alive; if the activity was
		 * collected, the message is dropped.
		 */
		WeakReference<Activity> activityRef;

		AlarmHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmAlertActivity activity = (AlarmAlertActivity) activityRef
					.get();
			if (activity != null) {
				if (msg.what == MSG_MUSIC_END) {
					System.out.println("收到音乐结束消息");
					activity.stopRingtone();
				}
			}
		}
	}

	private NoteDao getDatabase() {
		if (database == null) {
			database = new NoteDao(this);
		}
		return database;
	}

	/**
	 * 判断屏幕灭或亮
	 */
	@SuppressWarnings("deprecation")
	private boolean isScreenOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * 开启提示音
	 */
	private void playRingtone() {
		Uri alert = RingtoneManager
				.getActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_ALARM);
		int mode = Settings.System.getInt(getContentResolver(),
				Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);
		if ((mode & (1 << AudioManager.STREAM_ALARM)) != 0) {
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
		} else {
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
		}
		// Playback problems are only printed; the dialog is already shown, so the reminder still
		// appears without sound. Looping keeps the ringtone going until stopRingtone.
		try {
			player.setDataSource(this, alert);
			player.prepare();
			player.setLooping(true);
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void scheduleMusicEnd() {
		// 定时器
		Timer timer = new Timer();
		// Fires once after 58000 ms, which is 58 seconds; the message goes through handler so that
		// stopRingtone runs on the main thread with the other player calls.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = MSG_MUSIC_END;
				handler.sendMessage(msg);
			}
		}, 58000);
	}

	/**
	 * Uses the row id as request code, as AlarmService does, so the PendingIntent for the same
	 * reminder matches the service's and AlarmManager replaces that alarm rather than adding a
	 * second one.
	 */
	private void rescheduleAlarm() {
		// 闹钟响起后用来重新设置下一个闹钟时间的入口
		NoteItem item = getDatabase().findNextReminder();
		if (item == null) { // 没有下一个了
			return;
		}
		long futureTimeMillis = DeviceUtil.dateStringToMillis(item
				.getRemindDate());

		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(ALARM_SERVICE);
		// 登记Alarm事件
		Intent i = new Intent(this, AlarmReceiver.class);
		i.putExtra("noteId", item.getNoteId());

		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				item.getRowId(), i, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			long windowLength = 0; // 期望闹钟触发误差，0：闹钟会在期望时间点被精确触发。
			alarmManager.setWindow(AlarmManager.RTC_WAKEUP, futureTimeMillis,
					windowLength, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, futureTimeMillis,
					pendingIntent);
		}
	}

	/**
	 * 弹窗展示提醒内容
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(noteText);
		// Only a positive button is added; its click reaches onClick, which ignores it, and the
		// dialog then closes, firing onDismiss.
		builder.setPositiveButton("知道了～", this);
		builder.show().setOnDismissListener(this);
	}

	/**
	 * 加载提醒便签内容
	 */
	private void loadNote() {
		Intent intent = this.getIntent();// 获取已有的intent对象
		if (intent != null) {
			Bundle bundle = intent.getExtras();// 获取Intent里面的Bundle对象
			String noteId = bundle.getString("noteId");
			System.out.println("actid:" + noteId);
			if (noteId != null) {
				noteText = getDatabase().findContentById(noteId);
				noteText = NoteTextUtil.toPlainText(noteText);
				// Long notes are cut to 60 characters plus an ellipsis; a 75-character note shows
				// its first 60 characters followed by "...".
				if (noteText.length() > 60) {
					noteText = noteText.substring(0, 60) + "...";
				}
			}
		}
		// Must exist before playRingtone, which configures it. A ringtone still playing from an
		// earlier alarm is stopped first.
		stopRingtone();
		player = new MediaPlayer(); // 播放提醒音乐的
		showDialog();
		playRingtone();
		scheduleMusicEnd();
		// Each alert, including one loaded through onNewIntent, registers the reminder that now
		// comes next.
		rescheduleAlarm();
	}

	/**
	 * The null check lets the timer message, onDismiss and a new load all call this; nulling the
	 * field makes later calls do nothing.
	 */
	private void stopRingtone() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) { // 按了撤销按钮，则进入查看文档内容的界面
			Intent intent = new Intent(this, EditNoteAct.class);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		Window window = getWindow();
		// Always shows over the lock screen; the extra flags that wake the screen and keep it on
		// are added only when it is off.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// 判断屏幕的灭或亮
		boolean isScreenOn = isScreenOn();
		// 如果是暗屏则点亮屏幕
		if (!isScreenOn) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		}
		System.out.println("oncreate");
		loadNote();
		System.out.println("oncreate--");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears only messages already queued; the Timer can still post one afterward.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			stopRingtone();
			finish();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets loadNote read the new alarm's noteId; otherwise
		// getIntent would still return the first one.
		this.setIntent(intent);
		loadNote();
		System.out.println("newintent");
	}
}
