/*
 * Binds a ShareActivity to its views. bind fills the result image, share list and save path fields
 * from the source. It also forwards debounced clicks on the back view to the activity's onClick.
 * The returned unbinder holds the back view so that unbind can clear the three fields and remove
 * that listener. unbind works once and throws on a second call.
 */
package com.fenrario.pic.image.edit.page.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrario.pic.image.edit.R;

/**
 * ButterKnife finds this binder by its class name.
 */
public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // Created first so the back view can be recorded in it for later listener removal.
        ShareActivityUnbinder unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.resultIv, "field 'resultIv'");
        target.resultIv = finder.castView(view, R.id.resultIv, "field 'resultIv'");
        view = finder.findRequiredView(source, R.id.shareRv, "field 'shareRv'");
        target.shareRv = finder.castView(view, R.id.shareRv, "field 'shareRv'");
        view = finder.findRequiredView(source, R.id.savePathTv, "field 'savePathTv'");
        target.savePathTv = finder.castView(view, R.id.savePathTv, "field 'savePathTv'");
        // The description names the method, not a field, because this view is only used for its
        // click binding and is never stored on the activity.
        view = finder.findRequiredView(source, R.id.backIv, "method 'onClick'");
        unbinder.backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        return unbinder;
    }

    protected ShareActivityUnbinder<T> createUnbinder(T target) {
        return new ShareActivityUnbinder<>(target);
    }

    protected static class ShareActivityUnbinder<T extends ShareActivity> implements Unbinder {
        private T target;

        View backView;

        protected ShareActivityUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A null target means the bindings were already released, so a repeated unbind fails
            // instead of running twice.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            releaseViews(target);
            this.target = null;
        }

        protected void releaseViews(T target) {
            target.resultIv = null;
            target.shareRv = null;
            target.savePathTv = null;

            // Detaching the listener drops the anonymous class and its captured reference to the
            // activity.
            backView.setOnClickListener(null);
        }

    }

}
