/*
 * Shared base for activities. Each gets its own ActivityResources, released in onDestroy, and
 * pause and resume are reported to MobclickAgent.
 */
package gov.obvovik.note.ui;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import common.ActivityResources;
import gov.obvovik.note.util.AppUtil;

public class BaseActivity extends AppCompatActivity {

	public ActivityResources resources;

	/**
	 * @return true:网络已连接 false:网络未连接
	 */
	public boolean isNetworkConnected() {
		try {
			// A network type of 0 counts as disconnected, as does a missing resource during the
			// lookup.
			if (AppUtil.getNetworkType(this) == 0) {
				return false;
			} else {
				return true;
			}
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created after super.onCreate, so subclasses can use it in their own onCreate once they
		// have called super.
		resources = new ActivityResources();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (resources != null) {
			resources.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
