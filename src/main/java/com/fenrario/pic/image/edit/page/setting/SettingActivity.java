/*
 * Shows a settings screen as a fragment placed directly in the activity's content area. The
 * fragment inflates its layout, binds views with ButterKnife and makes the status bar translucent
 * over the content. It shows a version label and stretches the header image by the status bar
 * height so that it reaches under the bar. Clicks on back, feedback and support all go through one
 * onClick: back finishes the host activity, and the other two call RateManager's shared instance.
 */
package com.fenrario.pic.image.edit.page.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenrario.pic.image.edit.R;
import com.fenrario.pic.image.edit.lib.BitmapUtils;
import com.fenrario.pic.image.edit.lib.RateManager;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // The "setting" tag lets the fragment be looked up later with findFragmentByTag.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,new SettingFragment(),"setting").commit();
        }
    }

    public static class SettingFragment extends Fragment {

        @BindView(R.id.versionTv)
        TextView versionTv;
        @BindView(R.id.headIv)
        ImageView headIv;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.setteing_activity, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Binding must come before any use of versionTv or headIv below, because both fields
            // stay null until then.
            ButterKnife.bind(this, view);
            com.jaeger.library.StatusBarUtil.setTranslucentForImageView(getActivity(),0,view.findViewById(R.id.contentLl));
            // The label is the localized prefix followed by a fixed version string, not one read
            // from the package.
            versionTv.setText(getString(R.string.setting_version_pre)+"1.0.3");
            int statusBarHeight = BitmapUtils.getStatusBarHeight(getActivity());
            int headHeight = getResources().getDimensionPixelOffset(R.dimen.mdp96);
            ViewGroup.LayoutParams params = headIv.getLayoutParams();
            // Example: with a 24px status bar and mdp96 resolving to 288px, the header becomes
            // 312px tall, so the part below the translucent bar keeps the base height.
            params.height = statusBarHeight+headHeight;
            headIv.setLayoutParams(params);
        }

        @OnClick({R.id.backIv, R.id.feedbackV, R.id.supportV})
        public void onClick(View view) {
            // Only the three ids in the annotation are wired to this method, so no other id
            // reaches the switch.
            switch (view.getId()) {
                case R.id.backIv:
                    getActivity().finish();
                    break;
                case R.id.feedbackV:
                    RateManager.peekInstance().sendFeedbackEmail(getContext());
                    break;
                case R.id.supportV:
                    RateManager.peekInstance().openStoreListing(getContext());
                    break;
            }
        }

    }
}
