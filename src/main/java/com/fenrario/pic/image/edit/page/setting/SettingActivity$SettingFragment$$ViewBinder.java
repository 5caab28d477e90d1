/*
 * Wires a SettingFragment to its inflated layout. bind looks up the version text and header image
 * by id and stores them in the fragment's fields. It then gives the back, feedback and support
 * views a debouncing click listener that forwards each click to the fragment's onClick. The
 * returned unbinder keeps those three clickable views, so unbind can later null the fragment
 * fields and detach the listeners. unbind works once; a second call throws.
 */
package com.fenrario.pic.image.edit.page.setting;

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
public class SettingActivity$SettingFragment$$ViewBinder<T extends SettingActivity.SettingFragment> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The unbinder is created before the lookups so that each clickable view can be stored in
        // it as soon as it is found; releaseViews later needs those references to detach the
        // listeners.
        SettingFragmentUnbinder unbinder = createUnbinder(target);
        View view;
        // findRequiredView throws, naming the description string, if the id is absent from the
        // source, so a layout missing any of these views fails at bind time rather than at first
        // use.
        view = finder.findRequiredView(source, R.id.versionTv, "field 'versionTv'");
        target.versionTv = finder.castView(view, R.id.versionTv, "field 'versionTv'");
        view = finder.findRequiredView(source, R.id.headIv, "field 'headIv'");
        target.headIv = finder.castView(view, R.id.headIv, "field 'headIv'");
        view = finder.findRequiredView(source, R.id.backIv, "method 'onClick'");
        unbinder.backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.feedbackV, "method 'onClick'");
        unbinder.feedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.supportV, "method 'onClick'");
        unbinder.supportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        return unbinder;
    }

    /**
     * Protected, so a subclass binder can return a subclass unbinder that releases more views.
     */
    protected SettingFragmentUnbinder<T> createUnbinder(T target) {
        return new SettingFragmentUnbinder<>(target);
    }

    protected static class SettingFragmentUnbinder<T extends SettingActivity.SettingFragment> implements Unbinder {
        private T target;

        View backView;
        View feedbackView;
        View supportView;

        protected SettingFragmentUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // target doubles as the bound flag: it is nulled after release, so a repeated unbind
            // throws instead of touching views a second time.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            releaseViews(target);
            this.target = null;
        }

        protected void releaseViews(T target) {
            target.versionTv = null;
            target.headIv = null;

            // Clearing the listeners drops the anonymous listeners, and with them their reference
            // to the fragment.
            backView.setOnClickListener(null);
            feedbackView.setOnClickListener(null);
            supportView.setOnClickListener(null);
        }

    }

}
