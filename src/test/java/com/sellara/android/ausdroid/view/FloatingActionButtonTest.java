/*
 * Draws a 200 by 200 FloatingActionButton into a bitmap and checks its pixels: the icon at the
 * centre, the red fill 55 px from it, and a transparent corner.
 */
package com.sellara.android.ausdroid.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * Native graphics mode makes drawing on a Canvas produce real pixels that getPixel can read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingActionButtonTest extends AppTestBase {

    @Test public void drawsACircleInItsColourWithItsIconInTheMiddle() {
        FloatingActionButton fab = new FloatingActionButton(app());
        fab.setFloatingActionColor(Color.RED);
        fab.setFloatingActionIcon(R.drawable.ic_launcher);
        fab.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        fab.layout(0, 0, 200, 200);
        // Pre-draw listeners are fired by hand, since the view is in no window that would fire
        // them.
        fab.getViewTreeObserver().dispatchOnPreDraw();

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        fab.draw(new Canvas(bitmap));
        assertEquals(Color.rgb(0x3F, 0x51, 0xB5), bitmap.getPixel(100, 100));
        assertEquals(Color.RED, bitmap.getPixel(100, 45));
        assertEquals(Color.RED, bitmap.getPixel(155, 100));
        assertEquals(0, Color.alpha(bitmap.getPixel(5, 5)));
    }
}
