package gov.obvovik.note.util;

import android.app.Activity;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * initialize must run before isReady, authenticate and release, because fingerprintManager and
 * cancellationSignal start out null.
 */
public class FingerprintAuthManager {

    private static FingerprintAuthManager instance;
    private FingerprintManagerCompat fingerprintManager;
    private CancellationSignal cancellationSignal;

    public static FingerprintAuthManager getInstance() {
        if (instance == null) {
            instance = new FingerprintAuthManager();
        }
        return instance;
    }
    
    public FingerprintManagerCompat initialize(Activity activity)
    {
      if(fingerprintManager == null)
      {
        fingerprintManager = FingerprintManagerCompat.from(activity.getApplicationContext());
      }
      // A cancelled signal cannot be reused, so each initialize gets a fresh one for the next
      // authenticate.
      cancellationSignal = new CancellationSignal(); // 每次初始化都使用新的取消信号
      return fingerprintManager;
    }
    
    public boolean isReady()
    {
      // 设备支持指纹硬件且已录入指纹
  	  return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints(); 
    }

    public void authenticate(FingerprintManagerCompat.AuthenticationCallback callBack)
    {
      // 开始指纹验证
      fingerprintManager.authenticate(null,0, cancellationSignal, callBack, null);
    }
    
    public void release()
    {
      cancellationSignal.cancel();
      cancellationSignal = null;
    }

}
