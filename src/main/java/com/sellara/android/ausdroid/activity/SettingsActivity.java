/*
 * Shows the settings screen. The layout holds a SettingsFragment with id fragment, which onCreate
 * looks up after the optional tint setup and after enabling the up button.
 */
package com.sellara.android.ausdroid.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.fragment.SettingsFragment;
import com.sellara.android.ausdroid.util.Api;

public class SettingsActivity extends BaseActivity {

    SettingsFragment fragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        // Tint setup runs only when Api.is(KITKAT) holds.
        if (Api.is(Build.VERSION_CODES.KITKAT)) {
            View view = ButterKnife.findById(this, R.id.fragment);
            setupTintManagerForViews(false, false, view);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Looked up through getFragmentManager rather than the support manager, so
        // SettingsFragment here is a platform fragment.
        this.fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.fragment);
    }
}
