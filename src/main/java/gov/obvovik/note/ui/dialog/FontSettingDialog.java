/*
 * A bottom sheet for tuning a note preview's font size, alignment, background colour, border and
 * postscript. Each control changes the dialog's own copy of a setting and passes the new value to
 * PreviewChangeListener at once, so the caller can redraw. With no listener, as after the
 * one-argument constructor, no setting changes. onCreate pins the window to the bottom at full
 * display width and wires the views. When the dialog leaves the window, it writes size, alignment
 * and colour to AppContext, and the postscript control opens a PostscriptDialog seeded with the
 * current text.
 */
package gov.obvovik.note.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gov.obvovik.note.AppContext;
import gov.obvovik.note.R;
import gov.obvovik.note.adapter.PreviewColorAdapter;
import gov.obvovik.note.ui.custom.MyHorizontalListView;
import gov.obvovik.note.util.ToastUtil;

/**
 * 字体设置对话框
 */

public class FontSettingDialog extends Dialog implements View.OnClickListener {

    private ImageView fontUpIv, fontDownIv, fontLeftIv, fontMidIv, fontRightIv;
    private TextView textSizeTv, borderTv, postscriptTv;
    private RelativeLayout previewLayout;

    private MyHorizontalListView colorList;

    private Context context;
    /**
     * fontAlign is 0, 1 or 2 for left, middle and right; colorStyle is a position in the
     * preview_bg_color array.
     */
    private int fontSize, fontAlign, fontStyle, colorStyle;
    private String postscript;

    private boolean bordered;

    public interface PreviewChangeListener {

        void onFontSizeChanged(int fontSize);

        void onFontAlignChanged(int fontAlign);

        void onFontStyleChanged(int style);

        void onColorChanged(int colorStyle);

        void onBorderChanged(boolean isChecked);

        void onPostscriptChanged(String value);
    }

    /**
     * May be null; each handler checks it before changing any field.
     */
    private PreviewChangeListener listener;

    public FontSettingDialog(Context context, int theme, int fontSize, int fontAlign,
                             int fontStyle, int colorStyle, boolean border,
                             String postscript, PreviewChangeListener listener) {

        super(context, theme);

        this.context = context;
        this.fontSize = fontSize;
        this.fontAlign = fontAlign;
        this.fontStyle = fontStyle;
        this.colorStyle = colorStyle;
        this.bordered = border;
        this.postscript = postscript;
        this.listener = listener;
    }

    public FontSettingDialog(Context context) {

        super(context);

        this.context = context;
    }

