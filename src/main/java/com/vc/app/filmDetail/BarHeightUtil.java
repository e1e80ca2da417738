/*
 * Reports system bar heights in pixels for an Activity, returning 0 whenever a bar takes no space.
 * The status bar height is read from the platform dimen resource unless the window carries the
 * fullscreen flag. The action bar height is resolved from the theme only when the activity has a
 * support or framework action bar.
 */
package com.vc.app.filmDetail;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.WindowManager;

public class BarHeightUtil {
    //获取状态栏高度
    public static int getStatusBarHeight(Activity act) {
        int result = 0;
        // In fullscreen the status bar covers nothing, so no lookup is done.
        if(isNotFullScreen(act)){
            //获取status_bar_height资源的ID
            int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when no such resource exists, leaving result at 0.
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                result = act.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public static boolean  isNotFullScreen(Activity act){
       return (act.getWindow().getAttributes().flags& WindowManager.LayoutParams.FLAG_FULLSCREEN)!=WindowManager.LayoutParams.FLAG_FULLSCREEN ;

    }

    //在activity中可使用此方法获取栏目高度
    public static int getActionBarHeight(Activity act) {
        if(act instanceof AppCompatActivity){
            if(((AppCompatActivity) act).getSupportActionBar() == null && act.getActionBar()==null){
                return 0;
            }
        }else if(act.getActionBar()==null){
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        // If the theme does not define actionBarSize, 0 is returned.
        if (act.getTheme().resolveAttribute(android.R.attr.actionBarSize,
                typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data,
                    act.getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }
}
