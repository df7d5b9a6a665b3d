package com.sellara.android.ausdroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sellara.android.client.ausdroid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.3";
  public static final long GCM_SENDER_ID = 0L;
  public static final String CONTACT_EMAIL = "contact@newsapp.example";
  public static final String TIPS_EMAIL = "tips@newsapp.example";
  public static final String BASE_URL = System.getProperty("ausdroid.base_url", "https://newsapp.example");
  public static final String LINK_TWITTER = "https://twitter.com/NewsApp";
  public static final String LINK_FACEBOOK = "https://www.facebook.com/newsapp";
  public static final String LINK_GPLUS = "https://plus.google.com/+newsapp/posts";
  public static final int MIN_DAYS_BEFORE_APPRATER = 14;
  public static final int MIN_LAUNCHES_BEFORE_APPRATER = 10;
  public static final int POSTS_PER_PAGE = 30;
}
