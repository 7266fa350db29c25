package gov.obvovik.note.util;

import android.app.Activity;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * initialize must run before isReady, show and release, because ad and adRequest start out null.
 */
public class RewardAdManager {

    private static RewardAdManager instance;
    private FingerprintManagerCompat ad;
    private CancellationSignal adRequest;

    public static RewardAdManager getInstance() {
        if (instance == null) {
            instance = new RewardAdManager();
        }
        return instance;
    }
    
    public FingerprintManagerCompat initialize(Activity _Activity)
    {
      if(ad == null)
      {
        ad = FingerprintManagerCompat.from(_Activity.getApplicationContext());
      }
      // A cancelled signal cannot be reused, so each initialize gets a fresh one for the next
      // show.
      adRequest = new CancellationSignal(); // 每次初始化都使用新的取消信号
      return ad;
    }
    
    public boolean isReady()
    {
      // 设备支持指纹硬件且已录入指纹
  	  return ad.isHardwareDetected() && ad.hasEnrolledFingerprints(); 
    }

    public void show(FingerprintManagerCompat.AuthenticationCallback callBack)
    {
      // 开始指纹验证
      ad.authenticate(null,0, adRequest, callBack, null);
    }
    
    public void release()
    {
      adRequest.cancel();
      adRequest = null;
    }

}
