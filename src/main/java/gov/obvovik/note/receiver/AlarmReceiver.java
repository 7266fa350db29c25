/*
 * Turns an alarm broadcast into the alert screen by retargeting the received intent itself, so its
 * noteId extra reaches AlarmAlertActivity unchanged.
 */
package gov.obvovik.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gov.obvovik.note.ui.AlarmAlertActivity;

/**
 * 接收闹钟广播，即闹钟时间到的原子开关~
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("闹钟响了~~~~");
		System.out.println("闹钟响了~~~~");
		System.out.println("闹钟响了~~~~");

		intent.setClass(context, AlarmAlertActivity.class);
		// Needed because the activity is started from a receiver context rather than from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
