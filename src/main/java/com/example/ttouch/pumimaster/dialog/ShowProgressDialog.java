/*
 * Builds a busy dialog in code: a horizontal row holding a spinning ProgressBar and then the
 * message text.
 */
package com.example.ttouch.pumimaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的对话框：转圈和提示文字
 */
public class ShowProgressDialog extends Dialog {

    public ShowProgressDialog(Context context, int theme, String message) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        // The padding is in raw pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView tv_message = new TextView(context);
        tv_message.setText(message);
        layout.addView(tv_message);
        setContentView(layout);
        // Only outside touches are blocked; the dialog is still cancelable, so the back key can
        // close it.
        setCanceledOnTouchOutside(false);
    }
}
