package gov.obvovik.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import gov.obvovik.note.R;
import gov.obvovik.note.ui.dialog.FingerPrintCheckDialog;
import gov.obvovik.note.util.ToastUtil;

/**
 * 开启或关闭指纹加密：先验证指纹，再把结果(result)以resultCode 100交回设置页。
 */
public class EncryptAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, FingerPrintCheckDialog.class), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean passed = false;
        if (resultCode == 100) {
            passed = data.getBooleanExtra("isPassed", false);
        } else {
            // 设备没有指纹硬件或未录入指纹时，验证页直接以RESULT_CANCELED结束
            ToastUtil.showToast(this, getString(R.string.finger_unavailable), Toast.LENGTH_SHORT);
        }
        Intent result = new Intent();
        result.putExtra("result", passed);
        setResult(100, result);
        finish();
    }
}
