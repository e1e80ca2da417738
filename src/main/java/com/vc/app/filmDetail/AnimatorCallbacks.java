/*
 * Callback contract for an animator's start, cancel and end events.
 */
package com.vc.app.filmDetail;

import android.animation.Animator;

public interface AnimatorCallbacks {

    void onStart(Animator anim);

    void onCancel(Animator anim);

    void onEnd(Animator anim);

}
