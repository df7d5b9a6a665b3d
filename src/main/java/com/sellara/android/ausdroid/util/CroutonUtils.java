/*
 * Shows short in-app messages with the Crouton library: errors in the ALERT style and
 * confirmations in the CONFIRM style, from either a string or a string resource id. Each message
 * is placed in the view with id fragment_container in the given Activity, and clear removes the
 * messages queued or shown for that Activity.
 */
package com.sellara.android.ausdroid.util;

import android.app.Activity;

import com.sellara.android.ausdroid.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class CroutonUtils {

    public static void showError(Activity act, String errorMsg) {
        show(act, errorMsg, Style.ALERT);
    }

    public static void showError(Activity act, int errorMsgRes) {
        show(act, act.getString(errorMsgRes), Style.ALERT);
    }

    public static void showConfirm(Activity act, String confirmText) {
        show(act, confirmText, Style.CONFIRM);
    }

    public static void showConfirm(Activity act, int confirmText) {
        show(act, act.getString(confirmText), Style.CONFIRM);
    }

    private static void show(Activity act, String text, Style style) {
        Crouton.showText(act, text, style, R.id.fragment_container);
    }

    public static void clear(Activity act) {
        Crouton.clearCroutonsForActivity(act);
    }

}
