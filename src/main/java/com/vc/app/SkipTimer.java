/*
 * Counts down on a skip label, rewriting the seconds on each tick, then sets the final text and
 * clicks the label so its click handler performs the skip.
 */
package com.vc.app;

import android.os.CountDownTimer;
import android.widget.TextView;

class SkipTimer extends CountDownTimer {
    private TextView skipView;
    public SkipTimer(long millisInFuture, long countDownInterval, TextView skipView) {
        super(millisInFuture, countDownInterval);
        this.skipView=skipView;
    }
    @Override
    public void onFinish() {
        skipView.setText(R.string.zero_skip);
        skipView.performClick();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the value, so 2999 ms remaining shows as 2s.
        skipView.setText(millisUntilFinished/1000 + "s 跳过");
    }
}
