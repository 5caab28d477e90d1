/*
 * Base activity that tracks whether it is resumed, creates its presenter through createPresenter
 * in onCreate, and passes first-resume, resume, pause and destroy on to that presenter. Tasks
 * given to runWhenResumed run on the UI thread while the activity is resumed; otherwise they wait
 * in a queue that onResume drains under the same lock that runWhenResumed holds. Pause and resume
 * are also reported to AppSettings, and helpers show toasts, set translucent bars and measure the
 * navigation bar.
 */
package com.zb.spiritface.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.Queue;

public abstract class BaseActivity extends AppCompatActivity implements PresenterProvider {
    /**
     * Tasks waiting for the next onResume; they are only added or removed while the activity's
     * monitor is held.
     */
    private Queue<Runnable> pendingTasks = new LinkedList<Runnable>();

    /**
     * Volatile so isActivityResumed called from another thread sees the latest value; it is set
     * true only inside the locked drain in onResume.
     */
    private volatile boolean resumed = false;

    private BasePresenter presenter;

    private boolean firstResume = true;

    public synchronized void runWhenResumed(Runnable r) {
        if (resumed) {
            // A call on the main thread runs the task before returning; a call from any other
            // thread posts it to the UI thread instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                runOnUiThread(r);
            }
        } else {
            // Not resumed: the task waits, and onResume runs the queue in insertion order.
            pendingTasks.add(r);
        }
    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = false;
        firstResume = true;
        // The presenter may be null, and every lifecycle hook below checks for that before
        // forwarding.
        presenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSettings.onPause(this);
        resumed = false;
        if (presenter != null) presenter.onPause();
    }

    @Override
    protected void onResume() {
        // the presenter's first-resume hook runs before super.onResume()
        if (firstResume) {
            if (presenter != null) presenter.onFirstResume();
            firstResume = false;
        }
        super.onResume();
        AppSettings.onResume(this);
        // run the tasks queued while the activity was not resumed; the lock keeps another thread's
        // runWhenResumed from adding to the queue while it is drained
        synchronized (this) {
            resumed = true;
            while (pendingTasks.size() > 0) pendingTasks.remove().run();
        }
        if (presenter != null) presenter.onResume();
    }

    protected void enableTranslucentBars() {
        // The flags are only added on API 21 and later; older versions keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public int getNavigationBarHeight() {
        // Devices with a hardware menu key or back key report a height of zero.
        if (!hasNavigationBar()) return 0;
        int result = 0;
        int resourceId;
        // getIdentifier returns 0 when the framework lacks the resource, and this method then
        // returns 0 as well.
        int showNavigationBarId = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (showNavigationBarId != 0) {
            resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean hasNavigationBar() {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // The bar is taken as present only when neither a permanent menu key nor a back key
        // exists.
        return !hasMenuKey && !hasBackKey;
    }

    public boolean isActivityResumed() {
        return resumed;
    }
}
