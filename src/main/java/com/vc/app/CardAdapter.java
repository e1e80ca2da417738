/*
 * Contract for card pagers: base elevation, card view per position, page count.
 */
package com.vc.app;

import android.support.v7.widget.CardView;

//适配器
public interface CardAdapter {

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();

}
