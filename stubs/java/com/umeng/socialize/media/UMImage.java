// Stand-in for Umeng share's image: the thumbnail, which the plain share board does not show.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
