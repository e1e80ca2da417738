// Stand-in for Umeng share's API object: it holds nothing, so release does nothing.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    public static UMShareAPI get(Context context) {
        // A new object on every call, unlike Umeng's shared instance.
        return new UMShareAPI();
    }

    public void release() {
    }
}
