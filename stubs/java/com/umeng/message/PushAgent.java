// Stand-in for Umeng push (a service that is not rebuilt here): onAppStart only logs.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static PushAgent getInstance(Context context) {
        // Each call builds a new object, where Umeng's getInstance hands back one shared instance.
        return new PushAgent(context);
    }

    public void onAppStart() {
        Log.d("PushAgent", "app start " + context);
    }
}
