/*
 * Lists the navigation drawer entries, each with a category ID, slug and title. HOME and TIP_US
 * carry -1 and null instead of category data. fromSlug looks up an entry by slug, and isSelectable
 * marks TIP_US as the one entry that cannot be selected.
 */
package com.sellara.android.ausdroid.model;

import android.text.TextUtils;

public enum AppDrawerItem {
    HOME(-1, null, null),
    NEWS(3, "news", "News"),
    REVIEWS(15, "review", "Reviews"),
    RUMOURS(4, "rumour", "Rumours"),
    CARRIERS(810, "carriers", "Carriers"),
    OS_UPDATES(1624, "os-update", "OS Updates"),
    PODCAST(6722, "podcast-live", "Podcast Live"),
    TIP_US(-1, null, null),
    ;

    private final int categoryId;
    private final String slug;
    private final String title;
    AppDrawerItem (int catId, String slug, String title) {
        this.categoryId = catId;
        this.slug = slug;
        this.title = title;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelectable() {
        // True for every constant except TIP_US.
        return !equals(TIP_US);
    }

    /**
     * Returns null for a null or empty slug, so HOME and TIP_US, whose slugs are null, are never
     * returned. An unknown slug also gives null.
     */
    public static AppDrawerItem fromSlug(String slug) {
        if (!TextUtils.isEmpty(slug)) {
            for (AppDrawerItem item : AppDrawerItem.values()) {
                if (TextUtils.equals(item.slug, slug)) {
                    return item;
                }
            }
        }

        return null;
    }
}
