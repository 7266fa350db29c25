/*
 * Tests of the fingerprint lock: the settings switch starts EncryptAct for a result, which starts
 * FingerPrintCheckDialog for a result, and each test builds these activities by hand and hands
 * results back up the chain in reverse order. The shadow fingerprint manager decides whether the
 * finger passes or fails, and the outcome is read from the "appEncrypt" flag in AppContext and
 * from the switch. Each test begins by clearing the FingerprintAuthManager singleton so it is
 * rebuilt against that test's sensor. At startup, MainActivity starts the same dialog itself when
 * the flag is set.
 */
package gov.obvovik.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import gov.obvovik.note.AppContext;
import gov.obvovik.note.R;
import gov.obvovik.note.ui.custom.SwitchButton;
import gov.obvovik.note.ui.dialog.FingerPrintCheckDialog;
import gov.obvovik.note.util.FingerprintAuthManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the fingerprint manager, set in the setup before each test and used to enrol a
     * finger and to make attempts pass or fail.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void freshProcess() throws Exception {
        // the manager is a process-wide singleton; each test is a new process
        Field instance = FingerprintAuthManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /** The device's part: a fingerprint sensor with one enrolled finger. */
    private void enrolFinger() {
        // Turns on the fingerprint feature, hardware and one enrolled finger; without these calls
        // the device reports no fingerprint support.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    /** Starts what caller asked for with a result, and returns the started activity. */
    private static <T extends Activity> T startRequested(Activity caller, Class<T> type) {
        // Peeks, so the request stays queued for answer, which takes it later; the assertion
        // checks the class that was actually started.
        ShadowActivity.IntentForResult request = shadowOf(caller).peekNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Hands the finished activity's result back to its caller. */
    private static void answer(Activity caller, Activity finished) {
        // Must follow startRequested on the same caller; the result code and data the finished
        // activity set are delivered to the caller's result handler.
        assertTrue(finished.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps the settings' encryption switch and returns the fingerprint check it leads to. */
    private static FingerPrintCheckDialog tapEncryptSwitch(SettingAct settings, EncryptAct[] encrypt) {
        // The EncryptAct is returned through the one-slot array, because the method's return value
        // is the check dialog.
        settings.findViewById(R.id.encrypt_btn).performClick();
        encrypt[0] = startRequested(settings, EncryptAct.class);
        return startRequested(encrypt[0], FingerPrintCheckDialog.class);
    }

    @Test
    public void switchingOnWithAPassingFingerprintSavesTheLock() {
        enrolFinger();
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        EncryptAct[] encrypt = new EncryptAct[1];
        FingerPrintCheckDialog check = tapEncryptSwitch(settings, encrypt);
        // The answers run inside out: the check answers EncryptAct first, then EncryptAct answers
        // the settings screen.
        sensor.authenticationSucceeds();
        answer(encrypt[0], check);
        answer(settings, encrypt[0]);

        assertTrue(AppContext.getBoolean("appEncrypt"));
        assertTrue(((SwitchButton) settings.findViewById(R.id.encrypt_btn)).isChecked());
    }

    @Test
    public void aFailedTryShowsTheTipAndCancelPutsTheSwitchBack() {
        enrolFinger();
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        EncryptAct[] encrypt = new EncryptAct[1];
        FingerPrintCheckDialog check = tapEncryptSwitch(settings, encrypt);
        // The error tip stays hidden until an attempt fails.
        assertEquals(View.GONE, check.findViewById(R.id.error_tips_tv).getVisibility());
        sensor.authenticationFails();
        assertEquals(View.VISIBLE, check.findViewById(R.id.error_tips_tv).getVisibility());

        // Cancel after a failed attempt must leave the switch off and the flag unset.
        check.findViewById(R.id.cancel_bt).performClick();
        answer(encrypt[0], check);
        answer(settings, encrypt[0]);
        assertFalse(((SwitchButton) settings.findViewById(R.id.encrypt_btn)).isChecked());
        assertFalse(AppContext.getBoolean("appEncrypt"));
    }

    @Test
    public void withoutFingerprintHardwareTheSwitchGoesBack() {
        // No finger is enrolled and no hardware is reported, so the check finishes by itself and a
        // toast says fingerprint is unavailable.
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        EncryptAct[] encrypt = new EncryptAct[1];
        FingerPrintCheckDialog check = tapEncryptSwitch(settings, encrypt);
        answer(encrypt[0], check);
        assertEquals(app.getString(R.string.finger_unavailable), ShadowToast.getTextOfLatestToast());
        answer(settings, encrypt[0]);
        assertFalse(((SwitchButton) settings.findViewById(R.id.encrypt_btn)).isChecked());
        assertFalse(AppContext.getBoolean("appEncrypt"));
    }

    @Test
    public void theLockAtStartLetsAPassingFingerprintThroughAndFinishesOnCancel() {
        enrolFinger();
        // With the flag set before start, MainActivity starts the check dialog on its own.
        AppContext.putBoolean("appEncrypt", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FingerPrintCheckDialog check = startRequested(main, FingerPrintCheckDialog.class);
        sensor.authenticationSucceeds();
        answer(main, check);
        assertFalse(main.isFinishing());
        // A passing finger lets the list show the four sample notes.
        assertEquals(4, ((ListView) main.findViewById(R.id.note_lv)).getAdapter().getCount());

        // A second start with the same flag: cancelling the check finishes MainActivity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        check = startRequested(again, FingerPrintCheckDialog.class);
        check.findViewById(R.id.cancel_bt).performClick();
        answer(again, check);
        assertTrue(again.isFinishing());
    }
}
