package gov.obvovik.note.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gov.obvovik.note.R;

/**
 * 提示信息对话框，只有一个确定按钮
 */
public class MessageDialog extends Dialog {

    private String message;

    public MessageDialog(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.content_tv)).setText(message);
        findViewById(R.id.cancel_bt).setVisibility(View.GONE);
        findViewById(R.id.ok_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
