package gov.obvovik.note.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import gov.obvovik.note.AppContext;
import gov.obvovik.note.R;

/**
 * 落款设置对话框
 */

public class PostscriptDialog extends Dialog implements View.OnClickListener {

    public interface OnPostscriptListener {

        void onPostscriptChanged(String value);
    }

    private String postscript;
    private OnPostscriptListener listener;
    private EditText postscriptEt;

    /**
     * The caller sets the layout (dialog_set_postscript) before show.
     */
    public PostscriptDialog(Context context, int theme, String postscript, OnPostscriptListener listener) {

        super(context, theme);

        this.postscript = postscript;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ok_bt:

                String value = this.postscriptEt.getText().toString();
                AppContext.putString("preview_postscript", value);
                this.listener.onPostscriptChanged(value);

                this.dismiss();
                break;

            case R.id.cancel_bt:

                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.postscriptEt = (EditText) this.findViewById(R.id.postscript_et);
        this.postscriptEt.setText(this.postscript);

        this.findViewById(R.id.ok_bt).setOnClickListener(this);
        this.findViewById(R.id.cancel_bt).setOnClickListener(this);
    }
}
