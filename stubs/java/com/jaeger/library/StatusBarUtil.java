// Stand-in for the status bar helper library's StatusBarUtil: translucent status bar, and the
// given view pushed below it.
package com.jaeger.library;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets the content draw under the status bar and keeps one view clear of it.
 */
public class StatusBarUtil {

    /**
     * View tag key marking a view whose top margin already got the status bar height. Negative, so
     * it never equals an aapt resource id (those are 0x01xxxxxx to 0x7fxxxxxx).
     */
    private static final int TAG_KEY_OFFSET_APPLIED = 0xA5B40001;

    private StatusBarUtil() {}

    /**
     * Makes the status bar a black of the given alpha (0 to 255) over the content, and adds the
     * status bar height to offsetView's top margin once. Does nothing below API 19.
     */
    @SuppressWarnings("deprecation")
    public static void setTranslucentForImageView(Activity activity, int alpha, View offsetView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(Math.max(0, Math.min(255, alpha)), 0, 0, 0));
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (offsetView == null || Boolean.TRUE.equals(offsetView.getTag(TAG_KEY_OFFSET_APPLIED))) {
            return;
        }
        ViewGroup.LayoutParams params = offsetView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin += statusBarHeight(activity.getResources());
            offsetView.setLayoutParams(params);
            offsetView.setTag(TAG_KEY_OFFSET_APPLIED, Boolean.TRUE);
        }
    }

    private static int statusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
