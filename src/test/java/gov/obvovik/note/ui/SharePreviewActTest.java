package gov.obvovik.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import gov.obvovik.note.R;
import gov.obvovik.note.ui.custom.PreViewRichTextEditor;
import gov.obvovik.note.ui.dialog.FontSettingDialog;

@RunWith(RobolectricTestRunner.class)
public class SharePreviewActTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private SharePreviewAct open(String content) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, SharePreviewAct.class).putExtra("content", content);
        SharePreviewAct activity = Robolectric.buildActivity(SharePreviewAct.class, intent).setup().get();
        idleFor(400);
        return activity;
    }

    private static FontSettingDialog openStyle(SharePreviewAct activity) {
        activity.findViewById(R.id.line_intercept).performClick();
        idleFor(10);
        return (FontSettingDialog) ShadowDialog.getLatestDialog();
    }

    private static TextView firstText(SharePreviewAct activity) {
        return (TextView) ((PreViewRichTextEditor) activity.findViewById(R.id.richEditText)).getChildAt(0);
    }

    private static void click(FontSettingDialog dialog, int id, int times) {
        for (int i = 0; i < times; i++) {
            dialog.findViewById(id).performClick();
        }
    }

    @Test
    public void afterThePermissionIsGrantedTextAndImageSegmentsAreShown() throws Exception {
        File image = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, SharePreviewAct.class)
                .putExtra("content", "first\032img={" + image.getPath() + "}\032second");
        SharePreviewAct activity = Robolectric.buildActivity(SharePreviewAct.class, intent).setup().get();
        PreViewRichTextEditor editor = activity.findViewById(R.id.richEditText);
        assertEquals(0, editor.getChildCount());
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idleFor(400);

        assertEquals(3, editor.getChildCount());
        assertEquals("first", ((TextView) editor.getChildAt(0)).getText().toString());
        assertEquals("second", ((TextView) editor.getChildAt(2)).getText().toString());
        ImageView imageView = (ImageView) editor.getChildAt(1);
        for (int i = 0; i < 100 && imageView.getDrawable() == null; i++) {
            Thread.sleep(50);
            idleFor(50);
        }
        assertNotNull(imageView.getDrawable());
        assertNotNull(activity.findViewById(R.id.border_rl).getBackground());
        assertEquals("via Quill Notes", ((TextView) activity.findViewById(R.id.preview_postscript_tv)).getText().toString());
    }

    @Test
    public void theFontSizeStepsStopAt35And15WithAToast() {
        SharePreviewAct activity = open("text");
        FontSettingDialog dialog = openStyle(activity);
        float scale = activity.getResources().getDisplayMetrics().scaledDensity;

        click(dialog, R.id.font_up_iv, 15);
        assertEquals(35 * scale, firstText(activity).getTextSize(), 0.01);
        click(dialog, R.id.font_up_iv, 1);
        assertEquals("已经到最大字号啦!", ShadowToast.getTextOfLatestToast());
        assertEquals("35", ((TextView) dialog.findViewById(R.id.text_size_tv)).getText().toString());

        click(dialog, R.id.font_down_iv, 20);
        assertEquals(15 * scale, firstText(activity).getTextSize(), 0.01);
        click(dialog, R.id.font_down_iv, 1);
        assertEquals("已经到最小字号啦!", ShadowToast.getTextOfLatestToast());
        assertEquals(15 * scale, firstText(activity).getTextSize(), 0.01);
    }

    @Test
    public void sizeAlignmentAndColourStyleHoldAtTheNextOpening() {
        SharePreviewAct activity = open("text");
        FontSettingDialog dialog = openStyle(activity);
        click(dialog, R.id.font_up_iv, 2);
        click(dialog, R.id.font_right_iv, 1);
        ((GridView) dialog.findViewById(R.id.color_hlv)).performItemClick(null, 4, 4);
        int[] backgrounds = app.getResources().getIntArray(R.array.preview_bg_color);
        int[] textColors = app.getResources().getIntArray(R.array.preview_txt_color);
        View editor = activity.findViewById(R.id.richEditText);
        assertEquals(backgrounds[4], ((ColorDrawable) editor.getBackground()).getColor());
        assertEquals(Gravity.RIGHT, firstText(activity).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        dialog.dismiss();
        idleFor(10);

        SharePreviewAct reopened = open("text");
        TextView text = firstText(reopened);
        assertEquals(22 * reopened.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(textColors[4], text.getCurrentTextColor());
        assertEquals(backgrounds[4], ((ColorDrawable) reopened.findViewById(R.id.line_intercept).getBackground()).getColor());
    }

    @Test
    public void theBorderToggleIsKept() {
        SharePreviewAct activity = open("text");
        click(openStyle(activity), R.id.border_tv, 1);
        assertNull(activity.findViewById(R.id.border_rl).getBackground());

        SharePreviewAct reopened = open("text");
        assertNull(reopened.findViewById(R.id.border_rl).getBackground());
        FontSettingDialog dialog = openStyle(reopened);
        assertTrue(!dialog.findViewById(R.id.border_tv).isSelected());
        click(dialog, R.id.border_tv, 1);
        assertNotNull(reopened.findViewById(R.id.border_rl).getBackground());
    }

    @Test
    public void thePostscriptIsKeptAndShownAndAnEmptyOneHidesItsLine() {
        SharePreviewAct activity = open("text");
        click(openStyle(activity), R.id.postscript_tv, 1);
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.postscript_et).setText("by Ann");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
        TextView line = activity.findViewById(R.id.preview_postscript_tv);
        assertEquals("by Ann", line.getText().toString());

        SharePreviewAct reopened = open("text");
        line = reopened.findViewById(R.id.preview_postscript_tv);
        assertEquals("by Ann", line.getText().toString());
        click(openStyle(reopened), R.id.postscript_tv, 1);
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.postscript_et).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
        assertEquals(View.GONE, line.getVisibility());
    }

    @Test
    public void shareSendsTheCaptureThroughTheFileProvider() {
        // on a device the public folders lie under the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        SharePreviewAct activity = open("text to share");
        shadowOf(activity).clickMenuItem(R.id.share_button);
        idleFor(10);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("gov.obvovik.note.provider", stream.getAuthority());
    }
}
