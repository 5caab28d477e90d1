package com.zb.spiritface.privacy;

import com.zb.spiritface.base.AppSettings;

/**
 * Whether the user has accepted the privacy policy, kept in AppSettings' preferences.
 */
public final class PrivacyPolicyStore {
    private static final String KEY_ACCEPTED = "privacy_accepted";

    private PrivacyPolicyStore() {
    }

    public static boolean isAccepted() {
        return AppSettings.getPreferences().getBoolean(KEY_ACCEPTED, false);
    }

    public static void setAccepted() {
        AppSettings.getPreferences().edit().putBoolean(KEY_ACCEPTED, true).apply();
    }
}
