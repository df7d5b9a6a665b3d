/*
 * Looks up the swipe-refresh layout and the list by id in the source and stores each one, cast to
 * its field type, on the target; a view missing from the layout makes the required lookup fail.
 * Unbinding sets both fields back to null.
 */
package com.sellara.android.ausdroid.view;

import android.view.View;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;

public class PostListFragmentView$$ViewBinder<T extends PostListFragmentView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefresh'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.swipeRefresh = null;
    target.recyclerView = null;
  }
}
