/*
 * Checks the model classes on their own. A Post parsed by Gson from the site's JSON shape survives
 * a Parcel round trip, MetaInformation reads its comment count from a string, and AppDrawerItem is
 * looked up by exact slug.
 */
package com.sellara.android.ausdroid.model;

import android.os.Parcel;

import com.google.gson.Gson;
import com.sellara.android.ausdroid.AppTestBase;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ModelTest extends AppTestBase {

    @Test public void postRoundTripsThroughAParcel() {
        // The JSON uses ID for ids and post_tag for tags; ausdroid holds the meta information,
        // with comments given as a string.
        Post post = new Gson().fromJson("{\"ID\":7,\"title\":\"T\",\"status\":\"publish\","
                + "\"author\":{\"ID\":2,\"name\":\"Sam\",\"slug\":\"sam\"},\"link\":\"https://x.example/t\","
                + "\"format\":\"video\",\"sticky\":true,\"terms\":{\"category\":[{\"ID\":3,\"name\":\"News\"}],"
                + "\"device\":[{\"ID\":8,\"name\":\"X1\"}],\"company\":[{\"ID\":9,\"name\":\"Orbit\"}],"
                + "\"post_tag\":[{\"ID\":5,\"name\":\"5G\",\"count\":4}]},\"ausdroid\":{\"source\":"
                + "[{\"displayText\":\"Press\",\"link\":\"https://p.example\"}],\"via\":[{\"displayText\":\"V\"}],"
                + "\"thanks\":[{\"displayText\":\"Pat\"}],\"comments\":\"12\"}}", Post.class);
        // The JSON gives neither an author id nor a date, so both are set here.
        post.setAuthorId(2);
        post.setDate(new Date(1000));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(post, 0);
        // The position is rewound to 0 so the read starts at the parcelable just written.
        parcel.setDataPosition(0);
        Post read = parcel.readParcelable(Post.class.getClassLoader());

        // The last-modified date, never set, reads back from the parcel as 0, not null.
        assertEquals("7 T PUBLISH 2 Sam sam https://x.example/t VIDEO true 1000 0",
                read.getId() + " " + read.getTitle() + " " + read.getStatus() + " " + read.getAuthorId()
                        + " " + read.getAuthor().getName() + " " + read.getAuthor().getSlug() + " "
                        + read.getLink() + " " + read.getFormat() + " " + read.isSticky() + " "
                        + read.getDate().getTime() + " " + read.getDateLastModified().getTime());
        assertEquals("News", read.getTerms().getCategories().get(0).getName());
        assertEquals(4, read.getTerms().getTags().get(0).getCount());
        assertEquals("X1", read.getTerms().getDevices().get(0).getName());
        assertEquals("Orbit", read.getTerms().getCompanies().get(0).getName());
        assertEquals("https://p.example", read.getMetaInformation().getSources().get(0).getLink());
        assertEquals("V", read.getMetaInformation().getVia().get(0).getDisplayText());
        assertEquals("Pat", read.getMetaInformation().getThanks().get(0).getDisplayText());
        assertEquals(12, read.getCommentCount());
    }

    @Test public void commentCountParsesNumbersOnly() {
        MetaInformation meta = new Gson().fromJson("{\"comments\":\"12\"}", MetaInformation.class);
        assertEquals(12, meta.getCommentCount());
        // A comment count that is not a number reads as 0, and so does one never given.
        assertEquals(0, new Gson().fromJson("{\"comments\":\"n/a\"}", MetaInformation.class).getCommentCount());
        assertEquals(0, new MetaInformation().getCommentCount());
        assertEquals(0, new Post().getCommentCount());
    }

    @Test public void drawerItemsAreFoundBySlugOnly() {
        assertEquals(AppDrawerItem.REVIEWS, AppDrawerItem.fromSlug("review"));
        // Lookup is exact: review matches, reviews does not, and an empty or null slug gives null.
        assertNull(AppDrawerItem.fromSlug("reviews"));
        assertNull(AppDrawerItem.fromSlug(""));
        assertNull(AppDrawerItem.fromSlug(null));
    }
}
