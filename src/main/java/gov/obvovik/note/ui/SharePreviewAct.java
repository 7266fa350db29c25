/*
 * Renders a note's text and images into a styled preview and shares it as an image. onCreate reads
 * the "content" extra, loads saved style preferences and builds the views, and render fills the
 * editor only after storage permission (request code 9) is granted. Taps on the preview open
 * FontSettingDialog, whose listener applies style changes live and marks the preview as changed.
 * Sharing captures the scroll view's full content into a bitmap, saves it through ImageSaver and
 * sends it via a FileProvider URI. A saved image is reused for later shares until the preview
 * changes.
 */
package gov.obvovik.note.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import gov.obvovik.note.AppContext;
import gov.obvovik.note.R;
import gov.obvovik.note.ui.custom.InterceptLinearLayout;
import gov.obvovik.note.ui.custom.PreViewRichTextEditor;
import gov.obvovik.note.ui.dialog.FontSettingDialog;
import gov.obvovik.note.util.ImageSaver;
import gov.obvovik.note.util.NoteTextUtil;
import gov.obvovik.note.util.PermissionHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePreviewAct extends BaseActivity
{
    private PreViewRichTextEditor richEditor;
    private ScrollView scrollView;
    private RelativeLayout borderLayout;
    private InterceptLinearLayout interceptLayout;
    private TextView postscriptTv;
    /**
     * imagePath holds the last saved image; it is reused by the share action while contentChanged
     * is false.
     */
    private String content, imagePath, postscript;
    /**
     * Starts false, so the first render only requests permission. It is set to true in
     * permissionCallback once access is granted.
     */
    private boolean storagePermitted = false;
    /**
     * True means no border. This value is stored under the preview_border_display key.
     */
    private boolean borderHidden;
    private int fontSize = 20, textPosition = 0, fontStyle = 0, colorStyle = 0;
    private int[] previewBgColors;
    private int[] previewTextColors;
    /**
     * Starts true so that the first share always captures a fresh image.
     */
    private boolean contentChanged = true;

    private void render()
    {
        // segments are separated by the SUB control character; images are stored as img={path}
        String contentArr[] = this.content.split("\032");
        // Without permission, render returns before inserting anything. The grant path sets
        // storagePermitted and calls render again, so the content is inserted only once.
        if (!storagePermitted)
        {
            PermissionHelper.requestPermission(this, 9, permissionCallback);
            return;
        }
        else
        {
            for (int i = 0; i < contentArr.length; i++)
            {
                String content = contentArr[i];
                if (NoteTextUtil.isImage(content))
                {
                    // For example, "img={/a/b.jpg}" becomes "/a/b.jpg" once the prefix is removed
                    // and the final character is cut off.
                    content = content.replace("img={", "");
                    content = content.substring(0, content.length() - 1);
                    richEditor.insertImage(content, false);
                }
                else
                {
                    richEditor.insertText(content);
                }
            }
        }
        // When the border is hidden nothing is set here, so the layout keeps its default
        // background.
        if (!this.borderHidden)
        {
            borderLayout.setBackgroundResource(R.drawable.note_preview_border_icon);
        }
        richEditor.setAllTextSize(fontSize);
        richEditor.setTextPosition(textPosition);
        postscriptTv.setText(postscript);
        // An empty postscript hides the view, so the preview does not keep an empty line of space
        // for it.
        if ("".equals(postscript))
        {
            postscriptTv.setVisibility(View.GONE);
        }
        else
        {
            postscriptTv.setVisibility(View.VISIBLE);
        }

        // The same colorStyle index selects both the background and the text color, so each style
        // is defined by matching positions in the two arrays.
        richEditor.setLayoutBgColor(getBgColor(colorStyle));
        interceptLayout.setBackgroundColor(getBgColor(colorStyle));
        richEditor.setAllTextColor(getTextColor(colorStyle));
        richEditor.refreshContent();
    }

    /**
     * Loads the color array once and then indexes it. A position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private int getBgColor(int position)
    {
        if (this.previewBgColors == null)
        {
            this.previewBgColors = getResources().getIntArray(R.array.preview_bg_color);
        }
        return this.previewBgColors[position];
    }

    private int getTextColor(int position)
    {
        if (this.previewTextColors == null)
        {
            this.previewTextColors = getResources().getIntArray(R.array.preview_txt_color);
        }
        return this.previewTextColors[position];
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.note_back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
            }
        });
    }

    private void initViews()
    {
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.preview_title_name));
        richEditor = (PreViewRichTextEditor) findViewById(R.id.richEditText);
        scrollView = (ScrollView) findViewById(R.id.main_scroll_view);
        interceptLayout = (InterceptLinearLayout) findViewById(R.id.line_intercept);
        borderLayout = (RelativeLayout) findViewById(R.id.border_rl);
        postscriptTv = (TextView) findViewById(R.id.preview_postscript_tv);

        // Both the editor and the surrounding layout open the style dialog, so a tap anywhere on
        // the preview reaches it.
        richEditor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCustomDialog();
            }
        });
        interceptLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCustomDialog();
            }
        });
    }

    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback()
    {
        @Override
        public void onPermissionGranted(int requestCode)
        {
            switch (requestCode)
            {
                case 9:
                {
                    // The flag is set before the render is scheduled, so the rerun of render
                    // passes the permission check.
                    storagePermitted = true;
                    scheduleRenderDelayed();
                    break;
                }
            }
        }
    };

    /**
     * The Handler is tied to the main looper, so render runs on the UI thread 300 ms after the
     * grant.
     */
    private void scheduleRenderDelayed()
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                render();
            }
        }, 300);
    }

    private int getScreenWidth()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void loadPreferences()
    {
        fontSize = AppContext.getInt("preview_font_size", 20);
        textPosition = AppContext.getInt("preview_font_pos", 0);
        fontStyle = AppContext.getInt("preview_font_style", 0);
        colorStyle = AppContext.getInt("preview_color_style", 0);
        borderHidden = AppContext.getBoolean("preview_border_display");
        postscript = AppContext.getStringWithDefault("preview_postscript", "via Quill Notes");
    }

    private void shareImage(File imageFile)
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        Uri uri = FileProvider.getUriForFile(this, "gov.obvovik.note.provider", imageFile);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, getTitle()));
    }

    /**
     * Each change updates the views immediately and sets contentChanged so the next share captures
     * a new image. In this listener, only the border flag is also written to AppContext.
     */
    private FontSettingDialog.PreviewChangeListener previewChangeListener = new FontSettingDialog.PreviewChangeListener()
    {
        @Override
        public void onFontSizeChanged(int size)
        {
            fontSize = size;
            richEditor.setAllTextSize(fontSize);
            contentChanged = true;
        }

        @Override
        public void onBorderChanged(boolean isHidden)
        {
            contentChanged = true;
            borderHidden = isHidden;
            AppContext.putBoolean("preview_border_display", borderHidden);
            if (borderHidden)
            {
                // Resource 0 clears the background, which removes the border drawable.
                borderLayout.setBackgroundResource(0);
            }
            else
            {
                borderLayout.setBackgroundResource(R.drawable.note_preview_border_icon);
            }
        }

        @Override
        public void onColorChanged(int pos)
        {
            colorStyle = pos;
            richEditor.setLayoutBgColor(getBgColor(colorStyle));
            interceptLayout.setBackgroundColor(getBgColor(colorStyle));
            richEditor.setAllTextColor(getTextColor(colorStyle));
            contentChanged = true;
        }

        @Override
        public void onFontStyleChanged(int pos)
        {
        }

        @Override
        public void onFontAlignChanged(int pos)
        {
            textPosition = pos;
            richEditor.setTextPosition(textPosition);
            contentChanged = true;
        }

        @Override
        public void onPostscriptChanged(String content)
        {
            contentChanged = true;
            postscript = content;
            postscriptTv.setText(postscript);
            if ("".equals(postscript))
            {
                postscriptTv.setVisibility(View.GONE);
            }
            else
            {
                postscriptTv.setVisibility(View.VISIBLE);
            }
        }
    };

    private void showCustomDialog()
    {
        // The dialog is seeded with the current field values, so it opens showing the preview's
        // present style.
        Dialog dialog = new FontSettingDialog(SharePreviewAct.this,
                R.style.Dialog,
                fontSize,
                textPosition,
                fontStyle,
                colorStyle,
                borderHidden,
                postscript,
                previewChangeListener);
        dialog.setContentView(R.layout.dialog_preview_custom);
        dialog.show();
    }

    /**
     * Width is the scroll view's width, capped at the screen width, with the screen width used
     * when the view has not been laid out yet (width 0). Height is the sum of the children's
     * heights, so the full scrolled content is drawn, not just the visible part. RGB_565 uses 2
     * bytes per pixel; for example, 1080 by 5000 pixels needs about 10.8 MB. A total height of 0
     * makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap captureScrollView(ScrollView scrollView)
    {
        int h = 0;
        Bitmap bitmap = null;
        int screenWidth = getScreenWidth();
        int w = scrollView.getWidth();
        if (w == 0)
        {
            w = screenWidth;
        }
        else if (w > screenWidth)
        {
            w = screenWidth;
        }
        for (int i = 0; i < scrollView.getChildCount(); i++)
        {
            h += scrollView.getChildAt(i).getHeight();
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, named with the current milliseconds, into the
     * QuillNote folder on external storage, and records that path in imagePath. On IOException the
     * error is printed and the File is still returned.
     */
    public File saveBitmap(Bitmap bitmap)
    {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QuillNote";
        File filePic;

        File path = new File(savePath);
        if (!path.exists())
        {
            path.mkdir();
        }

        // 图片名
        imagePath = savePath + "/" + System.currentTimeMillis() + ".jpg";
        filePic = new File(imagePath);
        try
        {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePic));

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return filePic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_preview);
        // Without extras there is no content to show, so the activity closes before any view is
        // set up.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null)
        {
            finish();
            return;
        }
        this.content = bundle.getString("content");
        loadPreferences();
        initViews();
        initToolbar();
        // render runs last because it needs the content, the loaded preferences and the views from
        // initViews.
        render();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share_preview, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.share_button)
        {
            // A previously saved image is reused only when nothing has changed since it was made.
            // Otherwise the preview is captured again, and the saved path is recorded before
            // sharing.
            if (imagePath != null && !contentChanged)
            {
                shareImage(new File(imagePath));
            }
            else
            {
                ImageSaver.saveBitmapToGallery(this, captureScrollView(scrollView), new ImageSaver.SaveCallback()
                {
                    @Override
                    public void onSaved(String imagePath)
                    {
                        SharePreviewAct.this.imagePath = imagePath;
                        shareImage(new File(SharePreviewAct.this.imagePath));
                    }
                });
            }
            // The flag is cleared as soon as the share starts, before ImageSaver reports the saved
            // file.
            contentChanged = false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Forwards to PermissionHelper, which calls permissionCallback when request 9 is granted.
        PermissionHelper.handlePermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }
}
