package com.sellara.android.ausdroid.api;

import com.sellara.android.ausdroid.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ApiManagerTest extends AppTestBase {

    @Test public void totalPostCountIsTheSitesTotal() {
        assertEquals(Integer.valueOf(SITE_POSTS),
                ApiManager.getInstance(app()).getTotalPostCount().toBlocking().single());
    }
}
