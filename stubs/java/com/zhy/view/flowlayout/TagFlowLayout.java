// Stand-in for FlowLayout's tag layout: one view per item of its adapter, wrapped into rows.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class TagFlowLayout extends FlowLayout {

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adds each tag view bare, with no checkable wrapper, selection or click handling,
            // unlike the library's TagFlowLayout.
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
