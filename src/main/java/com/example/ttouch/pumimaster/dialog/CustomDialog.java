/*
 * Shows a dialog with the given theme and layout, then sizes its window to the given width and
 * height, which may be pixels or the MATCH_PARENT or WRAP_CONTENT constants.
 */
package com.example.ttouch.pumimaster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 指定大小和布局的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, int layout, int theme) {
        super(context, theme);
        setContentView(layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
    }
}
