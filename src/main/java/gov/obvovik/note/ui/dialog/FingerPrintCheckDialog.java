/*
 * An activity shown as a dialog that asks for a fingerprint and returns pass or fail to the screen
 * that started it. onCreate first checks that the shared FingerprintAuthManager is ready and
 * finishes at once if it is not. Otherwise it loads the layout, reads whether it guards login, and
 * starts authentication. Success, the cancel button and the back key all end in finishWithResult,
 * which sets result code 100 with an isPassed extra. Error code 4 switches to the device
 * credential screen, and outside touches are swallowed.
 */
package gov.obvovik.note.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.umeng.analytics.MobclickAgent;

import gov.obvovik.note.R;
import gov.obvovik.note.ui.EncryptAct;
import gov.obvovik.note.ui.MainActivity;
import gov.obvovik.note.util.FingerprintAuthManager;

/**
 * 指纹识别对话框
 */

public class FingerPrintCheckDialog extends Activity implements View.OnClickListener {

    private TextView errorTipsTv;
    private Button cancelButton;
    private FingerprintAuthManager fingerprintAuth;

    // 请求码
    private final int requestCode = 0;

    /**
     * 是否是登录占位页面
     */
    private boolean loginAct;

    private void initData() {

        Bundle bundle = this.getIntent().getExtras();

        // Without extras, loginAct stays false, so the result intent names EncryptAct.
        if (bundle != null) {

            this.loginAct = bundle.getBoolean("isLoginAct");
        }
    }

    private void initFingerPrint() {

        fingerprintAuth = FingerprintAuthManager.getInstance();
        fingerprintAuth.initialize(this);
        // initialize is called again on the same singleton that onCreate checked, before
        // authenticate starts listening.
        fingerprintAuth.authenticate(new FingerprintManagerCompat.AuthenticationCallback() {

            @Override
            public void onAuthenticationFailed() {
                Toast.makeText(FingerPrintCheckDialog.this, "指纹识别失败", Toast.LENGTH_SHORT).show();
                // A failed match keeps the sensor listening; the tips view only goes from hidden
                // to visible and is never hidden again here.
                if (!errorTipsTv.isShown()) {
                    errorTipsTv.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onAuthenticationHelp(int msgId, CharSequence msgString) {

                Toast.makeText(FingerPrintCheckDialog.this, msgString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationError(int msgId, CharSequence msgString) {

                // Only error code 4 leads to the credential screen; every other error is ignored
                // and the dialog stays open.
                if (msgId == 4) {
                    launchCredentialConfirm();
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                FingerPrintCheckDialog.this.finishWithResult(true);
            }
        });
    }

    private void initViews() {

        this.errorTipsTv = (TextView) findViewById(R.id.error_tips_tv);
        this.cancelButton = (Button) findViewById(R.id.cancel_bt);

        this.cancelButton.setOnClickListener(this);
    }


    /**
     * 判断是否触摸到了对话框的外面
     */
    private boolean isOutsideTouch(Activity context, MotionEvent event) {

        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The slop widens the window edge. With a 600-pixel-wide decor view and a slop of 20, x =
        // 625 counts as outside and x = 615 does not.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decor = context.getWindow().getDecorView();

        if (x < -slop || y < -slop || x > (decor.getWidth() + slop)
                || y > (decor.getHeight() + slop)) {

            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void launchCredentialConfirm() {

        KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = km.createConfirmDeviceCredentialIntent("finger", "测试指纹识别");

        // The fingerprint session is released before the credential screen starts; its answer
        // comes back through onActivityResult.
        this.fingerprintAuth.release();
        this.startActivityForResult(intent, this.requestCode);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cancel_bt:

                this.finishWithResult(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FingerprintAuthManager fingerprintAuth = FingerprintAuthManager.getInstance();

        fingerprintAuth.initialize(this);

        // When the manager is not ready, the activity finishes before any layout is set, so
        // initViews and initFingerPrint never run.
        if (!fingerprintAuth.isReady()) {

            this.finish();
            return;
        }


        this.setContentView(R.layout.dialog_finger_check);

        this.initData();
        this.initViews();
        this.initFingerPrint();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // When onCreate returned early, this.fingerprintAuth is still null; the catch also absorbs
        // that NullPointerException.
        try {

            this.fingerprintAuth.release();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //监听系统back键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && event.getAction() != KeyEvent.ACTION_UP) {

            this.finishWithResult(false);
        }

        // Every key is consumed, so only back has an effect, and it ends with a failed result.
        // Holding back sends one result because repeats are skipped.
        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Pairs with onResume so the analytics agent can time each visit to this screen.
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

                // Consuming the down event outside the window stops the default activity handling,
                // which can finish a dialog-style activity on such a touch.
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    private void finishWithResult(boolean isChecked) {

        Intent i;

        // The intent is never started; it only carries isPassed back through setResult.
        if (this.loginAct) {

            i = new Intent(FingerPrintCheckDialog.this, MainActivity.class);
        } else {

            i = new Intent(FingerPrintCheckDialog.this, EncryptAct.class);
        }

        i.putExtra("isPassed", isChecked);
        this.setResult(100, i);

        this.finish();
    }
}
