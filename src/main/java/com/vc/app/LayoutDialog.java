/*
 * Dialog that shows the given layout in the given theme and stays open when the user touches
 * outside it.
 */
package com.vc.app;

import android.app.Dialog;
import android.content.Context;

class LayoutDialog extends Dialog {

    private int layoutId;
    LayoutDialog(Context context, int theme,int layoutId) {
        super(context, theme);
        setContentView(layoutId);
        this.layoutId=layoutId;
        setCanceledOnTouchOutside(false);
    }
}
