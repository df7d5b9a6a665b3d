/*
 * Starts a local WordPress server with sample posts, points the app at it and opens
 * PostListActivity the way a launcher would, all under Robolectric with native graphics. It then
 * waits until the home list holds rows, prints each visible row's title and saves a PNG of the
 * window. Data arrives off the main thread, so the test alternates idling the main looper,
 * sleeping and forcing a layout pass until rows appear.
 */
package com.sellara.android.ausdroid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellara.android.ausdroid.activity.PostListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.wordpress.WordPressServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part of a start: the WordPress stand-in serves the sample posts, the app is
 * pointed at it, and the launcher activity is opened as a launcher would. It prints the titles the
 * home list shows and writes target/start-screen.png. Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    /**
     * Runs once before any test, so the base URL property is already set when the activity is
     * built.
     */
    @BeforeClass public static void startSite() throws Exception {
        System.setProperty("ausdroid.base_url", WordPressServer.startWithSampleData().getBaseUrl());
    }

    @Test public void start() throws Exception {
        // ACTION_MAIN plus CATEGORY_LAUNCHER with an explicit class gives the activity the same
        // intent a launcher sends, without resolving intent filters.
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PostListActivity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        PostListActivity activity = Robolectric.buildActivity(PostListActivity.class, launch)
                .setup().get();

        View root = activity.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.list);
        // Polls at most 200 rounds of 50 ms, about ten seconds, until the adapter has items and at
        // least one row is attached. If time runs out the test still carries on and prints
        // whatever rows exist.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            layout(root);
        }
        // One more idle and layout binds any data that arrived in the last round.
        shadowOf(Looper.getMainLooper()).idle();
        layout(root);

        System.out.println("Home list of " + activity.getTitle() + ":");
        // Only attached children are read, so this lists the rows that fit on screen, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            System.out.println("  " + title.getText());
        }

        // The size comes from the last layout pass; with the configured qualifiers that is 411 by
        // 731 dp at xhdpi, or 822 by 1462 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream throws.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Measures the window exactly at display size and places it at the origin; new adapter items
     * only become child views after such a pass.
     */
    private static void layout(View root) {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }
}
