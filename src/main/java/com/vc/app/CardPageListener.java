/*
 * Drives a card carousel's depth effect: the constructor registers this object as the pager's
 * page-change listener, and each scroll callback reads card views and the base elevation from the
 * CardAdapter. It then shares elevation, and scale when enlarged, between the card losing focus
 * and the card gaining it. setEnlarged animates only the current card to the new scale, and later
 * scroll frames set scales directly. lastOffset carries the previous offset from one callback to
 * the next so the scroll direction can be told.
 */
package com.vc.app;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

public class CardPageListener implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    /**
     * Offset from the previous scroll callback; it starts at 0, so the first scroll counts as
     * moving right.
     */
    private float lastOffset;
    private ViewPager viewPager;
    private CardAdapter cardSource;
    private boolean enlarged;
    public CardPageListener(ViewPager viewPager, CardAdapter cardSource) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        this.cardSource = cardSource;
    }
    public void setEnlarged(boolean enlarged) {
        // Switching modes animates only the visible card; the other cards take their scale on the
        // next scroll frames.
        if (this.enlarged && !enlarged) {
            CardView cur = cardSource.getCardViewAt(viewPager.getCurrentItem());
            if (cur != null) {
                cur.animate().scaleY(1);
                cur.animate().scaleX(1);
            }
        }
        else if (!this.enlarged && enlarged) {
            CardView cur = cardSource.getCardViewAt(viewPager.getCurrentItem());
            if (cur != null) {
                cur.animate().scaleY(1.1f);
                cur.animate().scaleX(1.1f);
            }
        }
        this.enlarged = enlarged;
    }
    @Override
    public void transformPage(@NonNull View page, float position) {

    }
    @Override
    public void onPageScrolled(int position,float offset, int offsetPixels) {
        float realCurrentPosition;
        float nextPosition;
        float baseElevation = cardSource.getBaseElevation();
        float realOffset;
        // A falling offset means the user is dragging back toward the lower page, so the roles of
        // the two cards swap.
        boolean goingLeft = lastOffset > offset;

        // when scrolling back, the card to the right is the one losing focus
        if (goingLeft){
            realCurrentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - offset;
        }else{
            nextPosition = position + 1;
            realCurrentPosition = position;
            realOffset = offset;
        }
        // On the last page, position + 1 has no card, so the method returns before touching any
        // view or storing lastOffset.
        if (nextPosition > cardSource.getCount() - 1
                || realCurrentPosition > cardSource.getCount() - 1) {
            return;
        }
        // The slot is null for pages the adapter has destroyed or not yet built, hence the null
        // checks.
        CardView currentCard = cardSource.getCardViewAt((int) realCurrentPosition);
        if (currentCard != null) {
            if (enlarged) {
                // For example, realOffset 0.25 gives this card a scale of 1.075, and gives the
                // next card 1.025.
                currentCard.setScaleX((float) (1 + (0.1 * (1 - realOffset))));
                currentCard.setScaleY((float) (1 + (0.1 * (1 - realOffset))));
            }
            // Elevation runs from base up to 8 times base; with base 2 and realOffset 0.25 this
            // card gets 12.5 and the next gets 5.5.
            currentCard.setCardElevation((baseElevation+7*(baseElevation*(1 - realOffset))));
        }
        CardView nextCard = cardSource.getCardViewAt((int) nextPosition);
        if (nextCard != null) {
            if (enlarged) {
                nextCard.setScaleX((float) (1 + (0.1 * (realOffset))));
                nextCard.setScaleY((float) (1 + (0.1 * (realOffset))));
            }
            nextCard.setCardElevation((baseElevation+7*(baseElevation*(realOffset))));
        }
        lastOffset = offset;
    }
    @Override
    public void onPageSelected(int position) {}
    @Override
    public void onPageScrollStateChanged(int state) { }
}
