/*
 * A popup built on BasePopupWindow, with a title, a message and confirm and cancel actions that
 * the caller configures through setters after construction. The constructor inflates the layout
 * and keeps the text views. Cancel closes the popup by default, while confirm has no handler until
 * setConfirmClickListener is called. setProtocolMessage turns the protocol phrase inside the
 * message into a link that opens the privacy page in CustomWebView_Act.
 */
package gov.obvovik.note.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import gov.obvovik.note.R;
import gov.obvovik.note.ui.CustomWebView_Act;

import razerdp.basepopup.BasePopupWindow;

/**
 * 系统消息对话框
 */

public class SystemMessageWithTitlePopup extends BasePopupWindow {

    private Context context;
    private TextView messageTv;
    private TextView confirmTv;
    private TextView cancelTv;
    private TextView titleTv;

    public SystemMessageWithTitlePopup(Context context) {
        super(context);

        this.context = context;
        this.setContentView(R.layout.popup_system_message_with_title);

        this.messageTv = (TextView) this.findViewById(R.id.popup_message);

        this.confirmTv = (TextView) this.findViewById(R.id.popup_confirm);
        this.cancelTv = (TextView) this.findViewById(R.id.popup_cancel);
        this.titleTv = (TextView) this.findViewById(R.id.popup_title);

        // The default cancel handler calls dismiss(). setCancelClickListener replaces this handler
        // instead of adding to it.
        this.getContentView().findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessageWithTitlePopup.this.dismiss();
            }
        });
    }


    /**
     * After this call dismiss() no longer runs on cancel unless the new listener calls it.
     */
    public void setCancelClickListener(View.OnClickListener clickListener) {

        this.getContentView().findViewById(R.id.popup_cancel).setOnClickListener(clickListener);
    }

    public void setCancelText(String text) {

        this.cancelTv.setText(text);
    }


    public void setCancelVisible(boolean isVisible) {

        // GONE removes the cancel view from the layout instead of leaving an empty gap.
        this.getContentView().findViewById(R.id.popup_cancel).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmClickListener(View.OnClickListener clickListener) {

        // Until this is called, tapping confirm does nothing.
        this.getContentView().findViewById(R.id.popup_confirm).setOnClickListener(clickListener);
    }

    public void setConfirmText(String text) {

        this.confirmTv.setText(text);
    }

    public void setMessageText(String message) {

        this.messageTv.setText(message);
    }

    public void setMessageTextSize(int sizePx) {

        // Sizes are raw pixels, not scaled units, so 36 means 36 screen pixels whatever the user's
        // font scale.
        this.messageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }


    public void setProtocolMessage(String message) {

        // The plain text set here is replaced by the spanned text at the end of the method.
        this.messageTv.setText(message);

        //隐私政策
        String protocol = this.context.getString(R.string.protocol2);
        // Only the first occurrence of the protocol string gets the link. For example, with the
        // phrase at index 5 and length 4, the span covers characters 5 through 8.
        final int start = message.indexOf(protocol);
        final int end = start + protocol.length();

        SpannableString spanText = new SpannableString(message);

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {

                //打开隐私政策页面
                Intent i = new Intent();
                // The web view activity receives the page address under urlpath and an empty
                // title.
                i.setClass(SystemMessageWithTitlePopup.this.context, CustomWebView_Act.class);
                i.putExtra("urlpath", "http://www.app-site.example/privacy");
                i.putExtra("title", "");
                SystemMessageWithTitlePopup.this.context.startActivity(i);
            }
        };

        spanText.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.messageTv.setLinkTextColor(ContextCompat.getColor(this.context, R.color.colorPrimary));

        this.messageTv.setText(spanText);
        // LinkMovementMethod passes taps to the ClickableSpan; without it the phrase is coloured
        // but not clickable.
        this.messageTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTitleText(String text) {

        this.titleTv.setText(text);
    }

    public void setTitleTextSize(int sizePx) {


        this.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }
}
