/*
 * Checks ContentCleaner.optimizeContent, which is expected to wrap post HTML in a page with a
 * device-width viewport and fit its media to the view. Images and iframes are widened to 900 px
 * keeping their aspect, and YouTube embeds become linked thumbnails. Video elements are dropped
 * and gallery items widened to full width.
 */
package com.sellara.android.ausdroid.util;

import android.view.View;

import com.sellara.android.ausdroid.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ContentCleanerTest extends AppTestBase {

    /** Cleans the content for a view 1000 px wide at density 1, so media are 900 px wide. */
    private static String clean(String content) {
        View view = new View(app());
        view.layout(0, 0, 1000, 100);
        String page = ContentCleaner.optimizeContent(view, content);
        assertTrue(page.startsWith("<html><head><meta name=\"viewport\" content=\"width=device-width"));
        assertTrue(page.endsWith(" </body></html>"));
        // The +7 skips the six characters of "<body>" and one more, and the 15 cut from the end
        // are " </body></html>", so only the cleaned content is returned.
        return page.substring(page.indexOf("<body>") + 7, page.length() - 15);
    }

    @Test public void imagesAreSizedToTheViewKeepingTheirAspect() {
        String sized = "<img src=\"https://x.example/a.jpg\" width=\"300\" height=\"100\" "
                + "data-orig-size=\"1200,800\" data-medium-file=\"https://x.example/medium.jpg\" "
                + "data-large-file=\"https://x.example/large.jpg\" />";
        // With data-orig-size 1200,800 the height is 800 * 900 / 1200 = 600; the medium file
        // replaces src on the default screen and the data- attributes are dropped.
        assertEquals("<img src=\"https://x.example/medium.jpg\" width=\"900\" height=\"600\" />",
                clean(sized));
        // The large qualifier stays set for the rest of this test and selects the large file
        // instead.
        RuntimeEnvironment.setQualifiers("large");
        assertEquals("<img src=\"https://x.example/large.jpg\" width=\"900\" height=\"600\" />",
                clean(sized));
        // Without data-orig-size the width and height attributes give the aspect: 100 * 900 / 300
        // = 300; the class attribute is removed.
        assertEquals("<p><img src=\"https://x.example/a.jpg\" width=\"900\" height=\"300\" /></p>",
                clean("<p><img class=\"x\" src=\"https://x.example/a.jpg\" width=\"300\" height=\"100\" /></p>"));
        assertEquals("<img src=\"https://x.example/a.jpg\" width=\"900\" height=\"300\" /><p>b</p>"
                + "<img src=\"https://x.example/c.jpg\" width=\"900\" height=\"900\" />",
                clean("<img src=\"https://x.example/a.jpg\" width=\"300\" height=\"100\" /><p>b</p>"
                        + "<img src=\"https://x.example/c.jpg\" width=\"100\" height=\"100\" />"));
        String noSize = "<img src=\"https://x.example/a.jpg\" />";
        assertEquals(noSize, clean(noSize));
    }

    @Test public void iframesAreSizedAndYoutubeEmbedsBecomeALinkedThumbnail() {
        assertEquals("<iframe width=\"900\" height=\"450\" src='https://maps.example/m'></iframe>",
                clean("<iframe width='400' height='200' src='https://maps.example/m'></iframe>"));
        // 560 by 315 scales to 900 by 506 (315 * 900 / 560 = 506.25); the oembed query is dropped
        // from the link and the id abc123 goes into the thumbnail URL.
        assertEquals("<div><a href='https://www.youtube.com/embed/abc123'><img "
                        + "src='http://thumbnails.example/youtube.php?video_id=abc123' width=\"900\" "
                        + "height=\"506\" /></a></div>",
                clean("<iframe width=\"560\" height=\"315\" "
                        + "src='https://www.youtube.com/embed/abc123?feature=oembed'></iframe>"));
        assertTrue(clean("<iframe width=\"560\" height=\"315\" "
                + "src='https://www.youtube.com/embed/abc123'></iframe>")
                .startsWith("<div><a href='https://www.youtube.com/embed/abc123'><img "
                        + "src='http://thumbnails.example/youtube.php?video_id=abc123' "));
    }

    @Test public void videosAreRemovedAndGalleriesWidened() {
        String page = clean("<p>a</p><video><source src=\"v.mp4\"></video>"
                + "<dl class='gallery-item' style='width:25%;'></dl>");
        assertEquals("<p>a</p><dl class='gallery-item' style='width:100%;'></dl>", page);
        assertFalse(page.contains("video"));
    }

    @Test public void emptyContentOrNoViewIsReturnedAsItIs() {
        String content = "<p>a</p>";
        // A null view gives back the very same string instance.
        assertSame(content, ContentCleaner.optimizeContent(null, content));
        assertEquals("", ContentCleaner.optimizeContent(new View(app()), ""));
    }
}
