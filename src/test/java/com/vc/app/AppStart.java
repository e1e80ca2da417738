/*
 * Checks nothing itself. Its result is the printed screen name and texts, written once the splash
 * has finished and the home pager has an adapter.
 */
package com.vc.app;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): launches the launcher activity with the stand-in server running,
 * runs the splash into MainActivity and prints the screen it reached.
 */
public class AppStart extends Host {
    @Test
    public void start() {
        WelcomeMain welcome = Robolectric.buildActivity(WelcomeMain.class).setup().get();
        idleUntil("the splash to end", welcome::isFinishing);
        MainActivity main = next(welcome, MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Waiting for the adapter makes the printed texts include the film cards.
        idleUntil("today's films", () -> pager.getAdapter() != null);
        System.out.println("Screen: " + main.getClass().getName());
        for (String text : texts(main)) {
            System.out.println("  " + text);
        }
    }
}
