/*
 * AlertDialog with a custom layout holding a state image, a message and a confirm button. The
 * public imageView and textView are assigned only in onCreate, so they stay null until the dialog
 * is first shown. Pressing confirm dismisses the dialog and then calls the optional listener.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

public class MessageDialog extends AlertDialog implements View.OnClickListener {
    public ImageView imageView;
    public TextView textView;
    public OnClickListener listener;

    public interface OnClickListener {
        void onClick(View view);
    }

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_message);
        imageView = findViewById(R.id.image_state);
        textView = findViewById(R.id.text_message);
        findViewById(R.id.button_confirm).setOnClickListener(this);
    }

    /**
     * The dialog is dismissed before the listener runs, and the id check passes only for the
     * confirm button, the one view given this listener.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.button_confirm) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
