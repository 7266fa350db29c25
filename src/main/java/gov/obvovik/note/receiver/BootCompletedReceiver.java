/*
 * Starts AlarmService whenever it receives a broadcast; the service's onStartCommand then reads
 * the next reminder from the database and registers its alarm.
 */
package gov.obvovik.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gov.obvovik.note.service.AlarmService;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 当机器启动后，我们开启alarm服务进行下一个闹钟的设置
		System.out.println("---广播重启了服务！！！");
		System.out.println("---广播重启了服务！！！");
		System.out.println("---广播重启了服务！！！");
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(context, AlarmService.class);
		context.startService(serviceIntent);
	}
}
