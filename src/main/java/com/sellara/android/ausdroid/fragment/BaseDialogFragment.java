/*
 * Base for dialog fragments. Subclasses build the dialog in createDialog, and the final
 * onCreateDialog gives it the up-down window animation.
 */
package com.sellara.android.ausdroid.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = createDialog(savedInstanceState);
        // A null dialog is passed through without styling.
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(R.style.DialogWindowStyleUpDown);
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    protected abstract Dialog createDialog(Bundle savedInstanceState);
}
