/*
 * Static view helpers: a check of a boolean tablet resource, alpha fades, a scale-up activity
 * launch from a view, a one-shot pre-draw hook and date-time formatting.
 */
package com.sellara.android.ausdroid.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sellara.android.ausdroid.R;

import java.text.DateFormat;
import java.util.Date;

public class UiUtils {

    private UiUtils() {/* Static helper class. */}

    public static boolean isTablet(Context context) {
        // Reads a boolean resource, so the answer follows whichever resource qualifiers the device
        // matches.
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static void fadeIn(View view) {
        // Made visible first so the fade can be seen; fadeOut below only animates alpha and leaves
        // visibility as it was.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).start();
    }

    public static void fadeOut(View view) {
        view.animate().alpha(0f).start();
    }

    /**
     * Starts the intent from the view's context, scaling the new screen up from the view.
     */
    public static void startActivity(View view, Intent intent) {
        // The scale-up starts from the view's whole bounds: offset 0,0 and the view's own width
        // and height.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                view.getWidth(), view.getHeight());
        ContextCompat.startActivity(view.getContext(), intent, options.toBundle());
    }

    /**
     * Runs the runnable once, just before the view's next draw.
     */
    public static void onPreDraw(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                // Removed before running so the runnable fires once even if more draws follow;
                // returning true lets this draw go ahead.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                runnable.run();
                return true;
            }
        });
    }

    public static String formatDate(Date date) {
        // Medium date with short time in the default locale, with a new DateFormat built on each
        // call so no instance is shared between callers.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
