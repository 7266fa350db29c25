/*
 * Shows the page named by the urlpath extra in a WebView, under a toolbar titled by the title
 * extra. Load progress from the WebChromeClient is passed as messages to progressHandler, which
 * fills the ProgressBar and hides it 500 ms after the page reaches 100. The back key walks the
 * WebView history before leaving. With no network or no urlpath, nothing is loaded.
 */
package gov.obvovik.note.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import gov.obvovik.note.R;
import gov.obvovik.note.util.DeviceUtil;

public class CustomWebView_Act extends BaseActivity {
	private static final int MSG_PROGRESS = 9;
	private static final int MSG_HIDE_PROGRESS = 10;
	private WebView webView;
	private ProgressBar progressBar;
	private String url = null;
	private String title = null;

	/**
	 * Runs on the main thread; MSG_PROGRESS carries the value in its Bundle under "progress", and
	 * 0 is used if it is absent.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PROGRESS:
				int progress = msg.getData().getInt("progress", 0);
				progressBar.setProgress(progress);
				break;
			case MSG_HIDE_PROGRESS:
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title);// 标题的文字需在setSupportActionBar之前，不然会无效
		setSupportActionBar(toolbar);

		// 设置导航图标要在setSupportActionBar方法之后
		toolbar.setNavigationIcon(R.mipmap.note_back_icon);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.tran_pre_in,
						R.anim.tran_pre_out);
			}
		});
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.forum_webview);
		progressBar = (ProgressBar) findViewById(R.id.forum_pb);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "HandlerLeak" })
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// Hides the on-screen zoom buttons while pinch zoom stays enabled.
		if (DeviceUtil.getSdkVersion() > Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}

		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView instead of leaving for a browser.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 the bar is filled and then hidden after 500 ms; any lower value makes it
				// visible again, so a new page load brings it back.
				if (newProgress == 100) {
					sendProgress(newProgress);
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Message msg = Message.obtain();
							msg.what = MSG_HIDE_PROGRESS;
							progressHandler.sendMessage(msg);
						}
					}, 500);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					sendProgress(newProgress);
				}
			}
		});
	}

	private void sendProgress(int newProgress) {
		Message msg = Message.obtain();
		Bundle b = new Bundle();
		b.putInt("progress", newProgress);
		msg.setData(b);
		msg.what = MSG_PROGRESS;
		progressHandler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_forum);
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("urlpath");
		title = bundle.getString("title");
		initToolbar();
		// initViews runs before the early returns, so webView is set for onDestroy and onKeyDown
		// even when no page is loaded.
		initViews();
		if (!isNetworkConnected()) {
			Toast.makeText(this,
					getResources().getString(R.string.error_network_fail),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (url != null) {
			initWebView();
		} else {
			Toast.makeText(this, "无效的路径", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any page still loading when the screen closes.
		webView.stopLoading();
	}

	/**
	 * 按返回键时网页能后退则后退，否则退出当前界面。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: after following two links, two back presses step back through them and the
		// third closes the screen with the reverse transition.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		finish();
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
		return false;
	}
}
