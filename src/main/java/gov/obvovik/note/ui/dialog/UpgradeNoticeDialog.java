/*
 * An activity shown as a dialog that offers a new app version. onCreate reads the message, version
 * name and download address from the starting intent and shows the first two. OK hands the address
 * to whatever app handles ACTION_VIEW and closes; cancel or back just closes. Outside touches are
 * swallowed, so only those buttons and back end it.
 */
package gov.obvovik.note.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import gov.obvovik.note.R;
import gov.obvovik.note.util.ToastUtil;

/**
 * 应用升级对话框
 */

public class UpgradeNoticeDialog extends Activity implements View.OnClickListener {

    // 新版本的下载地址
    private String downloadUrl;
    // 新版本名字
    private String versionName;
    // 升级提示信息
    private String message = "";

    private void initData() {

        // Each extra is null when missing, which replaces the empty default of message.
        this.message = this.getIntent().getStringExtra("mess");
        this.downloadUrl = this.getIntent().getStringExtra("downloadUrl");
        this.versionName = this.getIntent().getStringExtra("versionName");
    }

    /**
     * 判断是否触摸到了对话框的外面
     */
    private boolean isOutsideTouch(Activity context, MotionEvent event) {

        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decor = context.getWindow().getDecorView();

        // Touches beyond the window by more than the touch slop count as outside. With a decor
        // height of 800 and a slop of 20, y = 821 is outside and y = 815 is not.
        if (x < -slop || y < -slop || x > (decor.getWidth() + slop) || y > (decor.getHeight() + slop)) {

            return true;
        }
        return false;
    }

    private void openDownloadUrl() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri downloadUri = Uri.parse(this.downloadUrl);
        intent.setData(downloadUri);

        // If no app can open the address, the start throws and a toast explains it; onClick still
        // finishes the activity afterwards.
        try {
            this.startActivity(intent);

        } catch (Exception e) {

            ToastUtil.showToast(this, "未安装浏览器，下载失败", Toast.LENGTH_SHORT);

            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cancel_bt:

                this.finish();
                break;

            case R.id.ok_bt:

                this.openDownloadUrl();

                this.finish();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_app_upgrade);

        this.initData();

        Button confirmButton = (Button) this.findViewById(R.id.ok_bt);
        Button cancelButton = (Button) this.findViewById(R.id.cancel_bt);
        TextView upgradeMessageTv = (TextView) this.findViewById(R.id.upgrade_mess_tv);
        TextView versionNameTv = (TextView) this.findViewById(R.id.upgrade_version_name_tv);

        // 设置最新的版本名字
        versionNameTv.setText(this.versionName);
        // 设置升级信息
        upgradeMessageTv.setText(this.message);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //监听系统back键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && event.getAction() != KeyEvent.ACTION_UP) {

            this.finish();
        }

        // All keys are consumed; only a first back press closes the dialog, without opening the
        // download.
        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Pairs with onResume so the analytics agent can track time spent on this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (this.isOutsideTouch(this, event)) {

                // Swallowing the outside down event stops the default activity handling from
                // closing a dialog-style window on such a touch.
                return true;
            }
        }

        return super.onTouchEvent(event);
    }
}
