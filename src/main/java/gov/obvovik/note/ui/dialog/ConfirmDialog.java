/*
 * A two-button confirmation dialog that shows a message and reports the user's choice through
 * ConfirmListener. The caller passes the texts and the listener to the constructor, sets a layout
 * containing content_tv, cancel_bt and ok_bt, and then shows the dialog. onCreate fills in the
 * texts and routes both buttons to onClick, which calls the listener with false or true and then
 * dismisses.
 */
package gov.obvovik.note.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gov.obvovik.note.R;

/**
 * 通用确认对话框
 */

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private String content;
    private String cancelText;
    private String okText;

    private Button okButton, cancelButton;
    private TextView contentTv;
    private Context context;
    private ConfirmListener listener;
    private View rootView;

    public interface ConfirmListener {

        void onResult(boolean isOk);
    }

    public ConfirmDialog(Context context, int theme, String content, String cancel, String ok, ConfirmListener listener) {

        super(context, theme);

        this.context = context;
        this.content = content;
        this.cancelText = cancel;
        this.okText = ok;
        this.listener = listener;
    }

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cancel_bt:
                // Each button calls the listener once and then closes the dialog; any other id
                // falls through and does nothing.
                this.listener.onResult(false);

                this.dismiss();
                break;
            case R.id.ok_bt:
                this.listener.onResult(true);

                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These ids must exist in the layout the caller supplied, or the lookups return null.
        this.cancelButton = (Button) this.findViewById(R.id.cancel_bt);
        this.okButton = (Button) this.findViewById(R.id.ok_bt);
        this.contentTv = (TextView) this.findViewById(R.id.content_tv);

        this.contentTv.setText(this.content);
        this.cancelButton.setText(this.cancelText);
        this.okButton.setText(this.okText);

        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);

    }
}
