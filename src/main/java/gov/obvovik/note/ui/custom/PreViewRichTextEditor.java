package gov.obvovik.note.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.obvovik.note.util.ImageLoader;

/**
 * 分享预览的图文内容：按顺序纵向排列的文字块和图片
 */
public class PreViewRichTextEditor extends LinearLayout {

    private static final int[] GRAVITIES = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};

    private int textSize = 20;
    private int textGravity = Gravity.LEFT;
    private int textColor = 0xff333333;

    public PreViewRichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void insertText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        styleText(textView);
    }

    public void insertImage(String imagePath, boolean editable) {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ImageLoader.loadUrlDirect(getContext(), imagePath, imageView);
    }

    /**
     * @param size 字号，单位sp
     */
    public void setAllTextSize(int size) {
        textSize = size;
        styleAllText();
    }

    /**
     * @param position 0:左对齐 1:居中 2:右对齐
     */
    public void setTextPosition(int position) {
        textGravity = GRAVITIES[position];
        styleAllText();
    }

    public void setLayoutBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setAllTextColor(int color) {
        textColor = color;
        styleAllText();
    }

    public void refreshContent() {
        requestLayout();
        invalidate();
    }

    private void styleAllText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                styleText((TextView) child);
            }
        }
    }

    private void styleText(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setGravity(textGravity);
        textView.setTextColor(textColor);
    }
}