    private void initViews() {

        this.textSizeTv = (TextView) this.findViewById(R.id.text_size_tv);

        this.fontDownIv = (ImageView) this.findViewById(R.id.font_down_iv);
        this.fontUpIv = (ImageView) this.findViewById(R.id.font_up_iv);

        // 对齐方式：左、中、右
        this.fontLeftIv = (ImageView) this.findViewById(R.id.font_left_iv);
        this.fontMidIv = (ImageView) this.findViewById(R.id.font_mid_iv);
        this.fontRightIv = (ImageView) this.findViewById(R.id.font_right_iv);

        this.borderTv = (TextView) this.findViewById(R.id.border_tv);
        this.postscriptTv = (TextView) this.findViewById(R.id.postscript_tv);

        this.colorList = (MyHorizontalListView) this.findViewById(R.id.color_hlv);

        this.colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the colour already in use does nothing, and so does any tap when there
                // is no listener.
                if (FontSettingDialog.this.colorStyle != position) {

                    if (FontSettingDialog.this.listener != null) {

                        FontSettingDialog.this.colorStyle = position;

                        FontSettingDialog.this.listener.onColorChanged(FontSettingDialog.this.colorStyle);
                    }
                }
            }
        });

        this.fontDownIv.setOnClickListener(this);
        this.fontUpIv.setOnClickListener(this);
        this.fontLeftIv.setOnClickListener(this);
        this.fontMidIv.setOnClickListener(this);
        this.fontRightIv.setOnClickListener(this);
        this.borderTv.setOnClickListener(this);
        this.postscriptTv.setOnClickListener(this);

        this.textSizeTv.setText(String.valueOf(this.fontSize));

        // The adapter shows one entry per array value, so list positions and colorStyle share the
        // same 0-based index.
        int[] colors = this.context.getResources().getIntArray(R.array.preview_bg_color);

        PreviewColorAdapter colorAdapter = new PreviewColorAdapter(this.context, colors);

        this.colorList.setAdapter(colorAdapter);

        // The border view is highlighted when bordered is false, and onClick keeps that inverse
        // relation on every toggle.
        if (!this.bordered) {

            // 选择框需要初始选中一下
            this.borderTv.setSelected(true);
        }

        // The postscript view is set selected once here and is not changed elsewhere in this
        // class.
        this.postscriptTv.setSelected(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // 对齐方式：左、中、右
            case R.id.font_left_iv:

                // Each alignment button fires only when it differs from the current alignment, so
                // pressing left twice sends one callback.
                if (this.fontAlign != 0 && this.listener != null) {

                    this.fontAlign = 0;
                    this.listener.onFontAlignChanged(this.fontAlign);
                }

                break;

            case R.id.font_mid_iv:

                if (this.fontAlign != 1 && this.listener != null) {

                    this.fontAlign = 1;
                    this.listener.onFontAlignChanged(this.fontAlign);
                }

                break;

            case R.id.font_right_iv:

                if (this.fontAlign != 2 && this.listener != null) {

                    this.fontAlign = 2;
                    this.listener.onFontAlignChanged(this.fontAlign);
                }

                break;

            case R.id.border_tv:
                if (this.listener != null) {

                    this.bordered = !this.bordered; // 这里对数据进行了切换

                    // 取反了，要做的是高亮
                    if (this.bordered) {

                        this.borderTv.setSelected(false);
                    } else {

                        this.borderTv.setSelected(true);
                    }

                    // The listener receives the new value after the highlight has been updated.
                    this.listener.onBorderChanged(this.bordered);
                }

                break;

            case R.id.postscript_tv:

                PostscriptDialog.OnPostscriptListener postscriptListener =

                        new PostscriptDialog.OnPostscriptListener() {

                            @Override
                            public void onPostscriptChanged(String value) {

                                if (FontSettingDialog.this.listener != null) {

                                    FontSettingDialog.this.postscript = value;

                                    FontSettingDialog.this.listener.onPostscriptChanged(value);
                                }
                            }
                        };

                // The child dialog starts from the last postscript value; its callback stores new
                // text only when this dialog has a listener.
                Dialog postscriptDialog = new PostscriptDialog(this.context, R.style.Dialog, this.postscript, postscriptListener);

                postscriptDialog.setContentView(R.layout.dialog_set_postscript);
                postscriptDialog.show();

                break;

            case R.id.font_down_iv:

                // Size moves by one per tap within 15 to 35. From 16, a tap down gives 15, and the
                // next tap down only shows the toast; the return ends onClick just as the break
                // would.
                if (this.fontSize <= 15) {

                    ToastUtil.showToast(this.context, "已经到最小字号啦!", Toast.LENGTH_SHORT);
                    return;
                }

                if (this.listener != null) {

                    this.fontSize--;
                    this.textSizeTv.setText(String.valueOf(this.fontSize));

                    this.listener.onFontSizeChanged(this.fontSize);
                }

                break;

            case R.id.font_up_iv:

                // The upper bound mirrors the lower one: 34 goes to 35, and at 35 a further tap
                // only warns.
                if (this.fontSize >= 35) {

                    ToastUtil.showToast(this.context, "已经到最大字号啦!", Toast.LENGTH_SHORT);

                    return;
                }

                if (this.listener != null) {

                    this.fontSize++;
                    this.textSizeTv.setText(String.valueOf(this.fontSize));

                    this.listener.onFontSizeChanged(this.fontSize);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The window sits at the bottom edge and its width is set to the display's full pixel
        // width.
        this.getWindow().setGravity(Gravity.BOTTOM);

        Display display = this.getWindow().getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();

        this.getWindow().setAttributes(lp);

        // initViews fills textSizeTv from fontSize, so the shown size matches the value the
        // constructor received.
        this.initViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();


        // Size, alignment and colour are saved even when unchanged. Border, postscript and
        // font style are not saved here.
        AppContext.putInt("preview_font_size", this.fontSize);
        AppContext.putInt("preview_font_pos", this.fontAlign);
        AppContext.putInt("preview_color_style", this.colorStyle);
    }
}
