/*
 * Shows a message dialog with a positive and a negative button whose texts are resolved from
 * string resources when the fragment is made. The four strings go into the fragment's arguments,
 * and createDialog reads them back to build the dialog. Both buttons share one listener that
 * pushes the pressed button onto a PublishSubject, which callers reach through
 * observeButtonClicked. The subject belongs to this instance and emits only to current
 * subscribers, so a click made before subscribing is not replayed.
 */
package com.sellara.android.ausdroid.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A plain message with a positive and a negative button. The button pressed is emitted as its
 * Dialog.BUTTON_* value.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    private static final String ARG_TITLE = "_title";
    private static final String ARG_MESSAGE = "_message";
    private static final String ARG_POSITIVE = "_positive";
    private static final String ARG_NEGATIVE = "_negative";

    private final PublishSubject<Integer> onButtonClickedSubject = PublishSubject.create();

    public static AlertDialogFragment newInstance(Context context, @StringRes int title,
            @StringRes int message, @StringRes int positive, @StringRes int negative) {
        // The texts rather than the resource ids are stored, and arguments are kept when the
        // fragment is recreated, so the rebuilt dialog shows the same strings.
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, context.getString(title));
        args.putString(ARG_MESSAGE, context.getString(message));
        args.putString(ARG_POSITIVE, context.getString(positive));
        args.putString(ARG_NEGATIVE, context.getString(negative));

        AlertDialogFragment frag = new AlertDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        // which is DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2), so subscribers
        // can tell the buttons apart by value.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                onButtonClickedSubject.onNext(which);
            }
        };

        final Bundle args = getArguments();
        // Built on the host activity's context, so the dialog follows that activity's theme.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE), listener)
                .setNegativeButton(args.getString(ARG_NEGATIVE), listener)
                .create();
    }

    public Observable<Integer> observeButtonClicked() {
        // asObservable hides the subject, so callers can subscribe but cannot emit.
        return onButtonClickedSubject.asObservable();
    }
}
