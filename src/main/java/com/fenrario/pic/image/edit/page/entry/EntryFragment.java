/*
 * Entry screen of three editing choices plus settings. A small badge on the beauty option stays
 * until the user first opens beauty; that state is kept in BeautifyPrefs. Edit, filter and beauty
 * clicks pass request codes 1, 2 and 4 to EditorNavigator.open, matching the cases EntryActivity
 * handles in onActivityResult.
 */
package com.fenrario.pic.image.edit.page.entry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.fenrario.pic.image.edit.R;
import com.fenrario.pic.image.edit.lib.EditorNavigator;
import com.fenrario.pic.image.edit.page.setting.SettingActivity;
import com.fenrario.pic.image.edit.storage.BeautifyPrefs;

public class EntryFragment extends Fragment {

    @BindView(R.id.newPointV)
    View newPointV;
    @BindView(R.id.beautyFl)
    ViewGroup beautyFl;

    /**
     * Created in onViewCreated, which always runs before onResume reads it.
     */
    private BeautifyPrefs beautyTipState;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.entry_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The setting icon is passed as the view to offset so it stays clear of the translucent
        // status bar.
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, view.findViewById(R.id.settingIv));
        beautyTipState = new BeautifyPrefs(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once beauty has been opened, the badge is taken out of its parent on every later resume.
        if (beautyTipState.isBeautifyDisplayed()) {
            beautyFl.removeView(newPointV);
        }
    }

    @OnClick({R.id.settingIv, R.id.editIv, R.id.beautyIv, R.id.filterIv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingIv: {
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            }
            case R.id.editIv: {
                EditorNavigator.open(getActivity(), 1);
                break;
            }
            case R.id.filterIv: {
                EditorNavigator.open(getActivity(), 2);
                break;
            }
            // The flag is written after the pick starts, so the badge disappears on the next
            // onResume, when the user returns to this screen.
            case R.id.beautyIv: {

                EditorNavigator.open(getActivity(), 4);
                if (!beautyTipState.isBeautifyDisplayed()) {
                    beautyTipState.setBeautifyDisplayed(true);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
