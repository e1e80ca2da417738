// Stand-in for ZLoading's loading dialog: a real dialog with a spinner and the hint text. The
// screens build and show it on a worker thread and dismiss it from the main thread, so the dialog
// itself is made, shown and dismissed on the main thread, in the order of the calls.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private boolean cancelable = true;
    private int color = Color.BLACK;
    private int hintColor = Color.BLACK;
    private float hintSize = 14;
    private String hint = "";

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    public ZLoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * The type is ignored and a plain ProgressBar spins, unlike ZLoading, which draws the chosen
     * animation.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        this.color = color;
        return this;
    }

    public ZLoadingDialog setHintText(String hint) {
        this.hint = hint;
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        this.hintSize = size;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int hintColor) {
        this.hintColor = hintColor;
        return this;
    }

    public ZLoadingDialog show() {
        main.post(() -> {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(48, 48, 48, 48);
            box.setBackgroundColor(Color.WHITE);
            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
            TextView text = new TextView(context);
            text.setText(hint);
            text.setTextColor(hintColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, hintSize);
            box.addView(spinner);
            box.addView(text);
            dialog = new Dialog(context);
            dialog.setCancelable(cancelable);
            dialog.setContentView(box);
            dialog.show();
        });
        return this;
    }

    public void dismiss() {
        main.post(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }
}
