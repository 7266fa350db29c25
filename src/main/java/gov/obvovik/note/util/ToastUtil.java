/*
 * Shows toast messages through one static Toast field. The show methods create a Toast with
 * makeText when the field is empty, or reuse it through setText. They then show it and clear the
 * field, so every call leaves the field null.
 */
package gov.obvovik.note.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast currentToast;

    public static void cancelToast() throws Exception {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    public static void showToast(Context context, CharSequence msg, int duration) {
        if (currentToast == null) {
            currentToast = Toast.makeText(context, msg, duration);
        } else {
            currentToast.setText(msg);
        }
        currentToast.show();
        currentToast = null;
    }

    /**
     * Repeats showToast's steps with LENGTH_LONG.
     */
    public static void showLongToast(Context context, CharSequence msg) {
        if (currentToast == null) {
            currentToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        } else {
            currentToast.setText(msg);
        }
        currentToast.show();
        currentToast = null;
    }

    public static void showShortToast(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }
}
