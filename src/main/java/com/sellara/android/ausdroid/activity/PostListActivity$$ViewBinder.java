/*
 * Looks up the optional drawer view in the source and assigns it to
 * PostListActivity.appDrawerLayout, which stays null when the layout has no drawer; unbind sets
 * the field back to null.
 */
package com.sellara.android.ausdroid.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;

public class PostListActivity$$ViewBinder<T extends PostListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.drawer, null);
    target.appDrawerLayout = finder.castView(view, R.id.drawer, "field 'appDrawerLayout'");
  }

  @Override public void unbind(T target) {
    target.appDrawerLayout = null;
  }
}
